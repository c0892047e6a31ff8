package com.quanotro.mrm.match.cmxma.support;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A query on a connection that a subclass names; open runs it. The caller closes the result set
 * and its statement.
 */
public abstract class CursorWrapper {

    protected Connection cur_conn;

    protected String cur_str;

    public ResultSet open() throws SQLException {
        return cur_conn.createStatement().executeQuery(cur_str);
    }
}
