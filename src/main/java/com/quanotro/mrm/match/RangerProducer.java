package com.quanotro.mrm.match;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.table.ReposTable;
import com.torsanor.util.StopWatch;
import com.torsanor.util.database.DatabaseType;
import com.valmeto.mdm.batch.common.BatchConnectionFactory;
import com.quanotro.common.SipException;
import com.quanotro.mrm.match.cmxma.support.CmxmaBase;
import com.quanotro.mrm.util.threads.MatchThread;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;

/**
 * RangerProducer
 */
public class RangerProducer extends MatchThread implements ProducerInterface  {


	// Quick reference to the primary work queue.
	private final BlockingQueue<RangerNodeTransport> fromProducerQ;
	// This is the number of consumer process we have, which is also the number of slots we need to send a marker to to shut it down.
	private int consumer_num;
	
	private int cntCandidates = 0;
    private ConnectionData connectiondata;

	// Name of the search key (_STRP) table of the base object.
	private String skey_table;
	private String baseobj_table;
	private boolean analyzeFlag;
	private int startUOW;
	private int endUOW;
    
	protected static final Logger log = Logger.getLogger(RangerProducer.class);
	private final StopWatch waitTimer = new StopWatch();

	/*
	 * For Match Profiler
	 */
	private long dbQueryTime;
	private long dbReadTime;
	// time spent waiting for enqueueing work to from producer.
	private long enqueueTime;
	
	/**
	 * 0 means not started, 1 means reading, and 2 means doDB has returned.
	 */
	private int runStatus = 0;
    // Match Analyze all records
    boolean matchAnalyzeAllRecords;

	/**
	 * Creates the producer that reads match candidates from the search key table.
	 * 
	 * @param cd connection data of the database
	 * @param basetable base object table name
	 * @param matchanalyze whether this is a match analyze run
	 * @param consCount number of consumers to send shutdown markers to
	 * @param startUOW first unit of work
	 * @param endUOW last unit of work, -1 if not a distributed job
	 */
	public RangerProducer(ConnectionData cd, String basetable, boolean matchanalyze , 
		int consCount, int startUOW, int endUOW) {
		
	    setName("RangerProducer");
	
	    // The queue is bounded, so put blocks while consumers are behind. enqueueTime measures
	    // that wait.
	    fromProducerQ = new ArrayBlockingQueue<RangerNodeTransport>(MatchProperties.getQueueLength());
		this.consumer_num = consCount;
        this.connectiondata=cd;
        this.baseobj_table=basetable;
		this.skey_table = basetable+ "_STRP";
		this.analyzeFlag = matchanalyze;
		this.startUOW = startUOW;
		// -1 means the job is not distributed.
		this.endUOW = endUOW;
        this.matchAnalyzeAllRecords=MatchProperties.matchAnalyzeAllRecords(cd.getDatabaseId(),basetable);
	}
	
	/**
	 *  Tells what is going on 
	 */
	@Override
	protected String getStatusString() {
		// Failure is checked before runStatus because realRun sets status 2 even after doDB
		// recorded a SQL failure.
		if(getFailureFlag()){
			return "Thread Failed: Candidates Read:"+cntCandidates;
		}
		switch(runStatus){
			case 2:
				return "Finished Processing. Candidates Read: "+cntCandidates;
			case 1:
				return "Processing. Candidates Read: "+cntCandidates;
			case 0:
				return "Uninitialized";
		}
		return "Unknown Status";
	}

	@Override
	protected String getPerfString() {
		return String.format("Db query time: %s; db fetch time: %s; wait enqueue to workers: %s",
			StopWatch.timeToStringLong(dbQueryTime), StopWatch.timeToStringLong(dbReadTime), 
			StopWatch.timeToStringLong(enqueueTime));
	}

	public int getMatchCandidates() {
		return cntCandidates;
	}

	@Override
	public BlockingQueue<RangerNodeTransport> getQueue(){
		return fromProducerQ;
	}

