-- A sample hub for the server start: the master database (schema CMX_SYSTEM) registering one
-- ORS, the sample ORS of sample-ors.sql (schema CMX_ORS), in the same H2 database. An ORS row
-- without a JDBC URL lives in the master's database. Run from the project's root (see README.md).

CREATE SCHEMA IF NOT EXISTS CMX_SYSTEM;
SET SCHEMA CMX_SYSTEM;
RUNSCRIPT FROM 'classpath:/ddl/master-schema.sql';

INSERT INTO C_REPOS_DATABASE (ROWID_DATABASE, DATABASE_ID, DISPLAY_NAME, DATABASE_HOST, DATABASE_NAME, SCHEMA_NAME) VALUES
    ('CMX.MASTER    ', 'CMX_SYSTEM', 'Master database', 'localhost', 'hub', 'CMX_SYSTEM'),
    ('SVR1.DB      1', 'localhost-hub-CMX_ORS', 'Sample ORS', 'localhost', 'hub', 'CMX_ORS');

RUNSCRIPT FROM 'examples/sample-ors.sql';

-- The hub's users: an administrator, a data steward and a reader.
INSERT INTO CMX_SYSTEM.C_REPOS_USER (ROWID_USER, USER_NAME, PASSWORD, ADMIN_IND) VALUES
    ('1             ', 'admin', 'admin', 1),
    ('2             ', 'steward', 'steward', 0),
    ('3             ', 'reader', 'reader', 0);

-- The Party last name is a secure resource: a user may do with it what the user may do with C_PARTY.
INSERT INTO CMX_ORS.C_REPOS_SAM_RESOURCE (ROWID_SAM_RESOURCE, RESOURCE_UID, RESOURCE_TYPE, GROUP_IND) VALUES
    ('SVR1.5       3', 'COLUMN.C_PARTY|LAST_NAME', 'COLUMN', 0);
