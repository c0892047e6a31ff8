package com.torsanor.cmx.server;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.DataSourceConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.DataAccessManager;
import com.torsanor.cmx.server.datalayer.access.DataObject;
import com.torsanor.cmx.server.datalayer.access.DataObjectType;
import com.torsanor.cmx.server.datalayer.access.ReposDatabaseDataObject;
import com.torsanor.cmx.server.datalayer.access.queries.newcleanse.QueryCriteriaByRowId;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.ReposObject;
import com.torsanor.cmx.server.datalayer.repository.security.ReposUser;
import com.torsanor.cmx.server.interact.caller.InteractCleanseClient;
import com.torsanor.cmx.server.interact.caller.ServerUtil;
import com.torsanor.util.AppProperties;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.repository.loader.RepositoryLoader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.Inet4Address;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.infinispan.AdvancedCache;
import org.infinispan.Cache;
import org.infinispan.commons.util.CloseableIterator;
import org.infinispan.configuration.cache.Configuration;
import org.infinispan.configuration.cache.ConfigurationBuilder;
import org.infinispan.configuration.global.GlobalConfigurationBuilder;
import org.infinispan.context.Flag;
import org.infinispan.manager.DefaultCacheManager;
import org.infinispan.metadata.Metadata;

/**
 * <code>ServerCache</code> provides direct access to the Infinispan cache maintaining reference to a single
 * replication enabled cache manager. This class also provides wrapper methods around the common cache operations.
 */
public class ServerCache
{
    /** Logger. */
    private static final Logger LOG = Logger.getLogger(ServerCache.class);

    /**
     * Indexed by javax.transaction.Status codes 0 to 9, so the order must follow those constants.
     */
    private static final String[] TRANSACTION_STATUS_STRING = { "ACTIVE", "MARKED_ROLLBACK", "PREPARED", "COMMITTED",
            "ROLLEDBACK", "UNKNOWN", "NO_TRANSACTION", "", "COMMITTING", "ROLLING_BACK" };

    /** <code>ServerCache</code> single instance. */
    private static final ServerCache SINGLETON = new ServerCache();

    /** Reserved cash component name. This component name is used internally by <code>ServerCache</code>. */
    public static final String ACTIVE_STATUS_MAP = "ActiveStatusMap";

    /** Reserved cash component name. This component name is used internally by <code>ServerCache</code>. */
    public static final String CLASS_LOADER_URLS = "ClassLoaderURLs";

    /**
     * @category data
     */
    public enum CacheType
    {
        DATA_OBJECTS, REPOS_OBJECTS, ALWAYS_ENABLE, DISABLE_WHEN_LOCK, ONE_MINUTE, CMX_INTERNAL, SEARCH_TOKENS, MDM_SESSION_MANAGEMENT
    };

    private static String NODE_ID = null;
    private static final String NODE_DEFAULT_ID = "1";

    /**
     * @category data
     */
    protected enum KeyType
    {
        DATA_KEY("D"), LINK_LEY("L");

        private String value;

        KeyType(String value)
        {
            this.value = value;
        }

        @Override
        public String toString()
        {
            return value;
        }
    };

    /**
     * Maps a database id to its enabled flag, mirrored across the cluster through the master
     * CMX_INTERNAL cache.
     */
    private static final Map<String, Boolean> activeStatusMap = new ConcurrentHashMap<String, Boolean>();
    private static String clusterName;
    private static boolean isInitialized = false;;
    private static UpdateableUrlClassLoader cacheClassLoader;
    private static final Set<URL> cacheLoaderUrls = new HashSet<URL>();

