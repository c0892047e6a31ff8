-- A small sample ORS for the metadata validation command: the repository tables in schema CMX_ORS
-- and a repository with two base objects, a Person CO with an Address child, and a view of Person.
-- Run it with H2's RunScript against an H2 database in Oracle mode (see README.md).

CREATE SCHEMA IF NOT EXISTS CMX_ORS;
SET SCHEMA CMX_ORS;
RUNSCRIPT FROM 'classpath:/ddl/ors-schema.sql';

INSERT INTO C_REPOS_DB_RELEASE (LAST_CHANGE_DATE) VALUES (TIMESTAMP '2026-01-01 00:00:00');

INSERT INTO C_REPOS_TABLE (ROWID_TABLE, TABLE_NAME, DISPLAY_NAME, TYPE_IND) VALUES
    ('SVR1.1       1', 'C_PARTY', 'Party', 1),
    ('SVR1.1       2', 'C_ADDRESS', 'Address', 1);

INSERT INTO C_REPOS_COLUMN (ROWID_COLUMN, ROWID_TABLE, COLUMN_NAME, DATA_TYPE, DATA_LENGTH) VALUES
    ('SVR1.2       1', 'SVR1.1       1', 'FIRST_NAME', 'VARCHAR2', 50),
    ('SVR1.2       2', 'SVR1.1       1', 'LAST_NAME', 'VARCHAR2', 50),
    ('SVR1.2       3', 'SVR1.1       2', 'CITY', 'VARCHAR2', 50),
    ('SVR1.2       4', 'SVR1.1       2', 'PARTY_ID', 'CHAR', 14);

INSERT INTO C_REPOS_KEY_CONSTRAINT (ROWID_KEY_CONSTRAINT, CONSTRAINT_NAME, ROWID_TABLE, ROWID_PARENT_TABLE) VALUES
    ('SVR1.3       1', 'C_ADDRESS_FK_PARTY', 'SVR1.1       2', 'SVR1.1       1');
-- PARTY_ID refers to the parent's ROWID_OBJECT, the default parent column
INSERT INTO C_REPOS_KEY_CONSTRAINT_COL (ROWID_KEY_CONSTRAINT_COL, ROWID_KEY_CONSTRAINT, ROWID_COLUMN) VALUES
    ('SVR1.30      1', 'SVR1.3       1', 'SVR1.2       4');

INSERT INTO C_REPOS_CO_CS_CONFIG (ROWID_CO_CS_CONFIG, CONFIG_TYPE, DATA) VALUES
    ('SVR1.4       1', 'COMPOSITE_OBJECTS', STRINGTOUTF8(
        '<coConfiguration xmlns="http://www.valmeto.com/mdm/COConfiguration" version="2">'
        || '<coRoot name="Person" hubObject="C_PARTY">'
        || '<field name="firstName" column="FIRST_NAME"/><field name="lastName" column="LAST_NAME"/>'
        || '<child name="Address" hubObject="C_ADDRESS" constraint="C_ADDRESS|PARTY_ID|C_PARTY|ROWID_OBJECT" many="true">'
        || '<field name="city" column="CITY"/></child>'
        || '</coRoot></coConfiguration>')),
    ('SVR1.4       2', 'CO_VIEWS', STRINGTOUTF8(
        '<viewConfiguration xmlns="http://www.valmeto.com/mdm/ViewConfiguration">'
        || '<viewRoot name="PersonView" coName="Person"><field name="firstName"/>'
        || '<child name="Address" many="true"><field name="city"/></child></viewRoot>'
        || '</viewConfiguration>'));
