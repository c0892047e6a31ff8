package com.torsanor.cmx.server;

import com.torsanor.cmx.server.datalayer.DataSourceConnectionData;
import com.torsanor.cmx.server.datalayer.access.ReposDatabaseDataObject;
import com.torsanor.cmx.server.datalayer.migration.BesMigrationUtil;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.torsanor.util.AppProperties;
import com.torsanor.util.appserver.LocalExecution;
import com.quanotro.applicationlifecycle.UndeployServices;
import com.quanotro.mrm.repository.ejbs.AdminRepositoryBean;
import com.quanotro.sif.server.RequestRouter;
import com.quanotro.sif.server.SearchResultManager;
import com.valmeto.mdm.cs.api.CompositeService;
import com.valmeto.mdm.cs.server.CompositeServiceBean;
import com.valmeto.mdm.cs.server.CompositeServiceInvoker;
import com.valmeto.mdm.cs.server.soap.SoapServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.catalina.LifecycleException;
import org.apache.log4j.Logger;
import org.h2.jdbcx.JdbcDataSource;

/**
 * The start of the hub server. It reads the server settings, binds the data sources of the master
 * database and of each ORS it registers, and the AdminRepository bean, in the in-process naming
 * service, initializes the server cache, migrates the business entity configs of each ORS, starts
 * the search result monitor, registers the SIF request processors, and serves until the process is
 * stopped; then it stops the services.
 */
public class Initialization {

    private static final Logger LOG = Logger.getLogger(Initialization.class);

    private static final Initialization INSTANCE = new Initialization();

    private final LogManager logManager = new LogManager();

    private final CountDownLatch stopped = new CountDownLatch(1);

    private Initialization() {
    }

    public static Initialization getInstance() {
        return INSTANCE;
    }

    public LogManager getLogManager() {
        return logManager;
    }

    public static void main(String[] args) throws Exception {
        Initialization initialization = getInstance();
        initialization.start();
        Runtime.getRuntime().addShutdownHook(new Thread(initialization::stop));
        initialization.stopped.await();
    }

    /**
     * Starts the server with the settings of the classpath's cmxserver.properties and any already
     * added to the main settings section.
     */
    public void start() throws Exception {
        AppProperties settings = AppProperties.getInstance();
        if (settings.getProperty("cmx.server.masterdatabase.url") == null) {
            settings.load();
        }
        Collection<ReposDatabase> databases = bindDataSources(settings);
        Context context = new InitialContext();

        context.rebind(AdminRepositoryBean.JNDI_NAME, new AdminRepositoryBean());

        ServerCache.initialize();

        for (ReposDatabase database : databases) {
            if (!database.isMasterDatabase()) {
                BesMigrationUtil.migrateBesIfRequired(database.getConnection());
            }
        }
        SearchResultManager.getInstance().startMonitoring();
        RequestRouter.registerProcessors();
        startCompositeServices(context, settings, databases);
        LOG.info("Hub server started");
    }

    /**
     * Binds the data sources of the master database and of each ORS it registers in the in-process
     * naming service, as the settings name them.
     *
     * @return the registered databases
     */
    public static Collection<ReposDatabase> bindDataSources(AppProperties settings) throws Exception {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, LocalExecution.getTypeName());

        Context context = new InitialContext();
        bindDataSource(context, DataSourceConnectionData.MASTER_DATABASE_ID,
                settings.getProperty("cmx.server.masterdatabase.url"),
                settings.getProperty("cmx.server.masterdatabase.user"),
                settings.getProperty("cmx.server.masterdatabase.password"));
        // An ORS whose row names no JDBC URL lives in the master's database, under its own schema.
        Collection<ReposDatabase> databases = ReposDatabase.getAllDatabases().values();
        for (ReposDatabase database : databases) {
            if (!database.isMasterDatabase()) {
                ReposDatabaseDataObject row = database.getDataObject();
                boolean inMaster = row.getJdbcUrl() == null;
                bindDataSource(context, database.getDatabaseId(),
                        inMaster ? settings.getProperty("cmx.server.masterdatabase.url") : row.getJdbcUrl(),
                        inMaster ? settings.getProperty("cmx.server.masterdatabase.user") : row.getUserName(),
                        inMaster ? settings.getProperty("cmx.server.masterdatabase.password") : row.getPassword());
            }
        }
        return databases;
    }

    /**
     * Stops the services of the server; main then returns.
     */
    public void stop() {
        stopCompositeServices();
        new UndeployServices().stopServices();
        stopped.countDown();
        LOG.info("Hub server stopped");
    }

    private static void bindDataSource(Context context, String databaseId, String url, String user, String password)
            throws NamingException {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL(url);
        dataSource.setUser(user);
        dataSource.setPassword(password == null ? "" : password);
        context.rebind(DataSourceConnectionData.getDataSourceName(databaseId), dataSource);
    }

    /** The setting of the port the SOAP services listen on; without it, a free port is taken. */
    public static final String SOAP_PORT = "cmx.server.soap.port";

    private SoapServer soapServer;

    private int soapPort;

    /**
     * Binds the composite-service bean, over a CompositeServiceInvoker, in the naming service, and
     * serves it over SOAP as the service BEServices/&lt;orsId&gt; of each ORS, under
     * /cmx/services/.
     */
    private void startCompositeServices(Context context, AppProperties settings, Collection<ReposDatabase> databases)
            throws Exception {
        context.rebind(CompositeService.JNDI_NAME, new CompositeServiceBean(new CompositeServiceInvoker()));
        List<String> orsIds = new ArrayList<>();
        for (ReposDatabase database : databases) {
            if (!database.isMasterDatabase()) {
                orsIds.add(database.getDatabaseId());
            }
        }
        String port = settings.getProperty(SOAP_PORT);
        soapServer = new SoapServer();
        soapPort = soapServer.start(port == null ? 0 : Integer.parseInt(port.trim()), orsIds);
        LOG.info("SOAP services at http://localhost:" + soapPort + "/cmx/services/BEServices/<orsId>");
    }

    private void stopCompositeServices() {
        try {
            if (soapServer != null) {
                soapServer.stop();
            }
        } catch (LifecycleException e) {
            LOG.error("The SOAP services did not stop", e);
        }
        soapServer = null;
    }

    /**
     * @return the port the SOAP services listen on
     */
    public int getSoapPort() {
        return soapPort;
    }
}
