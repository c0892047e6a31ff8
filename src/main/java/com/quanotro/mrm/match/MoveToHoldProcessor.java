package com.quanotro.mrm.match;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.util.BooleanUtil;
import com.torsanor.util.StopWatch;
import com.torsanor.util.database.DatabaseType;
import com.valmeto.mdm.batch.common.BatchConnectionFactory;
import com.valmeto.mdm.dba.deala.RowsLocker;
import com.quanotro.common.SipException;
import com.quanotro.mrm.util.LockUtil;
import com.quanotro.mrm.util.threads.MatchThread;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;

/**
 * This job receives ranges from one or more worker threads then sets them to hold state as required.
 *  
 */
public class MoveToHoldProcessor extends MatchThread {

	private BlockingQueue<HoldRangeNode> outq;
	private int numofthreads;
	private int total_received = 0;
	private int numberProcessed = 0;
	private int recordsMovedToHold = 0;
	private volatile int runStatus = 0;
	private boolean recordsToMove = false;
	private ArrayList<HoldRangeNode> holdRanges;
	private String stripTableName;
	private String boTableName;
	private ConnectionData connectiondata;
	private volatile boolean shutdownRequested = false;
	private String rowidBo;
	private String rowidJobCtrl;
	
	protected static final Logger log = Logger.getLogger(MoveToHoldProcessor.class);
	
	private final StopWatch waitTimer = new StopWatch();
	private long dequeueWaitTime;
	private long dbLockTime;
	private long dbWriteTime;

	/**
	 * Constructor
	 * @param boTable The business object base table to set records on hold in
	 * @param threads The number of worker threads expected to pass back ranges to set on hold
	 * @param cd The {@link ConnectionData} for accessing the database 
	 */
	public MoveToHoldProcessor(String boTable, int threads, ConnectionData cd, String rowidBo, String rowidJobCtrl)  throws SipException {
		setName("MoveToHoldProcessor");
		boTableName = boTable;
		// The strip table is found by the "_STRP" suffix; the SQL below joins it on ROWID_OBJECT
		// and filters it by SSA_KEY.
		stripTableName = boTable + "_STRP";
		numofthreads = threads;
		connectiondata = cd;
		// Capacity scales with the worker count, e.g. 4 threads and a queue length of 10 give 40
		// slots; take() and put() block when it is empty or full.
		outq = new ArrayBlockingQueue<HoldRangeNode>(threads * MatchProperties.getRangerQueueLength());
		this.rowidBo = rowidBo;
		this.rowidJobCtrl = rowidJobCtrl;
	}

	public BlockingQueue<HoldRangeNode> getQueue() {
		return outq;
	}

	protected String getStatusString() {
		switch (runStatus) {
			case 0:	// STARTUP_TYPE = 0
				return "Startup";
		
			case 1:	// GATHER_TYPE = 1
				return "received " + total_received;

			case 2: // MOVE_TO_HOLD = 2;
				return ("Moving Ranges to Hold, processed " + numberProcessed + " records of " + total_received);
	
			case 3:	// SHUTDOWN_TYPE = 3
				return ("Job Finishing, received: " + total_received);
	
			default:
				return "Unknown state";
		}

	}
	
	@Override
	protected String getPerfString() {
		return String.format("Db lock time: %s; db write time: %s; wait dequeue from workers: %s", 
				StopWatch.timeToStringLong(dbLockTime), StopWatch.timeToStringLong(dbWriteTime),
				StopWatch.timeToStringLong(dequeueWaitTime));		
	}		
	
	/**
	 * @return The number of records found to move to hold
	 */
	public int getRecordsMovedToHold() {
		return recordsMovedToHold;
	}
	
	@Override
	public void error_interrupt() {
		log.info("In MoveToHoldProcess error_interput");
		// The flag is only raised while moving, so it stops the update loop; gathering ends only
		// when every worker has sent its shutdown node.
		if(runStatus == 2)
			shutdownRequested = true;
		super.error_interrupt();
	}

