package com.quanotro.mrm.match.cmxma.support;

import com.torsanor.cmx.server.datalayer.AbstractConnectionData;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.ConnectionDataDetails;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.batch.JobRunStatus;
import com.torsanor.cmx.server.datalayer.repository.constraint.ReposKeyConstraint;
import com.torsanor.cmx.server.datalayer.repository.table.ReposBaseObject;
import com.torsanor.cmx.server.datalayer.repository.table.ReposColumn;
import com.torsanor.cmx.server.datalayer.repository.table.ReposTable;
import com.torsanor.cmx.server.interact.caller.ServerUtil;
import com.torsanor.util.AppProperties;
import com.torsanor.util.StringUtil;
import com.torsanor.util.database.ConstraintType;
import com.torsanor.util.database.DataType;
import com.torsanor.util.database.DatabaseType;
import com.torsanor.util.database.sql.SqlBuilderFactory;
import com.torsanor.util.database.sql.SqlStatementBuilderHelper;
import com.valmeto.mdm.batch.common.BatchConnectionFactory;
import com.valmeto.mdm.batchserver.ThreadDataHolder;
import com.valmeto.mdm.dba.deala.CmxLock;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.jobcontrol.JobControl;
import com.valmeto.mdm.util.DatabaseConstraintUtils;
import com.valmeto.mdm.util.MetaDataUtils;
import com.valmeto.mdm.util.SqlHelper;
import com.quanotro.common.SipException;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.common.db.DBUtil;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * Base class for CMX Java components.
 * 
 */

public abstract class CmxmaBase {
	protected static final Logger slog = Logger.getLogger(CmxmaBase.class);
	// by default grant ALL
	public static final boolean GRANT_CONTROL = AppProperties.getInstance()
			.getBooleanProperty("cmx.server.grant.control", false);

	// and there is a flag to tell user if really want to grant
	public static final boolean GRANT_IGNORE = AppProperties.getInstance()
			.getBooleanProperty("cmx.server.grant.ignore", true);

	protected Logger log;

	// is it java flow only, or java and plsql flow(i.e,some functionality
	// relies on plsql)
	private boolean javaOnly = false;

	// exception name definitions for throw/catch
	class already_run_mfd extends Exception {
	}

	class error_handler extends Exception {
	}

	class invalid_queued_table extends Exception {
	}

	// debugging exception
	class debug_abort extends Exception {
	}

	// Job control call codes
	protected int cmxld_SUCCESS = 0;
	private int cmxld_TOTAL_RECORDS = 1;
	private int cmxld_INSERTED_RECORDS = 2;
	private int cmxld_UPDATED_RECORDS = 3;
	private int cmxld_NO_ACTION_RECORDS = 4;
	/**
	 * These codes are the metric type values passed to set_metric_value. The numbers 13 and 16 are
	 * not assigned here.
	 */
	public static int cmxld_MATCHED_RECORDS = 5;
	private int cmxld_AVERAGE_MATCHES = 6;
	private int cmxld_UPDATED_XREF_RECORDS = 7;
	public static int cmxld_RECORDS_STRIPPED = 8; // records stripped during
													// match
	private int cmxld_RECORDS_FLAGGED_FOR_MATCH = 9;
	private int cmxld_AUTOMERGED_RECORDS = 10;
	private int cmxld_REJECTED_RECORDS = 11;
	private int cmxld_UNMERGED_SOURCE_RECORDS = 12;
	public static int cmxld_AUTO_MATCHES = 14;
	public static int cmxld_MANUAL_MATCHES = 15;
	private int cmxld_MISSING_LOOKUP_RECORDS = 17;
	protected int cmxld_MOVED_TO_HOLD = 18;
	protected int cmxld_RECORDS_TO_MATCH = 19;
	protected int cmxld_NUMBER_OF_MATCH_COMPARISONS = 20;

	/**
	 * These are job type codes passed to register_start_batch.
	 */
	protected String cmxld_STAGE = "C";
	protected String cmxld_LOAD = "L";
	protected String cmxld_KEY_MATCH = "K";
	protected String cmxld_MATCH = "M";
	protected String cmxld_MATCH_ANALYZE = "Z";
	protected String cmxld_AUTOMERGE = "G";
	protected String cmxld_MATCH_AND_MERGE = "B";
	protected String cmxld_PREMERGE = "A";
	protected String cmxld_LINK_MANAGMENT = "LM";

	protected int cmxma_STRIP_UPDATE = 0;
	protected int cmxma_STRIP_INSERT_APPEND = 1;
	protected int cmxma_STRIP_INSERT_SMALL = 2;
	protected int cmxma_STRIP_TRUNCATE_INSERT = 3;

	private String cmxma_MATCH_FOR_DUPLICATES = "D";
	private String cmxma_MATCH_TOKENIZATION = "N";

	// Temp table prefixes
	public static String TEMP_FULL_MATCH_TABLE_PREFIX = "T$MFL_";

	// Temp BMG table prefix
	public static String TEMP_BMG_TABLE_PREFIX = "T$BMG_";

	// Manual match table prefix
	public static String TEMP_MANUAL_MATCH_TABLE_PREFIX = "T$MMA_";
	// Fuzzy match table prefix
	public static String TEMP_FUZZY_MATCH_TABLE_PREFIX = "T$MFZ_";
	// Transit fuzzy match table prefix (for N type)
	public static String TEMP_FUZZY_MATCH_TABLE_N_PREFIX = "T$MF";
	// Left match table prefix
	public static String TEMP_LEFT_MATCH_TABLE_PREFIX = "T$MLE_";
	// Exact match table prefix - outer
	public static String TEMP_EXACT_MATCH_TABLE_PREFIX = "T$MA_";
	// Pending match table prefix
	public static String TEMP_PENDING_MATCH_TABLE_PREFIX = "T$PM_";
	// Non-pending match table prefix
	public static String TEMP_NON_PENDING_MATCH_TABLE_PREFIX = "T$NMP_";
	// match for duplicates table prefix
	public static String TEMP_MATCH_FOR_DUPS_TABLE_PREFIX = "T$MF_";
	// new strip table prefix
	public static String TEMP_NEW_STRIP_TABLE_PREFIX = "T$STN_";
	// old strip table prefix
	public static String TEMP_OLD_STRIP_TABLE_PREFIX = "T$STO_";
	// All Load Strip records table
	public static String TEMP_LOAD_STRIP_TABLE = "T$STL_";
	// strip action table
	public static String TEMP_STRIP_ACTION_TABLE_PREFIX = "T$STA_";
	// staging changed table
	public static String TEMP_CHANGE_ACTION_TABLE_PREFIX = "T$STC_";
	// staging unchanged table
	public static String TEMP_UNCHANGE_ACTION_TABLE_PREFIX = "T$STU_";

	// linkage manager ROWID_OBJECT_MATCHED table
	public static String TEMP_ROWID_TABLE_PREFIX = "T$LMR_";
	// linkage manager identify master records table
	public static String TEMP_GROUP_TABLE_PREFIX = "T$LMG_";
	// linkage manager unlink table
	public static String TEMP_UNLINK_TABLE_PREFIX = "T$LMU_";
	// linkage manager link records - link table
	public static String TEMP_LINK_TABLE_PREFIX = "T$LML_";
	// control table action table
	public static String TEMP_ACTION_TABLE_PREFIX = "T$ACT_";
	// Remove Distinct System Violators table
	public static String TEMP_REMOVE_DSV_TABLE_PREFIX = "T$GVI_";

	// Match Queue Temp table prefix
	public static String TEMP_MATCH_QUEUE_TABLE_PREFIX = "T$MAQ_";
	// Exact Match Temp table prefix
	public static String TEMP_EXACT_MATCH_TEMP_PREFIX = "T$MT_";

	// index indicators
	public static String UNIQUE_INDEX_INDICATOR = "UI";
	public static String NONUNIQUE_INDEX_INDICATOR = "NI";

	protected ConnectionData dbConnect;
	protected Connection conn = null;
	protected Statement stmt;

	// base file that has to be used
	protected File tempBaseFile;

	/*
	 * indicator that tells us if we opened the original jdbc connection or not
	 * if it was passed to us, do not close it
	 */
	private boolean connGiven = false;

	// database type flags
	public boolean isOracle;
	public boolean isDb2;
	public boolean isMSSQL;

	// sql statements
	private String sql_statement;

	private String schemaName;

	// Truncate table variable
	protected String truncate_table;

	// cached callable statements
	private CallableStatement execute_sql = null;
	private CallableStatement analyze_table = null;
	private CallableStatement drop_table = null;
	private CallableStatement register_batch = null;
	private CallableStatement start_batch = null;
	private CallableStatement get_error = null;
	private CallableStatement dbLogDebugStmt = null;

	protected String procName;

	// package name for procedures
	protected String cleanseProcName;
	protected static final String DB_UE_PKG_NAME = "cmxue";
	protected String generateProcName;
	protected String mergeProcName;

	protected String procNameLb;

	protected String varchar;
	protected String connectionPassword;
	protected String connectionUserName;
	protected String connectionSchema;
	protected String whoAmI = null;
	protected boolean useProxy;
	protected String connectionDatabaseServerName;
	/*
	 * this is the metrics server URL
	 */
	protected String serverURL = null;

	protected int serverThreadCount = 1;
	
	private static Random randomNumber = new Random();
	
	/**
	 * debug log module name and info
	 */
	private String dbLogModuleName = "";
	private String dbLogInfo = "";
	private char callerType = 'B';

	/**
	 * keeps track of the log info of the queries in progress, keyed by
	 * connection string
	 */
	private static ConcurrentHashMap<String, LogInfo> logInfoMap = new ConcurrentHashMap<>();

	protected boolean perfInfo;

	protected Deala deala;

	public CmxmaBase(ConnectionData dc, File baseFile, String serverURL) throws SipException {
		setupLocal(dc, null, baseFile);
		this.serverURL = serverURL;
	}

	public CmxmaBase(ConnectionData dc, File baseFile, String serverURL, int serverThreadCount) throws SipException {
		setupLocal(dc, null, baseFile);
		this.serverURL = serverURL;
		this.serverThreadCount = serverThreadCount;
	}

	public CmxmaBase(ConnectionData dc, File baseFile) throws SipException {
		setupLocal(dc, null, baseFile);
	}

	public CmxmaBase(ConnectionData dc, Connection connect, File baseFile) throws SipException {
		setupLocal(dc, connect, baseFile);
	}

	public CmxmaBase(ConnectionData dc, Connection connect, File baseFile, String serverURL, int serverThreadCount)
			throws SipException {
		setupLocal(dc, connect, baseFile);
		this.serverURL = serverURL;
		this.serverThreadCount = serverThreadCount;
	}

	public CmxmaBase(ConnectionData dc) throws SipException {
		setupLocal(dc, null, null);
	}

	private void connectionCommit() {
		// Commit failures are logged and never thrown, so callers carry on after a failed commit.
		loginfo("Try to Commit.");
		try {
			conn.commit();
			loginfo("Commit.");
		} catch (SQLException f) {
			log.error("Could Not Perform Commit :" + f);
		}
	}

