-- The repository tables of the master database (CMX_SYSTEM), holding only the columns the hub
-- reads or writes. Written for Oracle and run here on H2 in Oracle mode.

CREATE TABLE C_REPOS_DATABASE (
    ROWID_DATABASE CHAR(14) PRIMARY KEY,
    DATABASE_ID VARCHAR2(100) NOT NULL,
    DISPLAY_NAME VARCHAR2(100),
    DATABASE_HOST VARCHAR2(100),
    DATABASE_NAME VARCHAR2(100),
    SCHEMA_NAME VARCHAR2(100),
    JDBC_URL VARCHAR2(500),
    USER_NAME VARCHAR2(100),
    PASSWORD VARCHAR2(100)
);
