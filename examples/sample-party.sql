-- The data of the sample ORS's Party base object, for the SIF requests: run it after
-- sample-ors.sql, in schema CMX_ORS. It adds the source systems with their trust on FIRST_NAME,
-- turns on hub states and history for C_PARTY, creates its tables (the base object, its XREF
-- table and their history tables) with four records, whose rowids are numbers (1 to 4) as the
-- hub makes them, and those of the Person CO's Address child with three addresses; and gives user
-- steward every privilege on the base objects and their XREF tables and user reader only READ. At
-- its end, a relationship.

SET SCHEMA CMX_ORS;

INSERT INTO C_REPOS_SYSTEM (ROWID_SYSTEM, SYSTEM_NAME, DEFAULT_SYSTEM_IND) VALUES
    ('SYS0', 'Admin', 1), ('CRM', 'CRM', 0), ('ERP', 'ERP', 0);

UPDATE C_REPOS_TABLE SET STATE_MGMT_IND = 1, HISTORY_IND = 1 WHERE TABLE_NAME = 'C_PARTY';
UPDATE C_REPOS_COLUMN SET TRUST_IND = 1 WHERE COLUMN_NAME = 'FIRST_NAME';
INSERT INTO C_REPOS_SYSTEM_COLUMN_TRUST VALUES
    ('CRM', 'SVR1.2       1', 60, 20, 'D', 30, 'LINEAR'),
    ('ERP', 'SVR1.2       1', 80, 40, 'D', 90, 'LINEAR');

CREATE TABLE C_PARTY (
    ROWID_OBJECT CHAR(14) PRIMARY KEY,
    CREATOR VARCHAR2(50),
    CREATE_DATE TIMESTAMP,
    UPDATED_BY VARCHAR2(50),
    LAST_UPDATE_DATE TIMESTAMP,
    HUB_STATE_IND INTEGER DEFAULT 1,
    LAST_ROWID_SYSTEM CHAR(14),
    FIRST_NAME VARCHAR2(50),
    LAST_NAME VARCHAR2(50)
);

CREATE TABLE C_PARTY_XREF (
    ROWID_XREF NUMBER PRIMARY KEY,
    ROWID_OBJECT CHAR(14) NOT NULL,
    ORIG_ROWID_OBJECT CHAR(14),
    ROWID_SYSTEM CHAR(14) NOT NULL,
    PKEY_SRC_OBJECT VARCHAR2(255) NOT NULL,
    SRC_LUD TIMESTAMP,
    PERIOD_START_DATE TIMESTAMP,
    PERIOD_END_DATE TIMESTAMP,
    HUB_STATE_IND INTEGER DEFAULT 1,
    INTERACTION_ID NUMBER,
    DELETED_IND INTEGER,
    CREATOR VARCHAR2(50),
    CREATE_DATE TIMESTAMP,
    UPDATED_BY VARCHAR2(50),
    LAST_UPDATE_DATE TIMESTAMP,
    FIRST_NAME VARCHAR2(50),
    LAST_NAME VARCHAR2(50)
);
-- the XREF table in the repository, as the hub registers it: its type (2) and its base object
INSERT INTO C_REPOS_TABLE (ROWID_TABLE, TABLE_NAME, TYPE_IND, ROWID_TABLE_BASE_OBJECT) VALUES
    ('SVR1.1      12', 'C_PARTY_XREF', 2, 'SVR1.1       1');

-- The history tables in the shape the history loaders read: the columns of the XREF table (of the
-- base object), the system columns of a record that it lacks, then when the copy was made.
CREATE TABLE C_PARTY_HXRF AS SELECT * FROM C_PARTY_XREF WHERE 1 = 0;
ALTER TABLE C_PARTY_HXRF ADD (CONSOLIDATION_IND INTEGER, DELETED_BY VARCHAR2(50), DELETED_DATE TIMESTAMP,
    LAST_ROWID_SYSTEM CHAR(14), DIRTY_IND INTEGER, HIST_CREATE_DATE TIMESTAMP);