	/*
	 * Reads the match candidates from the search key table and puts them
	 * in batches on the queue for the workers.
	 */
	private final int doDB() throws InterruptedException, SipException {
		
	    Connection conn=null;
	    String sql_stmt = null;
		Statement gather_stmt = null;
		ResultSet gather_Rs = null;
		String consolidationInd = analyzeFlag ? "4" : "3";
		if (perfInfo) {
			waitTimer.restart();
		}
		try {
			try{
				conn = BatchConnectionFactory.createConnection(connectiondata.getDatabaseId());
			} catch (Exception e) {
				//throw e as object instead of string
				throw new SipException("SIP-16287", null, null, e);
			}
			boolean isMsSql = connectiondata.getDatabaseType().isSameDatabase(DatabaseType.SQLSERVER);
			// In analyze mode, a probe chooses the consolidation indicator: 3 if any base object
			// row has it, otherwise 4. The choice is ignored when matchAnalyzeAllRecords is set.
			if (analyzeFlag) {
				// Checks if the base object table has records with CONSOLIDATION_IND = 3.
		    	 String sysTableName;
         		// Oracle and DB2 need a FROM clause even for a constant select, hence dual or
         		// sysibm.sysdummy1. SQL Server accepts a select without FROM.
         		if (connectiondata.getDatabaseType().isSameDatabase(DatabaseType.ORACLE)) {
         			sysTableName = "dual";
         		} else {
         			sysTableName = "sysibm.sysdummy1";
         		}
         		if(isMsSql){
         			sql_stmt = "select 1 where exists (select * from "+baseobj_table+" where CONSOLIDATION_IND = 3)";
         		}
         		else{
         			sql_stmt = "select 1 from " + sysTableName + " where exists (select * from "+baseobj_table+" where CONSOLIDATION_IND = 3)";
         		}
		
		    	if(log.isInfoEnabled())
		    		log.info("About to execute "+sql_stmt);
				if (perfInfo) {
					waitTimer.start();
				}
		    	try (
					Statement query_stmt=conn.createStatement();
		    			ResultSet rs=query_stmt.executeQuery(sql_stmt)
					) {
		    		if(perfInfo){
		    			log.info("Statement elapsed time: "+waitTimer.toStringLong());
		    		}
					if(rs.next()){
						//There is CONSOLIDATION_IND = 3. We need to process records with CONSOLIDATION_IND==3
						consolidationInd = "3";
					} else {
						//There is no BO records with CONSOLIDATION_IND == 3. We need to process records with CONSOLIDATION_IND == 4
						consolidationInd = "4";
						
					}
		    	}
				if(log.isDebugEnabled())
			    		if(!matchAnalyzeAllRecords)
			    			log.debug("In Analyze going to process ConsolidationInd flag ="+consolidationInd);
			    		else
			    			log.debug("In Analyze going to process ALL records.cmx.server.match.analyze.all_records is: "+matchAnalyzeAllRecords);
			}
			int parallelDegree = ReposTable.getTableByName(connectiondata, baseobj_table).getParallelDegree();

			DBGetter dbGetter = new DBGetter();
			
			if (DatabaseType.SQLSERVER.equals(DatabaseType.getDatabaseType(conn))) {
				// ResultSet.TYPE_FORWARD_ONLY = 1003 ;
				// ResultSet.TYPE_SCROLL_INSENSITIVE = 1004 ;
				// ResultSet.CONCUR_READ_ONLY = 1007 ;
				gather_stmt = conn.createStatement(1004, 1007);
			} else 
				gather_stmt = conn.createStatement(1003, 1007);

			// ResultSet.FETCH_FORWARD = 1000
			gather_stmt.setFetchDirection(1000);

			// Diagnose fetch Size
			Runtime rt = Runtime.getRuntime();

			long beforeMaxMem = 0;
			long beforeFreeMem = 0;
			long beforeTotalMem = 0;

			beforeMaxMem = rt.maxMemory();
			beforeFreeMem = rt.freeMemory();
			beforeTotalMem = rt.totalMemory();

			// Use the SK table to get candidates for comparison.
			try {
				gather_stmt.setFetchSize(MatchProperties.getDBfetchSize());
				StringBuilder select = new StringBuilder();
				if (analyzeFlag) {
					select.append("SELECT ");
					if (DatabaseType.ORACLE.equals(DatabaseType.getDatabaseType(conn))) {
						select.append("/*+ PARALLEL ORDERED USE_HASH (B, A) */ ");
					}
					select.append("S.ROWID_OBJECT, S.DATA_COUNT, S.SSA_DATA ");
					select.append("FROM ").append(baseobj_table).append(" B ");
					select.append("INNER JOIN ").append(skey_table).append(" S ");
					select.append("ON (S.ROWID_OBJECT = B.ROWID_OBJECT ");
					select.append("AND S.PREFERRED_KEY_IND = 1 AND S.INVALID_IND = 0) ");
					// With matchAnalyzeAllRecords set, no consolidation filter is applied, and
					// every row with a preferred, valid key is read.
					if(!matchAnalyzeAllRecords)
						select.append("WHERE B.CONSOLIDATION_IND = ").append(consolidationInd).append(" ");
					// Rows arrive grouped by search key, then by object and data row. Batches are
					// queued in this same order.
					select.append("ORDER BY S.SSA_KEY, S.ROWID_OBJECT, S.DATA_ROW ");
					if (DatabaseType.SQLSERVER.equals(DatabaseType.getDatabaseType(conn))) {
						// On SQL Server, the table's parallel degree caps the query's parallelism.
						select.append("OPTION (MAXDOP ").append(parallelDegree).append(") ");
					}
				} else {
					// we use a temp table of keys and not the range of unit of work ids
					String tempTable = CmxmaBase.TEMP_MATCH_QUEUE_TABLE_PREFIX+baseobj_table.substring(2);
					select.append("SELECT ");
					if (DatabaseType.ORACLE.equals(DatabaseType.getDatabaseType(conn))) {
						select.append("/*+ PARALLEL ORDERED USE_HASH (B, A) */ ");
					}
					select.append("S.ROWID_OBJECT, S.DATA_COUNT, S.SSA_DATA ");
					select.append("FROM ").append(tempTable).append(" B ");
					select.append("INNER JOIN ").append(skey_table).append(" S ");
					select.append("ON (S.ROWID_OBJECT = B.ROWID_OBJECT ");
					select.append("AND S.PREFERRED_KEY_IND = 1 AND S.INVALID_IND = 0) ");
					select.append("ORDER BY S.SSA_KEY, S.ROWID_OBJECT, S.DATA_ROW ");
					if (DatabaseType.SQLSERVER.equals(DatabaseType.getDatabaseType(conn))) {
						select.append("OPTION (MAXDOP ").append(parallelDegree).append(") ");
					}
				}
				sql_stmt = select.toString();
				
				if (log.isDebugEnabled()) {
					StringBuilder s = new StringBuilder();
					s.append("Before SQL ").append("Max Memory = ").append(beforeMaxMem).append(" ").append("Total Memory = ").append(beforeTotalMem).append(" ").append("Free Memory = ").append(beforeFreeMem);
					log.debug(s.toString());
				}

				if (log.isInfoEnabled()) {
					StringBuilder s = new StringBuilder();
					s.append("Start reading Data from STRP Table, sql is:").append(sql_stmt);
					log.info(s.toString());
				}

				if (perfInfo) {
					waitTimer.start();
				}
				gather_Rs = gather_stmt.executeQuery(sql_stmt);
				if (perfInfo) {
					dbQueryTime += waitTimer.getLapTime();
					log.info(String.format("Statement elapsed time: %s", waitTimer.toStringLong()));
				}

				if (log.isDebugEnabled()) {
					StringBuilder s = new StringBuilder();
					s.append("After SQL ").append("Max Memory = ").append(rt.maxMemory()).append(" ").append("Total Memory = ").append(rt.totalMemory()).append(" ").append("Free Memory = ").append(rt.freeMemory());
					log.debug(s.toString());
				}
			} catch (OutOfMemoryError e) {
				log.error("Could not allocate memory for RangerProducer Fetch Buffer");
				String[] errs = { String.valueOf(beforeMaxMem), String.valueOf(beforeTotalMem), String.valueOf(beforeFreeMem) };
				throw new SipException("SIP-16175", errs, null, null);
			}
			
			int currentCandidate = -1;
			cntCandidates=0;
			
			boolean isDistributedJob = false;
			if (this.endUOW != -1) {
				isDistributedJob = true;
			}
			
			int nodeCount = MatchProperties.getRangerProducerToRangerWorkerBuffer();
			RangerNodeTransport rwn = new RangerNodeTransport(nodeCount);
			long rowCount = 0;
			// Fetch every row, add it to the transport and send it to the workers whenever it is full
			while (true) {
				// rowCount counts calls to next(), including the final one that returns false.
				// With 5 rows, the message reports 6. cntCandidates holds the number of rows
				// actually read.
				rowCount++;
				if (perfInfo) {
					waitTimer.start();
				}
				if (!gather_Rs.next()) {
					if (log.isInfoEnabled()) {
						StringBuilder s = new StringBuilder();
						s.append("Finished fetching data from database. Fetched ").append(rowCount).append(" BOs");
						log.info(s.toString());
					}
					
					// Only a non-empty partial batch is sent. Consumers take an empty transport as
					// their end marker, so queuing an empty one here would stop a consumer early.
					if (!rwn.isEmpty()) {
						if (perfInfo) {
							waitTimer.start();
						}
						fromProducerQ.put(rwn);
						if (perfInfo){
							enqueueTime += waitTimer.getLapTime();
						}
					}
					break;
				} else {
					// dbReadTime counts only the time spent in next(), not the enqueue waits.
					if (perfInfo) {
						// do not count the enqueue time when we have to wait
						dbReadTime += waitTimer.getLapTime();
					}
				}

				currentCandidate++;
				// And add them to the output wrapper
				rwn.add(Long.parseLong(gather_Rs.getString(1).trim()), dbGetter.getData(gather_Rs, 2, 3));
				// send the buffered data to the worker.
				if (rwn.isFull()) {
					if (perfInfo) {
						waitTimer.start();
					}
					fromProducerQ.put(rwn);
					if (perfInfo) {
						enqueueTime += waitTimer.getLapTime();
					}
					// A new transport is needed because the one just queued now belongs to a
					// consumer. Adding to it again would change data the consumer may be reading.
					rwn = new RangerNodeTransport(nodeCount);
				}
				cntCandidates++;
			}
		} catch (SQLException e) {
			// A SQL failure is recorded in the failure flag rather than rethrown. doDB then
			// returns the count read so far, and getStatusString reports the thread as failed.
			log.error("doDB() thread caught SQL Exception ",e);
			setFailureFlag(true, e);
		} finally {
			try {
				if (gather_Rs != null) {
					gather_Rs.close();
					gather_Rs=null;
				}
				if (gather_stmt != null) {
					gather_stmt.close();
					gather_stmt=null;
				}
			} catch (SQLException e) {
				log.error("doDB() thread caught SQL Exception in finally ",e);
				setFailureFlag(true, e);
			}
			shutdownDB(conn);
		}

		// now wrap up and spit out return code/stats
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder();
			s.append("Total Search Candidates   :").append(cntCandidates);
			log.debug(s.toString());
		}
		return cntCandidates;
	}
	
	/**
	 * This runs from the finally block of doDB, so every consumer gets its end marker even after a
	 * failure. The connection is closed before the markers are queued. If a put is interrupted,
	 * the remaining consumers get no marker.
	 */
	private void shutdownDB (Connection conn) throws InterruptedException,SipException{
		
		closeConnection(conn,true);
		for (int i=0;i<consumer_num;i++){
			// An empty transport serves as the end marker for one consumer.
			RangerNodeTransport rwn = new RangerNodeTransport(1);
			if (perfInfo) {
				waitTimer.start();
			}
			fromProducerQ.put(rwn);
			if (perfInfo) {
				enqueueTime += waitTimer.getLapTime();
			}
		}
	}
	
	@Override
	public void realRun() throws InterruptedException,SipException{
        
		// This local variable shadows the field. The field is the one doDB updates and
		// getMatchCandidates returns.
		int cntCandidates = 0;
		runStatus = 1;
		
		cntCandidates = doDB();
		
		runStatus = 2;
		
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder();
			s.append("Processed ").append(cntCandidates);
			log.debug(s.toString());
		}
	}
}