	private void setupLocal(ConnectionData dc, Connection connect, File baseFile) throws SipException {

		log = Logger.getLogger(getClass());
		dbConnect = dc;
		tempBaseFile = baseFile;

		perfInfo = AppProperties.getInstance().getBooleanProperty("cmx.server.match.performance.info", true);

		try {
			// With no connection given, a new one is opened from the database id and this object
			// owns it. A given connection stays owned by the caller.
			if (connect == null) {
				log.debug("XXX === Creating a new connection == XXX");
				conn = BatchConnectionFactory.createConnection(dc.getDatabaseId(), true);
				connGiven = false;
			} else {
				connGiven = true;
				// we were passed a connection in the constructor and will use it
				conn = connect;
			}

			stmt = conn.createStatement();

			deala = new Deala(conn);

		} catch (SQLException e) {
			log.error("Could not open connection to DB:", e);
			// On a failed setup the statement and any opened connection are released before the
			// SipException is thrown. A connection passed in by the caller is left open.
			closeConn();
			throw new SipException("SIP-16025", e.getMessage(), null, e);
		} catch (Exception e) {
			log.error("Could not create connection to DB:", e);
			closeConn();
			throw new SipException("SIP-16025", e.getMessage(), null, e);
		}
		
		// The connecting password comes from the connection data when the master database type
		// property is set. Otherwise it comes from the password stored for the current thread.
		if( AppProperties.getInstance().getProperty( "cmx.server.masterdatabase.type" ) != null ) {
	    connectionPassword = StringUtil.decryptWithHubPrivateKey( ((ConnectionDataDetails) dbConnect).getConnectingPassword() );
		}
		else {
		  connectionPassword = ServerUtil.decryptCleansePassword( ThreadDataHolder.getInstance().getEncryptedPassword() );
		}
		connectionUserName = ((AbstractConnectionData) dbConnect).getConnectingUserName();
		connectionSchema = dbConnect.getDatabaseName();
		connectionDatabaseServerName = dbConnect.getDatabaseServerName();

		setDBType(dc);
		// On DB2 whoAmI stays null and no proxy is assumed. Elsewhere a user name that differs
		// from the schema name (ignoring case) means a proxy login, and the schema name becomes
		// whoAmI.
		if (whoAmI == null) {
			if (isDb2) {
				useProxy = false;
			} else if (connectionUserName.equalsIgnoreCase(connectionSchema)) {
				log.debug("We are not runing via a proxy");
				whoAmI = connectionUserName;
				useProxy = false;
			} else {
				log.debug("We are runing via a proxy, real user is " + connectionSchema);
				whoAmI = connectionSchema;
				useProxy = true;
			}
		}
	}

	/**
	 * close this business object
	 */
	public void close() {
		try {
			// The reset runs before closeConn because it needs the connection to be open for its
			// procedure call.
			resetDbLog();
			closeConn();
		} catch (SipException e) {
			log.error("Error could not close connection", e);
		}
	}

	/**
	 * close a jdbc connection thats passed to us. The commitFlag tells whether
	 * the connection is closed without a rollback
	 * 
	 * @param conToClose
	 *            Connection
	 * @param commitflag
	 *            boolean
	 * @throws SipException
	 */
	private void internalCloseConn(Connection conToClose, boolean commitflag) throws SipException {
		try {
			if (conToClose != null) {
				// The map entry is dropped before the connection is handed back, so no stale lock
				// stays keyed to a reused connection string.
				logInfoMap.remove(conToClose.toString());
				// Only a false flag rolls back. closeConn passes true, so uncommitted work is left
				// for endDatabaseConnection to deal with.
				if (!commitflag) {
					// We are rolling back the transaction
					conToClose.rollback();
				}
				((AbstractConnectionData) dbConnect).endDatabaseConnection(conToClose);

				conToClose = null;
			}
		} catch (SQLException e) {
			log.error("Could not close connection to DB:", e);
			throw new SipException("SIP-16028", e.getMessage(), null, e);
		}

	}

	/**
	 * Close a connection to jdbc We will close a connection held inside this
	 * business object, if we opened conn by ourselves
	 * 
	 * @throws SipException
	 */
	private void closeConn() throws SipException {
		try {
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
			if (start_batch != null) {
				start_batch.close();
				start_batch = null;
			}
			if (register_batch != null) {
				register_batch.close();
				register_batch = null;
			}

			if (execute_sql != null) {
				execute_sql.close();
				execute_sql = null;
			}

			if (analyze_table != null) {
				analyze_table.close();
				analyze_table = null;
			}

			if (drop_table != null) {
				drop_table.close();
				drop_table = null;
			}

			if (get_error != null) {
				get_error.close();
			}

			if (dbLogDebugStmt != null) {
				dbLogDebugStmt.close();
				dbLogDebugStmt = null;
			}

			// if we opened connection to db and not passed from somewhere else
			if (!connGiven && conn != null) {
				log.debug("Closing Connection");
				internalCloseConn(conn, true);

			}
		} catch (SQLException e) {
			log.error("Could not close connection to DB:", e);
			throw new SipException("SIP-16028", e.getMessage(), null, e);
		}

	}

	/**
	 * sets database flags
	 */
	private void setDBType(ConnectionData cd) {

		isOracle = cd.getDatabaseType().isSameDatabase(DatabaseType.ORACLE);
		isDb2 = cd.getDatabaseType().isSameDatabase(DatabaseType.DB2);
		isMSSQL = cd.getDatabaseType().isSameDatabase(DatabaseType.SQLSERVER);

		varchar = "VARCHAR";

		// Every procedure package name here is the connection schema, so the stored procedures are
		// called in the schema being connected to.
		procName = connectionSchema;
		schemaName = procName;
		cleanseProcName = procName;
		generateProcName = procName;
		mergeProcName = procName;

		procNameLb = procName;

		// Oracle uses VARCHAR2 for the varchar keyword, every other database VARCHAR.
		if (isOracle) {
			varchar = "VARCHAR2";
		}

	}

	/**
	 * DB2 keeps its procedures under the database name. Every other database uses the cmxut
	 * package.
	 */
	private static String getProcName(ConnectionData cond) {
		if (cond.getDatabaseType().isSameDatabase(DatabaseType.DB2)) {
			return cond.getDatabaseName();
		} else {
			return "cmxut";
		}
	}

	/**
	 * change the date format to YYYY/MM/DD HH24:MI:SS
	 */
	protected void changeDateFormatNoDBLog() {
		// This variant logs at debug level only and skips loginfo, so it takes no connection lock.
		if (isOracle) {
			sql_statement = "alter session set nls_date_format = 'YYYY/MM/DD HH24:MI:SS'";
			log.debug(sql_statement);
			sqlExecutor(sql_statement);

		}
	}

	/**
	 * chnage the date format to YYYY/MM/DD HH24:MI:SS
	 */
	protected void changeDateFormat() {
		if (isOracle) {
			sql_statement = "alter session set nls_date_format = 'YYYY/MM/DD HH24:MI:SS'";
			loginfo(sql_statement);
			sqlExecutor(sql_statement);
		}
	}

	/**
	 * executes a sql string
	 * 
	 * @param sqlstat
	 *            String
	 * @return int
	 */
	private int sqlExecutor(String sqlstat) {
		try {
			// Failures here surface as the unchecked SipRuntimeException SIP-16107, unlike
			// execute_sql.
			return stmt.executeUpdate(sqlstat);
		} catch (SQLException e) {
			log.error("Could not execute sql: " + sqlstat + " Error: " + e.getMessage());
			throw new SipRuntimeException("SIP-16107", e.getMessage() + " " + sqlstat, null, e);
		}
	}

	/**
	 * current time as a timestamp
	 */
	protected Timestamp sysdate() {
		long now = System.currentTimeMillis();
		return new Timestamp(now);
	}

	/**
	 * Get the database specific instring for this database
	 * 
	 */
	protected String instr() {
		if (isDb2) {
			return "LOCATE";
		} else {
			return "instr";
		}
	}

	/*
	 * Gets the name of the database specific dummy table
	 */
	protected String dual() {
		if (isDb2) {
			return "sysibm.sysdummy1";
		} else {
			return "dual";
		}
	}

	/*
	 * Get the database specific nvl function
	 */
	protected String nvl() {
		if (isDb2) {
			return "coalesce";
		} else if (isOracle) {
			return "nvl";
		} else {
			return "ISNULL";
		}
	}

	/*
	 * to_Date in yyyy-MM-dd H:mm:ss
	 */
	protected String to_Date(Date date) {
		// The hour is not zero-padded, so 9:05 renders as "9:05:00", which HH24 still accepts.
		String pattern = "yyyy-MM-dd H:mm:ss";
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		return "TO_DATE('" + formatter.format(date) + "', 'YYYY-MM-DD HH24:MI:SS')";
	}

	/**
	 * get todays date
	 * 
	 * @return String
	 */
	protected String getDBDate() {
		SqlStatementBuilderHelper helper = SqlBuilderFactory
				.getSqlStatementBuilderHelper(dbConnect.getDatabaseType());
		return helper.getTodayRepresentation(DataType.DATE);
	}

	/**
	 * Get a condition that limits the rows read from the table to fewer than
	 * the given number
	 * 
	 * @param rows
	 *            int
	 * @param table
	 *            String
	 * @return String
	 */
	protected String rownumLessThan(int rows, String table) {

		return rownumLessThan(rows, table, "");
	}

	/**
	 * The rows limit is exclusive on every database. For rows = 101, Oracle gets "rownum < 101",
	 * while DB2 gets "fetch first 100 rows only" and MSSQL gets "top(100)". whereClause only
	 * applies to the DB2 and MSSQL subqueries, and any other database gets null.
	 */
	protected String rownumLessThan(int rows, String table, String whereClause) {
		if (isOracle) {
			return "rownum < " + rows;
		} else if (isDb2) {
			return "rowid_object in (select rowid_object from " + table + " " + whereClause + " fetch first "
					+ (rows - 1) + " rows only)";

		} else if (isMSSQL) {
			return "ROWID_OBJECT in (select top(" + (rows - 1) + ") ROWID_OBJECT" + " from "
					+ table + " " + whereClause + ")";
		}

		return null;
	}

	/**
	 * fetch the first row of an oracle or db2 table
	 * 
	 * @return String
	 */
	protected String fetchfirst() {
		// The two databases need the result in different places: Oracle gets a complete WHERE
		// clause, DB2 a trailing FETCH clause. Any other database gets null.
		if (isOracle) {
			return "where rownum <  2";
		} else if (isDb2) {
			return "fetch first 1 row only ";
		}

		return null;
	}

	/**
	 * get the oracle and db2 clause limiting to the number of rows
	 * 
	 * @param num
	 *            int
	 * @return String
	 */
	protected String fetchfirst(int num) {
		// The Oracle form starts with " and", so the query must already have a WHERE clause. The
		// limit is inclusive here: num = 10 gives "rownum <= 10".
		if (isOracle) {
			return " and rownum <=  " + num;
		} else if (isDb2) {
			return " fetch first " + num + " row only ";
		}

		return null;
	}

