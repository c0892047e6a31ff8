package com.valmeto.mdm.validation;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.JdbcConnectionData;

/**
 * Builds the connection data of the ORS named on the command line: the JDBC URL, the user and
 * password, and the ORS schema, which is also the database id.
 */
public class JdbcConnectionDataBuilder {

    private DbConnectionParameters params;

    public JdbcConnectionDataBuilder setInputParameters(DbConnectionParameters params) {
        this.params = params;
        return this;
    }

    public ConnectionData build() {
        String user = params.getUser() != null ? params.getUser() : params.getSchema();
        return new JdbcConnectionData(params.getSchema(), params.getDatabaseUrl(), user, params.getPassword(),
                params.getSchema());
    }
}