	public void realRun() throws InterruptedException, SipException {
		log.debug("Start gathering ranges to move to Hold");
		int shutdowncount = 0;
		runStatus = 1; // GATHER_TYPE = 1

		log.debug("Start waiting shutdown");
		StopWatch runTimer = null;
		if (perfInfo)
			runTimer = new StopWatch();
		
		while (!shutdownRequested) {
			if (perfInfo)
				waitTimer.start();
			
			HoldRangeNode temp = outq.take();
			
			if (perfInfo)
				dequeueWaitTime += waitTimer.getLapTime();			
						
			// If this is a shutdown node, check that we've closed off all threads
			if (!temp.shutdown()) {
				// If move to hold is required
				if (!recordsToMove) {
					// The list is created only when a real range arrives; doMoveToHold is reached
					// only then, so holdRanges is never null there.
					recordsToMove = true;
					// Allocate memory up front to buffer up all ranges before issuing the JDBC update requests
					holdRanges = new ArrayList<HoldRangeNode>(1000);
				}
				holdRanges.add(temp);	// Adds onto a list the existing ranges
				total_received++;
			} else {
				shutdowncount++;
				if (log.isDebugEnabled())
					log.debug("got shutdown, number closed:" + shutdowncount);
				// Each worker must send exactly one shutdown node; gathering ends when the count
				// reaches the thread count.
				if (shutdowncount == numofthreads)
					break;
			}
		}
		
		if (perfInfo) {
			log.info("Completed waiting shutdown in " + runTimer.toStringLong());
		}
	
		log.debug("Total shutdown");			
		runStatus = 2;
		if (recordsToMove) {
			doMoveToHold();
		}
		runStatus = 3; // SHUTDOWN_TYPE = 3;
	}

