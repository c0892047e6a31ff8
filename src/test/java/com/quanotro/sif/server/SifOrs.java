/*
 * Builds in-memory H2 ORS databases for the processor tests and sends requests to them through the
 * request router. The first create call runs start, which makes the master schema, points the
 * master-database properties at it, binds the master data source and the AdminRepository bean in
 * the local JNDI context and registers the processors; later calls skip this through the started
 * flag. Each create then runs the sample Party script and the caller's SQL into a new database,
 * binds it under a new id and adds its row to the master registry. From then on, process, query
 * and execute reach that database by id alone.
 */
package com.quanotro.sif.server;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;

import com.quanotro.mrm.repository.ejbs.AdminRepositoryBean;
import com.quanotro.sif.message.Password;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;
import com.torsanor.cmx.server.datalayer.DataSourceConnectionData;
import com.torsanor.util.AppProperties;
import com.torsanor.util.appserver.LocalExecution;
import com.valmeto.mdm.validation.ClientTest;

/**
 * Sample ORSes with the Party data of examples/sample-party.sql, registered in a master database
 * and bound as data sources, with the AdminRepository bean bound and the processors registered, as
 * the start makes them.
 */
public final class SifOrs {

    /**
     * Source of ORS ids: incrementAndGet makes the first id end in 1, the next in 2, and stays
     * unique across threads for the life of the JVM.
     */
    private static final AtomicInteger ORS = new AtomicInteger();

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory master alive after each connection closes; without it
     * the schema made in start would be lost when its try block ends.
     */
    private static final String MASTER_URL = "jdbc:h2:mem:sifmaster;MODE=Oracle;DB_CLOSE_DELAY=-1";

    /**
     * Read and written only inside the synchronized start, and set only after every setup step has
     * succeeded, so a start that throws is tried again by the next call.
     */
    private static boolean started;

    private SifOrs() {
    }

    /**
     * @return the id of a new sample ORS, with the SQL run in it
     */
    public static String create(String... sql) throws Exception {
        // Must come first: the JNDI factory property and the master database must exist before the
        // bind and insert below.
        start();
        // Slot 0 holds the sample script, and the caller's statements are copied into slots 1 to
        // n, so they run after the Party data and can change it; with no arguments the array has
        // one entry.
        String[] all = new String[sql.length + 1];
        // basedir falls back to the working directory, so the examples folder is found whether or
        // not the build sets that property.
        all[0] = "RUNSCRIPT FROM '" + Paths.get(System.getProperty("basedir", "."), "examples", "sample-party.sql")
                .toAbsolutePath() + "'";
        System.arraycopy(sql, 0, all, 1, sql.length);
        String url = ClientTest.sampleOrs(all);
        String orsId = "SIF_ORS" + ORS.incrementAndGet();
        // Binding under the name DataSourceConnectionData derives from the id lets query, execute
        // and server code open connections from the id alone.
        new InitialContext().bind(DataSourceConnectionData.getDataSourceName(orsId), dataSource(url));
        try (Connection c = DriverManager.getConnection(MASTER_URL, "sa", ""); Statement s = c.createStatement()) {
            // The registry row uses the id as both rowid and database id and the same URL the data
            // source was bound with, under schema CMX_ORS and user sa.
            s.execute("INSERT INTO CMX_SYSTEM.C_REPOS_DATABASE (ROWID_DATABASE, DATABASE_ID, JDBC_URL, SCHEMA_NAME, USER_NAME)"
                    + " VALUES ('" + orsId + "', '" + orsId + "', '" + url + "', 'CMX_ORS', 'sa')");
        }
        return orsId;
    }

    private static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // Must run before the first new InitialContext, so that context and all later ones come
        // from the local execution factory.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, LocalExecution.getTypeName());
        try (Connection c = DriverManager.getConnection(MASTER_URL, "sa", ""); Statement s = c.createStatement()) {
            // CREATE SCHEMA would fail a second time on the same in-memory master; the started
            // flag keeps it from running again.
            s.execute("CREATE SCHEMA CMX_SYSTEM");
            s.execute("SET SCHEMA CMX_SYSTEM");
            s.execute("RUNSCRIPT FROM 'classpath:/ddl/master-schema.sql'");
        }
        // Server code finds the master database through these two properties, so they must name
        // the database this method has just filled.
        AppProperties.getInstance().addProperties(Collections.singletonMap("cmx.server.masterdatabase.url", MASTER_URL));
        AppProperties.getInstance().addProperties(Collections.singletonMap("cmx.server.masterdatabase.schema", "CMX_SYSTEM"));
        InitialContext context = new InitialContext();
        context.bind(DataSourceConnectionData.getDataSourceName(DataSourceConnectionData.MASTER_DATABASE_ID),
                dataSource(MASTER_URL));
        context.bind(AdminRepositoryBean.JNDI_NAME, new AdminRepositoryBean());
        // Processors are registered last, after the data sources and bean they may look up are
        // bound.
        RequestRouter.registerProcessors();
        started = true;
    }

    private static JdbcDataSource dataSource(String url) {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL(url);
        dataSource.setUser("sa");
        dataSource.setPassword("");
        return dataSource;
    }

    /**
     * Sends the request to the ORS as user steward, through the router.
     */
    @SuppressWarnings("unchecked")
    public static <T extends QuanotroResponse> T process(String orsId, QuanotroRequest request) throws Exception {
        request.setOrsId(orsId);
        // A request that already names a user keeps its own credentials, which lets a test send it
        // as another user; otherwise it goes as steward.
        if (request.getUsername() == null) {
            request.setUsername("steward");
            request.setPassword(new Password("secret"));
        }
        // The unchecked cast lets callers assign the response to the subtype they expect; a wrong
        // type shows up as a ClassCastException at the caller.
        return (T) RequestRouter.getInstance().process(request);
    }

    /**
     * @return the values of the first column of the query's rows in the ORS, as text, joined by
     *         commas
     */
    public static String query(String orsId, String sql) throws Exception {
        try (Connection c = new DataSourceConnectionData(orsId, null, "CMX_ORS", false).getDatabaseConnection();
                Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            StringBuilder values = new StringBuilder();
            while (rs.next()) {
                // The comma is skipped while the builder is empty, and each value is trimmed of
                // column padding; three rows holding 1, -1 and 1 give "1,-1,1", and no rows give
                // an empty string.
                values.append(values.length() == 0 ? "" : ",").append(rs.getString(1) == null ? null : rs.getString(1).trim());
            }
            return values.toString();
        }
    }

    /**
     * Runs the statement in the ORS.
     */
    public static void execute(String orsId, String sql) throws Exception {
        try (Connection c = new DataSourceConnectionData(orsId, null, "CMX_ORS", false).getDatabaseConnection();
                Statement s = c.createStatement()) {
            s.execute(sql);
        }
    }
}