CREATE TABLE C_PARTY_HIST AS SELECT * FROM C_PARTY WHERE 1 = 0;
ALTER TABLE C_PARTY_HIST ADD (CONSOLIDATION_IND INTEGER, DELETED_IND INTEGER, DELETED_BY VARCHAR2(50),
    DELETED_DATE TIMESTAMP, DIRTY_IND INTEGER, INTERACTION_ID NUMBER, HIST_CREATE_DATE TIMESTAMP);

INSERT INTO C_PARTY (ROWID_OBJECT, FIRST_NAME, LAST_NAME) VALUES
    ('1', 'Ann', 'Lee'), ('2', 'Bob', 'Kim'), ('3', 'Cy', 'Orr'), ('4', 'Di', 'Fox');

INSERT INTO C_PARTY_XREF (ROWID_XREF, ROWID_OBJECT, ORIG_ROWID_OBJECT, ROWID_SYSTEM, PKEY_SRC_OBJECT,
        PERIOD_START_DATE, PERIOD_END_DATE, FIRST_NAME, LAST_NAME) VALUES
    (1, '1', '1', 'CRM', 'C1', NULL, NULL, 'Ann', 'Lee'),
    (2, '2', '2', 'CRM', 'C2', NULL, NULL, 'Bob', 'Kim'),
    (3, '3', '3', 'ERP', 'E3', NULL, NULL, 'Cy', 'Orr'),
    (4, '4', '4', 'CRM', 'C4', TIMESTAMP '2026-01-01 00:00:00', TIMESTAMP '2026-06-30 00:00:00', 'Di', 'Fox'),
    (5, '4', '4', 'ERP', 'E4', TIMESTAMP '2026-04-01 00:00:00', TIMESTAMP '2026-12-31 00:00:00', 'Di', 'Fox');

-- The Person CO's Address child on C_ADDRESS, with its XREF table: Ann (1) lives in Oslo and Bergen,
-- Cy (3) in Rome.
CREATE TABLE C_ADDRESS (
    ROWID_OBJECT CHAR(14) PRIMARY KEY,
    CREATOR VARCHAR2(50),
    CREATE_DATE TIMESTAMP,
    UPDATED_BY VARCHAR2(50),
    LAST_UPDATE_DATE TIMESTAMP,
    HUB_STATE_IND INTEGER DEFAULT 1,
    LAST_ROWID_SYSTEM CHAR(14),
    CITY VARCHAR2(50),
    PARTY_ID CHAR(14)
);
CREATE TABLE C_ADDRESS_XREF (
    ROWID_XREF NUMBER PRIMARY KEY,
    ROWID_OBJECT CHAR(14) NOT NULL,
    ORIG_ROWID_OBJECT CHAR(14),
    ROWID_SYSTEM CHAR(14) NOT NULL,
    PKEY_SRC_OBJECT VARCHAR2(255) NOT NULL,
    SRC_LUD TIMESTAMP,
    PERIOD_START_DATE TIMESTAMP,
    PERIOD_END_DATE TIMESTAMP,
    HUB_STATE_IND INTEGER DEFAULT 1,
    INTERACTION_ID NUMBER,
    DELETED_IND INTEGER,
    CREATOR VARCHAR2(50),
    CREATE_DATE TIMESTAMP,
    UPDATED_BY VARCHAR2(50),
    LAST_UPDATE_DATE TIMESTAMP,
    CITY VARCHAR2(50),
    PARTY_ID CHAR(14)
);
INSERT INTO C_REPOS_TABLE (ROWID_TABLE, TABLE_NAME, TYPE_IND, ROWID_TABLE_BASE_OBJECT) VALUES
    ('SVR1.1      14', 'C_ADDRESS_XREF', 2, 'SVR1.1       2');
INSERT INTO C_ADDRESS (ROWID_OBJECT, CITY, PARTY_ID) VALUES ('11', 'Oslo', '1'), ('12', 'Bergen', '1'), ('13', 'Rome', '3');
INSERT INTO C_ADDRESS_XREF (ROWID_XREF, ROWID_OBJECT, ORIG_ROWID_OBJECT, ROWID_SYSTEM, PKEY_SRC_OBJECT, CITY, PARTY_ID) VALUES
    (11, '11', '11', 'CRM', 'CA11', 'Oslo', '1'), (12, '12', '12', 'CRM', 'CA12', 'Bergen', '1'),
    (13, '13', '13', 'ERP', 'EA13', 'Rome', '3');
