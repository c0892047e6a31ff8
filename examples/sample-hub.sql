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

-- The hub's users: an administrator and a data steward.
INSERT INTO CMX_SYSTEM.C_REPOS_USER (ROWID_USER, USER_NAME, PASSWORD, ADMIN_IND) VALUES
    ('1             ', 'admin', 'admin', 1),
    ('2             ', 'steward', 'steward', 0);
