package com.quanotro.mrm.match;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.util.StopWatch;
import com.quanotro.common.SipException;
import com.quanotro.mrm.util.threads.MatchThread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;

/**
 * This class receives {@link RangerNodeTransport}s from worker threads, sorts them, then hands them 
 * back to the workers for matching.
 *
 */
public class RangeSorter extends MatchThread {


	private BlockingQueue<RangerNodeTransport> toRangeSorterQ;	
	private BlockingQueue<RangerNodeTransport> fromRangeSorterQ;	
	private int numofthreads;
	private SortManager sM;
	private int records_in = 0;
	private int records_out = 0;
	private int ranges_in = 0;
	private int ranges_out = 0;
	private volatile int runStatus = 0;

	protected static final Logger log = Logger.getLogger(RangeSorter.class);
    
    private final StopWatch waitTimer = new StopWatch();
    private long dequeueWaitTime;
    private long enqueueWaitTime;
    private long sortTime;
    private long deliverTime;
	
	/**
	 * 
	 * @param threads		The number of worker threads
	 * @param name			The name to use for this thread
	 * @param Filename		The file name passed to the SortManager
	 * @param maxRangesInMem	The maximum number of ranges to keep in memory
	 * @param maxRecordsPerRangerNode	The maximum number of records per RangerNode
	 * @param connectiondata	The connection data passed to the SortManager
	 * @param bo_table		The business object base table
	 */
	public RangeSorter(int threads, 
						String name, 
						String Filename, 
						int maxRangesInMem,
						int maxRecordsPerRangerNode, 
						ConnectionData connectiondata, 
						String bo_table)
	{
		numofthreads = threads;
		// Both queues hold threads times the ranger queue length, e.g. 4 threads and 10 give 40;
		// put() blocks when a queue is full.
		fromRangeSorterQ = new ArrayBlockingQueue<RangerNodeTransport>(threads * MatchProperties.getRangerQueueLength());	
		toRangeSorterQ = new ArrayBlockingQueue<RangerNodeTransport>(threads * MatchProperties.getRangerQueueLength());
		this.setName(name);
		sM = new SortManager(maxRangesInMem,
							Filename,
							maxRecordsPerRangerNode,
							connectiondata,
							bo_table);

		runStatus = 1;
	}

	public BlockingQueue<RangerNodeTransport> getToQueue()
	{
		return toRangeSorterQ;
	}
	
	public BlockingQueue<RangerNodeTransport> getFromQueue()
	{
		return fromRangeSorterQ;
	}
	
	protected String getStatusString()
	{
		if(getFailureFlag() == true)
			return "Failed: Recs in:" + records_in + ", with " + ranges_in + " ranges, Sent:" + records_out + " ranges";

		switch (runStatus) {
			case 0:
				return "Uninitialized";

			case 1:
				return "Initialized";

			case 2: // GATHER_TYPE
				return "Gathering: Recs in:" + records_in + ", with " + ranges_in + " ranges";
				
			case 3: // SORT_TYPE
				return "Sorting: Recs in:" + records_in + ", with " + ranges_in + " ranges.  SortManager: " + sM.toString();
				
			case 4: // RANGER_RETURN_TYPE
				return "Processing: Sent:" + ranges_out + " ranges, Candidates " + records_out + " of total " + ranges_in;
				
			case 5: // SHUTDOWN_TYPE
				return "Finished: Sent:" + ranges_out + " ranges, Candidates " + records_out + " of total " + ranges_in;

			default:
				return "RangeSorter Unknown state";
		}
	}
    
    @Override
    protected String getPerfString() {
    	// deliverTime includes the time SortManager waited to enqueue. That time is moved into
    	// enqueue wait, e.g. 10 s delivering with 3 s waiting prints as deliver 7 s and enqueue
    	// wait 3 s.
    	long deliverEnqueueWaitTime = sM!=null?sM.getEnqueueWaitTime():0L;
        return String.format("Sort time: %s; deliver time: %s; wait dequeue from workers: %s; wait enqueue to workers: %s", 
        		StopWatch.timeToStringLong(sortTime), StopWatch.timeToStringLong(deliverTime-deliverEnqueueWaitTime), 
        		StopWatch.timeToStringLong(dequeueWaitTime), StopWatch.timeToStringLong(enqueueWaitTime+deliverEnqueueWaitTime));
    }


	@Override
	public void realRun() throws InterruptedException, SipException {
		RangerNodeTransport recRNT;
		RangerNode recRNode;
		int shutdowncount = 0;
		int rangesForThisCandidate = 0;
		
		long timer = System.currentTimeMillis();
		log.debug("Start gathering output from worker threads");
		runStatus = 2;		
		while (true) {
			if (perfInfo)
				waitTimer.start();
			recRNT = toRangeSorterQ.take();
			if (perfInfo)
				dequeueWaitTime += waitTimer.getLapTime();
			
			//if this is an empty RNT we need to shutdown this thread after all the threads shutdown.
			if (recRNT.isEmpty()) {
				shutdowncount++;
				if (log.isDebugEnabled())
					log.debug("got end of loading, number closed:" + shutdowncount);
				if (shutdowncount == numofthreads) {
					recRNT = null;
					recRNode = null;
					
					runStatus = 3;	// Entering the SORT_TYPE
					if (log.isInfoEnabled())
					{
						timer = System.currentTimeMillis() - timer;
						log.info("Finished sort. Time to gather " + records_in + " records, " + ranges_in + " ranges = " + timer + " ms."
								+ " Start handing back to workers for matching");
					}
						
					//	get the sorted nodes to handout
					if (perfInfo)
						waitTimer.start();				
					// Sorted nodes are delivered only after every worker has finished loading,
					// since the sort needs every node first.
					sM.finishedLoad(fromRangeSorterQ);
					if (perfInfo)
						deliverTime += waitTimer.getLapTime();
				
					//shutdown the last packet & break
					//add an end of data packet to each queue
					shutdown();
					runStatus = 5;	// Entering the SHUTDOWN_TYPE = 5
					
					break;
				}
			}

			recRNT.resetCount();
			if (perfInfo)
				waitTimer.start();
			while ((recRNode = recRNT.getNextRangerNode()) != null) {
				rangesForThisCandidate = recRNode.getnumberOfRanges();
				// Nodes with no ranges are dropped and do not count as records in.
				if(rangesForThisCandidate > 0) {					
					sM.add(recRNode);
					records_in++;
					ranges_in += rangesForThisCandidate;
				}
			}
			if (perfInfo)
				sortTime += waitTimer.getLapTime();
		}
	}

	public void error_interrupt() {
		log.info("In RangeSorter error_interput");
		// If we are currently sorting, then force deliver
		if (runStatus == 3)
			sM.setShutdownRequest();
		super.error_interrupt();
	}

	/** 
	 * Shutdown by putting an empty RangerNodeTransport into the queue for each worker
	 * @throws InterruptedException 
	 */
	private void shutdown() throws InterruptedException {
		if (perfInfo)
			waitTimer.start();
		// Puts one empty transport per worker; put() waits for free space if the workers have not
		// drained the queue.
		for (int i = 0; i < numofthreads; i++) {
			fromRangeSorterQ.put(new RangerNodeTransport());
		}
		if (perfInfo)
			enqueueWaitTime += waitTimer.getLapTime();
	}
}