	/**
	 * Analyze a table works for Oracle and Db2
	 * 
	 * @param tableName
	 *            String
	 * @param percentage
	 *            int
	 * @throws SQLException
	 * @throws SipException
	 */
	protected void analyzeTable(String tableName, int percentage) throws SQLException, SipException {

		// In the java-only flow a separate connection is taken from dbConnect and closed
		// afterwards, and percentage is not used.
		if (javaOnly) {
			java.sql.Connection conn = this.dbConnect.getDatabaseConnection();
			try {
				this.dbConnect.getDatabaseAdapter().analyzeTable(conn, tableName, null);
			} finally {
				conn.close();
			}
			return;
		}

		long start = System.currentTimeMillis();

		if (isOracle) {
			loginfo("Before Analyze table: " + tableName + " " + percentage + " percent ");
			try {
				if (analyze_table == null) {
					analyze_table = conn.prepareCall("{call cmxlb.analyze_table (?, ?)}");
				}
				analyze_table.setString(1, tableName);
				analyze_table.setInt(2, percentage);
				analyze_table.executeUpdate();

			} catch (SQLException e) {
				String[] errs = { tableName, e.getLocalizedMessage() };
				throw new SipException("SIP-16174", errs, null, null);
			}

		}
		if (isDb2) {
			loginfo("Runstats on table: " + tableName);
			
			// Names starting with SESSION are DB2 declared temporary tables and must not be
			// qualified with the schema.
			if (tableName.trim().toUpperCase().startsWith("SESSION")) {
				db2analyze(tableName);
			} else {
				db2analyze(schemaName + "." + tableName);
			}

			// The DB2 runstats work is committed here so it does not stay in the open transaction.
			conn.commit();
		}
		// Elapsed milliseconds are divided by 60000 to give minutes, so 90000 ms logs as 1.5 mins.
		loginfo("After Analyze table: " + tableName + " Elapse time is " + ((System.currentTimeMillis() - start) / 60000F)
				+ " mins");
	}

	/**
	 * Finds out if the table is empty
	 * 
	 * @param tableName
	 *            str
	 * @return true or false
	 * @throws SQLException
	 */
	protected boolean isTableEmpty(String tableName) throws SQLException {
		String finalCommand = null;
		if (isOracle) {
			finalCommand = tableName + " where rownum < 2";
		}

		if (isDb2) {
			// At most one row is read, so the count is always 0 or 1 for Oracle and DB2.
			finalCommand = "(select 1 from " + tableName + " fetch first row only) as tname";
		}
		String sqlStatement = "select count (0) from " + finalCommand;
		loginfo(sqlStatement);
		int rowsInTable;

		try (ResultSet rs = stmt.executeQuery(sqlStatement)) {
			rs.next();
			rowsInTable = rs.getInt(1);
		}

		loginfo("Rows in Table: " + rowsInTable);
		if (rowsInTable == 0) {
			return true;
		} else {
			return false;
		}
	}

	private void db2analyze(String fullName) throws SipException {
		try {
			String sql = "call sysproc.admin_cmd(?)";
			// The prepared call is stored in analyze_table, so closeConn closes whichever
			// statement was prepared last.
			if (analyze_table != null) {
				analyze_table.close();
			}
			analyze_table = conn.prepareCall(sql);
			String param = "runstats on table " + fullName + " WITH DISTRIBUTION ON KEY COLUMNS DEFAULT NUM_FREQVALUES 30 NUM_QUANTILES -1 AND INDEXES ALL ALLOW READ ACCESS tablesample bernoulli (3)";
			
			analyze_table.setString(1, param);
			analyze_table.execute();
		} catch (SQLException e) {
			String[] errs = { fullName, e.getLocalizedMessage() };
			throw new SipException("SIP-16174", errs, null, null);
		}

	}

	/**
	 * call commit for db2
	 * 
	 * @throws SQLException
	 */
	protected void db2commit() throws SQLException {
		if (isDb2) {
			loginfo("Before call to DB2 commit");
			conn.commit();
			loginfo("After call to DB2 commit");

		}
	}

	/**
	 * Gets table settings for an oracle and db2 table
	 * 
	 * @param logging
	 *            boolean
	 * @param tempTableSpaceName
	 *            String
	 * @param dataTableSpaceName
	 *            String
	 * @param parallelDegree
	 *            int
	 * @return String
	 */
	protected String createTableExtras(boolean logging, String tempTableSpaceName, String dataTableSpaceName,
			int parallelDegree) {
		return createTableExtras(logging, tempTableSpaceName, dataTableSpaceName, parallelDegree, null);
	}

	protected String createTableExtras(boolean logging, String tempTableSpaceName, String dataTableSpaceName,
			int parallelDegree, String indexTableSpaceName) {
		StringBuilder createbuf = new StringBuilder();

		// Oracle places the table in tempTableSpaceName and ignores dataTableSpaceName. DB2 does
		// the reverse and puts indexes in the data space when no index space is given. Any other
		// database gets an empty string.
		if (isOracle) {
			if (!logging) {
				createbuf.append(" NOLOGGING ");
			}

			createbuf.append(" TABLESPACE " + tempTableSpaceName);
			createbuf.append(" PARALLEL (DEGREE " + parallelDegree + ")");
		}
		if (isDb2) {
			if (!logging) {
				createbuf.append(" NOT LOGGED INITIALLY ");
			}
			createbuf.append(" IN ").append(dataTableSpaceName);
			createbuf.append(" INDEX IN ")
					.append(indexTableSpaceName == null ? dataTableSpaceName : indexTableSpaceName);
		}

		return createbuf.toString();
	}

	/**
	 * Grants access on a table to PROXY_ROLE; on DB2 the grant is not executed
	 * 
	 * @throws SipException
	 */
	protected void createGrantToProxy(String tableName) throws SipException {
		String sqlGrant = new String("");
		// Oracle and SQL Server grant DML on the new table to PROXY_ROLE so proxy logins can use
		// it.
		if (isOracle || isMSSQL) {
			sqlGrant = "grant select, insert, update ,delete on " + tableName + " to PROXY_ROLE";
			execute_sql(sqlGrant);
		}

		if (isDb2) {
			if (!GRANT_IGNORE) {
				if (GRANT_CONTROL) {
					sqlGrant = "grant control on " + tableName + " to PROXY_ROLE";
				} else {
					sqlGrant = "grant all on " + tableName + " to PROXY_ROLE";
				}
			} else {
				// No-op if no grant
				sqlGrant = "update C_REPOS_DB_VERSION set LAST_UPDATE_DATE = current_timestamp where 1=3";
			}
		}

	}

	/**
	 * Creates a unique index with the given parallel degree
	 * 
	 * @param tableName
	 *            String
	 * @param indexName
	 *            String
	 * @param indexFields
	 *            String
	 * @param indexSpace
	 *            String
	 * @param parallelDegree
	 *            int
	 */
	protected void createIndex(String tableName, String indexName, String indexFields, String indexSpace,
			int parallelDegree) throws SipException {
		String sqlStmt;

		if (isMSSQL) {
			sqlStmt = "create unique index " + indexName + " on " + tableName + " ( " + indexFields
					+ " ) with (maxdop = " + parallelDegree + ") on [" + indexSpace + "]";
		} else {
			if (isDb2) {
				sqlStmt = "create unique index " + indexName + " on " + tableName + " ( " + indexFields + " )";
			} else {
				// Oracle indexes are built NOLOGGING and in parallel. Callers such as
				// createIndexes reset them to noparallel afterwards.
				sqlStmt = "create unique index " + indexName + " on " + tableName + " ( " + indexFields
						+ " ) nologging parallel (degree " + parallelDegree + ") tablespace  " + indexSpace;

			}
		}

		execute_sql(sqlStmt);
		// The DDL is committed at once on SQL Server and DB2. On Oracle DDL commits by itself.
		if (isMSSQL || isDb2) {
			connectionCommit();
		}
	}

	/**
	 * Creates a non-unique index with the given parallel degree
	 * 
	 * @param tableName
	 *            String
	 * @param indexName
	 *            String
	 * @param indexFields
	 *            String
	 * @param indexSpace
	 *            String
	 * @param parallelDegree
	 *            int
	 */
	protected void createNUIndex(String tableName, String indexName, String indexFields, String indexSpace,
			int parallelDegree) throws SipException {
		String sqlStmt;

		if (isMSSQL) {
			sqlStmt = "create index " + indexName + " on " + tableName + " ( " + indexFields + " ) with (maxdop = "
					+ parallelDegree + ") on [" + indexSpace + "]";
		} else {
			if (isDb2) {
				sqlStmt = "create index " + indexName + " on " + tableName + " ( " + indexFields + " )";
			} else {
				sqlStmt = "create index " + indexName + " on " + tableName + " ( " + indexFields
						+ " ) nologging parallel (degree " + parallelDegree + ") tablespace  " + indexSpace;

			}
		}

		loginfo(sqlStmt);
		execute_sql(sqlStmt);
		if (isMSSQL || isDb2) {
			connectionCommit();
		}

	}

	/**
	 * Creates a table by selecting from another table
	 * 
	 * @param tableName
	 *            String
	 * @param tableExtra
	 *            String
	 * @param selectStmt
	 *            String
	 * @throws SipException
	 */
	protected int createTableAs(String tableName, String tableExtra, String selectStmt) throws SipException {
		// For MSSQL, this and the next temp table create methods are very similar.
		String realUser = null;

		if (isOracle) {
			// tableExtra is appended straight after the name, so it must start with a space or be
			// empty.
			String sqlStmt = "create table " + tableName + tableExtra + " AS " + selectStmt;
			loginfo(sqlStmt);
			int retVal = execute_sql(sqlStmt);
			// grant it to proxy
			createGrantToProxy(tableName);
			return retVal;
		} else if (isDb2) {
			// for Db2 - we create the table without certain extras
			String sqlStmt = "create table " + tableName + " AS (" + selectStmt + ") definition only " + tableExtra;

			loginfo(sqlStmt);
			sqlExecutor(sqlStmt);

			// Then we populate from the select
			sqlStmt = "Insert into " + tableName + "(" + selectStmt + ")";
			loginfo(sqlStmt);
			int rc = sqlExecutor(sqlStmt);
			connectionCommit();

			return rc;
		} else if (isMSSQL) {
			int retVal = 0;
			String sql = selectStmt;
			if (tableName != null) {
				// SQL Server has no CREATE TABLE AS, so INTO is inserted before the first " from"
				// (or " FROM"). With no match, or a null tableName, the select runs unchanged.
				int pos = selectStmt.indexOf(" from");

				if (pos == -1) {
					pos = selectStmt.indexOf(" FROM");
				}

				if (pos > 0) {
					sql = selectStmt.substring(0, pos) + " into " + tableName + " " + selectStmt.substring(pos);
				}
			}
			loginfo(sql);
			retVal = execute_sql(sql);
			connectionCommit();
			return retVal;
		}
		return -1;
	}