	/**
	 * This method sets all records in the list to hold state
	 * 
	 * @throws InterruptedException
	 * @throws SipException
	 */
	private void doMoveToHold() throws InterruptedException, SipException {
		log.info("Start Move to Hold");
		
		StopWatch runTimer = null;
		if (perfInfo)
			runTimer = new StopWatch();
			
		PreparedStatement moveToHoldPS  = null;
		Connection conn = null;
		
		try {
			// ---------------------------------------------------
			// Create connection
			// ---------------------------------------------------
			try {
				conn = BatchConnectionFactory.createConnection(connectiondata.getDatabaseId());
			} catch (Exception e) {
				throw new SipException("SIP-16287", null, null, e);
			}
			
			// ---------------------------------------------------
			// Update statement and locker stuff
			// ---------------------------------------------------
			String datecall;
			// Oracle takes sysdate for the update timestamp and other databases take
			// current_timestamp.
			if (connectiondata.getDatabaseType().isSameDatabase(DatabaseType.ORACLE) )
			    datecall = "sysdate";
			else
			    datecall = "current_timestamp";
				
			// Sets CONSOLIDATION_IND to 9 on base object rows whose strip entry has an SSA_KEY in
			// [?, ?] and whose indicator is 3 or 4.
			String tmp_stmt = "UPDATE /*+ ORDERED USE_NL (c, s) */" + boTableName +
							" c set CONSOLIDATION_IND = 9," +
							" LAST_UPDATE_DATE = " + datecall + ", " +
							"UPDATED_BY = 'MATCH ANALYZER'" +
							"WHERE EXISTS (SELECT  /*+ ORDERED USE_NL (s, c2) */ c2.ROWID_OBJECT FROM " + stripTableName + " s ," + boTableName + " c2 " +
								"WHERE SSA_KEY BETWEEN ? AND ?" +
								" AND CONSOLIDATION_IND in (4,3)" +
								" and c2.ROWID_OBJECT = s.ROWID_OBJECT" +
								" and c2.ROWID_OBJECT = c.ROWID_OBJECT)";

			RowsLocker rowsLocker = new RowsLocker(conn, boTableName);
			
			// Set the rowLocker hint (defines how the base object table will be optimized in the locker sql query)
			rowsLocker.setHint("/*+ ORDERED USE_NL (c, s) */");
			
			// Define the filter for the SELECT FOR UPDATE (the ORDER BY parts will be added by the rowLocker itself later)
			String rowsFilter =
			    "EXISTS (SELECT  " + "/*+ ORDERED USE_NL (s, c2) */ c2.ROWID_OBJECT from " + stripTableName + " s ," + boTableName + " c2 where " +
					"SSA_KEY BETWEEN ? AND ?  " +
					"AND CONSOLIDATION_IND IN (4,3) " +
					"and c2.ROWID_OBJECT = s.ROWID_OBJECT " +
					"and c2.ROWID_OBJECT = " + boTableName + ".ROWID_OBJECT)";
			
			rowsLocker.setFilter(rowsFilter);
			
			// ---------------------------------------------------
			
			if (log.isDebugEnabled())
				log.debug("The update statement is:'" + tmp_stmt + "'");
			moveToHoldPS = conn.prepareStatement(tmp_stmt);
			
			// The merge below compares each range only with the one before it, so it relies on
			// this sort order.
			Collections.sort(holdRanges);
			// A range is updated when a later range starts past its end, so a last range past every
			// key closes the final one.
			holdRanges.add(new HoldRangeNode("\uffff", "\uffff"));
			
			Iterator<HoldRangeNode> rIt = holdRanges.iterator();
			String oldFrom = null;
			String oldTo = null;
			String newFrom = null;
			String newTo = null;
			int fromComp = 0;
			int toComp = 0;
			int CompOldFromNewTo = 0;
			
			boolean firstTime = true;
			String lockGroup = "";
			
			// Loop over each Range received from all the workers and carry out the SET statement for
			// the range supplied
			while (rIt.hasNext()) {
				// An error interrupt while moving stops further updates, but the locks below are
				// still removed.
				if (shutdownRequested)
					break;
				
				HoldRangeNode hR = rIt.next();
				// This counts ranges taken from the list, including duplicates and ranges merged
				// into another.
				numberProcessed++;
				newFrom = hR.getFromKey();
				newTo = hR.getToKey();
				// Save From on first entry of the while loop
				if (firstTime) {
					firstTime = false;
					oldFrom = newFrom;
					oldTo = newTo;
				}
				
				if (log.isDebugEnabled())
					log.debug ("Processing range from:" + newFrom + "to:" + newTo);
				CompOldFromNewTo = oldTo.compareTo(newFrom);
				
				// A gap before the new range ends the merged range, so it is locked and updated,
				// and the new range starts the next one. With sorted ranges [A,C], [B,D] and
				// [F,G]: [B,D] overlaps and extends the range to [A,D]; then D < F, so [A,D] is
				// updated and [F,G] becomes current.
				if (CompOldFromNewTo < 0) {
					if (LockUtil.getApiBatchIterop(connectiondata, conn)){
						// Set parameters for locking query
						rowsLocker.setParameters(oldFrom, oldTo);
						
						// Get lock
						if (perfInfo)
							waitTimer.start();
						
						Object[] applyLock = LockUtil.applyLock(connectiondata, rowidBo, BooleanUtil.I_FALSE, "B", "MoveToHold", -1L, rowsLocker, rowidJobCtrl, BooleanUtil.I_TRUE);
						
						if (perfInfo)
							dbLockTime += waitTimer.getLapTime();
						
						// Only the lock group from the latest applyLock call is kept, and that is
						// the group removeLocks releases.
						lockGroup = (String)applyLock[0];
					}
					
					// Set parameters for update query
					moveToHoldPS.setString(1, oldFrom);
					moveToHoldPS.setString(2, oldTo);
					if (log.isDebugEnabled())
						log.debug("Move to hold started for records between '" + oldFrom + "' and '" + oldTo + "'");
					
					// Run update query
					if (perfInfo)
						waitTimer.start();
					
					// Adds the rows the database reports as updated, not the number of ranges.
					recordsMovedToHold = recordsMovedToHold + moveToHoldPS.executeUpdate();
					
					if (perfInfo)
						dbWriteTime += waitTimer.getLapTime();
										
					if (log.isDebugEnabled())
						log.debug("Move to hold completed for records between '" + oldFrom + "' and '" + oldTo + "'");

					// Reset the new From and To
					oldFrom = newFrom;
					oldTo = newTo;
				} else {
					fromComp = oldFrom.compareTo(newFrom);
					toComp = oldTo.compareTo(newTo);
					if (fromComp == 0 && toComp == 0) {
						if (log.isDebugEnabled())
							log.debug("duplicate records removed from:" + newFrom + "to:" + newTo);
					} else if (CompOldFromNewTo >= 0) {
						if (log.isDebugEnabled())
							log.debug("over lapping records from:" + newFrom + "to:" + newTo);
						// An overlapping range extends the current one only when it ends later; a
						// range inside it changes nothing.
						if (newTo.compareTo(oldTo) > 0) {
							if (log.isDebugEnabled())
								log.debug("moving to field:" + newFrom + "to:" + newTo);
							oldTo = newTo;
						}
					}
				}
			}
			
			// Reset locks
			if (LockUtil.getApiBatchIterop(connectiondata, conn)){
				// Remove the lock(s)
				LockUtil.removeLocks(connectiondata, lockGroup, BooleanUtil.I_TRUE);
			}
		} catch (ReposException e) {
			log.error(" Timeout Exception in setRangeOnHold processing ", e);
			// Lock and SQL failures both reach the caller as SIP-16080.
			throw new SipException("SIP-16080",  e.getLocalizedMessage(), null, e);
		} catch (SQLException e) {
			log.error(" SQL Exception in setRangeOnHold processing ", e);
			throw new SipException("SIP-16080",  e.getLocalizedMessage(), null, e);
		} finally {
			// Close prepared statements
			try {
				if (moveToHoldPS != null)
					moveToHoldPS.close();
			} catch (SQLException e) {
				// A close failure is only logged, so it cannot hide an exception already being
				// thrown.
				log.error(e);
			}
			closeConnection(conn, true);
		}
		
		if (perfInfo) {
			log.info("Completed Move to Hold in " + runTimer.toStringLong());
		}
		
	}

}
