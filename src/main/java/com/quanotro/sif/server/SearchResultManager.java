/*
 * Keeps search result state for paged searches and garbage-collects the database objects those
 * searches leave behind. The add methods fill a state object, give it a generated rowid as its
 * token and put it in the server cache under the SEARCH_TOKENS type, and the get methods read it
 * back by that token. Temp and BVT tables are instead written as rows of
 * C_REPOS_SEARCH_RESULT_STATE, tagged with one of two garbage-collection search types. A single
 * monitor thread, started through startMonitoring, first loads the interval and TTL settings into
 * static fields. Then, every refresh interval, it drops expired registered tables, drops smart
 * search tables whose cached state has gone idle, deletes stale API batch locks and deletes old
 * temp attachments, skipping the master database and any it cannot reach. Smart search tokens pass
 * from the request threads that add them to the monitor that removes them through a concurrent map
 * keyed by database id.
 */
package com.quanotro.sif.server;

import com.torsanor.cmx.server.ServerCache;
import com.torsanor.cmx.server.datalayer.AbstractConnectionData;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.ConnectionDataDetails;
import com.torsanor.cmx.server.datalayer.JdbcConnectionData;
import com.torsanor.cmx.server.datalayer.UserExitConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.DataAccessManager;
import com.torsanor.cmx.server.datalayer.access.DataObjectType;
import com.torsanor.cmx.server.datalayer.access.QueryCriteria;
import com.torsanor.cmx.server.datalayer.access.ReposSearchResultStateDataAccessObject;
import com.torsanor.cmx.server.datalayer.access.ReposSearchResultStateDataObject;
import com.torsanor.cmx.server.datalayer.access.queries.data.QueryCriteriaSelectStatement;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.torsanor.cmx.server.datalayer.repository.security.ReposUser;
import com.torsanor.util.AppProperties;
import com.torsanor.util.StopWatch;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.valmeto.mdm.datasource.DatabaseAdapter;
import com.valmeto.mdm.datasource.DatabaseExceptionType;
import com.valmeto.mdm.datasource.SequenceGenerator;
import com.valmeto.mdm.dba.deala.RowsLocker;
import com.valmeto.mdm.dba.deala.dialect.Dialect;
import com.valmeto.mdm.util.SqlHelper;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.common.db.ConnectionLogger;
import com.quanotro.mrm.util.IdGenerator;
import com.quanotro.mrm.util.LockUtil;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sql.beans.PersistentQueryStatement;
import com.quanotro.sql.beans.Table;