	/**
	 * fetch the temporary table space of a table from C_REPOS_TABLE
	 * 
	 * @param baseObject
	 *            String
	 * @throws SQLException
	 * @return String
	 */
	protected String getTempTableSpace(String baseObject) throws SQLException {
		String temporaryTableSpace = null;

		String sqlStmt = "select USER_TEMP_SPACE_NAME from C_REPOS_TABLE  where  TABLE_NAME = '" + baseObject + "'";
		try (ResultSet rs = stmt.executeQuery(sqlStmt)) {
			if (rs.next()) {
				temporaryTableSpace = rs.getString(1);
			}
		}
		return temporaryTableSpace;
	}

	/**
	 * Creates a temporary table by selecting from another table
	 * 
	 * @param tableName
	 *            String
	 * @param tempTableSpace
	 *            String
	 * @param tableExtra
	 *            String
	 * @param selectStmt
	 *            String
	 * @throws SipException
	 */
	protected int createTemporaryTable(String tableName, String tempTableSpace, String tableExtra, String selectStmt)
			throws SipException {
		String tableExtraLocal = tableExtra;
		if (isOracle) {
			if (tableExtraLocal == null) {
				tableExtraLocal = "";
			}
			String sqlStmt = "CREATE TABLE " + tableName + tableExtraLocal + " AS " + selectStmt;
			int retVal = execute_sql(sqlStmt);
			log.debug("temp table created: " + tableName + " number of rows: " + retVal);
			// grant it to proxy
			createGrantToProxy(tableName);
			return retVal;
		} else if (isMSSQL) {
			int retVal = 0;
			String sql = new String("");
			// On SQL Server, left match tables (prefix T$MLE) are built from the whole select as a
			// derived table, while the others get INTO spliced in before FROM. A name shorter than
			// five characters makes substring throw.
			if (tableName.substring(0, 5).equals("T$MLE")) {
				sql = "SELECT * INTO " + tableName + " FROM (" + selectStmt + ") CMP";
			} else {
				int pos = selectStmt.indexOf(" FROM");
				if (pos == -1) {
					pos = selectStmt.indexOf(" from");
				}
				if (pos > 0) {
					sql = selectStmt.substring(0, pos) + " INTO " + tableName + " " + selectStmt.substring(pos);
				}
			}
			execute_sql(sql);
			connectionCommit();
			retVal = 0;
			loginfo("Rec count...");
			// The SQL Server row count is read back with COUNT(*), and -1 is returned if that
			// query fails.
			String countSql = "SELECT COUNT(*) FROM " + tableName;
			try (ResultSet rs = stmt.executeQuery(countSql)) {
				rs.next();
				retVal = rs.getInt(1);
				loginfo("rec count: " + retVal);
			} catch (SQLException e) {
				log.warn("Failed to execute sql: " + countSql, e);
				retVal = -1;
			}

			log.debug("temp table created: " + tableName + " number of rows: " + retVal);
			return retVal;
		} else if (isDb2) {
			// for Db2 - we create the table without certain extras
			if (tableExtraLocal == null) {
				tableExtraLocal = "";
			}
			String tabName = tableName;
			// A non-null tempTableSpace replaces tableExtra completely with a NOT LOGGED INITIALLY
			// clause in that space.
			String sqlStmt = "CREATE TABLE " + tabName + " AS ( " + selectStmt + " ) DEFINITION ONLY  "
					+ (tempTableSpace != null
							? " NOT LOGGED INITIALLY IN " + tempTableSpace + " INDEX IN " + tempTableSpace
							: tableExtraLocal);
			log.debug("sql statement is " + sqlStmt + ". TempTableSpace:" + tempTableSpace + ". tableExtra:"
					+ tableExtraLocal);
			loginfo(sqlStmt + ". TempTableSpace:" + tempTableSpace + ". tableExtra:" + tableExtraLocal);
			int retVal = sqlExecutor(sqlStmt);

			// Then we populate from the select
			sqlStmt = "INSERT INTO " + tabName + "(" + selectStmt + ")";
			log.debug("sql statement is " + sqlStmt);
			loginfo(sqlStmt);
			// The DB2 return value is the insert count, not the result of the create.
			retVal = sqlExecutor(sqlStmt);

			connectionCommit();

			return retVal;
		}

		return -1;
	}

	/*
	 * After inserting into a table as a select, indexes may be invalidated
	 * and thus need to be rebuilt
	 */
	protected int rebuild_invalid_indexes(String tableName, int parallel_degree) throws SipException {
		// Only Oracle checks for invalid indexes. DB2 always returns 0, and any other database
		// returns -1.
		if (isOracle) {
			ResultSet badi_rs = null;
			try {
				loginfo("Checking to see if any indexes need to be rebuilt after direct load...");
				invalid_ora_index badi = new invalid_ora_index(conn, tableName);
				badi_rs = badi.open();
				int badi_rowCount = 0;
				while (badi_rs.next()) {
					badi_rowCount++;
					String indexName = badi_rs.getString("index_name");
					String sqlStmt = "ALTER INDEX " + indexName + " REBUILD NOLOGGING PARALLEL (DEGREE "
							+ parallel_degree + " ) ";
					loginfo(sqlStmt);
					stmt.executeUpdate(sqlStmt);
					// set the index to noparallel
					alterIndexToNoparallel(indexName, parallel_degree);
				}
				loginfo("Rebuilt " + badi_rowCount + " indexes on table " + tableName);
				return 0;
			} catch (SQLException sqle) {
				loginfo("Error when rebuilding index");
				return -1;
			} finally {
				// The cursor's statement is closed together with its result set, and any close
				// failure is ignored.
				if (badi_rs != null) {
					Statement st = null;
					try {
						st = badi_rs.getStatement();

					} catch (Exception f) {
					}

					try {
						badi_rs.close();
					} catch (Exception e) {
					}
					if (st != null) {
						try {
							st.close();
						} catch (Exception e) {
						}
					}
				}
			}
		} else if (isDb2) {
			loginfo("No need to rebuild indexes in DB2!");
			return 0;
		} else {
			return -1;
		}
	}

	protected String getRandomString(int length) {
		// The result holds decimal digits only, leading zeros included. Length 4 gives values like
		// "0372", one of 10^4 possible strings.
		StringBuffer tempbuf = new StringBuffer(length);

		for (int i = 0; i < length; i++) {
			int randInt = randomNumber.nextInt(10);
			tempbuf.append(randInt);
		}
		return tempbuf.toString();
	}

	/**
	 * sets the name in the debug log
	 */
	private void dbLogDebug() {
		if (conn != null) {
			try {
				// The per-connection lock is held while the module name and info are stored, so
				// threads sharing a connection take turns.
				aquireLock(conn);
				setDebugLogModuleName();
			} finally {
				releaseLock(conn);
			}
		}

	}

	protected void setDebugLogModuleName(String moduleName, String info) {
		this.dbLogModuleName = moduleName;
		this.dbLogInfo = info;
	}

	public char getCallerType() {
		return callerType;
	}

	public void setCallerType(char callerType) {
		this.callerType = callerType;
	}

	/**
	 * re-creates the non-unique indexes on the strip table
	 * 
	 * @param stripTableName
	 *            String
	 * @return int
	 */
	public final int recreateStripTableIndexes(String stripTableName) throws SQLException, SipException {
		if (javaOnly) {
			MrmRepository repos = MetaDataUtils.getMrmRepository(dbConnect);
			DatabaseConstraintUtils.GenerateConstraintsInput input = new DatabaseConstraintUtils.GenerateConstraintsInput(
					stripTableName, DatabaseConstraintUtils.ConstraintScope.NI, false);
			DatabaseConstraintUtils.ProcessResult result = DatabaseConstraintUtils.generateConstraints(dbConnect,
					repos, input);
			if (result.getCode() < 0) {
				throw new SipException("SIP-16097", result.getMessage(), null, null);
			}
			return 0;
		}
		CallableStatement pstmt;
		int createIndexCount = 0;
		int returnCode = 0;
		int failedCount = 0;
		String errorMsg;

		loginfo("About to re-create all Non-Unique Indexes on STRP table :" + stripTableName);

		pstmt = conn.prepareCall("{call " + procName + ".generate_constraints (?,?,?,?,?,?,?,?,?)}");
		try {

		pstmt.setString(1, stripTableName);
		pstmt.setString(2, "NI");
		pstmt.setInt(3, 0);

		pstmt.registerOutParameter(4, java.sql.Types.INTEGER);
		pstmt.registerOutParameter(5, java.sql.Types.INTEGER);
		pstmt.registerOutParameter(6, java.sql.Types.VARCHAR);
		pstmt.registerOutParameter(7, java.sql.Types.INTEGER);

		pstmt.setInt(8, 0);
		pstmt.setInt(9, 0);

		pstmt.executeUpdate();

		createIndexCount = pstmt.getInt(4);
		failedCount = pstmt.getInt(5);
		errorMsg = pstmt.getString(6);
		returnCode = pstmt.getInt(7);
		} finally {
			pstmt.close();
		}
		// Failed index creations are counted but not thrown. Only a negative return code raises
		// SIP-16097.
		if (returnCode < 0) {
			throw new SipException("SIP-16097", errorMsg, null, null);
		}
		loginfo("Recreated " + createIndexCount + " strip table indexes");
		loginfo(failedCount + " strip table index creations failed ");

		return createIndexCount;
	}

	private void setDebugLogModuleName() {
		setDebugLogModuleName(dbConnect, conn, dbLogModuleName, dbLogInfo, callerType);
	}

	/**
	 * sets the debug log module name for the connection passed in
	 * 
	 * @param connection
	 * @param moduleName
	 * @param info
	 * @param callerType
	 */
	public static void setDebugLogModuleName(ConnectionData cd, Connection connection, String moduleName, String info,
			char callerType) {
		if (moduleName != null) {
			LogInfo logInfo = logInfoMap.get(connection.toString());
			if (logInfo == null) {
				logInfo = new LogInfo();
			}

			logInfo.setParams(moduleName, info, callerType);
			logInfoMap.put(connection.toString(), logInfo);
		}
	}

	/**
	 * clears the debug log module name and info
	 */
	private void resetDbLog() {
		if (!isJavaOnly()) {
			// The fields are nulled before the static reset. The static setter ignores a null
			// module name, so any later loginfo on this object stores nothing.
			dbLogModuleName = null;
			dbLogInfo = null;
			resetDbLog(dbConnect, conn);
		}
	}

	/**
	 * clears the debug log module name and info for the connection passed in
	 * 
	 * @param connection
	 */
	public static void resetDbLog(ConnectionData cd, Connection connection) {
		// Without an entry for this connection the procedure call is skipped, so a connection
		// whose log was never touched costs no round trip.
		if (!logInfoMap.containsKey(connection.toString())) {
			return;
		}

		aquireLock(connection);
		CallableStatement dbLogSetModuleStmt = null;
		try {
			String sql = null;
			if (cd.getDatabaseType().isSameDatabase(DatabaseType.DB2)) {
				sql = "{call cmxlog.set_java_entry (?, ?, ?)}";
			} else {
				sql = "{call cmxlog.set_java_entry (?, ?, ?)}";
			}
			if (sql != null) {
				dbLogSetModuleStmt = connection.prepareCall(sql);
			}
			if (dbLogSetModuleStmt != null) {
				slog.debug("Reset db log");
				// All three arguments are passed as SQL NULL to clear the module name, info and
				// caller type.
				dbLogSetModuleStmt.setNull(1, java.sql.Types.VARCHAR);
				dbLogSetModuleStmt.setNull(2, java.sql.Types.VARCHAR);
				dbLogSetModuleStmt.setNull(3, java.sql.Types.VARCHAR);
				dbLogSetModuleStmt.execute();
			}
		} catch (SQLException e) {
			slog.error("Error when trying to reset debug module'", e);
		} finally {
			// The finally block always runs the release, so the lock and the stored settings are
			// cleared even when the reset call fails.
			DBUtil.closeQuietly(dbLogSetModuleStmt);
			// Release the lock and remove the stored settings.
			releaseLock(connection);
		}
	}

