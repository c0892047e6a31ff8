package com.valmeto.mdm.cs.steps;

import com.quanotro.sif.message.Parameter;

import java.util.List;

/**
 * A piece of SQL with the values of its ? placeholders, in placeholder order.
 */
public class SqlWithBinds {

    private final String sql;

    private final List<Parameter> binds;

    public SqlWithBinds(String sql, List<Parameter> binds) {
        this.sql = sql;
        this.binds = binds;
    }

    public String getSql() {
        return sql;
    }

    public List<Parameter> getBinds() {
        return binds;
    }
}