import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.UnsupportedEncodingException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class SearchResultManager
{
    /**
     * Key name passed with every SEARCH_TOKENS cache get, put, update and remove in this class, so
     * all the token methods address the same cache entries.
     */
    public static final String SEARCH_TOKEN = "searchToken"; //$NON-NLS-1$

    /**
     * Seconds the monitor sleeps after each pass; run multiplies it by 1000, so the default 30
     * gives a 30,000 ms sleep. setProperties can change it from a property but never sets it below
     * 1.
     */
    private static long REFRESH_INTERVAL = 30; //refresh every 30 seconds
    
    // Cleanup temp tables not used in the last 15 minutes
    private static long QUERY_TIME_TO_LIVE = 900; // 15 minutes in seconds 
    
    /**
     * Age in seconds after which rows tagged TEMP_TABLE_GARBAGE_COLLECTION are dropped. BVT rows
     * and rows without a table name use QUERY_TIME_TO_LIVE instead, so with the defaults temp
     * tables go after 30 seconds and BVT tables after 900.
     */
    private static long tempTableTimeToLive = 30; //30 seconds, for searchresultstate's tempTablesToDrop
    
    /**
     * Upper bound on the tables collected per batch, shared by the temp and BVT selects together;
     * setProperties keeps it at least 1.
     */
    private static int DROP_BATCH_RECORD_COUNT = 200; //The number of records dropping in a batch, default is 200
    /**
     * Milliseconds slept between batches for one database; zero skips the sleep entirely.
     */
    private static long DROP_BATCH_INTERVAL = 0; //The time intervals between two batches, default is 0, no wait

    /**
     * Idle time in milliseconds, compared directly with System.currentTimeMillis in shouldDelete;
     * 60000 is one minute.
     */
    private static long SMARTSEARCH_TEMPTABLE_TTL = 60000;
    
    /**
     * shouldDelete keeps any smart search table whose search type contains this text, however long
     * it has been idle.
     */
    public static final String BULK_EDIT_BATCH_SEARCH_TYPE = "BulkEditBatch";
    
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static SearchResultManager searchResultManager = new SearchResultManager();
    
    private static final Logger LOG = Logger.getLogger(SearchResultManager.class);

    /**
     * The running monitor, or null when none; it is only read and written inside the synchronized
     * start and stop methods.
     */
    private SearchResultMonitor searchResultMonitor = null;
        
    /**
     * Search types written to C_REPOS_SEARCH_RESULT_STATE by registerTablesToDrop.
     * searchResultsRefresh selects each with its own cutoff: the short temp table TTL for this one
     * and QUERY_TIME_TO_LIVE for the BVT one.
     */
    private static final String TEMP_TABLE_GARBAGE_COLLECTION="TEMP_TABLE_GARBAGE_COLLECTION";
    private static final String BVT_TABLE_GARBAGE_COLLECTION="BVT_TABLE_GARBAGE_COLLECTION";
    private static final String SMART_SEARCH_PAGING = "SMART_SEARCH_PAGING"; 
    
    /**
     * A map of database ids to the smart search tokens registered for them
     */
    private static Map<String,Set<String>> SS_SEARCH_TOKENS = new ConcurrentHashMap<String,Set<String>>();

    
    /**
    * Instantiation not allowed from outside of class.
    */
   private SearchResultManager()
   {
   }
   
    /**
     * Gets the one instance of {@link SearchResultManager}
     * @return The one instance of {@link SearchResultManager}
     */
    public static SearchResultManager getInstance() {
        return searchResultManager;
    }
		
	/**
	 * Start the monitoring thread if it has not yet been started
	 */
	public synchronized void startMonitoring() {   		
		LOG.debug("Starting search result monitoring"); //$NON-NLS-1$
        
        // The check runs under the instance lock, so repeated calls start only one thread.
        if (searchResultMonitor == null) {
        	searchResultMonitor = new SearchResultMonitor();
	        searchResultMonitor.start();
	        LOG.debug("search result monitoring started"); //$NON-NLS-1$
        }
	}
	
	/**
	 * Stop the monitoring thread if it started.
	 */
	   public synchronized void stopMonitoring() {   
	       LOG.debug("Stopping search result monitoring"); //$NON-NLS-1$
	       
	       // Only the thread's flag is cleared, so the old thread leaves its loop after its
	       // current sleep ends. The field is nulled at once, so a following startMonitoring
	       // creates a fresh thread.
	       if (searchResultMonitor != null) {
	       	searchResultMonitor.stopMonitoring();
	       	searchResultMonitor = null;
	           LOG.debug("search result monitoring stopped"); //$NON-NLS-1$
	       }
	   }	
	 
	   /**
	    * A restart makes the new thread run setProperties again, so changed properties take
	    * effect; the stopped thread may still finish its current sleep before it exits.
	    */
	   public synchronized void startStopMonitoring() 
	      throws ReposException
	   {
	       stopMonitoring();
	       startMonitoring();
	   }
	     
	/**
	 * Background thread doing the periodic clean-up. Each pass runs the table refresh and the
	 * smart search drops, then the lock clean-up, then the attachment clean-up. Each group has its
	 * own try, so a checked failure in one still lets the others run.
	 */
	private class SearchResultMonitor
        extends Thread
    {
		/**
		 * volatile so that a stop request made from another thread is seen by the loop.
		 */
		private volatile boolean continueMonitoring = true;
		
		/**
		 * Properties are read once per thread, so values set later need startStopMonitoring. The
		 * loop checks the flag only after sleeping, so every thread does at least one pass.
		 */
		public void run()
        {
            setProperties();
            ConnectionLogger.setThreadLocalContextWord(SearchResultManager.class.getName());
            
            try
            {
            	do {
            		try 
            		{
            			// searchResultsRefresh and dropSmartSearchTempTables share one try, so an
            			// exception escaping the refresh skips the smart search drops until the
            			// next pass.
            			searchResultsRefresh();
            			dropSmartSearchTempTables();
            		} catch (DataAccessException ex) {
            			LOG.warn("There was a data access level error when trying to refresh the search result", ex); //$NON-NLS-1$
            		} catch (ReposException ex) {
            			LOG.error("There was a error when trying to get databse connection", ex); //$NON-NLS-1$
            		}
            		try 
            		{
            			cleanRowLevelLocks();
            		} catch (DataAccessException ex) {
            			LOG.warn("There was a data access level error when trying to refresh the search result", ex); //$NON-NLS-1$
            		} catch (ReposException ex) {
            			LOG.error("There was a error when trying to get databse connection", ex); //$NON-NLS-1$
            		}

                    try
                    {
                        cleanTempAttachments();
                    }
                    catch (ReposException ex)
                    {
                        LOG.error("There was a error when trying to get databse connection", ex);
                    }

            		// The sleep is the only step whose InterruptedException ends the thread,
            		// through the outer catch.
            		sleep(REFRESH_INTERVAL * 1000);
            	} while (continueMonitoring);
            }
            catch (InterruptedException ex)
            {
                //This will only occur if this thread is asked to wakeup.  
                //It should not be interrupted.  If it is then we need to stop refreshing because
                //other threads may be removing entries form the cache
            	LOG.fatal("There was an interrupt exception when monitoring the license .  Thread aborting.", ex); //$NON-NLS-1$
            }
        }	
		
		public void stopMonitoring() {
			// The loop sees this only when it next checks the flag after its sleep; the sleep
			// itself is not interrupted.
			continueMonitoring=false;
		}
	}	
    

    
	/**
	 * Returns the property parsed as a long and raised to at least min, or defaultValue when the
	 * property is missing or does not parse; the default itself is not checked against min. For
	 * example, a refresh interval of 0 with min 1 yields 1, and the text abc yields the default.
	 */
	public long getLongProperty(final String propertyName, final long defaultValue, final long min) {		
		String propertyValue = AppProperties.getInstance().getProperty(propertyName);
		if (propertyValue == null) { return defaultValue; }
		try {
			return Math.max(min, Long.parseLong(propertyValue));
		} catch (Exception e) { }
		
		return defaultValue;
	}
	
    /**
     * Runs at the start of each monitor thread and overwrites the static settings. Each current
     * value is passed as the default, so an unset property keeps the last value.
     */
    private void setProperties() {
		REFRESH_INTERVAL = getLongProperty("sif.search.result.refresh.interval.seconds", REFRESH_INTERVAL, 1);
		QUERY_TIME_TO_LIVE = getLongProperty("sif.search.result.query.timeToLive.seconds", QUERY_TIME_TO_LIVE, 0);
		tempTableTimeToLive = getLongProperty("sif.search.result.query.temptableTimeToLive.seconds", tempTableTimeToLive, 0);
		DROP_BATCH_INTERVAL = getLongProperty("sif.search.result.drop.batch.interval.milliseconds", DROP_BATCH_INTERVAL, 0);
		DROP_BATCH_RECORD_COUNT = (int)getLongProperty("sif.search.result.drop.batch.record.count", DROP_BATCH_RECORD_COUNT, 1);
		
		// The minimum is the current value, so the smart search TTL can be raised but not lowered;
		// with the default, a configured 30000 becomes 60000.
		SMARTSEARCH_TEMPTABLE_TTL = (int)getLongProperty("mdm.smartsearch.cache.ttl", SMARTSEARCH_TEMPTABLE_TTL, SMARTSEARCH_TEMPTABLE_TTL);
	}
	
	/**
	 * For each reachable non-master database, first deletes state rows that have no table and were
	 * last accessed before the query TTL cutoff. It then repeatedly takes a batch of expired
	 * registered tables, drops each one and deletes its row. The loop for a database ends when a
	 * batch is empty, when no row in the batch could be removed, or on any error, and the next
	 * database is then processed.
	 */
	public void searchResultsRefresh() 
        throws ReposException, DataAccessException 
    {
        StopWatch sw = new StopWatch();

        LOG.debug("BEGIN - searchResultRefresh"); 
        // With the default 900 seconds, deleteTime is fifteen minutes ago; dropTableTime, using 30
        // seconds, is half a minute ago.
        Timestamp deleteTime = new Timestamp(System.currentTimeMillis()-(QUERY_TIME_TO_LIVE*1000));
        Timestamp dropTableTime = new Timestamp(System.currentTimeMillis()-(tempTableTimeToLive*1000));
        
        // Keyed by state rowid, so a row seen by both selects is kept once; the map is reused and
        // cleared for every batch.
        HashMap<String,String> expiredQuery = new HashMap<String,String>();
        
        for (ReposDatabase database : ReposDatabase.getAllDatabases().values())
        {
            /**
             * No Temp tables in the master Database; skip it.
             */
            if (database.isMasterDatabase())
            {
                continue;
            }

            /**
             * Check to see if the connection is up.
             */
            if (!database.canConnectToDatabase())
            {
                continue;
            }

            // These live outside the loop. Each batch opens its own connection and ends it in the
            // finally, and errorFlag, once set, stops the loop for this database.
            Connection conn = null;
            AbstractConnectionData connectionData = null;
            boolean errorFlag = false;
            // Drop the expired tables batch by batch until none is left or an error occurs
            while (true)
            {
                try
                {
                    connectionData = (AbstractConnectionData)database.getConnection();
                    connectionData = (AbstractConnectionData)ReposUser.createBogusUserIfUserEmpty(connectionData);
                    connectionData.setUseDBTx(true);
            
                    conn = connectionData.getDatabaseConnection();
                    DatabaseAdapter dbAdapter = connectionData.getDatabaseAdapter();
                    // Delete all records with no table_name!
                    SqlHelper.executeStatement(
                            conn, 
                            "delete from C_REPOS_SEARCH_RESULT_STATE WHERE TABLE_NAME IS NULL AND LAST_ACCESS_DATE < ?",
                            deleteTime
                            );
                    // Committed on its own, so this delete persists even if a later step in the
                    // batch fails and rolls back.
                    conn.commit();
                    
                    // Collect the expired temp tables and BVT tables to drop.
                    RowsLocker rowsLocker = new RowsLocker("C_REPOS_SEARCH_RESULT_STATE");//$NON-NLS-1$
                    // Both selects use the same filter and change only the search type and cutoff
                    // parameter, so temp tables are matched against dropTableTime and BVT tables
                    // against deleteTime.
                    rowsLocker.setFilter("TABLE_NAME IS NOT NULL AND SEARCH_TYPE = ? AND LAST_ACCESS_DATE < ?");
                    rowsLocker.setParameters(TEMP_TABLE_GARBAGE_COLLECTION, dropTableTime);
                    String columnList = "ROWID_SEARCH_RESULT_STATE, TABLE_NAME";
                    expiredQuery.clear();
                    ResultSet rs = null;
                    
                    try {
                    	// The batch size is both the fetch limit and the loop bound, so at most
                    	// DROP_BATCH_RECORD_COUNT entries are collected.
                    	rs = dbAdapter.getLockedResultSet(conn, columnList, rowsLocker, 0, false, DROP_BATCH_RECORD_COUNT);
                    	
                        while (expiredQuery.size() < DROP_BATCH_RECORD_COUNT && rs.next()) {
                        	expiredQuery.put(rs.getString(1), rs.getString(2));
                        }
                    } finally {
                    	// Closed in finally, so the result set is released even if reading a row
                    	// fails.
                    	dbAdapter.closeLockedResultSet(rs);
                    }
                    
                    // BVT rows only fill the room the temp rows left. With a batch of 200 and 150
                    // expired temp tables, up to 50 BVT tables join the batch; none join when the
                    // temp rows fill it.
                    if (expiredQuery.size() < DROP_BATCH_RECORD_COUNT) {
    	                rowsLocker.setParameters(BVT_TABLE_GARBAGE_COLLECTION, deleteTime);
    	                try {
    	            		rs = dbAdapter.getLockedResultSet(conn, columnList, rowsLocker, 0, false, DROP_BATCH_RECORD_COUNT);
    	            		
    	                    while (expiredQuery.size() < DROP_BATCH_RECORD_COUNT && rs.next()) {
    	                    	expiredQuery.put(rs.getString(1), rs.getString(2));
    	                    }
    	                } finally {
    	                	dbAdapter.closeLockedResultSet(rs);
    	                }
                    }
                    
                    // Nothing expired: the commit ends the transaction the selects ran in, and the
                    // loop stops for this database; the finally still ends the connection.
                    if(expiredQuery.isEmpty())
                    {
                    	conn.commit();
                    	break;
                    }

                    // Tracks whether any row was deleted. In a batch where every drop failed, the
                    // same rows would be selected again, so the loop stops instead.
                    boolean removedAnyState = false;
                    Iterator<Map.Entry<String,String>> keys = expiredQuery.entrySet().iterator();
                    
                    while(keys.hasNext())
                    {
                        StopWatch swDrop = new StopWatch();

                        Map.Entry<String,String> expiredQueryEntry = keys.next();
                        String rowid = expiredQueryEntry.getKey();
                        String tableName = expiredQueryEntry.getValue();
                        DatabaseAdapter adapter = connectionData.getDatabaseAdapter();
                        
                        // The state row is deleted only when the table is gone, either dropped now
                        // or already missing. On any other error the row stays, so the table is
                        // tried again on a later pass.
                        boolean deleteStateRecord = false;
                        
                        try
                        {
                            adapter.dropTable(conn, tableName);
                            deleteStateRecord = true;
                            LOG.debug("Table " + tableName + " dropped: " + swDrop); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        catch (SQLException e)
                        {
                            // Error codes differ between databases, so the adapter maps each named
                            // condition to the code its database uses.
                            if(e.getErrorCode() == adapter.getSQLErrorCode(DatabaseExceptionType.TABLE_OR_VIEW_DOES_NOT_EXIST))
                            {
                                LOG.warn("The table: " + tableName + " does not exist, the record: " + rowid + " will be deleted.", e); //$NON-NLS-1$ //$NON-NLS-2$
                                deleteStateRecord = true;
                            }
                            else if(e.getErrorCode() == adapter.getSQLErrorCode(DatabaseExceptionType.RESOURCE_BUSY_WITH_NOWAIT))
                            {
                                LOG.warn("A resource in use error was detected when trying to drop the search result table: " + tableName + " for record: " + rowid + ".  This most likely means that another processes is also cleaning up search result states.  This clean up process will terminate and start again at the next interval.", e); //$NON-NLS-1$ //$NON-NLS-2$     
                            }                            
                            else
                            {
                                LOG.warn("Error " + e.getErrorCode() + " when trying to drop the search result table: " + tableName + " for record: " + rowid, e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            }
                        }
                        
                        if(deleteStateRecord)
                        {
                            removedAnyState = true;
                            SqlHelper.executeStatement(
                                    conn,
                                    "delete from C_REPOS_SEARCH_RESULT_STATE WHERE ROWID_SEARCH_RESULT_STATE = ?", //$NON-NLS-1$
                                    rowid
                                    );
                        }
                        // Committing after every table means the work on earlier tables is already
                        // committed when a later one fails and the batch rolls back.
                        conn.commit();
                    }
                    // No state row could be removed in this batch, so this database waits for the
                    // next interval.
                    if (!removedAnyState)
                    {
                    	break;
                    }
                }
                catch (Throwable t)
                {
                    // Any Throwable, including runtime errors, is caught, so one database cannot
                    // stop the others from being processed.
                    errorFlag = true;
                    LOG.error("Error managing search results for database '" + database.getDisplayName() + "'", t);
                }
                finally
                {
                    // Rollback happens only on error; on the normal paths the batch has already
                    // been committed.
                    if(conn != null && errorFlag)
                    {
                        try
                        {
                            conn.rollback();
                        }
                        catch (SQLException e)
                        {
                            LOG.error("Error during transaction rollback for database '" + database.getDisplayName() + "'", e);
                        }
                    }
                    if (connectionData != null)
                    {
                        connectionData.endDatabaseConnectionQuietly(conn);
                    }
                    if (errorFlag)
                    {
                        // This break runs inside the finally, so it leaves the batch loop only
                        // after the connection has been ended.
                        break;
                    }
                }
                // An interrupt here is only logged, and the next batch still runs.
                if (DROP_BATCH_INTERVAL != 0) {
    				try {
    					Thread.sleep(DROP_BATCH_INTERVAL);
    				} catch (InterruptedException e) {
    					LOG.error("Sleep interrupted for database '" + database.getDisplayName() + "'", e);
    				}
                }
            }
        }
            
        LOG.debug("END - searchResultRefresh: " + sw); 
    }
	
	/**
	 * Matching is by substring, so any search type that contains BulkEditBatch keeps its table. A
	 * table created or paged within the last SMARTSEARCH_TEMPTABLE_TTL milliseconds is kept too. A
	 * missing cache entry or a null search type makes this throw.
	 */
	private boolean shouldDelete(ReposSearchResultStateDataObject result) {
		String searchKey = result.getSearchType();
		if(searchKey.contains(BULK_EDIT_BATCH_SEARCH_TYPE)) return false;
		
		// With the default 60000 ms TTL, a table last accessed 61 seconds ago is deleted and one
		// accessed 59 seconds ago is kept. In this class, addStateForSmartSearch and
		// updateAndGetDataObject set that date on the cached state.
		return result.getLastAccessDate().getTime() < System.currentTimeMillis() - SMARTSEARCH_TEMPTABLE_TTL;
	}
	
	/**
	 * Each pass drops the table of every registered smart search token that shouldDelete lets go.
	 * Each database uses one connection, which is closed after its tokens.
	 */
	private void dropSmartSearchTempTables() {
		String dropTable = "drop table ";

		// Tokens are removed from a set, but a database entry stays in the map even when its set
		// is empty, so a connection is still opened for it on each pass.
		for(Map.Entry<String,Set<String>> tokens : SS_SEARCH_TOKENS.entrySet())
        {			
            String databaseId = tokens.getKey();
                        
            // The resources in the try header are closed even when a drop fails. A failure ends
            // this database's pass, and its remaining tokens wait for the next one.
            try (Connection connection = ReposDatabase.getDatabase(databaseId).getConnection().getDatabaseConnection();
                 Statement statement = connection.createStatement())
            {
            	// The sets are backed by ConcurrentHashMap, so removing through the iterator while
            	// request threads add tokens does not throw ConcurrentModificationException.
            	for (Iterator<String> iterator = tokens.getValue().iterator(); iterator.hasNext(); ) {
            		String key = iterator.next();
            		ReposSearchResultStateDataObject result = (ReposSearchResultStateDataObject)ServerCache.getServerCache().get(ServerCache.CacheType.SEARCH_TOKENS, SEARCH_TOKEN, databaseId, key);
            		if (result == null) {
            			// The cache entry is gone, so only the token is removed.
            			iterator.remove();
            			continue;
            		}
            		if (shouldDelete(result)) {
            			String tableName = result.getTableName();
            			// The table is dropped before the cache entry and token are removed, so if
            			// the drop fails both stay and the table is retried on the next pass.
            			statement.execute(dropTable + tableName);
            			ServerCache.getServerCache().remove(ServerCache.CacheType.SEARCH_TOKENS, SEARCH_TOKEN, databaseId, key);
            			iterator.remove();
            		}
            	}
            } 
            catch (ReposException e){
                LOG.error("Error occured while removing SMART SEARCH temp tables. ReposException occured.");
            } 
            catch (DataAccessException e) {
                LOG.error("Error occured while removing SMART SEARCH temp tables. DataAccessException occured.");
            }
            catch (SQLException e) {
                LOG.error("Error occured while removing SMART SEARCH temp tables. SQLException occured.");
            }
        }

	}
	
	/**
	 * For each reachable non-master database, deletes API batch lock rows that have outlived three
	 * times their table's lock wait. With BATCH_LOCK_WAIT_SECONDS of 60, a lock created more than
	 * 180 seconds ago is removed. Errors are logged per database, so the other databases are still
	 * cleaned.
	 */
	public void cleanRowLevelLocks() 
        throws ReposException, DataAccessException 
    {
        LOG.debug("BEGIN - cleanRowLevelLocks"); 
        
        for(ReposDatabase database: ReposDatabase.getAllDatabases().values()) {
            /**
             * No Temp tables in the master Database; skip it.
             */
            if (database.isMasterDatabase())
            {
                continue;
            }
            
            /**
             * Check to see if the connection is up.
             */
            if (!database.canConnectToDatabase())
            {
                continue;
            }
                    
            try
            {
                AbstractConnectionData connectionData = (AbstractConnectionData )database.getConnection();
                connectionData = (AbstractConnectionData)ReposUser.createBogusUserIfUserEmpty(connectionData);

                /** 
                 * Many of the Hub procedures lock 
                 * tables using the user exit connection.  
                 * The locks table C_REPOS_APPLIED_LOCK will 
                 * contain a record of the job type A to indicate that part 
                 * of the job uses its own connection for the duration 
                 * of the job.  There is a timestamp indicating when 
                 * the record was created.  Such locks are removed 
                 * once they are older than 3 times 
                 * the BATCH_LOCK_WAIT_SECONDS of their C_REPOS_TABLE entry.
                 */
                if(LockUtil.getApiBatchIterop(connectionData))
                {
                	// try-with-resources closes the connection after the delete; when the interop
                	// check is false, no connection is opened at all.
                	try (Connection conn = connectionData.getDatabaseConnection()) {
		                // The dialect supplies the database-specific expression for the seconds
		                // between the lock's create date and the current time.
		                Dialect dialect = Dialect.getDialect(connectionData.getDatabaseType());
		                LOG.debug("BEGIN - cleanRowLevelLocks for: " + database.getDisplayName()); 
                        String deleteSql = 
                            "DELETE FROM C_REPOS_APPLIED_LOCK WHERE " + 
                            "ROWID_LOCK IN (" + 
                            "SELECT C_REPOS_APPLIED_LOCK.ROWID_LOCK FROM " +
                            "C_REPOS_APPLIED_LOCK, C_REPOS_TABLE WHERE " +  
                            "(C_REPOS_APPLIED_LOCK.JOB_TYPE_STR = 'A') AND " +
                            "(C_REPOS_TABLE.ROWID_TABLE = C_REPOS_APPLIED_LOCK.ROWID_TABLE) AND " +
                            "((" + dialect.getTimeDiffInSeconds("C_REPOS_APPLIED_LOCK.CREATE_DATE", "CURRENT_TIMESTAMP") +") > " + 
                            "(C_REPOS_TABLE.BATCH_LOCK_WAIT_SECONDS * 3))" + 
                            ")";
	                    
	                    SqlHelper.executeStatement(conn, deleteSql);
                	}
                }
            }
            catch (ReposException | SQLException | DataAccessException e)
            {
                LOG.error("Error cleaning row level locks for database '" + database.getDisplayName() + "'", e);
            }
        }
        
        LOG.debug("END - cleanRowLevelLocks");
    }
	
	/**
	 * Returns the cached state for the token after stamping its last access date with now and
	 * writing it back; for smart search states this restarts the TTL that shouldDelete measures. A
	 * failed cache update is only logged, and the object is still returned. No entry, or an entry
	 * of another type, raises SIP-14152.
	 */
	public ReposSearchResultStateDataObject updateAndGetDataObject(ConnectionData connection, String token, String accessBy) 
	throws DataAccessException
{
    Object value = ServerCache.getServerCache().get(ServerCache.CacheType.SEARCH_TOKENS, SEARCH_TOKEN, connection, token);
    
    if(value instanceof ReposSearchResultStateDataAccessObject)
    {
        ReposSearchResultStateDataAccessObject cachedResult = (ReposSearchResultStateDataAccessObject)value;
        
        //Update the last access time stamp
        cachedResult.setLastAccessDate(new Timestamp(System.currentTimeMillis()));
        
        boolean updateResult = ServerCache.getServerCache().update(ServerCache.CacheType.SEARCH_TOKENS, SEARCH_TOKEN, connection.getDatabaseId(), token, cachedResult);
        if (!updateResult)
        {
            LOG.error("Unable to update the Last Access Time in cache");
        }
        return cachedResult;
    }
    
    throw new SipRuntimeException("SIP-14152", null, null, null);
	}


	/**
	 * Same lookup without touching the last access date, so reading through this method does not
	 * keep a smart search table alive.
	 */
	public ReposSearchResultStateDataObject getDataObject(ConnectionData connection, String token, String accessBy) 
		throws DataAccessException
	{
		Object value = ServerCache.getServerCache().get(ServerCache.CacheType.SEARCH_TOKENS, SEARCH_TOKEN, connection, token);
		
		if(value instanceof ReposSearchResultStateDataAccessObject)
        {
            return (ReposSearchResultStateDataAccessObject)value;
        }
		
		throw new SipRuntimeException("SIP-14152", null, null, null);
	}
	
	/**
	 * Unlike the cache-based getters, reads the state row from C_REPOS_SEARCH_RESULT_STATE by
	 * rowid, then records who read it and when and commits that. LAST_ACCESS_DATE therefore moves
	 * forward, and the row stays clear of the refresh cutoffs longer. A missing row raises
	 * SIP-14152.
	 */
	public ReposSearchResultStateDataObject getTempResultDataObject(ConnectionData connection, String token, String accessBy) 
    throws DataAccessException
    {
        // The where clause is built as text: a token such as r'1 is written as
        // ROWID_SEARCH_RESULT_STATE = 'r''1', and a null token becomes the text null.
        SelectStatementBuilder selectStatement = connection.createSelectStatementBuilder();  
        selectStatement.addToFromList("C_REPOS_SEARCH_RESULT_STATE");
        selectStatement.addToSelectList("*"); //$NON-NLS-1$
        // Quotes in the token are doubled so it stays a single string literal
        selectStatement.getWhereClause().addToClause(
            "ROWID_SEARCH_RESULT_STATE" + 
            " = '" + String.valueOf(token).replace("'", "''") + "'"
        );
        QueryCriteria query = new QueryCriteriaSelectStatement(selectStatement); 
    
        DataAccessManager dataAccessManager = new DataAccessManager(connection);
        ReposSearchResultStateDataAccessObject dataObject = 
            dataAccessManager.loadDataObject(DataObjectType.SEARCH_RESULT_STATE, query);
        if (dataObject == null) {
            throw new SipRuntimeException("SIP-14152", null, null, null);
        }
        
        // Now update the last access data because I am looking at this thing.
        // this is needed for some of my paging.
        dataObject.setAccessBy(accessBy);
        dataObject.setLastAccessDate(new Timestamp(System.currentTimeMillis()));
        dataAccessManager.commit(dataObject);
        return dataObject;
    }
	
	/**
	 * Encodes the query text as UTF-8 bytes and stores it through the byte[] overload. Every Java
	 * platform must support UTF-8, so the SIP-14261 branch is not expected to run.
	 */
	public String addStateForSearch(
	    ConnectionData connection,
        ReposSearchResultStateDataObject reposSearchResultStateDataObject, 
        String queryString, 
        String creator,
        String searchType
    )
	    throws DataAccessException
	{
		String token;
		byte[] persistentStatement;
        try
        {
            persistentStatement = queryString.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new SipRuntimeException("SIP-14261", null, null, e);
        }
		
        token = this.addStateForSearch(connection, reposSearchResultStateDataObject, persistentStatement, creator, searchType);
		
		return token;
	}
	
    /**
     * Stores the state in the cache like any other search, then records the token under its
     * database so that the monitor drops its table once it has gone unused for the smart search TTL.
     */
    public String addStateForSmartSearch(
            ConnectionData connection,
            ReposSearchResultStateDataObject reposSearchResultStateDataObject, 
            String queryString, 
            String creator,
            String searchType)
                throws DataAccessException
        {
            // Set before storing because shouldDelete measures idleness from the last access date,
            // which addStateForSearch leaves untouched.
            reposSearchResultStateDataObject.setLastAccessDate(new Timestamp(System.currentTimeMillis()));
            String token = this.addStateForSearch(connection, reposSearchResultStateDataObject, queryString, creator, searchType);
            
            // The lock makes the get, create and put one step among callers of this method, so two
            // first registrations for the same database cannot each create a set and lose a token.
            synchronized (SS_SEARCH_TOKENS)
            {
                Set<String> tokens = SS_SEARCH_TOKENS.get(connection.getDatabaseId());
                
                if(null == tokens)
                    tokens = Collections.newSetFromMap(new ConcurrentHashMap<String,Boolean>());
                
                tokens.add(token);
                
                SS_SEARCH_TOKENS.put(connection.getDatabaseId(), tokens);
            }

            return token;
        }
    
    /**
     * Persists the state straight to C_REPOS_SEARCH_RESULT_STATE through the DataAccessManager
     * instead of the cache, and registers no smart search token, so the smart search pass never
     * drops anything for it. A null dataObject raises SIP-14152 before any work is done.
     */
    public String addStateForSmartSearchToDB(
            ConnectionData connection,
            ReposSearchResultStateDataObject dataObject, 
            String queryString, 
            String creator,
            String searchType)
                throws DataAccessException
        {
            DataAccessManager dataAccessManager = new DataAccessManager(connection);
            byte[] persistentStatement;
            String token;
            if (dataObject == null) {
                throw new SipRuntimeException("SIP-14152", null, null, null);
            }
            
            try
            {
                persistentStatement = queryString.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                throw new SipRuntimeException("SIP-14261", null, null, e);
            }
            
            dataObject.setQuery(persistentStatement);
            dataObject.setCreator(creator);
            dataObject.setSearchType(searchType);
            dataObject.setLastAccessDate(new Timestamp(System.currentTimeMillis()));
            // The generated rowid is both the primary key and the returned token, and the row can
            // be read back with getTempResultDataObject using it.
            token = SequenceGenerator.generateNextRowid(1, connection, null);
            dataObject.setPrimaryKey(token);
            dataAccessManager.commit(dataObject);
            return token;
        }

    /**
     * The common path for every cached search: fills in the type, query bytes, creator and create
     * date, takes a new rowid as the token and stores the object under that token with
     * autonomousPut. Callers keep the returned token to page through results with the get methods.
     */
    public String addStateForSearch(
	    ConnectionData connection,
        ReposSearchResultStateDataObject reposSearchResultStateDataObject, 
        byte[] persistentStatement,
        String creator,
        String searchType
    )
	    throws DataAccessException
	{
		String token;

		reposSearchResultStateDataObject.setSearchType(searchType);
		reposSearchResultStateDataObject.setQuery(persistentStatement);
		reposSearchResultStateDataObject.setCreator(creator);
		reposSearchResultStateDataObject.setCreateDate(new Timestamp(System.currentTimeMillis()));

        token = SequenceGenerator.generateNextRowid(1, connection, null);
        reposSearchResultStateDataObject.setPrimaryKey(token);

        ServerCache.getServerCache().
        autonomousPut(ServerCache.CacheType.SEARCH_TOKENS, SEARCH_TOKEN, connection, token, 
                reposSearchResultStateDataObject);
		return token;
	}
    
    public void addStateForTempTableCleanup(
            ConnectionData connection,
            String tableNames) throws DataAccessException
    {
        // If there are no table names there is nothing to say here.
        if(tableNames == null || tableNames.length() == 0)
            return;
        
        // The set drops duplicates and StringTokenizer skips empty fields, so T1~~T2~T1 registers
        // T1 and T2 once each. The tables are registered through a separate connection with the
        // temp table type.
        Set<String> tableNamesSet = new HashSet<String>();
        StringTokenizer stok = new StringTokenizer(tableNames, "~");//$NON-NLS-1$
        
        while(stok.hasMoreTokens())
        {
            String tableName = stok.nextToken();
            if(tableName != null && tableName.length() != 0)
                tableNamesSet.add(tableName);
        }
        
        registerTablesToDrop(connection, tableNamesSet);
    }
    
	public String addStateForSearchQuery(
	    ConnectionData connection,
	    String quanotroObjectUid, 
        String queryString, 
        String creator,
        boolean removeDuplicates,
        Map<Table,String> tempTableMapping,
        boolean hxrefTempTablesFlag
    )
	    throws DataAccessException
	{
	    
		ReposSearchResultStateDataObject reposSearchResultStateDataObject = new ReposSearchResultStateDataAccessObject();
		
		// The rowids of the registered BVT tables are appended to the query text before it becomes
		// part of the key.
		queryString = registerBvtTablesToDrop(connection, queryString, tempTableMapping, hxrefTempTablesFlag);
		
		// Example: uid U, removeDuplicates true and query Q with BVT rowids r1 and r2 give
		// U~true~Q@dropTableRowidList@r1|r2.
		String searchKey = quanotroObjectUid + "~" + Boolean.toString(removeDuplicates) + "~" + queryString; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    return this.addStateForSearch(connection, reposSearchResultStateDataObject, searchKey, creator, "SEARCHQUERY"); //$NON-NLS-1$
	}
    
	public String addStateForSearchQuery(
        ConnectionData connection,
        PersistentQueryStatement persistentStatement, 
        String creator,
        boolean hxrefTempTablesFlag
   	) throws DataAccessException
    {
        ReposSearchResultStateDataObject reposSearchResultStateDataObject = new ReposSearchResultStateDataAccessObject();

        Set<String> tempTableNames = new HashSet<String>();
        
        // A set collapses temp names that several tables share, so each temp table is registered
        // once.
        for(Map.Entry<Table, String> entry : persistentStatement.getTempTableMapping().entrySet())
        {
            String tempTableName = entry.getValue();
            if (!tempTableNames.contains(tempTableName)){
                tempTableNames.add(tempTableName);
            }
        }
              
        // With the hxref flag set, nothing is registered and the statement keeps no drop rowids.
        if(!hxrefTempTablesFlag)
        {
            List<String> rowidList = registerTablesToDrop(connection, tempTableNames);
            // The rowids are stored on the statement before it is serialized, so they are saved
            // inside the state.
            persistentStatement.setTempTablesDropRowid(rowidList);
        }
        
        byte[] serializedStatement = PersistingUtil.serializedStatement(persistentStatement);

        return this.addStateForSearch(connection, reposSearchResultStateDataObject, serializedStatement, creator, "ADVSEARCHQUERY"); //$NON-NLS-1$
    }

    public String addStateForSearchHMQuery(
            ConnectionData connection,
		    String quanotroObjectUid, 
	        String queryString, 
	        String creator,
	        Map<Table,String> tempTableMapping
	    )
		    throws DataAccessException
	{
		ReposSearchResultStateDataObject reposSearchResultStateDataObject = new ReposSearchResultStateDataAccessObject();
		// The hxref flag is fixed to false, so the BVT tables are always registered on the
		// caller's connection.
		String searchKey = quanotroObjectUid + "~" + registerBvtTablesToDrop(connection, queryString, tempTableMapping, false); //$NON-NLS-1$ //$NON-NLS-2$
	    return this.addStateForSearch(connection, reposSearchResultStateDataObject, searchKey, creator, "HMSEARCHQUERY"); //$NON-NLS-1$
	}

	public String addStateForAmSearchQuery(
            ConnectionData connection,
		    String quanotroObjectUid, 
	        String queryString, 
	        String creator
	    )
		    throws DataAccessException
	{
		ReposSearchResultStateDataObject reposSearchResultStateDataObject = new ReposSearchResultStateDataAccessObject();
		// No tables are registered here; the key is only the uid and query joined by ~.
		String searchKey = quanotroObjectUid + "~" + queryString; //$NON-NLS-1$
	    return this.addStateForSearch(connection, reposSearchResultStateDataObject, searchKey, creator, "AMSEARCHQUERY"); //$NON-NLS-1$
	}	

    public String addStateForSearchMatch(
            ConnectionData connection,
            byte[] persistentStatement,
            String sortingString,
            String creator
    )
            throws DataAccessException
    {
        ReposSearchResultStateDataObject reposSearchResultStateDataObject = new ReposSearchResultStateDataAccessObject();
        // The sort string is kept in its own field, while the statement bytes are stored as given.
        reposSearchResultStateDataObject.setSorting(sortingString);
        return this.addStateForSearch(connection, reposSearchResultStateDataObject, persistentStatement, creator, "SEARCHMATCH"); //$NON-NLS-1$
    }

    public String addStateForGetTask(ConnectionData connection, String queryString, String creator) throws DataAccessException
    {
        ReposSearchResultStateDataObject reposSearchResultStateDataObject = new ReposSearchResultStateDataAccessObject();
        return addStateForSearch(connection, reposSearchResultStateDataObject, queryString, creator, "GetTasks"); //$NON-NLS-1$
    }

    public String addStateForGetTaskLineage(ConnectionData connection, String queryString, String creator) throws DataAccessException
    {
        ReposSearchResultStateDataObject reposSearchResultStateDataObject = new ReposSearchResultStateDataAccessObject();
        return addStateForSearch(connection, reposSearchResultStateDataObject, queryString, creator, "GetTaskLineage"); //$NON-NLS-1$
    }

    public String addStateForLookupValues(ConnectionData connection, String queryString, String creator) throws DataAccessException
    {
        ReposSearchResultStateDataObject reposSearchResultStateDataObject = new ReposSearchResultStateDataAccessObject();
        return addStateForSearch(connection, reposSearchResultStateDataObject, queryString, creator, "SEARCHLOOKUP"); //$NON-NLS-1$
    }
    
    private String registerBvtTablesToDrop(ConnectionData connection, 
    		String queryString, Map<Table,String> tempTableMapping, 
    		boolean hxrefTempTablesFlag ) throws DataAccessException
    {
        Set<String> tempTableNames = new HashSet<String>();
        for(Map.Entry<Table, String> entry : tempTableMapping.entrySet()){
        	String tempTableName = entry.getValue();
            if (!tempTableNames.contains(tempTableName))
            	tempTableNames.add(tempTableName);
        }

        List<String> rowidList;
        
        if(!hxrefTempTablesFlag)
        	rowidList = registerTablesToDrop(connection, tempTableNames, false, 
        			BVT_TABLE_GARBAGE_COLLECTION);
    	else
    		rowidList = Collections.emptyList(); //Keep hxref algo at present 

        StringBuilder query = new StringBuilder(queryString);
        query.append("@dropTableRowidList@");//$NON-NLS-1$
        
        Iterator<String> iterator = rowidList.iterator();
        while(iterator.hasNext())
        {
            String rowid = iterator.next();
            query.append(rowid);
            if(iterator.hasNext())
                query.append("|");//$NON-NLS-1$
        }
        
        return query.toString();
    }
    
    /**
     * Callers passing a UserExitConnectionData register on that same connection; every other
     * connection type gets a separate JDBC connection for the insert.
     */
    public static void registerTempTablesToDrop(ConnectionData connection, String[] tableNames) throws DataAccessException
    {
        Set<String> tableNamesSet = new HashSet<String>();
        
        Collections.addAll(tableNamesSet, tableNames);
        
        registerTablesToDrop(
        		connection, 
        		tableNamesSet, 
        		! (connection instanceof UserExitConnectionData), 
        		TEMP_TABLE_GARBAGE_COLLECTION);
    }

    public void registerTablesToDrop(ConnectionData connection, String[] tableNames) throws DataAccessException
    {
    	// Defaults to registering on a separate connection.
    	this.registerTablesToDrop(connection, tableNames, true);
    }
    
    /**
     * Lets the caller decide whether a new connection is used to register the tables.
     */
    public void registerTablesToDrop(ConnectionData connection, String[] tableNames, boolean useNewConnection) throws DataAccessException
    {
        Set<String> tableNamesSet = new HashSet<String>();
        
        Collections.addAll(tableNamesSet, tableNames);
        
        registerTablesToDrop(connection, tableNamesSet, useNewConnection, TEMP_TABLE_GARBAGE_COLLECTION);
    }

    /**
     * Shortcut used for temp tables: a separate connection and the temp table type.
     */
    private static List<String> registerTablesToDrop(ConnectionData connection, Set<String> tableNames) throws DataAccessException
    {
        return registerTablesToDrop(
        		connection, 
        		tableNames, 
        		true, 
        		TEMP_TABLE_GARBAGE_COLLECTION);
    } 
    
    /**
     * Builds one state row per table name, each with a new base-36 id from IdGenerator, then saves
     * them all with a single commit and returns their ids in the set's iteration order. An empty
     * set commits and returns empty lists. When useNewConnection is true, the separate connection
     * is ended after the commit.
     */
    private static List<String> registerTablesToDrop(ConnectionData connection, Set<String> tableNames, boolean useNewConnection, String registrationType) throws DataAccessException
    {
    	List<ReposSearchResultStateDataObject> srStates = new ArrayList<ReposSearchResultStateDataObject>();
        IdGenerator idGenerator = IdGenerator.getInstance();
        
        for(String tableName : tableNames)
        {
            ReposSearchResultStateDataObject reposSearchResultStateDataObject = new ReposSearchResultStateDataAccessObject();

            reposSearchResultStateDataObject.setPrimaryKey(idGenerator.nextBase36Id(connection));

            reposSearchResultStateDataObject.setTableName(tableName);
            reposSearchResultStateDataObject.setSearchType(registrationType);
            reposSearchResultStateDataObject.setCreateDate(new Timestamp(System.currentTimeMillis()));

            srStates.add(reposSearchResultStateDataObject);
        }
        
        ConnectionData newConnectionData;
        // A new connection keeps the caller's connection free.
        if(useNewConnection)
        {
        	newConnectionData = getJdbcConnectionData(connection);
        }
        else
        {
        	newConnectionData = connection;
        }
        
        DataAccessManager dataAccessManager = new DataAccessManager(newConnectionData);
        
        dataAccessManager.commit(srStates);

        List<String> rowidsList = new ArrayList<String>();
        // get the rowids from the persisted data objects.
        for(ReposSearchResultStateDataObject reposSearchResultStateDataObject : srStates){
        	rowidsList.add(reposSearchResultStateDataObject.getPrimaryKey());
        }
        
        if(useNewConnection)
        {
        	newConnectionData.endDatabaseConnectionQuietly(newConnectionData.getDatabaseConnection());
        }
        
        return rowidsList;
    }
    
    /**
     * Creates a new JDBC connection data object with the communication settings of the given one.
     *  
     * @param connectionData the connection data to copy the settings from
     * @return the new connection data
     */
	private static ConnectionData getJdbcConnectionData(ConnectionData connectionData) {
		// Reads the user name and password through ConnectionDataDetails, so the given connection
		// must implement it or the cast throws ClassCastException. The host is taken from the
		// connection URL by the database type.
		return JdbcConnectionData.createConnection(connectionData.getDatabaseType(), connectionData.getDatabaseType().getHostFromConnectionUrl(connectionData.getConnectionUrl()), connectionData
				.getDatabaseServerName(), connectionData.getDatabaseName(), connectionData.getConnectionPort(), connectionData.getConnectionUrl(), 
				connectionData.isSidConnectionType(), connectionData.getConnectionProperties(),((ConnectionDataDetails)connectionData).getDatabaseUserName(), ((ConnectionDataDetails)connectionData).getDatabasePassword(), connectionData.getDdmConnectionUrl());
	}

    /**
     * @param connection
     * @param tempTableString
     */
    public void registerTablesToDrop(ConnectionData connection, Clob tempTableString)
    {
        if (tempTableString == null)
        {
            LOG.debug("tempTableString was null.  Cannot remove temp tables."); //$NON-NLS-1$
            return;
        }
        
        // Read failures from the Clob surface as a RuntimeException and are not caught by the
        // handler below, which covers only registration errors.
        String[] tempTableList = generateTempTableList(tempTableString);
        
        try
        {
            LOG.debug("Register tables to drop: " + Arrays.toString(tempTableList)); //$NON-NLS-1$
            // Uses the String[] overload, so the tables are registered on a separate connection.
            registerTablesToDrop(connection, tempTableList);
        }
        catch (DataAccessException e)
        {
            // do not throw the exception, just log it
            LOG.error("Error creating search result entry to clean up temp tables. Tables '" + 
                    Arrays.toString(tempTableList) + "' will not be removed", e); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    public String addStateForGetMatchedRecords(ConnectionData connection, String rowid,  
            String packageName, String sortCriteria, List<HubStateIndicator> hubStateList ,String creator) throws DataAccessException
    {
        // Example: package P, rowid 10, no sort and two states whose toString values are A and B
        // build P~10~~A~B; an empty state list leaves P~10~.
        StringBuilder hubStates = new StringBuilder();
        for (HubStateIndicator hubState : hubStateList) {
            hubStates.append("~").append(hubState.toString());//$NON-NLS-1$
        } 
        ReposSearchResultStateDataObject reposSearchResultStateDataObject = new ReposSearchResultStateDataAccessObject();
        return addStateForSearch(connection, reposSearchResultStateDataObject, packageName + "~" + rowid + "~" + (sortCriteria == null ? "" : sortCriteria) + hubStates.toString(), creator, "SEARCHMATCHEDRECORDS"); //$NON-NLS-1$
    }
   
    public String addStateGetAssignedRecords(ConnectionData connection, String queryString, String creator) throws DataAccessException
    {
        ReposSearchResultStateDataObject reposSearchResultStateDataObject = new ReposSearchResultStateDataAccessObject();
        return addStateForSearch(connection, reposSearchResultStateDataObject, queryString, creator, "GETASSIGNEDRECORDS"); //$NON-NLS-1$
    }

    public String addStateGetOneHop(ConnectionData connection, String queryString, String creator) throws DataAccessException
    {
        ReposSearchResultStateDataObject reposSearchResultStateDataObject = new ReposSearchResultStateDataAccessObject();
        return addStateForSearch(connection, reposSearchResultStateDataObject, queryString, creator, "GETONEHOP"); //$NON-NLS-1$
    }
    
    /**
     * Splits the Clob text into table names; a null Clob gives null.
     */
    private String[] generateTempTableList(Clob tempTableList)
    {
        List<String> tables = new LinkedList<String>();
        if (tempTableList == null)
        {
            return null;
        }
        
        try (Reader reader = tempTableList.getCharacterStream())
        {
            StreamTokenizer stream = new StreamTokenizer(reader);
            // resetSyntax makes every character ordinary, so only the listed ranges form words,
            // and any other character, not just ~, separates names. T_1~A$B yields T_1 and A$B,
            // while S.T yields S and T.
            stream.resetSyntax(); 
            stream.wordChars('0', '9'); 
            stream.wordChars('a', 'z'); 
            stream.wordChars('A', 'Z');
            stream.wordChars('$', '$');  //some db automatically add '$' to the tablename 
            stream.wordChars('_', '_');
            
            while(true)
            {
                // Ordinary characters come back as their own code and are skipped; the loop ends
                // only at the end of the stream.
                int tokenType = stream.nextToken();
                
                if(StreamTokenizer.TT_WORD == tokenType)
                {
                    tables.add(stream.sval);
                }
                else if('~' != tokenType && StreamTokenizer.TT_EOF == tokenType)
                {
                	break;
                }
            }
        }
        catch (Exception e)
        {
            // Read errors are wrapped as unchecked exceptions, so they pass through callers that
            // catch only DataAccessException.
            throw new RuntimeException(e);
        }

        return tables.toArray(new String[tables.size()]);
    }

    // Used for cleaning up temp attachments from the C_REPOS_ATTACHMENT table.
    private static int DEFAULT_TEMP_ATTACHMENT_TTL_MINUTES = 60;
    /**
     * For each reachable non-master database, deletes C_REPOS_ATTACHMENT rows marked temporary
     * whose last update is older than the TTL property, in one transaction per database. A TTL of
     * zero or less turns this clean-up off.
     */
    private static void cleanTempAttachments() 
        throws ReposException 
    {
        StopWatch sw = new StopWatch();

        LOG.debug("BEGIN - cleanTempAttachments"); 

        int ttlMinutes = AppProperties.getInstance().getIntProperty("cmx.server.attachment.temp.ttl_minutes", DEFAULT_TEMP_ATTACHMENT_TTL_MINUTES);
        if (ttlMinutes <= 0)
        {
            return;
        }

        // Long arithmetic keeps large TTLs from overflowing int: 60 minutes is 3,600,000 ms, and
        // 40,000 minutes is 2,400,000,000 ms, which is beyond int's range.
        Timestamp deleteTime = new Timestamp(System.currentTimeMillis()-((long)ttlMinutes * (long)60 * (long)1000));
        
        // without locking, for now.
        for (ReposDatabase database : ReposDatabase.getAllDatabases().values())
        {
            // Master DB won't have the attachment table - but a catalog DB is allowed to have it
            if (database.isMasterDatabase())
            {
                continue;
            }

            /**
             * Check to see if the connection is up.
             */
            if (!database.canConnectToDatabase())
            {
                continue;
            }

            Connection conn = null;
            AbstractConnectionData connectionData = null;
            try
            {
                connectionData = (AbstractConnectionData)database.getConnection();
                connectionData = (AbstractConnectionData)ReposUser.createBogusUserIfUserEmpty(connectionData);
                connectionData.setUseDBTx(true);
        
                conn = connectionData.getDatabaseConnection();
                
                int update = SqlHelper.executeUpdate(
                        conn, 
                        "delete from C_REPOS_ATTACHMENT WHERE TEMP_IND = 1 AND LAST_UPDATE_DATE < ?", //$NON-NLS-1$
                        deleteTime
                        );
                
                LOG.debug("Deleted " + update + " temp attachments"); //$NON-NLS-1$ //$NON-NLS-2$
                
                conn.commit();
            }
            catch (Throwable t)
            {
                LOG.error("Error managing C_REPOS_ATTACHMENT table for database '" + database.getDisplayName() + "'", t);
                // Rollback happens only when a connection was obtained; the finally ends the
                // connection whenever connection data exists.
                if(conn != null)
                {
                    try
                    {
                        conn.rollback();
                    }
                    catch (SQLException e)
                    {
                        LOG.error("Error during transaction rollback for database '" + database.getDisplayName() + "'", e);
                    }
                }
            }
            finally
            {
                if (connectionData != null)
                {
                    connectionData.endDatabaseConnectionQuietly(conn);
                }
            }
        }
            
        LOG.debug("END - cleanTempAttachments: " + sw); 
    }

}