-- new rows take their ids from the sequence, past those of the rows above
ALTER SEQUENCE C_REPOS_ID_SEQ RESTART WITH 1000;

INSERT INTO C_REPOS_SAM_RESOURCE (ROWID_SAM_RESOURCE, RESOURCE_UID, RESOURCE_TYPE, GROUP_IND) VALUES
    ('SVR1.5       1', 'BASE_OBJECT.*', 'BASE_OBJECT', 1),
    ('SVR1.5       2', 'XREF.*', 'XREF', 1);
INSERT INTO C_REPOS_SAM_ROLE (ROWID_SAM_ROLE, ROLE_NAME) VALUES
    ('SVR1.6       1', 'DataSteward'), ('SVR1.6       2', 'Reader');
INSERT INTO C_REPOS_SAM_ROLE_PRIVS (ROWID_SAM_ROLE_PRIVS, ROWID_SAM_ROLE, ROWID_SAM_RESOURCE, READ_IND,
        CREATE_IND, UPDATE_IND, DELETE_IND, MERGE_IND) VALUES
    ('SVR1.7       1', 'SVR1.6       1', 'SVR1.5       1', 1, 1, 1, 1, 1),
    ('SVR1.7       2', 'SVR1.6       1', 'SVR1.5       2', 1, 1, 1, 1, 1),
    ('SVR1.7       3', 'SVR1.6       2', 'SVR1.5       1', 1, 0, 0, 0, 0),
    ('SVR1.7       4', 'SVR1.6       2', 'SVR1.5       2', 1, 0, 0, 0, 0);
INSERT INTO C_REPOS_SAM_USER_ROLE (USER_NAME, ROWID_SAM_ROLE) VALUES
    ('steward', 'SVR1.6       1'), ('reader', 'SVR1.6       2');
-- both roles may execute the cleanse functions, which the view's transformations call
INSERT INTO C_REPOS_SAM_RESOURCE (ROWID_SAM_RESOURCE, RESOURCE_UID, RESOURCE_TYPE, GROUP_IND) VALUES
    ('SVR1.5       4', 'CLEANSE_FUNCTION.*', 'CLEANSE_FUNCTION', 1);
INSERT INTO C_REPOS_SAM_ROLE_PRIVS (ROWID_SAM_ROLE_PRIVS, ROWID_SAM_ROLE, ROWID_SAM_RESOURCE, EXECUTE_IND) VALUES
    ('SVR1.7       5', 'SVR1.6       1', 'SVR1.5       4', 1),
    ('SVR1.7       6', 'SVR1.6       2', 'SVR1.5       4', 1);

-- A relationship base object, C_PARTY_REL, whose records relate two Party records, and the CO
-- relationship Employs on it: Ann (1) employs Bob (2).
INSERT INTO C_REPOS_TABLE (ROWID_TABLE, TABLE_NAME, DISPLAY_NAME, TYPE_IND, STATE_MGMT_IND) VALUES
    ('SVR1.1       3', 'C_PARTY_REL', 'Party Relationship', 1, 1);
INSERT INTO C_REPOS_COLUMN (ROWID_COLUMN, ROWID_TABLE, COLUMN_NAME, DATA_TYPE, DATA_LENGTH) VALUES
    ('SVR1.2       5', 'SVR1.1       3', 'PARTY_ID1', 'CHAR', 14),
    ('SVR1.2       6', 'SVR1.1       3', 'PARTY_ID2', 'CHAR', 14),
    ('SVR1.2       7', 'SVR1.1       3', 'REL_TYPE', 'VARCHAR2', 50);
INSERT INTO C_REPOS_KEY_CONSTRAINT (ROWID_KEY_CONSTRAINT, CONSTRAINT_NAME, ROWID_TABLE, ROWID_PARENT_TABLE) VALUES
    ('SVR1.3       2', 'C_PARTY_REL_FK_PARTY1', 'SVR1.1       3', 'SVR1.1       1'),
    ('SVR1.3       3', 'C_PARTY_REL_FK_PARTY2', 'SVR1.1       3', 'SVR1.1       1');
