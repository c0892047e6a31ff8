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
        || '<viewRoot name="PersonView" coName="Person"><field name="firstName"/><field name="lastName"/>'
        || '<child name="Address" many="true"><field name="city"/></child></viewRoot>'
        || '</viewConfiguration>')),
    -- the view's CO-to-view transformations: the first name and the city as they are, the last
    -- name in upper case through the cleanse function
    ('SVR1.4       3', 'TRANSFORMATIONS', STRINGTOUTF8(
        '<transformationConfiguration xmlns="http://www.valmeto.com/mdm/TransformationConfiguration" version="1">'
        || '<co2view name="PersonToView" view="PersonView"><group source="Person" target="PersonView">'
        || '<transformation type="direct"><input name="a" field="firstName"/><output name="a" field="firstName"/></transformation>'
        || '<transformation type="cleanse" function="General|Upper Case"><input name="Input" field="lastName"/>'
        || '<output name="Output" field="lastName"/></transformation>'
        || '<group source="Address" target="Address">'
        || '<transformation type="direct"><input name="c" field="city"/><output name="c" field="city"/></transformation>'
        || '</group></group></co2view></transformationConfiguration>'));