	/**
	 * reentrant lock the connection so other threads have to wait their turn
	 * 
	 * @param connection
	 */
	private static void aquireLock(Connection connection) {
		// Locks are keyed by connection.toString(), so two connections share a lock and a LogInfo
		// only if their string forms are equal.
		while (true) {
			LogInfo logInfo = logInfoMap.get(connection.toString());
			if (logInfo == null) {
				LogInfo created = new LogInfo();
				logInfo = logInfoMap.putIfAbsent(connection.toString(), created);
				if (logInfo == null) {
					logInfo = created;
				}
			}
			logInfo.lock.lock();
			// an entry removed while this thread waited is stale, so the current one is tried
			if (logInfoMap.get(connection.toString()) == logInfo) {
				return;
			}
			logInfo.lock.unlock();
		}
	}

	/**
	 * reentrant unlock the connection
	 * 
	 * @param connection
	 */
	private static void releaseLock(Connection connection) {
		LogInfo logInfo = logInfoMap.get(connection.toString());
		if (logInfo != null) {
			ReentrantLock lock = logInfo.lock;
			// Only the current thread's holds are released, since getHoldCount counts the caller's
			// holds alone, so a thread that does not hold the lock skips the loop. Every nested
			// hold is dropped at once, whatever the acquire depth.
			// When no other thread waits, the map entry is removed before the holds are dropped,
			// and the module name and info stored under this key go with it. The next aquireLock
			// then starts from a fresh LogInfo.
			if (lock.isHeldByCurrentThread() && !lock.hasQueuedThreads()) {
				logInfoMap.remove(connection.toString(), logInfo);
			}
			while (lock.getHoldCount() > 0) {
				lock.unlock();
			}
		}

	}

	protected void loginfo(String Data) {
		// perfInfo, true unless the property says otherwise, raises these messages from debug to
		// info.
		if (perfInfo) {
			log.info(Data);
		} else {
			log.debug(Data);
		}

		// Outside the java-only flow every loginfo call also takes the connection lock to record
		// the debug module.
		if (!javaOnly) {
			dbLogDebug();
		}
	}

	protected void loginfo(String Data, Exception e) {
		if (perfInfo) {
			log.info(Data, e);
		} else {
			log.debug(Data, e);
		}

		if (!javaOnly) {
			dbLogDebug();
		}
	}

	protected void loginfo(String Data, Error e) {
		if (perfInfo) {
			log.info(Data, e);
		} else {
			log.debug(Data, e);
		}

		if (!javaOnly) {
			dbLogDebug();
		}
	}

	/**
	 * Does nothing here; subclasses may override
	 * 
	 * @param in_rowid_table
	 *            String
	 * @param in_rowid_match_column
	 *            String
	 * @param out_src_col_list
	 *            String
	 * @param out_src_tbl_list
	 *            String
	 * @param out_join_list
	 *            String
	 * @param out_error_msg
	 *            String[]
	 * @param rc
	 *            int[]
	 */
	public void build_it_child_sql(String in_rowid_table, String in_rowid_match_column, String out_src_col_list,
			String out_src_tbl_list, String out_join_list, String[] out_error_msg, final int[] rc) {

	}

	/**
	 * Sets a Metric Value to the associated rowid_job_ctl
	 * 
	 * @param rowid_job_ctl
	 *            String
	 * @param i
	 *            int
	 * @param manual_count
	 *            long
	 * @param err_ret_code
	 *            int[]
	 * @param error_message
	 *            String[]
	 */
	public void set_metric_value(String rowid_job_ctl, final int i, long manual_count, int[] err_ret_code,
			String[] error_message) throws SQLException {
		// err_ret_code and error_message must each hold at least one element, because element 0 is
		// read for this log line.
		log.debug("set_metric_value :" + rowid_job_ctl + " metric type code:" + i + " metric value:" + manual_count
				+ err_ret_code[0] + error_message[0]);
		rowid_job_ctl = rowid_job_ctl.trim();

		try {
			MrmRepository repos = MetaDataUtils.getMrmRepository(dbConnect);
			Deala localDeala = new Deala(this.conn, repos);

			JobControl jobControl = new JobControl(localDeala, rowid_job_ctl);

			jobControl.setJobMetric(localDeala, i, manual_count);

			localDeala.flush();

			err_ret_code[0] = 0;
			error_message[0] = "Success";

		} catch (Exception e) {
			log.error("Error when trying to register_batch", e);
		}
	}

	public static void set_metric_value(ConnectionData cond, String rowid_job_ctl, int i, long manual_count)
			throws SipException {
		// The static form opens its own connection, and try-with-resources closes it. A nonzero
		// procedure code becomes SIP-16171 and a SQL error becomes SIP-16172.
		try (Connection connection = cond.getDatabaseConnection();
				CallableStatement pstmt = connection.prepareCall("{call " + getProcName(cond)
						+ ".set_metric_value(?,?,?,?,?)}")) {
			int err_ret_code;
			String error_message;
			pstmt.setString(1, rowid_job_ctl);
			pstmt.setInt(2, i);
			pstmt.setLong(3, manual_count);

			pstmt.registerOutParameter(4, java.sql.Types.INTEGER);
			pstmt.registerOutParameter(5, java.sql.Types.VARCHAR);

			pstmt.executeUpdate();

			err_ret_code = pstmt.getInt(4);
			error_message = pstmt.getString(5);

			if (err_ret_code != 0) {
				throw new SipException("SIP-16171", error_message, null, null);
			}
		} catch (SQLException e) {
			throw new SipException("SIP-16172", e.getLocalizedMessage(), null, null);
		}
	}

	/**
	 * Registers the status of the job
	 * 
	 * @param rowid_job_ctl
	 *            String
	 * @param runStatus
	 *            int
	 * @param inRc
	 *            int
	 * @param in_error_msg
	 *            String
	 * @param err_ret_code
	 *            int[]
	 * @param error_message
	 *            String[]
	 */
	protected void register_batch_status(String rowid_job_ctl, int runStatus, int inRc, String in_error_msg,
			int[] err_ret_code, String[] error_message) {

		loginfo("Before register_batch_status " + rowid_job_ctl + runStatus + inRc + in_error_msg + err_ret_code[0]
				+ error_message[0]);
		rowid_job_ctl = rowid_job_ctl.trim();

		try {
			MrmRepository repos = MetaDataUtils.getMrmRepository(dbConnect);

			Deala localDeala = new Deala(this.conn, repos);

			JobControl jobControl = new JobControl(localDeala, rowid_job_ctl);

			JobRunStatus status = JobRunStatus.mapFromStatusId(runStatus);

			// Messages over 1024 characters are cut to 1023. A 1500-character message keeps 1023
			// characters, while one of exactly 1024 is kept whole.
			if (in_error_msg != null && in_error_msg.length() > 1024) {
				in_error_msg = in_error_msg.substring(0, 1023);
			}

			// A null or blank message is replaced by the status name.
			jobControl.setJobStatus(localDeala, status,
					in_error_msg == null || in_error_msg.trim().length() <= 0 ? status.toString() : in_error_msg);

			localDeala.flush();

			err_ret_code[0] = 0;
			error_message[0] = "Success";

		} catch (Exception e) {
			log.error("Error when trying to register_batch", e);
			err_ret_code[0] = -1;
			error_message[0] = "Error when trying to register_batch_status: " + e.getMessage();
		}

	}

	/**
	 * Registers the start of a batch job
	 * 
	 * @param in_rowid_table
	 *            String
	 * @param cmxld_CODE
	 *            String
	 * @param indate
	 *            Date
	 * @param in_job_grp_ctrl
	 *            String
	 * @param in_job_grp_item
	 *            String
	 * @param rowid_job_ctl
	 *            String[]
	 * @param err_ret_code
	 *            int[]
	 * @param error_message
	 *            String[]
	 */
	protected void register_start_batch(String in_rowid_table,
			String cmxld_CODE, Date indate, String in_job_grp_ctrl, String in_job_grp_item, String[] rowid_job_ctl,
			int[] err_ret_code, String[] error_message) {

		try {
			MrmRepository repos = MetaDataUtils.getMrmRepository(dbConnect);

			Deala localDeala = new Deala(this.conn, repos);

			MrmTable table = repos.findTableById(in_rowid_table);
			if (table == null) {
				// This Error is not an Exception, so it skips the catch blocks below and reaches
				// the caller unwrapped.
				throw new Error("Failed to find table by rowid: " + in_rowid_table);
			}
			JobControl jobControl = new JobControl(localDeala, repos,
					(dbConnect.getConnectedUser() != null ? dbConnect.getConnectedUser().getName().toString()
							: "Undefined"),
					table.getName(), cmxld_CODE, in_job_grp_ctrl, in_job_grp_item);
			jobControl.registerJob(localDeala);

			if (log.isDebugEnabled()) {
				log.debug("Register Strart Job returned " + jobControl.getRowidJob());
			}

			localDeala.flush();
			// The job registration is committed straight away so it is visible apart from the work
			// that follows.
			conn.commit();

			rowid_job_ctl[0] = jobControl.getRowidJob().trim();
			err_ret_code[0] = 0;
			error_message[0] = "Success";

		} catch (SQLException e) {
			log.error("Failed to register batch:" + in_rowid_table, e);
			err_ret_code[0] = -1;
			error_message[0] = "Error when trying to register_batch: " + e.getMessage();
			rowid_job_ctl[0] = "-1";

		} catch (CmxLock.CmxLockLogicException e) {
			try {
				// The transaction is committed even on a lock failure before -1 and the lock
				// message are reported.
				conn.commit();
			} catch (SQLException e1) {
				log.error("Failed to commit transaction.", e1);
			}
			log.error("Failed to register batch:" + in_rowid_table, e);
			err_ret_code[0] = -1;
			error_message[0] = "Lock exception: " + e.getMainMessage();
			rowid_job_ctl[0] = "-1";

		} catch (Exception e) {
			// Any other failure is rethrown as an Error and does not use the out arrays.
			throw new Error(e);
		}

	}