    private static final ExecutorService EXECUTOR_SERVICE; //sync thread pool
    // below caps the size the pool and queue
    static
    {
        int maximumPoolSize = AppProperties.getInstance()
                .getIntProperty("cmx.serverCache.maximumPoolSize", 8);
        int maximumQueueSize = AppProperties.getInstance()
                .getIntProperty("cmx.serverCache.maximumQueueSize", 32);

        ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(maximumQueueSize);
        // Threads above the 4 core threads start only once the queue is full. With the defaults, 4
        // threads serve up to 32 queued tasks, then the pool grows to 8 threads, and any further
        // task is dropped by DiscardPolicy. A dropped task never runs, and the Future returned for
        // it is cancelled. The pool property must be at least 4 and the queue property at least
        // 1, or class initialization fails.
        EXECUTOR_SERVICE = new ThreadPoolExecutor(4, maximumPoolSize, 30L, TimeUnit.SECONDS, queue);
        ((ThreadPoolExecutor) EXECUTOR_SERVICE).setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy()
        {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
            {
                if (r instanceof Future)
                    ((Future<?>) r).cancel(false);
            }
        });
    }

    /**
     * Fair: waiting threads acquire the lock in arrival order.
     */
    private static final ReentrantLock LOCK = new ReentrantLock(true); //Fair lock

    protected static String masterDatabaseId = null;;

    private static GlobalConfigurationBuilder globalConfigBuilder;
    private static Map<CacheType, ConfigurationBuilder> configurationBuildersMap = new HashMap<CacheType, ConfigurationBuilder>();;
    private static Map<String, DefaultCacheManager> cacheManagersMap = new HashMap<String, DefaultCacheManager>();
    private static TransactionManager transactionManager;
    private static DefaultCacheManager singleCacheManager;
    private static MDMSessionManager sessionManager = null;

    /**
     * Static accessor.
     * 
     * @return <code>ServerCache</code> single instance.
     */
    public static ServerCache getServerCache()
    {
        return SINGLETON;
    }

    /**
     * Private constructor.
     */
    private ServerCache()
    {
    }

    /**
     * Initialize server cache.
     * 
     * @throws DataAccessException
     *         Thrown if there are problems accessing CMX_MASTER or CMX_SYSTEM database.
     */
    public static synchronized void initialize() throws DataAccessException
    {
        if (!isInitialized())
        {
            ReposDatabaseDataObject masterDatabase = initializeMasterDatabase();

            initialize(masterDatabase.getDatabaseHost(), masterDatabase.getDatabaseName());
        }
    }

    private static ReposDatabaseDataObject initializeMasterDatabase() throws DataAccessException
    {
        // Load the master database record from CMX_MASTER
        ConnectionData conn = DataSourceConnectionData.createMasterDatabaseConnection(true);
        //set bogus user if the user is empty
        conn = ReposUser.createBogusUserIfUserEmpty(conn);

        DataAccessManager dam = new DataAccessManager(conn);
        // The row id is matched exactly as written, trailing spaces included.
        QueryCriteriaByRowId queryCriteria = new QueryCriteriaByRowId("ROWID_DATABASE", "CMX.MASTER    ");
        ReposDatabaseDataObject masterDatabase = dam.loadDataObject(
                DataObjectType.DATABASE,
                queryCriteria);

        // doInitialization and the CMX_INTERNAL rule in createOrsCaches rely on masterDatabaseId
        // being set here.
        masterDatabaseId = masterDatabase.getDatabaseId();
        return masterDatabase;
    }

    /**
     * Initialize the server cache. If cache is not initialized, this method loads the configuration and executes the
     * initialization process.
     * 
     * @param databaseHost
     *        host of the database; its address is used in naming the cluster group
     * @param suffix
     *        suffix appended to the cluster group name
     */
    public synchronized static void initialize(String databaseHost, String suffix)
    {
        if (isInitialized())
        {
            return;
        }

        InputStream configStream = getConfiguration();

        String clusterNameSuffix = "";

        // "localhost" resolves alike on every machine. Using this machine's own address keeps
        // appservers on different machines out of one shared cluster.
        if (databaseHost.toLowerCase().trim().equals("localhost"))
        {
            LOG.warn("WARNING!!!  LOCALHOST detected for CMX_SYSTEM database host.  This will cause cache related performance issues in clustered appserver environments.");
            try
            {
                clusterNameSuffix = clusterNameSuffix + Inet4Address.getLocalHost().getHostAddress();
            }
            catch (UnknownHostException e)
            {
                // An unresolvable host falls back to its own text, so initialization still
                // proceeds.
                clusterNameSuffix = clusterNameSuffix + databaseHost;
            }
        }
        else
        {
            try
            {
                clusterNameSuffix = clusterNameSuffix + Inet4Address.getByName(databaseHost).getHostAddress();
            }
            catch (UnknownHostException e)
            {
                // Same fallback as above: the unresolved host text is used as is.
                clusterNameSuffix = clusterNameSuffix + databaseHost;
            }
        }
        clusterNameSuffix = clusterNameSuffix + '_' + suffix;

        doInitialization(configStream, clusterNameSuffix);
    }

    /**
     * Initialize the server cache. If cache is not initialized, this method loads the configuration and executes the
     * initialization process.
     * 
     * @param name
     *        String used as cluster name suffix.
     */
    public synchronized static void initialize(String name)
    {
        if (isInitialized())
        {
            return;
        }

        // doInitialization overwrites this on success; if initialization fails, this value
        // remains.
        clusterName = name;
        InputStream configStream = getConfiguration();
        doInitialization(configStream, name);
    }

    private static InputStream getConfiguration()
    {
        InputStream configStream = null;
        String homedir = AppProperties.getInstance().getProperty("cmx.home") + "/resources";

        // create a File handle to the external infinispanConfig.xml
        File externalConfigFile = new File(homedir, "infinispanConfig.xml");

        // if present in $CMX_HOME/resources/infinispanConfig.xml, then use that in favor of one in the
        // classpath
        if (externalConfigFile.exists() && externalConfigFile.isFile())
        {
            try
            {
                configStream = new FileInputStream(externalConfigFile);
                LOG.info("loading jbossCacheConfig.xml from: " + externalConfigFile.getAbsolutePath());
            }
            catch (FileNotFoundException e)
            {
            } // shouldn't happen
        }

        // if configStream is still null, pull from the classpath
        if (configStream == null)
        {
            configStream = ServerCache.class.getResourceAsStream("/resources/infinispanConfig.xml");
            LOG.info("loading jbossCacheConfig.xml from: "
                    + ServerCache.class.getResource("/resources/infinispanConfig.xml"));
        }

        // If neither the external file nor the classpath resource exists, configStream is null and
        // this constructor throws a NullPointerException before any cache is set up.
        BufferedReader reader = new BufferedReader(new InputStreamReader(configStream));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(baos));

        try
        {
            String line = reader.readLine();
            while (line != null)
            {
                // Placeholders are replaced line by line. $node$ and $machine$ get "N" or "M" plus
                // the current milliseconds, so every start yields new names, and occurrences on
                // different lines may differ. Lines are written without separators, so the file
                // ends up on one line.
                line = line.replace("$cmx.home$", homedir);
                line = line.replace("$node$", "N" + System.currentTimeMillis());
                line = line.replace("$machine$", "M" + System.currentTimeMillis());
                writer.write(line);
                line = reader.readLine();
            }
            writer.flush();
            writer.close();
        }
        catch (IOException e)
        {
        }
        finally
        {
            try
            {
                reader.close();
            }
            catch (IOException e)
            {
            }
        }

        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * Initialize the caches with a base name for cluster
     * 
     * @param configuration
     *        cache configuration
     * @param clusterNameSuffix
     *        suffix appended to the cluster name
     */
    private synchronized static void doInitialization(InputStream configuration, String clusterNameSuffix)
    {
        try
        {
            // This manager is not started. It only parses the XML so that its global settings and
            // named cache configurations can serve as templates. The running manager is built
            // later in getCachManager.
            DefaultCacheManager cacheManager = new DefaultCacheManager(configuration, false);
            globalConfigBuilder = new GlobalConfigurationBuilder();
            globalConfigBuilder.read(cacheManager.getCacheManagerConfiguration());
            clusterName = clusterNameSuffix.length() > 0 ? cacheManager.getClusterName() + '_' + clusterNameSuffix
                    : cacheManager.getClusterName();

            // Starts with no URLs under the thread's context class loader. registerClassLoader
            // adds URLs to it later, and the cache manager is given it for loading classes.
            cacheClassLoader = new UpdateableUrlClassLoader(new URL[] {}, Thread.currentThread().getContextClassLoader());
            globalConfigBuilder.classLoader(cacheClassLoader);

            // Nodes computing the same name join the same cluster. The suffix keeps nodes using
            // different database hosts or names in separate clusters.
            globalConfigBuilder.transport().clusterName(clusterName);

            //read the configuration of each cache type
            for (CacheType cacheType : CacheType.values())
            {
                ConfigurationBuilder configBuilder = new ConfigurationBuilder();
                Configuration cacheConfiguration = cacheManager.getCacheConfiguration(cacheType.toString());
                // A type without a named configuration gets no builder. createOrsCaches then fails
                // on that type unless a cache of that name already exists, and initialization does
                // not complete.
                if (cacheConfiguration == null)
                    LOG.error("Can't get cache configuration for " + cacheType);
                else
                {
                    configBuilder.read(cacheConfiguration);
                    configurationBuildersMap.put(cacheType, configBuilder);
                }
            }
            // initialize(String) does not load the master database record, so it is loaded here; a
            // failure is caught below like any other.
            if (masterDatabaseId == null)
                initializeMasterDatabase();

            // Order matters. The caches must exist before the two retrieve calls read the master
            // CMX_INTERNAL cache. isInitialized is set last, so put, get and updateActiveStatusMap
            // stay inert until setup completes. Any exception leaves isInitialized false, so a
            // later initialize call runs the whole setup again.
            createOrsCaches(masterDatabaseId);
            retrieveCacheLoaderURLs();
            retrieveActiveStatusMap();

            LOG.info("Server cache initialized. Cluster name: " + clusterName + "");
            isInitialized = true;
        }
        catch (Exception e)
        {
            LOG.error("ServerCache initialization failed.", e);
        }
    }

    private static DefaultCacheManager getCachManager(CacheType cacheType, String databaseId)
    {
        //a single cache manager is shared by all databases and cache types
        if (singleCacheManager == null)
        {
            // One started manager serves all databases and cache types; the parameters do not
            // change which manager is returned.
            singleCacheManager = new DefaultCacheManager(globalConfigBuilder.build(), true);
        }

        return singleCacheManager;
    }

    private static void createOrsCaches(String databaseId)
    {
        for (CacheType cacheType : CacheType.values())
        {
            // One cache per database and type, named for example "ORS1/DATA_OBJECTS".
            String cacheName = databaseId + '/' + cacheType.toString();
            DefaultCacheManager defaultCacheManager = getCachManager(cacheType, databaseId);
            // cacheExists only sees started caches; a cache defined here but not yet started has
            // its configuration already.
            if (!defaultCacheManager.cacheExists(cacheName) && defaultCacheManager.getCacheConfiguration(cacheName) == null)
            {
                ConfigurationBuilder configBuilder = configurationBuildersMap.get(cacheType);
                if (!cacheType.equals(CacheType.CMX_INTERNAL))
                    defaultCacheManager.defineConfiguration(cacheName, configBuilder.build());
                else
                {
                    //CMX_INTERNAL cache is only defined for the master database
                    if (databaseId.equals(masterDatabaseId))
                    {
                        defaultCacheManager.defineConfiguration(cacheName, configBuilder.build());
                        Cache cache = defaultCacheManager.getCache(cacheName);
                        cache.addListener(new RegionManagerCacheListener());
                        // Only the master database gets a CMX_INTERNAL cache. Its transaction
                        // manager is the one every transaction method uses, so those methods fail
                        // until the master caches exist.
                        transactionManager = cache.getAdvancedCache().getTransactionManager();

                    }
                }
            }
        }
    }

    private static Cache getCache(CacheType cacheType, String databaseId)
    {
        String cacheName = databaseId + '/' + cacheType.toString();
        return getCachManager(cacheType, databaseId).getCache(cacheName);
    }

    /**
     * Creates server cache key using passed parameters.
     * 
     * @param componentName
     *        Objects from different components may be cachced. This is a unique component identifier used as namespace
     *        for the key value.
     * @param key
     *        Key value used to identify the cached object.
     * @return <code>String</code> cash key object.
     */
    static String getCacheKey(CacheType cacheType, String databaseId, String componentName, KeyType keyType, String key)
    {
        // cacheType and databaseId are not part of the key, since the cache name already separates
        // databases and types. For example, component "Foo", DATA_KEY and key "42" give
        // "Foo/D/42".
        return componentName + '/' + keyType + '/' + key;
    }

    /**
     * Puts objects in cache with <i>ReadCommitted</i> semantic, which means that if there is an existing cached object
     * with the same key, it is overwritten. Object value is also retuned as result of this operation.<br>
     * <br>
     * Method does not do anything if cache is not available.
     * 
     * @param cacheType
     *        Cache type used together with component name and linkKey to identify a single cached object within the
     *        cache structure.
     * @param componentName
     *        Objects from different components may be cachced. This is a unique component identifier used as namespace
     *        for the key value.
     * @param conn
     *        Connection data identifying the cache.
     * @param key
     *        Link key used to identify connection between different objects.
     * @param cachedObject
     *        The object that will be cached.
     * @return Cach object.
     */
    public Object put(CacheType cacheType, String componentName, ConnectionData conn, Object key, Object cachedObject)
    {
        //@TODO will it make more sense to throw ServerException here?
        if (conn == null)
            throw new NullPointerException("connection data must not be null; componentName=" + componentName
                    + ", key=" + key + ", cachedObject=" + cachedObject);

        String databaseId = conn.getDatabaseId();

        return put(cacheType, componentName, databaseId, key, cachedObject);
    }

    public Object put(CacheType cacheType, String componentName, String databaseId, Object key, Object cachedObject)
    {
        try
        {
            return put(cacheType, componentName, databaseId, key, cachedObject, false);
        }
        catch (Exception e)
        {
            LOG.warn("can't put synchronously in cache, drop it then", e);

            // On any failure the entry is removed instead, each attempt in its own transaction, up
            // to 50 times. After a successful removal the method returns null rather than
            // cachedObject. After 50 failures, the original exception is wrapped and thrown.
            int N = 50;
            boolean successfulDrop = false;

            Transaction oldTransaction = null;
            for (int i = 0; i < N && !successfulDrop; i++)
            {
                try
                {
                    oldTransaction = startNewRequiredTransaction();

                    remove(cacheType, componentName, databaseId, key);

                    successfulDrop = true;
                }
                catch (Exception e1)
                {
                    LOG.warn("can't remove synchronously from jboss cache due to jboss cache issue, retry again", e1);
                }
                finally
                {
                    try
                    {
                        commitTransaction(oldTransaction);
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                    oldTransaction = null;
                }
            }
            if (!successfulDrop)
                throw new RuntimeException(
                        "Synchronous put in server cache failed and then "
                                + N
                                + " attempts to invalidate the object failed too",
                        e);

            return null;

        }
    }

    /**
     * With createNoUpdate, putForExternalRead writes only keys that are absent. Every path that
     * does not throw returns cachedObject, whether or not it was stored.
     */
    private Object put(CacheType cacheType, String componentName, String databaseId, Object key, Object cachedObject,
            boolean createNoUpdate)
    {
        if (!isInitialized)
        {
            LOG.debug("Cache is not initialized. Put did nothing.");
            return cachedObject;
        }

        if (!isCacheEnabled(cacheType, databaseId))
        {
            LOG.debug("Cache is not enabled. Put did nothing.");
            return cachedObject;
        }

        //@TODO will it make more sense to throw ServerException here?
        if (componentName == null)
            throw new NullPointerException("componentName must not be null; databaseId=" + databaseId + ", key=" + key
                    + ", cachedObject=" + cachedObject);
        if (databaseId == null)
            throw new NullPointerException("orsDatabaseId must not be null; componentName=" + componentName + ", key="
                    + key + ", cachedObject=" + cachedObject);
        if (key == null)
            throw new NullPointerException("key must not be null; componentName=" + componentName + ", databaseId="
                    + databaseId + ", cachedObject=" + cachedObject);
        if (cachedObject == null)
            throw new NullPointerException("cachedObject must not be null; componentName=" + componentName
                    + ", databaseId=" + databaseId + ", cachedObject=" + cachedObject);

        if (LOG.isDebugEnabled())
            LOG.debug("Put " + cacheType.toString() + '/' + componentName + '/' + databaseId + '/' + key
                    + debugTrace(5));

        // Special checking for DATA_OBJECTS
        if (cacheType.equals(ServerCache.CacheType.DATA_OBJECTS) && !(cachedObject instanceof DataObject))
        {
            String[] arg = { cachedObject.getClass().getName(), cacheType.toString() };
            // A type mismatch is only logged; the value is still stored below.
            LOG.warn("Incompatible data type on Cache put", new SipRuntimeException("SIP-10340", (Object) arg,
                    (Object) null));
        }

        // Special checking for REPOS_OBJECTS
        if (cacheType.equals(ServerCache.CacheType.REPOS_OBJECTS) && !(cachedObject instanceof ReposObject))
        {
            // For a Map each value is checked, and the map itself is stored either way.
            if (cachedObject instanceof Map)
            {
                Map map = (Map) cachedObject;
                for (Object currentObject : map.values())
                {
                    if (!(currentObject instanceof ReposObject))
                    {
                        String[] arg = { currentObject.getClass().getName(), cacheType.toString() };
                        LOG.warn("Incompatible data type on Cache put", new SipRuntimeException("SIP-10340",
                                (Object) arg, (Object) null));
                    }
                }
            }
            else
            {
                String[] arg = { cachedObject.getClass().getName(), cacheType.toString() };
                LOG.warn("Incompatible data type on Cache put", new SipRuntimeException("SIP-10340", (Object) arg,
                        (Object) null));
            }
        }

        // A non-serializable value is skipped before any class loader registration.
        if (!(cachedObject instanceof Serializable))
        {
            LOG.warn("Can not put non serializable objects in cache. Object class: "
                    + cachedObject.getClass().getName());
            return cachedObject;
        }

        if (LOG.isDebugEnabled())
        {
            try
            {
                String transactionInfo = "";
                if (transactionManager != null && transactionManager.getTransaction() != null)
                    transactionInfo = "transaction " + transactionManager.getTransaction().toString()
                            + " transaction manager status: " + transactionManager.getStatus() + " "
                            + TRANSACTION_STATUS_STRING[transactionManager.getStatus()];
                LOG.debug("cache add, " + cacheType + "/" + componentName + "/" + databaseId + "/" + key
                        + debugTrace(0) + transactionInfo);
            }
            catch (SystemException e)
            {}
        }

        //check if class is defined through remote class loader and update the list on the cache if needed
        ClassLoader objectClassLoader = cachedObject.getClass().getClassLoader();

        // Only values loaded by a URLClassLoader other than the context loader publish their URLs,
        // for nodes that read the shared URL set. Bootstrap classes have a null loader and are
        // skipped.
        if (objectClassLoader != null
                && objectClassLoader != Thread.currentThread().getContextClassLoader()
                && objectClassLoader instanceof URLClassLoader)
        {
            URL[] urls = ((URLClassLoader) objectClassLoader).getURLs();
            if (urls != null && urls.length > 0)
            {
                updateCacheLoaderUrls(urls); // updates the distributed list
            }
        }

        try
        {
            Cache cache = getCache(cacheType, databaseId);
            // By operator precedence this reads: neither a DataObject nor a ReposObject, or
            // componentName equals the object's class name. Such values are stored once under
            // componentName/D/key with no link.
            if (!(cachedObject instanceof DataObject) && !(cachedObject instanceof ReposObject)
                    || componentName.equals(cachedObject.getClass().getName()))
            {
                //Do not create links for DataObject/ReposObjects
                String dataKey = getCacheKey(cacheType, databaseId, componentName, KeyType.DATA_KEY, key.toString());
                if (createNoUpdate)
                    cache.putForExternalRead(dataKey, cachedObject);
                else
                    cache.put(dataKey, cachedObject);
            }
            else
            {
                //Use primary key for DataObjects and ReposObjects if possible
                String primaryKey = null;
                if (cachedObject instanceof DataObject)
                    try
                    {
                        primaryKey = ((DataObject) cachedObject).getPrimaryKey();
                    }
                    catch (Exception e)
                    {}
                else if (cachedObject instanceof ReposObject)
                {
                    try
                    {
                        primaryKey = ((ReposObject) cachedObject).getPrimaryKey();
                    }
                    catch (Exception e)
                    {}
                }
                if (primaryKey == null)
                    primaryKey = "H_" + cachedObject.hashCode(); //key would be hash code

                // A DataObject or ReposObject is stored once under its class name and primary key,
                // and each component key only links to it. For example, component "ByName", key
                // "Smith" and class a.b.Party with primary key "17" give data key "a.b.Party/D/17"
                // and link key "ByName/L/Smith" holding "a.b.Party/D/17". Several component keys
                // can point to the same data entry.
                String dataKey = getCacheKey(cacheType, databaseId, cachedObject.getClass().getName(), KeyType.DATA_KEY,
                        primaryKey);
                String linkKey = getCacheKey(cacheType, databaseId, componentName, KeyType.LINK_LEY, key.toString());

                if (createNoUpdate)
                {
                    //Create only if it doesn't exist
                    cache.putForExternalRead(dataKey, cachedObject);
                    cache.putForExternalRead(linkKey, dataKey);
                }
                else
                {
                    //Create/update cached data
                    cache.put(dataKey, cachedObject);
                    cache.put(linkKey, dataKey);
                }
            }
        }
        catch (Exception e)
        {
            LOG.warn("Can not put object in cache. Object class: " + cachedObject.getClass().getName()
                    + " cache type: " + cacheType.toString() + " componentName: " + componentName + " key: " + key, e);
        }
        return cachedObject;
    }

    public void autonomousPut(CacheType cacheType, String componentName, String databaseId, Object key,
            Object cachedObject)
    {
        if (LOG.isDebugEnabled())
            LOG.debug("AutonomousPut " + cacheType.toString() + '/' + componentName + '/' + databaseId + '/' + key
                    + debugTrace(5));
        put(cacheType, componentName, databaseId, key, cachedObject, true);
    }

    public void autonomousPut(CacheType cacheType, String componentName, ConnectionData conn, Object key,
            Object cachedObject)
    {
        if (conn == null)
            throw new NullPointerException("connection data must not be null; componentName=" + componentName
                    + ", key=" + key + ", cachedObject=" + cachedObject);
        autonomousPut(cacheType, componentName, conn.getDatabaseId(), key, cachedObject);
    }

    /**
     * Gets object from cache using passed component and link key. This method returns <code>null</code> if there isn't
     * object with specified cash type and component name or if the cache is not available.
     * 
     * @param cacheType
     *        Cache type used together with component name and linkKey to identify a single cached object within the
     *        cache structure.
     * @param componentName
     *        Objects from different components may be cached. This is a unique component identifier used as namespace
     *        for the key value.
     * @param databaseId
     *        database identifier of the ORS connection.
     * @param key
     *        Link key used to identify connection between different objects.
     * @param forceLock
     *        True to check if objec is removed from another transaction.
     * @return <code>Object</code> cach object.
     */
    @SuppressWarnings("unchecked")
    public <T extends Object> T get(CacheType cacheType, String componentName, String databaseId, String key,
            boolean forceLock)
    {
        if (!isInitialized)
            return null;

        if (!isCacheEnabled(cacheType, databaseId))
            return null;

        if (componentName == null)
            throw new NullPointerException("componentName must not be null; databaseId=" + databaseId + ", key=" + key);
        if (databaseId == null)
            throw new NullPointerException("orsDatabaseId must not be null; componentName=" + componentName + ", key="
                    + key);
        // Unlike put, update and remove, get treats a null key as a miss rather than an error.
        if (key == null)
            return null;

        if (LOG.isDebugEnabled())
            LOG.debug("Get " + cacheType.toString() + '/' + componentName + '/' + databaseId + '/' + key
                    + debugTrace(5));

        Object cache = getCache(cacheType, databaseId);

        // FORCE_WRITE_LOCK takes a write lock on this read, held until the current transaction
        // ends.
        if (forceLock == true)
        {
            cache = ((Cache) cache).getAdvancedCache().withFlags(Flag.FORCE_WRITE_LOCK);
        }

        T result = (T) ((Cache) cache).get(getCacheKey(cacheType, databaseId, componentName, KeyType.DATA_KEY,
                key.toString()));
        // The direct data key is tried first, then the link. The link and its target are read
        // separately, so a link whose target was removed meanwhile yields null.
        if (result == null)
        {
            //Otherwise try link
            String dataKey = (String) ((Cache) cache).get(getCacheKey(cacheType, databaseId, componentName,
                    KeyType.LINK_LEY, key.toString()));
            if (dataKey != null)
                result = (T) ((Cache) cache).get(dataKey);
        }

        return result;
    }

    public <T extends Object> T get(CacheType cacheType, String componentName, String databaseId, String key)
    {
        return get(cacheType, componentName, databaseId, key, false);
    }

    public Object get(CacheType cacheType, String componentName, ConnectionData conn, String key, boolean forceLock)
    {
        if (conn != null)
            return get(cacheType, componentName, conn.getDatabaseId(), key, forceLock);
        else
            return null;
    }

    public Object get(CacheType cacheType, String componentName, ConnectionData conn, String key)
    {
        return get(cacheType, componentName, conn, key, false);
    }

    /**
     * updates value in cache with specified component name and linkKey. Method does not do anything if there isn't
     * passed object in cache or if cache is not available.
     * 
     * @param cacheType
     *        Cache type used together with component name and linkKey to identify a single cached object within the
     *        cache structure.
     * @param componentName
     *        Objects from different components may be cachced. This is a unique component identifier used as namespace
     *        for the key value.
     * @param key
     *        Link key value used to identify connection between different objects.
     * @param newValue
     *        The object that will be updated in cache.
     * @return true if the object is updated; false if the object could not be updated
     */
    public boolean update(CacheType cacheType, String componentName, String databaseId, Object key, Object newValue)
    {
        if (!isInitialized)
            return false;

        if (!isCacheEnabled(cacheType, databaseId))
            return false;

        //@TODO will it make more sense to throw ServerException here?
        if (componentName == null)
            throw new NullPointerException("componentName must not be null; databaseId=" + databaseId + ", key=" + key);
        if (databaseId == null)
            throw new NullPointerException("orsDatabaseId must not be null; componentName=" + componentName + ", key="
                    + key);
        if (key == null)
            throw new NullPointerException("key must not be null; componentName=" + componentName + ", databaseId="
                    + databaseId);

        if (LOG.isDebugEnabled())
            LOG.debug("Update " + cacheType.toString() + '/' + componentName + '/' + databaseId + '/' + key
                    + debugTrace(5));

        Cache cache = getCache(cacheType, databaseId);
        AdvancedCache advancedCache = cache.getAdvancedCache();

        // Same lookup order as get. Returns true once a data key is found.
        String dataKey = getCacheKey(cacheType, databaseId, componentName, KeyType.DATA_KEY, key.toString());
        if (advancedCache.get(dataKey) == null)
        {
            //Otherwise try link
            String linkKey = getCacheKey(cacheType, databaseId, componentName, KeyType.LINK_LEY, key.toString());
            dataKey = (String) advancedCache.get(linkKey);
        }

        if (dataKey == null)
            return false;

        // Replacing with the existing metadata keeps the entry's lifespan and idle settings.
        Metadata metadata = advancedCache.getCacheEntry(dataKey).getMetadata();
        advancedCache.replace(dataKey, newValue, metadata);
        return true;
    }

    /**
     * Removes object from cache with specified type and component name. Method does not do anything if cache is not
     * available.
     * 
     * @param cacheType
     *        Cache type used together with component name and linkKey to identify a single cached object within the
     *        cache structure.
     * @param componentName
     *        Objects from different components may be cached. This is a unique component identifier used as namespace
     *        for the link key value.
     * @param databaseId
     *        database identifier of the ORS connection.
     * @param key
     *        Link key used to tag stored objects or portions of objects.
     */
    public void remove(CacheType cacheType, String componentName, String databaseId, Object key)
    {
        if (!isInitialized)
            return;

        if (!isCacheEnabled(cacheType, databaseId))
            return;

        //@TODO will it make more sense to throw ServerException here?
        if (componentName == null)
            throw new NullPointerException("componentName must not be null; databaseId=" + databaseId + ", key=" + key);
        if (databaseId == null)
            throw new NullPointerException("orsDatabaseId must not be null; componentName=" + componentName + ", key="
                    + key);
        if (key == null)
            throw new NullPointerException("key must not be null; componentName=" + componentName + ", databaseId="
                    + databaseId);

        if (LOG.isDebugEnabled())
            LOG.debug("Remove " + cacheType.toString() + '/' + componentName + '/' + databaseId + '/' + key
                    + debugTrace(5));

        Cache cache = getCache(cacheType, databaseId);

        // Only entries under this component name are removed. For a linked object that is its
        // link; the shared class-name data entry stays, and other links to it still resolve.
        String dataKey = getCacheKey(cacheType, databaseId, componentName, KeyType.DATA_KEY, key.toString());
        cache.remove(dataKey);
        String linkKey = getCacheKey(cacheType, databaseId, componentName, KeyType.LINK_LEY, key.toString());
        cache.remove(linkKey);
    }

    public void remove(CacheType cacheType, String componentName, ConnectionData conn, Object key)
    {
        if (conn != null)
            remove(cacheType, componentName, conn.getDatabaseId(), key);
    }

    /**
     * Removes object from cache with specified type and component name. Method does not do anything if cache is not
     * available. A new transaction is started regardless whether or not a transaction already exists.
     * 
     * @param cacheType
     *        Cache type used together with component name and linkKey to identify a single cached object within the
     *        cache structure.
     * @param componentName
     *        Objects from different components may be cached. This is a unique component identifier used as namespace
     *        for the link key value.
     * @param databaseId
     *        database identifier of the ORS connection.
     * @param key
     *        Link key used to tag stored objects or portions of objects.
     */
    public void autonomousRemove(CacheType cacheType, String componentName, String databaseId, Object key)
    {
        if (!isInitialized)
            return;
        if (!isCacheEnabled(cacheType, databaseId))
            return;
        if (componentName == null)
            throw new NullPointerException("componentName must not be null; databaseId=" + databaseId + ", key=" + key);
        if (databaseId == null)
            throw new NullPointerException("orsDatabaseId must not be null; componentName=" + componentName + ", key="
                    + key);
        if (key == null)
            throw new NullPointerException("key must not be null; componentName=" + componentName + ", databaseId="
                    + databaseId);

        if (LOG.isDebugEnabled())
            LOG.debug("AutonomousRemove " + cacheType.toString() + '/' + componentName + '/' + databaseId + '/' + key
                    + debugTrace(5));
        final Cache cache = getCache(cacheType, databaseId);
        final String dataKey = getCacheKey(cacheType, databaseId, componentName, KeyType.DATA_KEY, key.toString());
        final String linkKey = getCacheKey(cacheType, databaseId, componentName, KeyType.LINK_LEY, key.toString());

        // Keys are built on the caller's thread. The removal runs later on the pool in its own
        // transaction, the caller does not wait, and a full queue drops the task.
        EXECUTOR_SERVICE.submit(new Runnable()
        {
            public void run()
            {
                Transaction oldTransaction = null;
                try
                {
                    oldTransaction = startNewRequiredTransaction();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                cache.removeAsync(dataKey);
                cache.removeAsync(linkKey);
                try
                {
                    commitTransaction(oldTransaction);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, new Object());
    }

    /**
     * Removes object from cache for the database identified by the connection data. Method does nothing if the
     * connection data is <code>null</code>.
     * 
     * @param conn
     *        Reference to connection data.
     */
    public void autonomousRemove(CacheType cacheType, String componentName, ConnectionData conn, Object key)
    {
        if (conn != null)
            autonomousRemove(cacheType, componentName, conn.getDatabaseId(), key);
    }

    /**
     * Removes all the cached objects. Method does nothing if cache is not available.
     */
    public void clear()
    {
        LOG.debug("Clearing server cache for all components and ORSes.");
        // Only databases present in activeStatusMap are cleared.
        for (String databaseId : activeStatusMap.keySet())
            clear(databaseId);
    }

    /**
     * Removes all cache data for the database identified by ConnectionData instance.
     * 
     * @param conn
     *        Reference to <code>ConnectionData</code> instance.
     */
    public void clear(ConnectionData conn)
    {
        if (conn == null)
            throw new NullPointerException("connection data must not be null");
        clear(conn.getDatabaseId());
    }

    /**
     * Empties every cache type of the database, unlike disableCache. For the master database this
     * includes CMX_INTERNAL with the shared ActiveStatusMap and ClassLoaderURLs entries. The
     * enabled flag is left unchanged.
     */
    public void clear(String databaseId)
    {
        //clear all cache trees for the specified database.
        for (CacheType cacheType : CacheType.values())
        {
            Cache cache = getCache(cacheType, databaseId);
            if (cache != null)
            {
                // The key iterator holds resources and must be closed after the loop.
                CloseableIterator it = cache.keySet().iterator();
                try
                {
                    while (it.hasNext())
                        cache.remove(it.next());
                }
                finally
                {
                    it.close();
                }
            }
        }
    }

    public static String getClusterName()
    {
        return clusterName;
    }

    public static boolean isInitialized()
    {
        return isInitialized;
    }

    //---------------- Methods dealing with transactions -------------------------

    public static boolean startTransaction() throws Exception
    {
        // Begins a transaction only when none is associated with the thread, and returns true in
        // that case so the caller knows it owns the commit. Needs transactionManager, which is set
        // only once the master CMX_INTERNAL cache exists.
        boolean newTransaction = false;
        LOG.debug("Start transaction, transaction manager status: " + transactionManager.getStatus() + " "
                + TRANSACTION_STATUS_STRING[transactionManager.getStatus()]);
        if (transactionManager.getStatus() == Status.STATUS_NO_TRANSACTION)
        {
            newTransaction = true;
            transactionManager.begin();
            LOG.debug("Transaction started: " + transactionManager.getTransaction().toString());
        }
        return newTransaction;
    }

    public static Transaction startNewRequiredTransaction() throws Exception
    {
        Transaction oldTransaction = null;
        LOG.debug("Start new required transaction before suspend, transaction manager status: "
                + transactionManager.getStatus() + " "
                + TRANSACTION_STATUS_STRING[transactionManager.getStatus()]);
        // The current transaction is suspended and returned, or null if none, for
        // commitTransaction(Transaction) to resume.
        if (transactionManager.getStatus() != Status.STATUS_NO_TRANSACTION)
        {
            oldTransaction = transactionManager.suspend();
            LOG.debug("Start new required transaction after suspend, transaction manager status: "
                    + transactionManager.getStatus());
        }
        transactionManager.begin();
        LOG.debug("Transaction started: " + transactionManager.getTransaction().toString());
        return oldTransaction;
    }

    /**
     * Commits current working transaction.
     * 
     * @throws Exception
     *         Thrown to indicate a problem with cash transaction.
     */
    public static void commitTransaction() throws Exception
    {
        String trasnasctionId = transactionManager.getTransaction().toString();
        LOG.debug("Before commiting transaction " + transactionManager.getTransaction().toString()
                + ", transaction manager status: " + transactionManager.getStatus() + " "
                + TRANSACTION_STATUS_STRING[transactionManager.getStatus()]);
        transactionManager.commit();
        LOG.debug("After commiting transaction " + trasnasctionId + ", transaction manager status: "
                + transactionManager.getStatus() + " "
                + TRANSACTION_STATUS_STRING[transactionManager.getStatus()]);
    }

    /**
     * Commits current working transaction and resumes the suspended transaction, if any.
     * 
     * @param oldTransaction
     *        Suspended transaction to resume after the commit, or <code>null</code>.
     * @throws Exception
     *         Thrown to indicate a problem with cash transaction.
     */
    public static void commitTransaction(Transaction oldTransaction) throws Exception
    {
        // A commit failure is printed, not thrown to the caller.
        try
        {
            String trasnasctionId = transactionManager.getTransaction().toString();
            LOG.debug("Before commiting transaction " + transactionManager.getTransaction().toString()
                    + ", transaction manager status: " + transactionManager.getStatus() + " "
                    + TRANSACTION_STATUS_STRING[transactionManager.getStatus()]);
            transactionManager.commit();
            LOG.debug("After commiting transaction " + trasnasctionId + ", transaction manager status: "
                    + transactionManager.getStatus() + " "
                    + TRANSACTION_STATUS_STRING[transactionManager.getStatus()]);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (oldTransaction != null)
            {
                LOG.debug("Before resuming transaction " + transactionManager.getTransaction()
                        + ", transaction manager status: " + transactionManager.getStatus() + " "
                        + TRANSACTION_STATUS_STRING[transactionManager.getStatus()]);
                transactionManager.resume(oldTransaction);
            }
        }
    }

    public static void rollbackTransaction() throws Exception
    {
        LOG.debug("Before rollback transaction " + transactionManager.getTransaction().toString()
                + ", transaction manager status: " + transactionManager.getStatus() + " "
                + TRANSACTION_STATUS_STRING[transactionManager.getStatus()]);
        transactionManager.rollback();
    }

    public void enableCache(ConnectionData conn)
    {
        if (conn != null)
        {
            enableCache(conn.getDatabaseId());
            notifyCleanseServers(conn);
        }
    }

    // TODO: Do we need this method???
    public void brainWashCache(String databaseId)
    {
        // Disabling clears the non-exempt caches and enabling switches them back on. The remove
        // then drops the repository loader entry from ALWAYS_ENABLE, which disabling leaves in
        // place.
        disableCache(databaseId);
        enableCache(databaseId);
        remove(ServerCache.CacheType.ALWAYS_ENABLE, RepositoryLoader.CACHE_COMPONENT_NAME, databaseId,
                RepositoryLoader.CACHE_COMPONENT_KEY);
    }

    public void enableCache(String databaseId)
    {
        if (!isInitialized())
            return;
        LOG.debug("**LOCAL** Enable cache Request for: " + databaseId);
        debugLockTrace();
        LOCK.lock();
        try
        {
            // A new database is added as enabled and still published below. An already enabled one
            // returns without publishing, and a disabled one is switched on. Entries cleared while
            // it was disabled are not restored.
            if (!activeStatusMap.containsKey(databaseId))
                activeStatusMap.put(databaseId, true);
            else if (activeStatusMap.get(databaseId).booleanValue())
                return;

            LOG.debug("**LOCAL** Enable cache for: " + databaseId);
            activeStatusMap.put(databaseId, true);
            // The whole map is published while LOCK is held, and the call waits for the pool task.
            // Concurrent enable or disable calls, and readers blocked in isCacheEnabled, wait for
            // the publish too.
            updateActiveStatusMap(true, false);
            LOG.debug("**LOCAL** Cache for: " + databaseId + " is enabled.");
        }
        finally
        {
            LOCK.unlock();
        }
    }

    public void disableCache(ConnectionData conn)
    {
        if (conn != null)
        {
            disableCache(conn.getDatabaseId());
            notifyCleanseServers(conn);
        }
    }

    public void disableCache(String databaseId)
    {
        if (!isInitialized())
            return;
        LOG.debug("**LOCAL** Disable cache Request for: " + databaseId);
        debugLockTrace();
        LOCK.lock();
        try
        {
            // A new database is added as disabled, then published and cleared like any other. An
            // already disabled one returns at once.
            if (!activeStatusMap.containsKey(databaseId))
                activeStatusMap.put(databaseId, false);
            else if (activeStatusMap.get(databaseId).booleanValue() == false)
                return;

            LOG.debug("**LOCAL** Disable cache for: " + databaseId);
            activeStatusMap.put(databaseId, false);
            // Published before clearing, so other nodes see the disabled flag while entries are
            // being removed here.
            updateActiveStatusMap(true, false);

            for (CacheType cacheType : CacheType.values())
            {
                // ALWAYS_ENABLE, CMX_INTERNAL and SEARCH_TOKENS keep their content when a database
                // is disabled.
                if (!cacheType.equals(CacheType.ALWAYS_ENABLE) && !cacheType.equals(CacheType.CMX_INTERNAL)
                        && !cacheType.equals(CacheType.SEARCH_TOKENS))
                {
                    Cache cache = getCache(cacheType, databaseId);
                    if (cache != null)
                    {

                        CloseableIterator it = cache.keySet().iterator();
                        try
                        {
                            while (it.hasNext())
                                cache.remove(it.next());
                        }
                        finally
                        {
                            it.close();
                        }
                    }
                }
            }
            LOG.debug("**LOCAL** Cache for: " + databaseId + " is disabled.");
        }
        finally
        {
            LOCK.unlock();
        }
    }

    public boolean isDatabaseCacheEnabled(ConnectionData conn)
    {
        return conn != null && isCacheEnabled(ServerCache.CacheType.DISABLE_WHEN_LOCK, conn.getDatabaseId());
    }

    public boolean isCacheEnabled(CacheType cacheType, ConnectionData conn)
    {
        return conn != null && isCacheEnabled(cacheType, conn.getDatabaseId());
    }

    public boolean isDatabaseCacheEnabled(String databaseId)
    {
        return isCacheEnabled(ServerCache.CacheType.DISABLE_WHEN_LOCK, databaseId);
    }

    /**
     * Returns the enabled flag of the database, and false before initialization. ALWAYS_ENABLE and
     * SEARCH_TOKENS count as enabled for any known database whatever its flag. databaseId must not
     * be null: ConcurrentHashMap rejects null keys, and put, get, update and remove reach this
     * check before their own null checks.
     */
    public static boolean isCacheEnabled(CacheType cacheType, String databaseId)
    {
        if (!isInitialized())
            return false;

        if ((cacheType.equals(ServerCache.CacheType.ALWAYS_ENABLE) || cacheType
                .equals(ServerCache.CacheType.SEARCH_TOKENS))
                && activeStatusMap.containsKey(databaseId))
            return true;

        boolean haveLocked = false;
        // The lock is taken when some thread already holds it or the database is not yet known. A
        // check made during an enable or disable therefore waits for it to finish, while the common
        // case reads the map without locking. The lock is reentrant, so a thread already inside
        // enableCache or disableCache passes straight through.
        if (LOCK.isLocked() || !activeStatusMap.containsKey(databaseId))
        {
            LOCK.lock();
            haveLocked = true;
        }
        try
        {
            // A database seen for the first time is registered as enabled, its caches are created
            // and the new map is published to the cluster.
            if (!activeStatusMap.containsKey(databaseId))
            {
                activeStatusMap.put(databaseId, true);
                createOrsCaches(databaseId);
                updateActiveStatusMap(true, false);
            }

            return activeStatusMap.get(databaseId).booleanValue();
        }
        finally
        {
            if (haveLocked)
                LOCK.unlock();
        }
    }

    /**
     * Writes the whole activeStatusMap under "ActiveStatusMap/D/ALL" in the master CMX_INTERNAL
     * cache. With autonomous, the write runs on the pool in its own transaction, and unless
     * asynchronous the caller waits for it. Does nothing before initialization.
     */
    private static void updateActiveStatusMap(boolean autonomous, boolean asynchronous)
    {
        if (!isInitialized)
            return;
        LOG.debug("**LOCAL** Send activeStatusMap synch request");
        final Cache cache = getCache(CacheType.CMX_INTERNAL, masterDatabaseId);
        final String dataKey = getCacheKey(CacheType.CMX_INTERNAL, masterDatabaseId, ACTIVE_STATUS_MAP,
                KeyType.DATA_KEY, "ALL");

        if (autonomous)
        {
            Future future = EXECUTOR_SERVICE.submit(new Runnable()
            {
                public void run()
                {
                    Transaction oldTransaction = null;
                    try
                    {
                        oldTransaction = startNewRequiredTransaction();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    cache.put(dataKey, activeStatusMap);
                    try
                    {
                        commitTransaction(oldTransaction);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Object());

            if (!asynchronous)
                try
                {
                    future.get();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
        }
        else
            cache.put(dataKey, activeStatusMap);

        LOG.debug("**LOCAL** ActiveStatusMap synched up");
    }

    private static void retrieveActiveStatusMap()
    {
        Cache cache = getCache(CacheType.CMX_INTERNAL, masterDatabaseId);
        String dataKey = getCacheKey(CacheType.CMX_INTERNAL, masterDatabaseId, ACTIVE_STATUS_MAP, KeyType.DATA_KEY,
                "ALL");
        Map newActiveStatusMap = (Map) cache.get(dataKey);
        // Nothing stored yet, as on the first node of a cluster, leaves the local map as it is.
        if (newActiveStatusMap != null)
        {
            synchActiveStatusMap(newActiveStatusMap);
        }
    }

    //activeStatusMap should never be null when the method is called
    protected static void synchActiveStatusMap(Map<String, Boolean> newActiveStatusMap)
    {
        LOG.debug("**REMOTE** Request for synching the activeStatusMap");

        if (newActiveStatusMap != null)
        {
            // Entries from the shared map overwrite local ones, local-only entries stay, and
            // caches are created for databases first seen here. Only flags change: a disable taken
            // over here does not clear local caches.
            for (Map.Entry<String, Boolean> entry : newActiveStatusMap.entrySet())
            {
                Boolean oldValue = activeStatusMap.get(entry.getKey());
                if (oldValue == null || oldValue != entry.getValue())
                {
                    LOG.debug("**REMOTE** " + (entry.getValue().booleanValue() ? "Enable" : "Disable") + " cache for: "
                            + entry.getKey());

                    if (!activeStatusMap.containsKey(entry.getKey()))
                        createOrsCaches(entry.getKey());
                }
                activeStatusMap.put(entry.getKey(), entry.getValue());
            }
        }

        LOG.debug("**REMOTE** ActiveStatusMap is synched up");
    }

    private static void retrieveCacheLoaderURLs()
    {
        Cache cache = getCache(CacheType.CMX_INTERNAL, masterDatabaseId);
        String dataKey = getCacheKey(CacheType.CMX_INTERNAL, masterDatabaseId, CLASS_LOADER_URLS, KeyType.DATA_KEY,
                "ALL");
        Set newCacheLoaderUrls = (Set) cache.get(dataKey);
        synchCacheLoaderURLs(newCacheLoaderUrls);
    }

    protected static void synchCacheLoaderURLs(Set urls)
    {
        LOG.debug("**REMOTE** Request for synching the class loader URL's");

        // A missing or empty shared set leaves the class loader unchanged.
        if (urls != null && !urls.isEmpty())
            registerClassLoader(urls);

        LOG.debug("**REMOTE** Class loader URL's are synched up");
    }

    //cacheLoaderUrls should never be null when the method is called
    private void updateCacheLoaderUrls(URL[] urls)
    {
        LOG.debug("**LOCAL** Send class loaders url's synch request");

        Set<URL> newLoaderUrls = new HashSet<URL>();
        Collections.addAll(newLoaderUrls, urls);

        // Publishes only if these URLs added something new. The whole accumulated set is then
        // written under "ClassLoaderURLs/D/ALL", and the caller waits.
        if (registerClassLoader(newLoaderUrls))
        {
            Cache cache = getCache(CacheType.CMX_INTERNAL, masterDatabaseId);
            final String key = getCacheKey(CacheType.CMX_INTERNAL, masterDatabaseId, CLASS_LOADER_URLS,
                    KeyType.DATA_KEY, "ALL");
            final Set<URL> urlsToPublish;
            synchronized (ServerCache.class)
            {
                urlsToPublish = new HashSet<URL>(cacheLoaderUrls);
            }
            Future future = EXECUTOR_SERVICE.submit(new Runnable()
            {
                public void run()
                {
                    Transaction oldTransaction = null;
                    try
                    {
                        oldTransaction = startNewRequiredTransaction();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    cache.put(key, urlsToPublish);
                    try
                    {
                        commitTransaction(oldTransaction);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Object());

            try
            {
                future.get();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        LOG.debug("**LOCAL** Class loaders url's synched up");
    }

    /**
     * Example: with {a} registered, the set {a, b} adds b to the class loader and returns true.
     * The set {a} returns false, and nothing is published.
     */
    private static synchronized boolean registerClassLoader(Set<URL> newLoaderUrls)
    {
        if (!cacheLoaderUrls.containsAll(newLoaderUrls))
        {
            for (URL url : newLoaderUrls)
            {
                if (!cacheLoaderUrls.contains(url))
                    cacheClassLoader.addNewUrl(url);
            }

            cacheLoaderUrls.addAll(newLoaderUrls);
            return true;
        }
        else
            return false;
    }

    public void notifyCleanseServers(ConnectionData conn, boolean status)
    {
        // Master connections notify nothing, and a null conn throws. Each failing server is logged
        // and the loop goes on, so one unreachable server does not stop the others.
        if (!conn.isMaster())
        {
            try
            {
                List<String> cleanseServers = ServerUtil.getCleanseServers(conn);
                for (String url : cleanseServers)
                {
                    InteractCleanseClient client = new InteractCleanseClient(url);
                    try
                    {
                        client.serverCache(conn, status);

                    }
                    catch (Exception e)
                    {
                        LOG.warn("Failed to notify cleanse server " + url + " of writelock "
                                + (isDatabaseCacheEnabled(conn) ? "enable" : "disable") + " for database "
                                + conn.getDatabaseId() + " . This is not critical, cleanse/match server can check for itself.", e);
                    }
                }
            }
            catch (ReposException e)
            {
                LOG.warn("Failed to notify cleanse servers of writelock "
                        + (isDatabaseCacheEnabled(conn) ? "enable" : "disable") + " of database "
                        + conn.getDatabaseId() + " . This is not critical, cleanse/match server can check for itself.", e);
            }
        }
    }

    public void notifyCleanseServers(ConnectionData conn)
    {
        boolean status = isDatabaseCacheEnabled(conn);
        notifyCleanseServers(conn, status);
    }

    public void notifyCleanseServersAsynch(final ConnectionData conn)
    {
        EXECUTOR_SERVICE.submit(new Runnable()
        {
            public void run()
            {
                // Retries every 30 seconds only when notifyCleanseServers itself throws;
                // per-server failures and ReposException are logged inside it and end the loop. An
                // interrupt ends the retries, and the final info line is logged either way.
                while (true)
                {
                    try
                    {
                        notifyCleanseServers(conn);
                        break;
                    }
                    catch (Exception e)
                    {
                        //catch the exception so we can keep trying
                        LOG.error("Error in notifying cleanse server for cache ", e);
                        try
                        {
                            Thread.sleep(1000 * 30);
                        }
                        catch (InterruptedException e1)
                        {
                            LOG.error("Error in notifying cleanse server for cache ", e1);
                            break;
                        }
                    }
                }
                LOG.info("Notified Cleanse Server for Cache");
            }
        });
    }

    /**
     * Responsible for constructing stack trace. It is used only in debug mode, so it should not seriously affect
     * performance.
     * 
     * @param maxItems
     *        Specifies the number of trace items to be included in the stack trace.
     * @return Stack trace string.
     */
    private static String debugTrace(int maxItems)
    {
        // Frame 0 is getStackTrace and frame 1 is this method, so maxItems 5 lists frames 1 to 4,
        // starting with this method. Each iteration captures the stack again.
        if (maxItems < 1)
            return "";

        StringBuilder traceStringBuff = new StringBuilder("\n\tStack trace: ");
        for (int index = 1; index < Thread.currentThread().getStackTrace().length && index < maxItems; index++)
        {
            traceStringBuff.append("\n\t").append(Thread.currentThread().getStackTrace()[index]);
        }

        return traceStringBuff.toString();
    }

    private static void debugLockTrace()
    {
        if (LOG.isDebugEnabled())
        {
            LOG.debug("Thread " + Thread.currentThread().getName() + " try to aquire LOCK");
            // The stack is logged only when another thread holds the lock.
            if (LOCK.isLocked() && !LOCK.isHeldByCurrentThread())
                LOG.debug("Lock: " + LOCK.toString() + " Stuck here: " + debugTrace(10));
        }
    }

    public static void destroyServerCache()
    {
        // After shutdown, queued tasks still run, but every later submission is rejected and
        // DiscardPolicy drops it silently.
        EXECUTOR_SERVICE.shutdown();
        if (singleCacheManager != null)
            singleCacheManager.stop();

    }

    public String retreiveNodeName()
    {
        // look at JVM system properties
        String key = "mdm.node.groupid";
        if (NODE_ID == null)
        {
            try
            {
                // Read once from the system property and kept for later calls. A missing value or
                // a failure falls back to "1".
                NODE_ID = (String) System.getProperties().get(key);
            }
            catch (SecurityException se)
            {
                LOG.error(se);
                NODE_ID = NODE_DEFAULT_ID;
            }
            catch (NullPointerException e)
            {
                LOG.error(e);
                NODE_ID = NODE_DEFAULT_ID;
            }

            if (NODE_ID == null)
            {
                NODE_ID = NODE_DEFAULT_ID;
            }
        }

        LOG.debug("Node name of Hub Server is : " + NODE_ID);
        return NODE_ID;
    }

    /**
     * 
     * @return synchronized MDMSessionManager
     */
    public static synchronized MDMSessionManager getMDMSessionManager()
    {
        if (null == sessionManager)
        {
            // Created once, on the first call, over the master MDM_SESSION_MANAGEMENT cache. Call
            // after initialization so that masterDatabaseId is set.
            sessionManager = new MDMSessionManager(ServerCache.getCache(CacheType.MDM_SESSION_MANAGEMENT,
                    masterDatabaseId), 30);
            LOG.info("Session manager initialized with a cache " + sessionManager.toString() + " masterDatabaseId "
                    + masterDatabaseId);
        }
        return sessionManager;
    }
}
