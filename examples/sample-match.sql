-- The match setup of the sample ORS's Party base object, for the batch job command: run it after
-- sample-party.sql, in schema CMX_ORS. C_PARTY gets the match population US and a default rule set
-- over the person's name: the match column Person_Name, read from FIRST_NAME and LAST_NAME, is its
-- match key. It gets its match input view (_MTIP), its match key table (_STRP), its queue of dirty
-- records (_DRTY) and a dirty indicator, three more persons, written and so dirty, and is marked
-- for tokenizing as a whole, as a base object whose match columns are new.

SET SCHEMA CMX_ORS;

INSERT INTO C_REPOS_DB_VERSION (API_BATCH_INTEROP_IND) VALUES (0);

UPDATE C_REPOS_TABLE SET MATCH_POPULATION = 'US', STRIP_INCOMPLETE_IND = 1 WHERE TABLE_NAME = 'C_PARTY';

INSERT INTO C_REPOS_MATCH_SET (ROWID_MATCH_SET, ROWID_TABLE, MATCH_SET_NAME, DEFAULT_IND, SEARCH_LEVEL) VALUES
    ('SVR1.9       1', 'SVR1.1       1', 'PersonName', 1, 'Typical');
INSERT INTO C_REPOS_MATCH_COLUMN (ROWID_MATCH_COLUMN, ROWID_TABLE, COLUMN_NAME, MATCH_KEY_IND, FUZZY_IND, KEY_WIDTH) VALUES
    ('SVR1.10      1', 'SVR1.1       1', 'Person_Name', 1, 1, 'Standard');
INSERT INTO C_REPOS_MATCH_COLUMN_SOURCE (ROWID_MATCH_COLUMN_SOURCE, ROWID_MATCH_COLUMN, ROWID_COLUMN) VALUES
    ('SVR1.11      1', 'SVR1.10      1', 'SVR1.2       1'),
    ('SVR1.11      2', 'SVR1.10      1', 'SVR1.2       2');
INSERT INTO C_REPOS_MATCH_RULE (ROWID_MATCH_RULE, ROWID_MATCH_SET, RULE_NO) VALUES
    ('SVR1.12      1', 'SVR1.9       1', 1);
INSERT INTO C_REPOS_MATCH_RULE_COMP (ROWID_MATCH_RULE_COMP, ROWID_MATCH_RULE, ROWID_MATCH_COLUMN) VALUES
    ('SVR1.13      1', 'SVR1.12      1', 'SVR1.10      1');

ALTER TABLE C_PARTY ADD COLUMN IF NOT EXISTS DIRTY_IND INTEGER DEFAULT 0;
CREATE VIEW C_PARTY_MTIP AS SELECT ROWID_OBJECT, FIRST_NAME, LAST_NAME FROM C_PARTY;
CREATE TABLE C_PARTY_STRP (
    ROWID_OBJECT CHAR(14) NOT NULL,
    SSA_KEY CHAR(8) NOT NULL,
    DATA_COUNT INTEGER,
    SSA_DATA VARCHAR2(500),
    DATA_ROW INTEGER,
    PREFERRED_KEY_IND INTEGER,
    INVALID_IND INTEGER DEFAULT 0
);
CREATE TABLE C_PARTY_DRTY (
    ROWID_OBJECT CHAR(14) NOT NULL
);

INSERT INTO C_PARTY (ROWID_OBJECT, FIRST_NAME, LAST_NAME, DIRTY_IND) VALUES
    ('P5', 'John', 'Smith', 1), ('P6', 'Jon', 'Smith', 1), ('P7', 'Mary', 'Jones', 1);