	/**
	 * Internal drop table program that echoes back the error_flag if if fails
	 * 
	 * @param left_match_table
	 *            String
	 * @param err_flag
	 *            int
	 * @throws SQLException
	 * @return int
	 */
	protected int drop_table_internal(String left_match_table, int err_flag) throws SQLException {
		if (drop_table == null) {

			drop_table = conn.prepareCall("{call " + procNameLb + ".drop_table (?,?,?,?)}");

		}
		// A ClassCastException from the cached call means it is no longer usable, so it is
		// prepared again before continuing.
		try {
			drop_table.registerOutParameter(2, java.sql.Types.VARCHAR);
		} catch (ClassCastException e) {
			log.debug("drop_table is in invalid state and will be recreated");
			DBUtil.closeQuietly(drop_table);
			drop_table = conn.prepareCall("{call " + procNameLb + ".drop_table (?,?,?,?)}");
			drop_table.registerOutParameter(2, java.sql.Types.VARCHAR);
		}
		drop_table.registerOutParameter(3, java.sql.Types.INTEGER);

		drop_table.setString(1, left_match_table);

		// Out parameter 2 carries the error message, read by get_drop_table_ErrMsg, and parameter
		// 3 the return code. drop_table passes err_flag 0 and drop_temp_tables passes 1.
		drop_table.setInt(4, err_flag);

		drop_table.executeUpdate();
		return drop_table.getInt(3);

	}

	/**
	 * drops a table and ignores errors
	 * 
	 * @param left_match_table
	 *            String
	 * @return int
	 */
	protected int drop_table(String left_match_table) {
		// Both paths return 1 when the drop fails with a SQL error and never throw. Success gives
		// 0 in the java-only path and the procedure's code otherwise.
		if (javaOnly) {
			String tableName = left_match_table;
			try (Statement st = conn.createStatement();) {
				st.executeUpdate("drop table " + tableName);

				if (isDb2 || isMSSQL) {
					connectionCommit();
				}
			} catch (SQLException e) {
				// all errors are ignored
				log.debug("Table " + tableName + " was not dropped");
				return 1;
			}
			return 0;
		}

		try {
			return drop_table_internal(left_match_table, 0);
		} catch (SQLException e) {
			// all errors are ignored
			log.debug("Table " + left_match_table + " was not dropped");
			return 1;
		}
	}

	/**
	 * Returns the error associated with the drop.
	 * 
	 * @return String
	 */
	protected String get_drop_table_ErrMsg() throws SQLException {
		// Only meaningful after drop_table_internal has run on this object.
		return drop_table.getString(2);
	}

	/**
	 * method that drops temp tables
	 * 
	 * @param table_stack
	 *            Stack
	 */
	protected void drop_temp_tables(Stack table_stack) {
		if (table_stack == null) {
			return;
		}
		// The stack is emptied, newest table first. A failed drop is logged and the loop moves on
		// to the next table.
		while (!table_stack.isEmpty()) {
			String temp_table = (String) table_stack.pop();
			if (javaOnly) {
				drop_table(temp_table);
			} else {
				try {
					drop_table_internal(temp_table, 1);
				} catch (SQLException e) {
					log.warn("drop_temp_tables error: (" + e.getErrorCode() + ")", e);
				}
			}

		}
		return;
	}

	/**
	 * Looks up information about a cmx exception; returns the code reported by
	 * get_error_info, or -99 if the call fails
	 * 
	 * @param module_name
	 *            String
	 * @param in_exception_name
	 *            String
	 * @param error_replace_param
	 *            String
	 * @return int
	 */
	protected int get_error_info(String module_name, String in_exception_name, String error_replace_param) {
		try {
			if (get_error == null) {
				get_error = conn.prepareCall("{call " + procName + ".get_error_info (?,?,?,?,?)}");
			}

			get_error.registerOutParameter(4, java.sql.Types.INTEGER);
			get_error.registerOutParameter(5, java.sql.Types.VARCHAR);

			get_error.setString(1, module_name);
			get_error.setString(2, in_exception_name);
			// The replacement parameter is capped at 200 characters before the call.
			if (error_replace_param.length() > 200) {
				error_replace_param = error_replace_param.substring(0, 200);
			}
			get_error.setString(3, error_replace_param);

			get_error.executeUpdate();

			return get_error.getInt(4);
		} catch (SQLException e) {
			log.error("Error when trying to get_error_info", e);
			// -99 signals that the call itself failed, not a code from get_error_info.
			return -99;
		}
	}

	protected String get_error_info_error_msg() {
		try {
			// Reads out parameter 5 of the last get_error_info call, so that call must come first.
			String str = get_error.getString(5);
			if (str == null) {
				return null;
			}
			return str.trim();
		} catch (SQLException e) {
			log.error("Error when trying to get_error_info_error_msg: ", e);
			return "-99";
		}
	}

	/**
	 * Execute a sql string and return the update count
	 * 
	 * @param sqlString
	 *            String
	 * @throws SipException
	 * @return int
	 */
	protected int execute_sql(String sqlString) throws SipException {
		int result;

		try {
			loginfo(sqlString);
			// SQL errors become SIP-16165 carrying the statement and message, without the original
			// exception as cause.
			result = stmt.executeUpdate(sqlString);
			loginfo(result + " - Result of : " + sqlString);

		} catch (SQLException e) {
			String[] errs = { sqlString, e.getLocalizedMessage() };
			throw new SipException("SIP-16165", errs, null, null);
		}
		return result;

	}

	protected ReposBaseObject getBaseObject(String rowid_table) throws ReposException, SQLException, SipException {
		ReposBaseObject baseObject = (ReposBaseObject) ReposTable.getTableByRowId(dbConnect, rowid_table);
		if (baseObject == null) {
			throw new SipException("SIP-16065", rowid_table, null, null);
		}

		return baseObject;
	}

	protected ReposTable getTableByName(String tableName) throws SQLException, SipException {
		ReposTable table = ReposTable.getTableByName(dbConnect, tableName);
		if (table == null) {
			throw new SipException("SIP-16065", tableName, null, null);
		}

		return table;
	}

	/**
	 * Recent stack trace implementation
	 */
	protected final String getRecentStack(StackTraceElement[] sTrace) {
		StringBuffer out = new StringBuffer(500);
		int count;
		// At most five frames are kept, so a three-frame trace gives three lines.
		if (sTrace.length < 5) {
			count = sTrace.length;
		} else {
			count = 5;
		}
		for (int i = 0; i < count; i++) {
			out.append(sTrace[i].toString() + "\n");
		}
		return out.toString();

	}

	// *****************************************************************************

	// **** CURSOR WRAPPER INNER CLASSES **************************************
	// *****************************************************************************
	class invalid_ora_index extends CursorWrapper {
		public invalid_ora_index(Connection conn, String cv_table_name) {

			cur_conn = conn;
			// The table name is compared as given. user_indexes holds unquoted names in upper
			// case, so callers must pass them that way.
			cur_str = "select index_name from user_indexes " + " where table_name= '" + cv_table_name
					+ "' and status != 'VALID'";

		}

	}

	/**
	 * Alters a table to no parallel if it was set to greater than parallel 1.
	 * 
	 * @param tableName
	 *            String
	 * @param parallel_degree
	 *            int
	 * @return int
	 */
	protected int alterTableToNoparallel(String tableName, int parallel_degree) throws SipException {
		if (parallel_degree > 1) {
			return alterTableToNoparallel(tableName);
		} else {
			return 0;
		}
	}

	/**
	 * Alters a table to noparallel
	 * 
	 * @param tableName
	 *            String
	 */
	protected int alterTableToNoparallel(String tableName) throws SipException {
		if (isOracle) {

			String sqlStmt = "ALTER TABLE " + tableName + "  NOPARALLEL";
			loginfo(sqlStmt);
			return execute_sql(sqlStmt);
		}
		return -1;
	}

	/**
	 * Alters an index to no if set to greater than 1
	 * 
	 * @param indeName
	 *            String
	 * @param parallel_degree
	 *            int
	 * @return int
	 */
	protected int alterIndexToNoparallel(String indeName, int parallel_degree) throws SipException {
		if (parallel_degree > 1) {
			return alterIndexToNoparallel(indeName);
		} else {
			return 0;
		}
	}

	/**
	 * Alter a index into no parallel
	 * 
	 * @param indeName
	 *            String
	 * @return int
	 */
	protected int alterIndexToNoparallel(String indeName) throws SipException {
		if (isOracle) {
			String sqlStmt = "ALTER INDEX " + indeName + "  NOPARALLEL";
			loginfo(sqlStmt);
			return execute_sql(sqlStmt);
		}
		return -1;
	}

	// Identifies if any of the distinct matches have to be
	// removed for distinct system breaches
	protected boolean checkDistinctSystem(String rowid_table) throws SQLException {
		int distinct_system_count = -1;

		// rowid_table is compared exactly as passed, with no padding.
		sql_statement = "SELECT  COUNT(*)  FROM C_REPOS_DISTINCT_SYSTEM D " + " WHERE D.ROWID_TABLE = '"
				+ rowid_table + "' AND D.DISTINCT_SYSTEM_IND = 1 ";

		loginfo(sql_statement);
		try (ResultSet rs = stmt.executeQuery(sql_statement)) {
			rs.next();
			distinct_system_count = rs.getInt(1);
		}
		loginfo("Distinct system count: " + distinct_system_count);

		if (distinct_system_count > 0) {
			return true;
		} else {
			return false;
		}
	}

	// A temp table is created with all the ids that have to be deleted out of
	// the match table i.e. there was a distinct violation.
	protected long removeDistinctSystemViolators(String rowid_table, String bo_table_name,
			String my_match_table, int DirectOnlyInd, String tempTableSettings, String[] errorMsg, final int[] rc)
			throws SipException, SQLException {
		return removeDistinctSystemViolators(rowid_table, bo_table_name, my_match_table, DirectOnlyInd,
				tempTableSettings, errorMsg, rc, false);
	}

