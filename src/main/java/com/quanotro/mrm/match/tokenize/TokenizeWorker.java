/*
 * A thread that takes batches of SSAData from the producer queue matching its thread number. It
 * builds each record's SSA keys with its own SsaBase and hands the whole batch to the shared
 * TokenLoader. An array of length 1 ends the loop. The finally block then closes the SsaBase and
 * flushes the loader from this same thread, which is how JdbcTokenLoader's per-thread Sender gets
 * flushed. Counts, the state code and optional timings feed the status and performance strings.
 */
package com.quanotro.mrm.match.tokenize;

import com.torsanor.util.StopWatch;
import com.quanotro.common.SipException;
import com.quanotro.mrm.match.SSAData;
import com.quanotro.mrm.match.SSAMeta;
import com.quanotro.mrm.match.SsaBase;
import com.quanotro.mrm.util.threads.MatchThread;

import java.text.DecimalFormat;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;

public class TokenizeWorker extends MatchThread {

  private BlockingQueue<SSAData[]> inq;
  private int cntCandidates = 0; // input record count
  private int total_keys = 0;

  private SSAMeta mmeta;
  private SsaBase ssaobj;

  public static String eol;
  /**
   * 0 until realRun starts, 1 while batches are processed, and 2 only after the end message;
   * getStatusString maps these to text.
   */
  private int currentState = 0;
  private TokenizeProducer myProducer = null;

  private int threadNum;

  private DecimalFormat myFormatter = new DecimalFormat("000");

  protected static final Logger log = Logger
      .getLogger(TokenizeWorker.class);

  private final StopWatch waitTimer = new StopWatch();

  /**
   * These totals grow only while perfInfo is set, and they are summed from waitTimer laps.
   */
  private long enqueueWaitTime;
  private long dequeueWaitTime;
  private long tokenizeTime;

  private TokenLoader m_loader;

  /**
   * Constructor
   */

  public TokenizeWorker(final int num, final TokenizeProducer producer,
      TokenLoader loader)
      throws SipException {
    mmeta = producer.getmeta();
    this.setName("TokenizeWorker" + num);
    myProducer = producer;
    m_loader = loader;
    threadNum = num;
  }

  @Override
  protected String getStatusString() {
    String state = String.format("Records in: %d; Keys: %d",
        cntCandidates,
        total_keys);

    switch (currentState) {
      case 0:
        return "Uninitialized";
      case 1:
        return "Processing. " + state;
      case 2:
        return "Finished Processing. " + state;
      default:
        return "Unknown Status. " + state;
    }
  }

  @Override
  protected String getPerfString() {
    return String.format("; wait dequeue from producer: %s; wait enqueue to writer: %s; tokenize activity: %s",
        StopWatch.timeToStringLong(dequeueWaitTime),
        StopWatch.timeToStringLong(enqueueWaitTime),
        StopWatch.timeToStringLong(tokenizeTime));
  }

  public int getKeyCount() {
    return total_keys;
  }

  public int getRecordCount() {
    return cntCandidates;
  }

  /**
   * Process final record.
   *
   * @throws InterruptedException
   * @throws SipException
   */
  private void processFinalRecord(SSAData sd) throws InterruptedException, SipException {

    // Adds this record's key count to the total; for example, three records with four keys each
    // add 12.
    int numOfKeys = buildRec(sd);

    total_keys += numOfKeys;

  }

  /**
   * Build up keys representing the record.
   */
  public final int buildRec(SSAData sd)
      throws SipException {

    // The SSAData builds its own keys from this worker's SsaBase; the "000" formatter pads numbers
    // to three digits.
    sd.buildRec(ssaobj, myFormatter);

    if (log.isTraceEnabled()) {
      for (int i = 0; i < sd.getNumberOfSSAKeys(); i++) {
        log.trace("***TOKENIZE DEBUG: rowId: "
            + sd.getRowId().trim() + ". key["
            + i + "]: " + sd.getKeyFieldData()
            + " = " + sd.getSSAKey(i));
      }
    }

    return sd.getNumberOfSSAKeys();
  }

  private void shutdown() throws InterruptedException {

    try {
      // Any failure, including an interrupt during flush, is logged and recorded through
      // setFailureFlag instead of thrown. Because of that, running this from realRun's finally
      // never replaces an exception that is already propagating.
      ssaobj.close();

      m_loader.flush();
    } catch (SipException e) {
      log.error(" Could not close SSA session ", e);
      setFailureFlag(true, e);
    } catch (Exception e) {
      log.error(" Could not close SSA session ", e);
      setFailureFlag(true, e);
    }
  }

  @Override
  public void realRun() throws InterruptedException, SipException {

    SSAData[] sda = null;
    SSAData sd = null;

    // The SsaBase is made here on the worker thread rather than in the constructor, so it belongs
    // to this thread until shutdown closes it.
    ssaobj = new SsaBase(mmeta.getKeyColumn(),
        mmeta.getKeyWidth(),
        mmeta.getSearchLevel(),
        mmeta.getPopulation());

    log.info("*** Population: " + ssaobj.getPopulation() + ". getKeyField: " + ssaobj.getKeyField()
        + ". getKeyWidth:" + ssaobj.getKeyLevel() + ". searchLevel: " + ssaobj.getSearchLevel());

    // get the input queue from the producer.
    inq = myProducer.getQueue(threadNum);

    try {
      // Our thread is running and working.
      currentState = 1;

      while (true) {

        // wait for a message in a queue..
        if (perfInfo) {
          waitTimer.restart();
        }
        // Blocks until the producer enqueues a batch for this thread.
        sda = inq.take();
        if (perfInfo) {
          dequeueWaitTime += waitTimer.getLapTime();
        }
        // is this the end message?
        if (sda.length == 1) {
          // Any one-element array counts as the end message, whatever it holds.
          break;
        }

        if (perfInfo) {
          // Restarting the lap here separates tokenizing time from the dequeue wait already
          // counted.
          waitTimer.start();
        }

        for (int i = 0; i < sda.length; i++) {

          sd = sda[i];

          // Break if End of data
          if (sd.isEndOfData()) {
            // Ends only this batch; the whole array still goes to the loader, which stops at the
            // same marker.
            break;
          }

          // count the candidate
          cntCandidates++;

          processFinalRecord(sd);

        }

        if (perfInfo) {
          tokenizeTime += waitTimer.getLapTime();
          waitTimer.start();
        }

        // Time spent in put, which may block in the loader, is counted as enqueue wait.
        m_loader.put(sda);

        if (perfInfo) {
          enqueueWaitTime += waitTimer.getLapTime();
        }
      }
    } catch (Exception x) {
      log.error("Exception during realRun:", x);
      // The original exception is rethrown, or kept as the cause when it is of another checked type.
      // currentState stays at 1 because the code below is not reached.
      if (x instanceof InterruptedException) {
        throw (InterruptedException) x;
      }
      if (x instanceof SipException) {
        throw (SipException) x;
      }
      if (x instanceof RuntimeException) {
        throw (RuntimeException) x;
      }
      InterruptedException ie = new InterruptedException();
      ie.initCause(x);
      throw ie;
    } finally {
      shutdown();
    }

    // Reached only through the end-message break; after an exception the state stays at 1.
    currentState = 2;

    if (log.isDebugEnabled()) {
      log.debug("Processed " + cntCandidates
          + " candidates total keys " + total_keys);
    }

  }

}
