-- A country lookup for the sample ORS's Person CO, localized by a DB bundle: run it after
-- sample-party.sql, in schema CMX_ORS. It adds the lookup base object C_LU_COUNTRY with two
-- countries, the Person's country reference (C_PARTY.COUNTRY_CODE, Ann Lee's is DE), and the
-- repository's DB_BUNDLES config naming the bundle table C_LU_COUNTRY_I18N, which holds the
-- countries' names in German (a value for a language and country, else for the language alone).

SET SCHEMA CMX_ORS;

INSERT INTO C_REPOS_TABLE (ROWID_TABLE, TABLE_NAME, DISPLAY_NAME, TYPE_IND) VALUES
    ('SVR1.1       9', 'C_LU_COUNTRY', 'Country', 1);
INSERT INTO C_REPOS_COLUMN (ROWID_COLUMN, ROWID_TABLE, COLUMN_NAME, DATA_TYPE, DATA_LENGTH) VALUES
    ('SVR1.2      91', 'SVR1.1       9', 'CODE', 'VARCHAR2', 2),
    ('SVR1.2      92', 'SVR1.1       9', 'NAME', 'VARCHAR2', 50),
    ('SVR1.2      93', 'SVR1.1       1', 'COUNTRY_CODE', 'VARCHAR2', 2);
INSERT INTO C_REPOS_KEY_CONSTRAINT (ROWID_KEY_CONSTRAINT, CONSTRAINT_NAME, ROWID_TABLE, ROWID_PARENT_TABLE) VALUES
    ('SVR1.3       9', 'C_PARTY_FK_COUNTRY', 'SVR1.1       1', 'SVR1.1       9');
INSERT INTO C_REPOS_KEY_CONSTRAINT_COL (ROWID_KEY_CONSTRAINT_COL, ROWID_KEY_CONSTRAINT, ROWID_COLUMN, ROWID_PARENT_COLUMN)
    VALUES ('SVR1.30      9', 'SVR1.3       9', 'SVR1.2      93', 'SVR1.2      91');

UPDATE C_REPOS_CO_CS_CONFIG SET DATA = STRINGTOUTF8(REPLACE(REPLACE(UTF8TOSTRING(DATA),
        '<coRoot name="Person" hubObject="C_PARTY">',
        '<lookup name="LookupCountry" hubObject="C_LU_COUNTRY"><labelFormat existsFormat="{name}"/>'
        || '<field name="code" column="CODE"/><field name="name" column="NAME"/></lookup>'
        || '<coRoot name="Person" hubObject="C_PARTY">'),
        '</child></coRoot>',
        '</child><referenceOne name="country" object="LookupCountry" constraint="C_PARTY|COUNTRY_CODE|C_LU_COUNTRY|CODE"/>'
        || '</coRoot>'))
    WHERE CONFIG_TYPE = 'COMPOSITE_OBJECTS';
INSERT INTO C_REPOS_CO_CS_CONFIG (ROWID_CO_CS_CONFIG, CONFIG_TYPE, DATA) VALUES
    ('SVR1.4       9', 'DB_BUNDLES', STRINGTOUTF8(
        '<dbBundleConfiguration xmlns="http://www.valmeto.com/mdm/DbBundleConfiguration">'
        || '<bundle name="LookupCountry" hubObject="C_LU_COUNTRY_I18N">'
        || '<mapping keyColumn="CODE" countryColumn="CNTRY" languageColumn="LANG" valueColumn="DISPLAY"/></bundle>'
        || '</dbBundleConfiguration>'));

ALTER TABLE C_PARTY ADD COUNTRY_CODE VARCHAR2(2);
ALTER TABLE C_PARTY_XREF ADD COUNTRY_CODE VARCHAR2(2);
UPDATE C_PARTY SET COUNTRY_CODE = 'DE' WHERE ROWID_OBJECT = '1';

CREATE TABLE C_LU_COUNTRY (ROWID_OBJECT CHAR(14) PRIMARY KEY, CODE VARCHAR2(2), NAME VARCHAR2(50));
INSERT INTO C_LU_COUNTRY VALUES ('1', 'DE', 'Germany'), ('2', 'FR', 'France');
CREATE TABLE C_LU_COUNTRY_XREF AS SELECT ROWID_XREF, ROWID_OBJECT, ORIG_ROWID_OBJECT, ROWID_SYSTEM, PKEY_SRC_OBJECT,
    SRC_LUD, PERIOD_START_DATE, PERIOD_END_DATE, HUB_STATE_IND, INTERACTION_ID, DELETED_IND, CREATOR, CREATE_DATE,
    UPDATED_BY, LAST_UPDATE_DATE FROM C_PARTY_XREF WHERE 1 = 0;
ALTER TABLE C_LU_COUNTRY_XREF ADD CODE VARCHAR2(2);
ALTER TABLE C_LU_COUNTRY_XREF ADD NAME VARCHAR2(50);
INSERT INTO C_REPOS_TABLE (ROWID_TABLE, TABLE_NAME, TYPE_IND, ROWID_TABLE_BASE_OBJECT) VALUES
    ('SVR1.1      13', 'C_LU_COUNTRY_XREF', 2, 'SVR1.1       9');
INSERT INTO C_LU_COUNTRY_XREF (ROWID_XREF, ROWID_OBJECT, ORIG_ROWID_OBJECT, ROWID_SYSTEM, PKEY_SRC_OBJECT, CODE, NAME)
    VALUES (101, '1', '1', 'SYS0', 'DE', 'DE', 'Germany'), (102, '2', '2', 'SYS0', 'FR', 'FR', 'France');

CREATE TABLE C_LU_COUNTRY_I18N (ROWID_OBJECT CHAR(14) PRIMARY KEY, CODE VARCHAR2(2), LANG VARCHAR2(2), CNTRY VARCHAR2(2),
    DISPLAY VARCHAR2(50));
INSERT INTO C_LU_COUNTRY_I18N VALUES ('1', 'DE', 'de', NULL, 'Deutschland'), ('2', 'FR', 'de', NULL, 'Frankreich');