	protected long removeDistinctSystemViolatorsJava(String rowid_table, String bo_table_name, String in_match_table,
			int DirectOnlyInd, String tempTableSettings) throws SipException, SQLException {

		loginfo("About to remove direct distinct system violators... ");

		long finalCount = 0;
		// The first two characters of the base object name are dropped, so "C_PARTY" gives
		// "T$GVI_PARTY". The same name is reused for both passes.
		String tempTableName = TEMP_REMOVE_DSV_TABLE_PREFIX + bo_table_name.substring(2);
		String xref_table_name = bo_table_name + "_XREF";
		StringBuilder select = null;
		String sql = null;
		int cnt = 0;

		try {
			// The table rowid is padded to 14 characters before it is compared with ROWID_TABLE.
			String rowidPadded = StringUtil.padRowid(rowid_table);

			// (1) prepare table with violators

			select = new StringBuilder();
			// Direct violators are match pairs whose two objects both have xrefs from the same
			// distinct system.
			select.append("SELECT DISTINCT m.ROWID_OBJECT, m.ROWID_OBJECT_MATCHED ");
			select.append("FROM ").append(in_match_table).append(" m, ");
			select.append(xref_table_name).append(" x1, ");
			select.append(xref_table_name).append(" x2, ");
			select.append("C_REPOS_DISTINCT_SYSTEM d ");
			select.append("WHERE x1.ROWID_OBJECT = m.ROWID_OBJECT ");
			select.append("AND x2.ROWID_OBJECT = m.ROWID_OBJECT_MATCHED ");
			select.append("AND x1.ROWID_SYSTEM = x2.ROWID_SYSTEM ");
			select.append("AND d.ROWID_TABLE = '").append(rowidPadded).append("' ");
			select.append("AND d.DISTINCT_SYSTEM_IND = 1 ");
			select.append("AND x1.ROWID_SYSTEM = d.ROWID_SYSTEM ");
			select.append("AND x2.ROWID_SYSTEM = d.ROWID_SYSTEM ");
			// When AUTO_RULES_ONLY_IND is 1, only pairs with AUTOMERGE_IND = 1 qualify. Otherwise
			// the CASE compares AUTOMERGE_IND with itself, so any non-null value qualifies.
			select.append(
					"AND CASE WHEN d.AUTO_RULES_ONLY_IND = 1 THEN 1 ELSE m.AUTOMERGE_IND END = m.AUTOMERGE_IND ");

			sql = select.toString();
			cnt = createTemporaryTable(tempTableName, null, null, sql);

			loginfo("Created GVI table with " + cnt + " rows.");

			// (2) remove all direct violators from in_match_table

			StringBuilder delete = new StringBuilder();

			if (isOracle) {
				delete.append("DELETE FROM ").append(in_match_table).append(" ");
				delete.append("WHERE ( ROWID_OBJECT, ROWID_OBJECT_MATCHED ) IN ( ");
				delete.append("SELECT ROWID_OBJECT, ROWID_OBJECT_MATCHED ");
				delete.append("FROM ").append(tempTableName).append(" ) ");
			} else if (isMSSQL) {
				delete.append("DELETE m1 FROM ").append(in_match_table).append(" m1, ");
				delete.append(tempTableName).append(" t ");
				delete.append("WHERE m1.ROWID_OBJECT = t.ROWID_OBJECT ");
				delete.append("AND m1.ROWID_OBJECT_MATCHED = t.ROWID_OBJECT_MATCHED ");
			} else if (isDb2) {
				delete.append("DELETE FROM ").append(in_match_table).append(" t ");
				delete.append("WHERE EXISTS ( SELECT NULL FROM ").append(tempTableName).append(" ");
				delete.append("WHERE ROWID_OBJECT = t.ROWID_OBJECT ");
				delete.append("AND ROWID_OBJECT_MATCHED = t.ROWID_OBJECT_MATCHED )");
			}

			sql = delete.toString();
			loginfo(sql);
			cnt = execute_sql(sql);

			loginfo("Deleted " + cnt + " direct distinct system " + "violators");

			finalCount += cnt;

			// DirectOnlyInd 0 adds a second pass for indirect violators. Any other value stops
			// after the direct pairs.
			if (0 == DirectOnlyInd) {
				// drop the direct violators table
				drop_table(tempTableName);

				// (1) create table with matches where m1 and m2 are similar than
				// get rule,

				select = new StringBuilder();
				// Indirect violators are different objects matched to the same target from the
				// same distinct system. They are ranked per target and system by rule number, then
				// rowid.
				select.append(
						"SELECT ROW_NUMBER( ) OVER (PARTITION BY x.ROWID_OBJECT_MATCHED, x.ROWID_SYSTEM ORDER BY x.RULE_NO, x.ROWID_OBJECT) gvi_no, ");
				select.append(
						"x.RULE_NO, x.ROWID_OBJECT, x.ROWID_OBJECT_MATCHED, x.ROWID_MATCH_RULE, x.ROWID_SYSTEM ");
				select.append("FROM ( ");
				select.append(
						"SELECT m1.ROWID_OBJECT, m1.ROWID_OBJECT_MATCHED, m1.ROWID_MATCH_RULE, r1.RULE_NO, d.ROWID_SYSTEM ");
				select.append("FROM ").append(in_match_table).append(" m1, ");
				select.append("C_REPOS_MATCH_RULE r1, ");
				select.append(in_match_table).append(" m2, ");
				select.append(xref_table_name).append(" x1, ");
				select.append(xref_table_name).append(" x2, ");
				select.append("C_REPOS_DISTINCT_SYSTEM d ");
				select.append("WHERE x1.ROWID_OBJECT = m1.ROWID_OBJECT ");
				select.append("AND x2.ROWID_OBJECT = m2.ROWID_OBJECT ");
				select.append("AND x1.ROWID_SYSTEM = x2.ROWID_SYSTEM ");
				select.append("AND d.ROWID_TABLE = '").append(rowidPadded).append("' ");
				select.append("AND d.DISTINCT_SYSTEM_IND = 1 ");
				select.append("AND x1.ROWID_SYSTEM = d.ROWID_SYSTEM ");
				select.append("AND x2.ROWID_SYSTEM = d.ROWID_SYSTEM ");
				select.append("AND m1.ROWID_OBJECT_MATCHED = m2.ROWID_OBJECT_MATCHED ");
				select.append("AND r1.ROWID_MATCH_RULE = m1.ROWID_MATCH_RULE ");
				select.append("AND m2.ROWID_OBJECT != m1.ROWID_OBJECT ");
				select.append(
						"AND CASE WHEN d.AUTO_RULES_ONLY_IND = 1 THEN 1 ELSE m1.AUTOMERGE_IND END = m1.AUTOMERGE_IND ");
				select.append(
						"AND CASE WHEN d.AUTO_RULES_ONLY_IND = 1 THEN 1 ELSE m2.AUTOMERGE_IND END = m2.AUTOMERGE_IND ");
				select.append(" ) x ");

				sql = select.toString();

				cnt = createTemporaryTable(tempTableName, null, null, sql);

				loginfo("Created GVI table for indirect system violators with " + cnt + " rows.");

				// (2) remove the GVI_NO = 1 pairs from the violators table so
				// that they are kept in the match table

				StringBuilder deleteFirst = new StringBuilder();

				if (isOracle) {
					deleteFirst.append("DELETE FROM ").append(tempTableName).append(" ");
					deleteFirst.append("WHERE ( ROWID_OBJECT, ROWID_OBJECT_MATCHED ) IN ( ");
					deleteFirst.append("SELECT ROWID_OBJECT, ROWID_OBJECT_MATCHED ");
					deleteFirst.append("FROM ").append(tempTableName).append(" ");
					deleteFirst.append("WHERE GVI_NO = 1 ) ");
				} else if (isMSSQL) {
					deleteFirst.append("DELETE t1 FROM ").append(tempTableName).append(" t1, ");
					deleteFirst.append(tempTableName).append(" t2 ");
					deleteFirst.append("WHERE t1.ROWID_OBJECT = t2.ROWID_OBJECT ");
					deleteFirst.append("AND t1.ROWID_OBJECT_MATCHED = t2.ROWID_OBJECT_MATCHED ");
					deleteFirst.append("AND t2.GVI_NO = 1 ");
				} else if (isDb2) {
					deleteFirst.append("DELETE FROM ").append(tempTableName).append(" t ");
					deleteFirst.append("WHERE EXISTS ( SELECT NULL FROM ").append(tempTableName).append(" ");
					deleteFirst.append("WHERE GVI_NO = 1 AND ROWID_OBJECT = t.ROWID_OBJECT ");
					deleteFirst.append("AND ROWID_OBJECT_MATCHED = t.ROWID_OBJECT_MATCHED )");
				}

				sql = deleteFirst.toString();
				loginfo(sql);
				cnt = execute_sql(sql);

				loginfo("Deleted " + cnt + " first distinct system ");

				// (3) remove remaining violators

				sql = delete.toString();

				loginfo(sql);

				cnt = execute_sql(sql);

				loginfo("Deleted " + cnt + " indirect distinct system " + "violators ");

				finalCount += cnt;
			}
		} finally {
			// The temp table is dropped even on failure, and drop errors are ignored.
			drop_table(tempTableName);
		}

		return finalCount;
	}

	// A temp table is created with all the ids that have to be deleted out of
	// the match table i.e. there was a distinct violation.
	protected long removeDistinctSystemViolators(String rowid_table, String bo_table_name, String my_match_table,
			int DirectOnlyInd, String tempTableSettings, String[] errorMsg, final int[] rc, boolean callFromAutomerge)
			throws SipException, SQLException {
		loginfo("Checking distinct system violators for " + my_match_table);

		if (javaOnly) {
			return removeDistinctSystemViolatorsJava(rowid_table, bo_table_name, my_match_table,
					DirectOnlyInd, tempTableSettings);
		}

		// Delete the violators from the match table in the database procedure
		int dsvCount = 0;
		loginfo("About to call cmxmm.remove_dsv ");
		CallableStatement pstmt = conn.prepareCall("{call " + mergeProcName + ".remove_dsv (?,?,?,?,?,?,?,?)}");
		try {
		pstmt.setString(1, rowid_table);
		pstmt.setString(2, bo_table_name);
		pstmt.setString(3, my_match_table);
		pstmt.setInt(4, DirectOnlyInd);
		pstmt.setString(5, tempTableSettings);
		pstmt.setInt(6, dsvCount);
		pstmt.registerOutParameter(6, java.sql.Types.INTEGER);
		pstmt.registerOutParameter(7, java.sql.Types.VARCHAR);
		pstmt.registerOutParameter(8, java.sql.Types.INTEGER);
		pstmt.executeUpdate();

		dsvCount = pstmt.getInt(6);
		errorMsg[0] = pstmt.getString(7);
		rc[0] = pstmt.getInt(8);
		} finally {
			pstmt.close();
		}
		// A negative rc from remove_dsv becomes SIP-16180 with the code and message. The logged
		// count is the negated out value, and the returned value is that out value as is.
		if (rc[0] < 0) {
			loginfo("Remove_dsv failed " + " with RC " + rc[0] + ". Aborting");
			String[] errs = { String.valueOf(rc[0]), errorMsg[0] };
			throw new SipException("SIP-16180", errs, null, null);
		} else {
			loginfo("Deleted " + (dsvCount * -1) + " distinct system violations from " + my_match_table);
		}

		return dsvCount;
	}

	public final int getRecordCount(String tableName) throws SQLException {
		String sql_statement = "SELECT COUNT(1) FROM " + tableName;
		loginfo(sql_statement);
		int count = -1;
		try (ResultSet rs = stmt.executeQuery(sql_statement)) {
			rs.next();
			count = rs.getInt(1);
		}
		return count;
	}

	public final int getRecordCountFromCatalog(String tableName) throws SQLException {
		String select;

		// Catalog counts come from collected statistics and may be out of date. A null or negative
		// value falls back to an exact COUNT.
		if (isOracle) {
			select = "SELECT NUM_ROWS FROM USER_TABLES WHERE TABLE_NAME = '%s'";
		} else if (isDb2) {
			select = "SELECT CARD FROM SYSIBM.SYSTABLES WHERE NAME = '%s'";
		} else if (isMSSQL) {
			// Index ids 0 and 1 are the heap or clustered index, so each row is counted once and
			// not once per index.
			select = "SELECT SUM (ROW_COUNT) FROM SYS.DM_DB_PARTITION_STATS WHERE OBJECT_ID = OBJECT_ID('%s') AND (INDEX_ID = 0 OR INDEX_ID = 1)";
		} else {
			select = "SELECT COUNT(*) FROM %s";
		}

		// The name is upper-cased to match how the catalogs store unquoted names.
		select = String.format(select, tableName.toUpperCase());
		loginfo(select);

		Object result = null;

		ResultSet rs = stmt.executeQuery(select);
		try {
			rs.next();
			result = rs.getObject(1);
		} finally {
			if (rs != null) {
				rs.close();
			}
		}

		int count = -1;
		if (result != null) {
			count = SqlHelper.toInteger(result);
		}

		if (count < 0) {
			return getRecordCount(tableName);
		} else {
			return count;
		}
	}

