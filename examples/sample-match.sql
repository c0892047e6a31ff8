-- The match setup of the sample ORS's Party base object, for the batch job command: run it after
-- sample-party.sql, in schema CMX_ORS. C_PARTY gets the match population US and a default rule set
-- over the person's name: the match column Person_Name, read from FIRST_NAME and LAST_NAME, is its
-- match key, and its fuzzy rule (purpose Person_Name, level Loose) merges automatically; the rule
-- set serves searches. It gets its match input view (_MTIP, a system table of the repository), its
-- match key table (_STRP), its queue of dirty records (_DRTY) and a dirty indicator, its match table
-- (_MTCH), and a consolidation indicator: its records are consolidated, and three more persons,
-- written and so dirty, wait for their match, with a cross-reference each. The match code reads
-- rowids as numbers, as the hub makes them: the three persons have numeric rowids. It is marked for
-- tokenizing as a whole, as a base object whose match columns are new. The ORS registers a match
-- server of this node. The external match reads the records of C_PARTY_EMI, one person, and writes
-- its pairs to C_PARTY_EMO.

SET SCHEMA CMX_ORS;

INSERT INTO C_REPOS_DB_VERSION (API_BATCH_INTEROP_IND) VALUES (0);

UPDATE C_REPOS_TABLE SET MATCH_POPULATION = 'US', STRIP_INCOMPLETE_IND = 1, MANUAL_MERGE_QUEUE_SIZE = 100
    WHERE TABLE_NAME = 'C_PARTY';

INSERT INTO C_REPOS_MATCH_SET (ROWID_MATCH_SET, ROWID_TABLE, MATCH_SET_NAME, DEFAULT_IND, SEARCH_LEVEL,
        SEARCH_MATCH_SET_IND) VALUES
    ('SVR1.9       1', 'SVR1.1       1', 'PersonName', 1, 'Typical', 1);
INSERT INTO C_REPOS_MATCH_COLUMN (ROWID_MATCH_COLUMN, ROWID_TABLE, COLUMN_NAME, MATCH_KEY_IND, FUZZY_IND, KEY_WIDTH) VALUES
    ('SVR1.10      1', 'SVR1.1       1', 'Person_Name', 1, 1, 'Standard');
INSERT INTO C_REPOS_MATCH_COLUMN_SOURCE (ROWID_MATCH_COLUMN_SOURCE, ROWID_MATCH_COLUMN, ROWID_COLUMN) VALUES
    ('SVR1.11      1', 'SVR1.10      1', 'SVR1.2       1'),
    ('SVR1.11      2', 'SVR1.10      1', 'SVR1.2       2');
INSERT INTO C_REPOS_MATCH_RULE (ROWID_MATCH_RULE, ROWID_MATCH_SET, MATCH_FOR_ROWID_TABLE, RULE_NO, AUTOMERGE_IND,
        MATCH_PURPOSE, MATCH_LEVEL) VALUES
    ('SVR1.12      1', 'SVR1.9       1', 'SVR1.1       1', 1, 1, 'Person_Name', 'Loose');
INSERT INTO C_REPOS_MATCH_RULE_COMP (ROWID_MATCH_RULE_COMP, ROWID_MATCH_RULE, ROWID_MATCH_COLUMN) VALUES
    ('SVR1.13      1', 'SVR1.12      1', 'SVR1.10      1');

ALTER TABLE C_PARTY ADD COLUMN IF NOT EXISTS DIRTY_IND INTEGER DEFAULT 0;
ALTER TABLE C_PARTY ADD COLUMN IF NOT EXISTS CONSOLIDATION_IND INTEGER DEFAULT 4;
UPDATE C_PARTY SET CONSOLIDATION_IND = 1;
CREATE VIEW C_PARTY_MTIP AS SELECT ROWID_OBJECT, CONSOLIDATION_IND, FIRST_NAME, LAST_NAME FROM C_PARTY;
INSERT INTO C_REPOS_TABLE (ROWID_TABLE, TABLE_NAME, SYSTEM_IND) VALUES ('SVR1.15      1', 'C_PARTY_MTIP', 1);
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
CREATE TABLE C_PARTY_MTCH (
    ROWID_OBJECT CHAR(14) NOT NULL,
    ROWID_OBJECT_MATCHED CHAR(14) NOT NULL,
    ORIG_ROWID_OBJECT_MATCHED CHAR(14),
    MATCH_REVERSE_IND INTEGER,
    ROWID_MATCH_RULE CHAR(14),
    MATCH_SCORE INTEGER,
    AUTOMERGE_IND INTEGER,
    CREATE_DATE TIMESTAMP,
    CREATOR VARCHAR2(50)
);
-- every base object has its match table: that of C_ADDRESS stays empty
CREATE TABLE C_ADDRESS_MTCH AS SELECT * FROM C_PARTY_MTCH WHERE 1 = 0;
CREATE TABLE C_PARTY_EMI (
    EXTERNAL_ROWID_OBJECT NUMBER NOT NULL,
    PERSON_NAME VARCHAR2(100)
);
CREATE TABLE C_PARTY_EMO AS SELECT ROWID_OBJECT, ROWID_OBJECT_MATCHED, MATCH_SCORE, ROWID_MATCH_RULE, AUTOMERGE_IND,
    CREATE_DATE, CREATOR FROM C_PARTY_MTCH WHERE 1 = 0;

INSERT INTO C_PARTY (ROWID_OBJECT, FIRST_NAME, LAST_NAME, DIRTY_IND) VALUES
    ('5', 'John', 'Smith', 1), ('6', 'Jon', 'Smith', 1), ('7', 'Mary', 'Jones', 1);
INSERT INTO C_PARTY_XREF (ROWID_XREF, ROWID_OBJECT, ORIG_ROWID_OBJECT, ROWID_SYSTEM, PKEY_SRC_OBJECT, FIRST_NAME,
        LAST_NAME) VALUES
    (6, '5', '5', 'CRM', 'C5', 'John', 'Smith'), (7, '6', '6', 'ERP', 'E6', 'Jon', 'Smith'),
    (8, '7', '7', 'CRM', 'C7', 'Mary', 'Jones');
INSERT INTO C_PARTY_EMI VALUES (1, 'Jhon Smith');

INSERT INTO C_REPOS_CLEANSE_MATCH_SERVER (ROWID_CLEANSE_MATCH_SERVER, SERVER_URL, MATCH_SERVER_IND) VALUES
    ('SVR1.14      1', 'http://localhost:8080/cmx-cleanse', 1);