INSERT INTO C_REPOS_KEY_CONSTRAINT_COL (ROWID_KEY_CONSTRAINT_COL, ROWID_KEY_CONSTRAINT, ROWID_COLUMN) VALUES
    ('SVR1.30      2', 'SVR1.3       2', 'SVR1.2       5'),
    ('SVR1.30      3', 'SVR1.3       3', 'SVR1.2       6');
UPDATE C_REPOS_CO_CS_CONFIG SET DATA = STRINGTOUTF8(REPLACE(UTF8TOSTRING(DATA), '</coConfiguration>',
        '<relationship name="Employs" hubObject="C_PARTY_REL" direction="ENTITY_1_TO_ENTITY_2" relTypeField="relType">'
        || '<labelFormat existsFormat="Employs ({relType})"/><field name="relType" column="REL_TYPE"/>'
        || '<from name="employer" object="Person" constraint="C_PARTY_REL|PARTY_ID1|C_PARTY|ROWID_OBJECT"/>'
        || '<to name="employee" object="Person" constraint="C_PARTY_REL|PARTY_ID2|C_PARTY|ROWID_OBJECT"/>'
        || '</relationship></coConfiguration>'))
    WHERE CONFIG_TYPE = 'COMPOSITE_OBJECTS';

CREATE TABLE C_PARTY_REL (
    ROWID_OBJECT CHAR(14) PRIMARY KEY,
    CREATOR VARCHAR2(50),
    CREATE_DATE TIMESTAMP,
    UPDATED_BY VARCHAR2(50),
    LAST_UPDATE_DATE TIMESTAMP,
    HUB_STATE_IND INTEGER DEFAULT 1,
    LAST_ROWID_SYSTEM CHAR(14),
    PARTY_ID1 CHAR(14),
    PARTY_ID2 CHAR(14),
    REL_TYPE VARCHAR2(50)
);

INSERT INTO C_PARTY_REL (ROWID_OBJECT, PARTY_ID1, PARTY_ID2, REL_TYPE) VALUES ('R1', '1', '2', 'Staff');

-- The ORS's custom composite-service schema: a data-as-a-service provider's record of a person
-- (a given and a family name, and the hub rowid for an update), and the xml2be mapping
-- ProviderPerson of it onto Person, which the requests DaaSImportProviderPerson and
-- DaaSUpdateProviderPerson name.
INSERT INTO C_REPOS_CO_CS_CONFIG (ROWID_CO_CS_CONFIG, CONFIG_TYPE, DATA) VALUES
    ('SVR1.4       5', 'CUSTOM_COS_XSD', STRINGTOUTF8(
        '<xs:schema xmlns:xs="http://www.w3.org/2001/XMLSchema" xmlns:co="urn:co-base.informatica.mdm"'
        || ' targetNamespace="urn:provider.sample" elementFormDefault="qualified">'
        || '<xs:import namespace="urn:co-base.informatica.mdm"/>'
        || '<xs:complexType name="ProviderPerson"><xs:complexContent><xs:extension base="co:CompositeObjectBase">'
        || '<xs:sequence><xs:element name="hubRowid" type="xs:string" minOccurs="0"/>'
        || '<xs:element name="givenName" type="xs:string" minOccurs="0"/>'
        || '<xs:element name="familyName" type="xs:string" minOccurs="0"/></xs:sequence>'
        || '</xs:extension></xs:complexContent></xs:complexType></xs:schema>'));
UPDATE C_REPOS_CO_CS_CONFIG SET DATA = STRINGTOUTF8(REPLACE(UTF8TOSTRING(DATA), '</transformationConfiguration>',
        '<xml2be name="ProviderPerson" beName="Person"><group source="." target="Person">'
        || '<transformation type="direct"><input name="r" field="hubRowid"/><output name="r" field="rowidObject"/></transformation>'
        || '<transformation type="direct"><input name="g" field="givenName"/><output name="g" field="firstName"/></transformation>'
        || '<transformation type="direct"><input name="f" field="familyName"/><output name="f" field="lastName"/></transformation>'
        || '</group></xml2be></transformationConfiguration>'))
    WHERE CONFIG_TYPE = 'TRANSFORMATIONS';