	/**
	 * Per-connection debug log settings plus the lock that serialises threads sharing that
	 * connection.
	 */
	private static class LogInfo {
		/**
		 * Name of the java module being run
		 */
		protected String dbLogModuleName = "";

		/**
		 * text to append to the module name for display
		 */
		protected String dbLogInfo = "";

		/**
		 * caller type, B by default
		 */
		protected Character callerType = 'B';

		protected ReentrantLock lock = new ReentrantLock();

		protected void setParams(String dbLogModuleName, String dbLogInfo, Character callerType) {
			this.dbLogModuleName = dbLogModuleName;
			this.dbLogInfo = dbLogInfo;
			this.callerType = callerType;
		}

	}

	protected ArrayList<ReposKeyConstraint> getIndexesWithConsolidationInd(final String tableRowid) {
		loginfo("---->START of getIndexesWithConsolidationInd !");
		final ArrayList<ReposKeyConstraint> connstraintsToEnableDisable = new ArrayList<ReposKeyConstraint>(20);
		// On any failure the list collected so far, possibly empty, is returned and the error is
		// only logged.
		try {
			loginfo("---->disableConstraints method: retrieving Base Object:" + tableRowid);
			final ReposBaseObject reposBaseObject = ReposBaseObject.getBaseObject(dbConnect, tableRowid);
			loginfo("---->disableConstraints method: retrieving constraint for Base Object");
			final List<ReposKeyConstraint> constraints = ReposKeyConstraint.getConstraintsOnTable(dbConnect,
					reposBaseObject);
			for (final ReposKeyConstraint constraint : constraints) {
				// Only unique and non-unique index constraints that include the CONSOLIDATION_IND
				// column are collected.
				if (ConstraintType.NON_UNIQUE_INDEX.equals(constraint.getConstraintType()) ||
				ConstraintType.UNIQUE_INDEX.equals(constraint.getConstraintType())) {
					final List<ReposColumn> columns = constraint.getConstraintColumns();
					constraint.getMetaData();
					boolean found = false;
					for (final ReposColumn column : columns) {
						if ("CONSOLIDATION_IND".equalsIgnoreCase(column.getPhysicalName())) {
							found = true;
							break;
						}
					}
					if (found) {
						connstraintsToEnableDisable.add(constraint);
					}
					found = false;
				}
			}
		} catch (final Exception e) { // SQLException, ReposException ...
			loginfo("Cannot get indexes with Consolidation indicator:" + e.getMessage());
		}
		return connstraintsToEnableDisable;
	}

	protected void dropIndexes(ArrayList<ReposKeyConstraint> constraints) {
		String sql = "DROP INDEX ";
		for (ReposKeyConstraint constraint : constraints) {
			try {
				String dropSql;
				if (isMSSQL) {
					// SQL Server needs the table-qualified index name in DROP INDEX.
					dropSql = sql + constraint.getConstraintTable().getPhysicalName() + "." + constraint.getName();
				} else {
					dropSql = sql + constraint.getName();
				}
				stmt.executeUpdate(dropSql);
				if (isMSSQL || isDb2) {
					connectionCommit();
				}
			} catch (SQLException e) {
				loginfo("For better performance tryed to not drop index " + constraint.getName() + "."
						+ e.getMessage());
			}
		}
	}

	protected void createIndexes(String tableRowId, String tableName, ArrayList<ReposKeyConstraint> constraints) {
		if (constraints.isEmpty()) {
			return;
		}
		StringBuilder sb = new StringBuilder(100);
		try {
			ReposBaseObject baseObject = this.getBaseObject(tableRowId);
			String indexSpaceName = baseObject.getIndexSpaceName();
			int parallelDegree = baseObject.getParallelDegree();
			for (int i = 0; i < constraints.size(); i++) {
				ReposKeyConstraint constraint = constraints.get(i);
				List<ReposColumn> columns = constraint.getConstraintColumns();
				ReposColumn[] columnsArr = columns.toArray(new ReposColumn[columns.size()]);
				// sort columns based on their sequence in the constraint
				Arrays.sort(columnsArr, new ReposColumnComparator(constraint));
				// OK now creating column list
				for (int j = 0; j < columnsArr.length; j++) {
					sb.append(columnsArr[j].getPhysicalName()).append(',');
				}
				// remove last ','
				sb.deleteCharAt(sb.length() - 1);
				try {
					if (ConstraintType.UNIQUE_INDEX.equals(constraint.getConstraintType())) {
						this.createIndex(tableName, constraint.getName(), sb.toString(), indexSpaceName, parallelDegree);
					} else {
						this.createNUIndex(tableName, constraint.getName(), sb.toString(), indexSpaceName, parallelDegree);
					}
					this.alterIndexToNoparallel(constraint.getName(), parallelDegree);
				} catch (SipException e) {
					loginfo("Cannot recreate index " + constraint.getName() + " for table " + tableName + "."
							+ e.getMessage());
				} finally {
					// The buffer is cleared after each index whether or not creation succeeded.
					sb.setLength(0);
				}
			}
		} catch (SQLException e) {
			loginfo("Cannot retrieve table properties for table " + tableName
					+ ". No indexes will be recreated!" + e.getMessage());
		} catch (ReposException e) {
			loginfo("Cannot retrieve table properties for table " + tableName
					+ ". No indexes will be recreated!" + e.getMessage());
		} catch (SipException e) {
			loginfo("Cannot retrieve table properties for table " + tableName
					+ ". No indexes will be recreated!" + e.getMessage());
		}
	}

	/**
	 * orders columns by their sequence in the constraint
	 * 
	 */
	private final class ReposColumnComparator implements Comparator<ReposColumn> {

		private ReposKeyConstraint constr;

		public ReposColumnComparator(ReposKeyConstraint constr) {
			this.constr = constr;
		}

		@Override
		public int compare(ReposColumn c1, ReposColumn c2) {
			int left = constr.getColumnSequenceByColRowId(c1.getPrimaryKey());
			int right = constr.getColumnSequenceByColRowId(c2.getPrimaryKey());
			// Subtraction is used for the comparison, which holds while sequence numbers stay
			// small.
			return left - right;
		}
	}

	protected void generateContraints(String tableName, String options, String[] out_error_msg, final int[] rc)
			throws SQLException, SipException {
		if (javaOnly) {
			MrmRepository repos = MetaDataUtils.getMrmRepository(dbConnect);
			DatabaseConstraintUtils.GenerateConstraintsInput input = new DatabaseConstraintUtils.GenerateConstraintsInput(
					tableName, DatabaseConstraintUtils.ConstraintScope.ALL, false);
			DatabaseConstraintUtils.ProcessResult result = DatabaseConstraintUtils.generateConstraints(dbConnect,
					repos, input);
			if (result.getCode() < 0) {
				throw new SipException("SIP-16060", result.getMessage(), null, null);
			}
			loginfo("Generated  " + result.getProcessedCount() + " contraints for " + tableName);
			if (result.getFailedCount() > 0) {
				loginfo("Failed to generate " + result.getFailedCount() + " contraints on table " + tableName);
			}

			rc[0] = 0;
			return;
		}

		int createIndexCount = 0;
		int failedCount = 0;

		loginfo("About to generate_constraints for table " + tableName + "options:" + options);

		// options is passed straight through as the procedure's scope argument, for example "NI"
		// for non-unique indexes.
		CallableStatement pstmt = conn.prepareCall("{call " + procName + ".generate_constraints (?,?,?,?,?,?,?,?)}");
		try {
		pstmt.setString(1, tableName);
		pstmt.setString(2, options);
		pstmt.setInt(3, 0);
		pstmt.registerOutParameter(4, java.sql.Types.INTEGER);
		pstmt.registerOutParameter(5, java.sql.Types.INTEGER);
		pstmt.registerOutParameter(6, java.sql.Types.VARCHAR);
		pstmt.registerOutParameter(7, java.sql.Types.INTEGER);
		pstmt.setInt(8, 0);
		pstmt.executeUpdate();

		createIndexCount = pstmt.getInt(4);
		failedCount = pstmt.getInt(5);
		out_error_msg[0] = pstmt.getString(6);
		rc[0] = pstmt.getInt(7);
		} finally {
			pstmt.close();
		}

		if (rc[0] < 0) {
			String[] errs = { String.valueOf(rc[0]), out_error_msg[0] };
			throw new SipException("SIP-16060", errs, null, null);
		}

		loginfo("Generated  " + createIndexCount + " contraints for " + tableName);
		// Partial failures are only logged. A negative rc alone throws SIP-16060.
		if (failedCount > 0) {
			loginfo("Failed to generate " + failedCount + " contraints on table " + tableName);
		}
	}

	/**
	 * Renames a column within a table
	 * 
	 * @param tableName
	 *            String
	 * @param name
	 *            String
	 * @param rename
	 *            String
	 */
	public void renameColumn(String tableName, String name, String rename) throws SipException {
		// Only Oracle renames the column. On other databases the call does nothing.
		if (isOracle) {
			String sqlStmt = "ALTER TABLE " + tableName + " RENAME COLUMN " + name + " TO " + rename;
			loginfo(sqlStmt);
			execute_sql(sqlStmt);
		}
	}

	/**
	 * is it java flow only, or java and plsql flow(i.e,some functionality
	 * relies on plsql)
	 */
	public boolean isJavaOnly() {
		return javaOnly;
	}

	/**
	 * sets whether we are java only flow or java&plsql
	 * 
	 * @param javaOnly
	 *            boolean
	 */
	public void setJavaOnly(boolean javaOnly) {
		this.javaOnly = javaOnly;
	}

	/**
	 * turn off logging for a table on DB2
	 * 
	 * @param tableName
	 *            String
	 */
	public void alterTableNotLoggedForDB2(String tableName) {

		if (isDb2) {
			try {
				// On DB2, NOT LOGGED INITIALLY only lasts until the next commit. A failure is
				// logged and not thrown.
				String alterSql = new String("ALTER TABLE " + tableName + " ACTIVATE NOT LOGGED INITIALLY");
				stmt.executeUpdate(alterSql);
				loginfo("Altered table to use no logging :" + alterSql);
			} catch (SQLException e) {
				loginfo("Failed to set not logged initially for table :" + tableName + e.getMessage());
			}
		}
	}

	/**
	 * Return the proper INT keyword depending on the used DBMS. For DB2 and MS
	 * SQL BIGINT is used
	 * 
	 * @return
	 */
	protected final String getIntKeyword() {
		String intDataType;
		if (isOracle) {
			intDataType = "INT";
		} else if (isDb2 || isMSSQL) {
			intDataType = "BIGINT";
		} else {
			// Any database other than Oracle, DB2 or SQL Server is rejected.
			throw new IllegalStateException("DB not supported");
		}
		return intDataType;
	}

}
