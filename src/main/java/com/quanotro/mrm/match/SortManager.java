package com.quanotro.mrm.match;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.cleanse.DataCleanserHelper;
import com.torsanor.util.AppProperties;
import com.torsanor.util.StopWatch;
import com.quanotro.common.SipException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;

/**
 * This class  manager the various stages of the sort. The manager accepts
 * RangerNode  objects in and  add its to the current  array for sorting.
 * If no more space is available, the sort is called. If a file has been
 * written, the new buffer is written to the next file. If no file has been
 * written, then it keeps the contents of the array in memory.
 * <p>
 * When it comes to the delivery stage of the objects, if any files have been
 * written, then it handles the reconsolidation into fully sorted records. If
 * no files have been written it just sorts the contents of the array holding
 * the records.
 */

public class SortManager
{
  /** Maximum array size */
  private int maxArraySize;
  /** Counter which tracks the number of Ranges added by add method */
  private int rangesIn = 0;
  /** Counter which tracks the number of Ranges sent during the merge */
  private int rangesOut = 0;
  /** Counter which tracks the number of files created */
  private int filecount = 0;
  /** Counter which stored the number of times sort was called */
  private int sortCount = 0;
  /** index is the starting prefix to use with the file name */
  private int index = 1;
  /** maximum number of files we can have open at one time */
  private int maxNumFiles;
  /** name used as a prefix in the name of the file */
  private String filename;
  /** array which contains the ranges */
  private SNode[] keyArray;
  /** Pointer which tracks how many nodes are loaded into the key array */
  private int currentKeyPtr = 0;
  /** ParallelSorter object current index*/
  private int psCurrentKeyPtr = -1;
  /** Pointer used in internal key delivery */
  private int maxKeyPtr;
  /** The sort manager which determines the lowest item in the array */
  private ParallelSorter<SNode> ps = null;
  /** array which contains the remainder of the data for each node */
  private String[] dataArray;
  /** array which contains the rowids for each node */
  private long[] rowidArray;
  /** pointer into the data array */
  private int currentDataPtr = 0;
  /** temp counter used for numbers of ranges in a node */
  private int tempi;
  /** temp counter */
  private int tempj;
  /** temp array containing the individual rangers for a node */
  private String[] tempRanges;
  /** Final file name to be used */
  private String finalFileName;
  /** maximumum number of data records the RangerNode can hold */
  private int maxRecsPerRangerNode;
  /** Reusuable StringBuilder use to convert an array of chars into a string */
  private StringBuilder soloSB = new StringBuilder(2000);
  private static final String TERMINATOR = new String(DataCleanserHelper.LINE_TERMINATOR_CHAR_ARRAY);
  /** Flag to monitor shutdowns that are requested by external programs */
  private volatile boolean shutDownRequested = false;
  /** Logger variable */
  protected static final Logger log = Logger.getLogger(SortManager.class);
  /** Property determining if performance information is logged */
  private boolean perfInfo = AppProperties.getInstance().getBooleanProperty("cmx.server.match.performance.info", false);
  /** timer used to measure waiting to add to queue */
  private final StopWatch waitTimer = new StopWatch();
  /** time spent waiting in enqueue */
  private long enqueueWaitTime;
  /** array of ranges to skip, taken from MatchProperties */
  private String[] rangesToSkip;
  /** connection data of the database */
  private ConnectionData cdata;

  /**
   * This class adds a key to the datanode. It holds the String value of the range
   * along with the index of the data
   */
  private class SNode implements Comparable<SNode>
  {
    /** String keyed on for sorting */
    String rangeKey;
    /** index into the data arrays used to retrieve the associated data */
    int dataPtr;

    /**
     * This is the constructor for the SNode class
     *
     * @param K
     *          A <code>String</code> representing the range
     * @param data
     *          An <code>integer</code> index into the data arrays for the data
     *          associated with the given range
     */
    public SNode(String K, int data)
    {
      rangeKey = K;
      dataPtr = data;
    }

    /**
     * This performs the compare based on the range string
     *
     * @param  SN      the node to compare to
     * @return int     result of the range comparison
     */
    public int compareTo(SNode SN)
    {
      // This is plain String ordering, the same rule FNode uses. In-memory delivery and file
      // merging therefore group ranges the same way.
      return (rangeKey.compareTo(SN.rangeKey));
    }

    /**
     * This simply returns the range
     *
     * @return String  the range
     */
    public String toString()
    {
      return rangeKey;
    }

  }
  /**
   * This class combined the BlockingQueue and the RangerNodeTransport. It determines
   * if the number of matches or the range has changed to the point that it needs to
   * be placed on the queue.
   */
  private class QueueManager
  {

    /** the queue to stuff the ranges into */
    BlockingQueue<RangerNodeTransport> btWQ;
    /** maximum number of ranges per node receive */
    int maxNodes = 0;
    /** current count of ranges added */
    int cCount = 0;
    /**the current transport  to send the ranges in */
    RangerNodeTransport sendRNT = null;
    /** the current rangernode being built */
    RangerNode sendRNode = null;
    /** the current range */
    String range = null;

    /**
     * Constructor for passing in the queue and max nodes per get
     * @param backToWorkerQ
     *          - the blocking queue where the ranges are stored
     * @param maxMatchNodes
     *          - the maximum number of ranges per getMatch
     */
    public QueueManager(BlockingQueue<RangerNodeTransport> backToWorkerQ, int maxMatchNodes)
    {
      btWQ = backToWorkerQ;
      maxNodes = maxMatchNodes;
    }
    /**
     * create a transport to put FNodes on
     * @param tRange - the range that was sent to match logic
     * @throws SipException
     *          if an out of memory error occurs
     */
    public final void createTransport(String tRange) throws SipException
    {
      //create the objects needed to build the list
      sendRNode = new RangerNode(tRange, maxNodes);
      // Each transport carries exactly one RangerNode, so every put hands over a single range's
      // batch.
      sendRNT = new RangerNodeTransport(1);// only 1 rangernode per transport
      sendRNT.add(sendRNode);
      range = tRange;
      // Resetting cCount makes the new node fill from slot 0.
      cCount = 0;
    }
    /**
     * Add an FNode to a node ready to be send to the workers
     *
     * @param data
     *          - the data to be added
     * @throws SipException
     *           if an out of memory error occurs
     * @throws InterruptedException
     */
    public void add(FNode data) throws SipException, InterruptedException
    {
      if (Arrays.asList(rangesToSkip).contains(data.range))
      {
        return;
      }
      // The first record fixes the range of the first node, so no empty node is sent ahead of it.
      if (range == null)
      {
        createTransport(data.range);
      }
      //send the current list when the range changed or the node is full
      if ((!range.equals(data.range)) || (cCount == maxNodes))
      {
        // A node is sent as soon as the range changes or it holds maxNodes records. So each
        // RangerNode carries one range and at most maxNodes records, and a larger range is split
        // across nodes. put blocks while the queue is full; that wait is timed only when perfInfo
        // is set.
        if (perfInfo)
        {
          waitTimer.start();
        }

        //place the old list on the queue
        btWQ.put(sendRNT);
        if (perfInfo)
        {
          enqueueWaitTime += waitTimer.getLapTime();
        }

        //make a new list
        createTransport(data.range);
      }

      //add the next node
      addRecord(sendRNode, cCount, data);
      // cCount is both the slot index passed to addMatchNode and the fill count checked above.
      cCount++;
    }
    /**
     * this should be called once load is complete to push the remaing
     * ranges onto the queue.
     * @throws SipException
     *          if an out of memory error occurs
     * @throws InterruptedException
     */
    public void sendFinal() throws SipException, InterruptedException
    {
      //place the last object received on the list
      if ((sendRNT != null) && (!sendRNT.isEmpty()))
      {
        // A new QueueManager is made for each merge batch, so this runs once per batch. A manager
        // that never received a record has no transport and sends nothing.
        if (perfInfo)
        {
          waitTimer.start();
        }

        btWQ.put(sendRNT);
        if (perfInfo)
        {
          enqueueWaitTime += waitTimer.getLapTime();
        }
      }

    }

  }

  /**
   * This class holds a single record and the file pointer related to that record. It has the
   * capability to be refreshed with a new record to process.
   */
  private class FNode implements Comparable<FNode>
  {

    /** the data of the record */
    String rData;
    /** the rowid */
    long rowid;
    /** the range of the record */
    String range;
    /** the pointer to the file that this record came from */
    int file;
    /** this value is set to true once the pointer has reached end of file */
    boolean dead;

    /**
     * This method takes the String passed to it and disset it into the record. The
     * format should match that done in writeArrayToFile
     *
     * @param dataIn
     *          the string representation of the record
     * @throws SipException
     */
    private final void dataToRecord(String dataIn) throws SipException
    {
      int bang; //position of the first '|' character
      try
      {
        // The first 16 characters are the range key, so this parse only lines up when every range
        // key written by writeArrayToFile is exactly 16 characters long. The rowid follows the key
        // with no separator of its own.
        range = dataIn.substring(0, 16);
        // The search for '|' starts at position 16, so it finds the first '|' after the rowid. The
        // record data may itself contain '|' characters.
        bang = dataIn.indexOf('|', 16);
        rowid = Long.parseLong(dataIn.substring(16, bang));
        rData = dataIn.substring(bang + 1);
      }
      catch (Exception e)
      {
        log.error("Got an error processing this record, error was " + e + " records was '" + dataIn + "'");
        // Any parse failure is logged with the raw record and rethrown as SipException. That
        // includes a record shorter than 16 characters and a rowid that is not a number.
        throw (new SipException(null, (String[]) null, null, e));
      }

    }
    /**
     * This is the constructor for the FNode class, it parsed the input string and
     * store the results in rowid, RangeKey and rData member variables respectively.
     * It also sets the dead boolean to false.
     *
     * @param D
     *          The string representation of the data from the file.
     * @param fH
     *          the integer pointer to the file that this record came from.
     * @throws SipException
     */
    public FNode(String D, int fH) throws SipException
    {
      dataToRecord(D);
      file = fH;
      dead = false;
    }

    /**
     * this method takes the data passed in and creates a replaces the current data in the FNode.
     * @param dataIn
     *            new data to store
     * @throws SipException
     */
    public void replaceContent(String dataIn) throws SipException
    {
      dataToRecord(dataIn);
    }

    /**
     * This method compares this record to the submitted record: <br>
     * If the records are both dead (end of file) return 0 <br>
     * If only one record is dead, the dead one sorts last <br>
     * Else return the results of the range comparison.<br>
     *
     * @param FN
     *          the record that we are comparing to
     * @return integer value of the result
     *
     */
    public int compareTo(FNode FN)
    {
      //compare dead flags
      if (FN.dead && this.dead)
      {
        // Dead nodes are finished slots. Ordering them after all live nodes lets the merge loops
        // stop at the first dead one.
        return 0;
      }
      if (FN.dead)
      {
        return -1;
      }
      if (this.dead)
      {
        return 1;
      }

      //compare range values
      return (range.compareTo(FN.range));

    }

    /**
     * Simple return of the range string
     *
     * @return String
     *
     */
    public String toString()
    {
      return range;
    }

  }

  // ****************************************************************************************
  /**
   * This is the constructor for the SortManager class
   *
   * @param maxRecsInMemory
   *          The maximum records that this object can hold before it sorts
   *          and writes the array to a file.
   * @param FileName
   *          an <code>String</code> with the base name of the files that are
   *          written to.
   * @param maxRecordsRangerNode
   *          Maximum number of records can fit in a RangerNodeTrasport Node
   * @param bo_table
   *          Business Object table
   *
   */
  public SortManager(int maxRecsInMemory, String FileName, int maxRecordsRangerNode, ConnectionData connectiondata, String bo_table)
  {
    Runtime rt = Runtime.getRuntime();
    if (log.isDebugEnabled())
    {
      log.debug("Total Memory = " + rt.totalMemory() + " Free Memory = " + rt.freeMemory());
    }
    // maxRecsInMemory sets both the key array size and the most files merged at once.
    maxArraySize = maxRecsInMemory;
    // keyArray holds one entry per range. dataArray and rowidArray hold one entry per incoming
    // RangerNode, shared by all of its ranges through SNode.dataPtr.
    keyArray = new SNode[maxArraySize];
    dataArray = new String[maxArraySize + 1]; // +1 in case of buffer
    // overrun
    rowidArray = new long[maxArraySize + 1]; // +1 in case of buffer
    // overrun
    maxNumFiles = maxRecsInMemory;
    filename = FileName;
    maxRecsPerRangerNode = maxRecordsRangerNode;
    cdata = connectiondata;
    // cdata must be non-null here. Its database id, together with the table, selects the ranges to
    // skip.
    rangesToSkip = MatchProperties.getRangesToSkip(cdata.getDatabaseId(), bo_table);

    if (log.isDebugEnabled())
    {
      log.debug("Total Memory = " + rt.totalMemory() + " Free Memory = " + rt.freeMemory());
    }
  }

  /**
   * This method is called as a result of an external event like a job server
   * cancellation/timeout.  Set a flag so the MatchThread is aware a cleanup is
   * in process
   */
  public void setShutdownRequest()
  {
    // Only merge reads this flag; the in-memory delivery path does not check it.
    shutDownRequested = true;
  }

  /**
   * This open a file for buffered, reading and returns reference.
   *
   * @param fileH
   *           handle of the file
   * @return BufferedReader  the buffer to the file
   * @throws SipException
   *
   */
  private final BufferedReader createInReader(File fileH) throws SipException
  {
    FileInputStream fis;
    //create filestream
    try
    {
      fis = new FileInputStream(fileH);
    }
    catch (FileNotFoundException e)
    {
      log.error("Failed to open file " + fileH.getName() + " Reason:" + e);
      String[] err =
      { "SortManager createInReader", "open", fileH.getName() };
      throw (new SipException("SIP-16035", err, (String) null, e));
    }

    //open up stream with character encoding as UTF8
    // we don't need to translate to Unicode Strings
    // before writing, or while reading here because
    // because writing to temp files and reading from
    // temp files will be both in UTF8. These temp
    // files are only an interim step.
    InputStreamReader instream;
    try
    {
      instream = new InputStreamReader(fis, "UTF8");
    }
    catch (UnsupportedEncodingException e)
    {
      log.error("Failed to set encoding for file " + fileH.getName() + " Reason:" + e);
      String[] err =
      { "SortManager createInReader", "set encoding", fileH.getName() };
      throw (new SipException("SIP-16035", err, (String) null, e));
    }

    //buffer the file
    return (new BufferedReader(instream));
  }

  /**
   * This open a file for buffered, writing and returns reference.
   *
   * @param fileName  the name fo the file
   * @return BufferedWriter  the buffer to the file
   * @throws SipException
   *
   */
  private final BufferedWriter createOutWriter(String fileName) throws SipException
  {
    FileOutputStream fos;
    //create filestream
    try
    {
      fos = new FileOutputStream(fileName);
    }
    catch (FileNotFoundException e)
    {
      log.error("Failed to open file " + fileName + " Reason:" + e);
      String[] err =
      { "SortManager createOutWriter", "open", fileName };
      throw (new SipException("SIP-16035", err, (String) null, e));
    }

    //buffer the output stream
    OutputStreamWriter outstream;
    try
    {
      // Using UTF8 on both the writer and the reader makes temp-file content read back exactly as
      // writeArrayToFile wrote it.
      outstream = new OutputStreamWriter(fos, "UTF8");
    }
    catch (UnsupportedEncodingException e)
    {
      log.error("Failed to set encoding for file " + fileName + " Reason:" + e);
      String[] err =
      { "SortManager createOutWriter", "set encoding", fileName };
      throw (new SipException("SIP-16035", err, (String) null, e));
    }
    return (new BufferedWriter(outstream));

  }

  /**
   * This method makes a new file with the base filename passed into the constructor an extension.
   *
   * @return BufferedWriter  the buffer to the new file
   * @throws SipException
   *
   */
  private BufferedWriter makefile() throws SipException
  {
    // The name joins base name, pass index and file count with no separators. For example, base
    // "sort", index 1 and count 0 give "sort10.dat". merge rebuilds the same names to read the
    // files back.
    String fname = filename + index + filecount + ".dat";
    BufferedWriter outfile = createOutWriter(fname);
    filecount++;
    return outfile;
  }

  /**
   * This returns a string with brief statistics on the progress of the sort. The
   * statistics are in the form: <br>
   * Ranges in: X Sorted Ranges out: X file Count: X Sort Count: X <br>
   *
   * @return String
   *
   */
  public String toString()
  {
    return "Ranges in: " + rangesIn + " Sorted Ranges out: " + rangesOut + " file Count: " + filecount + " Sort Count: " + sortCount;
  }

  /**
   * This method sorts the remaining data in the array. If no files has been
   * written then it sends the generated ranger nodes back to the workers for
   * processing. Otherwise it does the task of reconsolidating the saved files
   * in sorted fashion and send them back to the workers for processing.
   *
   * @param backToWorkerQ
   *          - The queue where the rangernodetransports are to be stored
   * @throws SipException
   *           if an out of memory error occurs
   * @throws InterruptedException
   */
  public void finishedLoad(BlockingQueue<RangerNodeTransport> backToWorkerQ) throws SipException, InterruptedException
  {
    long timer = 0;
    //generate the directional reference into the data
    sortArrayContents();

    // Once any file has been written, the records still in memory become one more sorted file, so
    // all data goes through the same merge.
    if (filecount > 0)
    {
      //write the current array to file
      writeArrayToFile();

      //merge the files to the worker queue
      if (log.isDebugEnabled())
      {
        timer = System.currentTimeMillis();
        log.debug("Merge to Queue Starting for " + filecount + " files");
      }
      merge(backToWorkerQ);
      if (log.isDebugEnabled())
      {
        timer = System.currentTimeMillis() - timer;
        log.debug("Merge to Queue Done:" + timer + "ms");
      }
      //try and drop some references
      keyArray = null;
      dataArray = null;
      rowidArray = null;

    }
    else
    {
      //no files written all records in memory
      deliverRecordsFromMem(backToWorkerQ);
    }

  }

  /**
   * This method takes the array generated and submits it to the the workers to
   * be matched with.
   *
   * @param backToWorkerQ
   *          The queue where the ranger node transports are placed
   * @throws InterruptedException
   * @throws SipException
   *           if an out of memory error occurs
   */
  private void deliverRecordsFromMem(BlockingQueue<RangerNodeTransport> backToWorkerQ) throws InterruptedException, SipException
  {
    int sortedRangesOut = 0;
    int sortedRecordsOut = 0;
    RangerNode sendRNode;
    RangerNodeTransport sendRNT;
    long timer = 0;
    if (log.isDebugEnabled())
    {
      timer = System.currentTimeMillis();
      log.debug("ship the sorted ranges in memory  back to the workers to match with");
    }
    //setup sorted array for processing
    maxKeyPtr = currentKeyPtr;
    // The fill count becomes the delivery limit, and currentKeyPtr is reused to count the keys
    // delivered so far.
    currentKeyPtr = 0; //reset the key array pointer
    // ps is null only when nothing was added. In that case the loop below ends at once.
    if (ps != null)
    {
      ps.resetLowestIndex();
    }
    // A value of -1 tells getRangerNodeMemory that the first lowest index has not been fetched
    // yet.
    psCurrentKeyPtr = -1;
    //wrap each ranger node in a transport node before placing it on the worker queue
    while ((sendRNode = getRangerNodeMemory()) != null)
    {

      //====================================================================
      //IF A COMBINATION OF MATCH RANGE, COUNTRY, OR VERSION IS TO NOT BE SEARCHED,
      //SKIP ITS JOB
      if (Arrays.asList(rangesToSkip).contains(sendRNode.getRange()))
      {
        // Skipping is decided per RangerNode by its range. The merge path applies the same check
        // per record in QueueManager.add.
        log.info("Skipping search range: " + sendRNode.getRange() + " (" + "cmx.server.match.ranges_to_skip" + ")");
        //====================================================================
      }
      else
      {
        try
        {
          //create a node transporter and send it off to the worker
          sendRNT = new RangerNodeTransport(1);
          sendRNT.add(sendRNode);
          if (perfInfo)
          {
            waitTimer.start();
          }

          // put blocks while the worker queue is full. That wait is what enqueueWaitTime adds up
          // when perfInfo is set.
          backToWorkerQ.put(sendRNT);
          if (perfInfo)
          {
            enqueueWaitTime += waitTimer.getLapTime();
          }
        }
        catch (OutOfMemoryError e)
        {
          log.error("Out of memory in " + getClass());
          throw (new SipException("SIP-16048", this.getClass(), (String[]) null, e));

        }
        sortedRecordsOut++;
        sortedRangesOut += sendRNode.getCandidateCount();
      }
    }
    if (log.isDebugEnabled())
    {
      timer = System.currentTimeMillis() - timer;
      log.debug("Time to distribute, from memory,  " + sortedRangesOut + " ranges with " + sortedRecordsOut + " candidates = " + timer + " ms");
    }
    // Skipped nodes are not added to sortedRangesOut, so any skip also makes these counts differ.
    if (rangesIn != sortedRangesOut)
    {
      log.error("Number of Ranges received do not match ranges sent, in:" + rangesIn + " out:" + sortedRangesOut);
    }
  }

  /**
   * this method returns a rangernode of the matches based on the sorted order of the records
   * in the array.
   * @return a RangerNode object or null if no records remain to be processed. The
   * object should have all of the matchnodes for a given range.
   * @throws SipException
   *            if an out of memory error occurs
   */
  private RangerNode getRangerNodeMemory() throws SipException
  {
    RangerNode rangeNode = null;
    String range;
    int cntRange = 0;

    if (currentKeyPtr < maxKeyPtr)
    {
      //get the lowest element
      if (psCurrentKeyPtr == -1)
      {
        // psCurrentKeyPtr holds the next unsent key, fetched one step ahead, so the loop can test
        // its range before taking it.
        psCurrentKeyPtr = ps.getLowestIndex();
      }
      //def have more elements
      range = keyArray[psCurrentKeyPtr].rangeKey;

      // cntRange is the slot index in the node, so a node holds at most maxRecsPerRangerNode
      // records.
      rangeNode = new RangerNode(range, maxRecsPerRangerNode);
      rangeNode.addMatchNode(rowidArray[keyArray[psCurrentKeyPtr].dataPtr], dataArray[keyArray[psCurrentKeyPtr].dataPtr], cntRange);
      currentKeyPtr++;
      psCurrentKeyPtr = ps.getLowestIndex();
      cntRange++;
      // Consecutive keys with the same range go on one node until maxRecsPerRangerNode is reached.
      // The rest of that range starts the next node on the following call.
      while (currentKeyPtr < maxKeyPtr)
      {
        //by definition, we should not be done here
        if (range.equals(keyArray[psCurrentKeyPtr].rangeKey) && cntRange < maxRecsPerRangerNode)
        {
          //add this record onto the same node
          rangeNode.addMatchNode(rowidArray[keyArray[psCurrentKeyPtr].dataPtr], dataArray[keyArray[psCurrentKeyPtr].dataPtr], cntRange);
          currentKeyPtr++;
          psCurrentKeyPtr = ps.getLowestIndex();
          cntRange++;
        }
        else
        {
          break;
        }
      }

    }
    return rangeNode;
  }

  /**
   * This method adds a single record into the record array.
   * @param rangeNode
   *          the current rangeNode that holds data for the different matches
   * @param cntRange
   *          the current number of records on this node
   * @param dataIn
   *          - the data being added
   * @throws SipException
   *            if an out of memory error occurs
   */
  private final void addRecord(RangerNode rangeNode, int cntRange, FNode dataIn) throws SipException
  {
    rangeNode.addMatchNode(dataIn.rowid, dataIn.rData, cntRange);
  }

  /**
   * This method calls the ParallelSort object to sort the contents of the
   * array. The ps object can then be used to reference the sorted data.
   * @throws SipException
   */
  private void sortArrayContents() throws SipException
  {
    long timer = 0;
    // With no keys, no sorter is made and ps keeps its previous value, which may be null.
    if (currentKeyPtr > 0)
    {
      if (log.isDebugEnabled())
      {
        timer = System.currentTimeMillis();
        log.debug("Sort Starting");
      }
      //sort the array -- it creates pointers into the array in sorted order
      ps = new ParallelSorter<SNode>(keyArray, 0, currentKeyPtr);
      ps.doSort();
      sortCount++;
      if (log.isDebugEnabled())
      {
        timer = System.currentTimeMillis() - timer;
        log.debug("Sort of " + currentKeyPtr + " Records Done:" + timer + "ms");
      }
    }
  }

  // *************************************************************************
  /**
   * This method writes out a single record to the buffer. It makes sure that
   * the record is terminated by the "|~~|" delimiter and a newline.
   * @param ob
   *          the buffer to write to
   * @param dataToWrite
   *          the string data to write
   * @throws SipException
   *
   */
  private final void writeRecord(BufferedWriter ob, String dataToWrite) throws SipException
  {
    try
    {
      ob.write(dataToWrite);
      // The five characters written after each record must match the five-character terminator
      // that readNextRecord waits for. If one side changes alone, records are no longer split
      // correctly on read.
      ob.write("|~~|");
      ob.write("\n");
    }
    catch (IOException e)
    {
      log.error("Error trying to write to file buffer, error was:" + e);
      throw (new SipException("SIP-16149", e.getLocalizedMessage(), (String[]) null, e));
    }
  }

  /**
   * This method closes a buffered writer
   * @param ob
   *          the buffer to write to
   * @throws SipException
   *
   */
  private final void closeBuffer(BufferedWriter ob) throws SipException
  {
    try
    {
      ob.close();
    }
    catch (IOException e)
    {
      log.error("Error trying to close file buffer error was:" + e);
      throw (new SipException("SIP-16150", e.getLocalizedMessage(), (String[]) null, e));
    }
  }

  /**
   * this method is used once it has been determined that the current array,
   * plus what still needs to be processed will exceed the current array size.
   * It takes the total range sorted contents of the current array and write them out to a new file.
   * The merge method takes care of the reconsiliation of the
   * multiple sorted files.
   * @throws SipException
   *
   */
  private void writeArrayToFile() throws SipException
  {
    BufferedWriter outfile;
    int i = 0;
    StringBuilder sb = new StringBuilder(1000);
    // Nothing is written when the array is empty, so every file made here holds at least one
    // record. merge relies on that.
    if (currentKeyPtr > 0)
    {
      //Create the file
      outfile = (makefile());
      //walk through the sorted arrays and write out the data
      ps.resetLowestIndex();
      // resetLowestIndex restarts the sorted walk so records go out in ascending range order.
      for (int counter = 0; counter < currentKeyPtr; counter++)
      {
        i = ps.getLowestIndex();
        sb.setLength(0);
        // Record layout is range key, rowid digits, '|', then data. dataToRecord splits it back at
        // character 16 and at the first '|' after that.
        sb.append(keyArray[i].rangeKey);
        sb.append(rowidArray[keyArray[i].dataPtr]);
        sb.append('|');
        sb.append(dataArray[keyArray[i].dataPtr]);
        writeRecord(outfile, sb.toString());
      }
      //release the references held by the arrays
      for (int counter = 0; counter < currentKeyPtr; counter++)
      {
        // Only object references are cleared. rowidArray holds primitives and is simply
        // overwritten later.
        keyArray[counter] = null;
      }
      for (int counter = 0; counter < currentDataPtr; counter++)
      {
        dataArray[counter] = null;
      }
      closeBuffer(outfile);
    }
  }

  /**
   * this method closes and deletes the file once it has been fully read
   * @param closeBuffer
   *          the reader to be closed
   * @param closeFile
   *          the precursor file used to generate the reader
   * @throws SipException
   */
  private final void closeAndDelete(BufferedReader closeBuffer, File closeFile) throws SipException
  {
    try
    {
      closeBuffer.close();
    }
    catch (IOException e)
    {
      log.error("Error trying to close file" + closeFile.getName() + " err:" + e);
      String[] err =
      { "SortManager merge", "close", closeFile.getName() };
      throw (new SipException("SIP-16035", err, (String) null, e));
    }

    // Files stay on disk unless the property asks for deletion.
    if (MatchProperties.deleteWorkingFiles())
    {
      //delete the temp file
      closeFile.delete();
    }

  }

  /**
   * this method reads a record from the file. It reads characters until the
   * line terminator of DataCleanserHelper is found. It does not handle an
   * embedded line terminator within the record data.
   * @param readBuff
   *          the reader of the file
   * @param readFile
   *          the reference to the file that is being read
   * @return the next record in the file, or null at end of file
   * @throws SipException
   *
   */
  private final String readNextRecord(BufferedReader readBuff, File readFile) throws SipException
  {
    int c;
    char ca;
    int i;
    try
    {
      soloSB.setLength(0);

      //make sure capacity is within reason.. don't want outsized sb.
      if (soloSB.capacity() > 10000)
      {
        // Replacing the builder after one very long record stops its capacity from staying above
        // 10000 for the rest of the merge.
        soloSB = new StringBuilder(5000);
      }

      while (true)
      {
        c = readBuff.read();
        // End of file returns null, which callers treat as the file being exhausted. Characters
        // read since the last terminator are dropped.
        if (c == -1)
        {
          return null;
        }
        else
        {
          ca = (char) c;
        }
        // A record ends where the text read ends with the whole terminator, wherever a partial
        // match began. The terminator is not part of the returned string.
        soloSB.append(ca);
        i = soloSB.length() - TERMINATOR.length();
        if (i >= 0 && soloSB.indexOf(TERMINATOR, i) == i)
        {
          soloSB.setLength(i);
          return soloSB.toString();
        }
      }
    }
    catch (IOException e)
    {
      log.error("Error trying to read file" + readFile.getName() + " err:" + e);
      String[] err =
      { "SortManager merge", "read", readFile.getName() };
      throw (new SipException("SIP-16035", err, (String) null, e));
    }
  }

  /**
   * This method processes the files to create the desired sort. At a high
   * level the method reads in the data from the files. Then creates FNode
   * objects that will dissect that data and created in sorted order by range
   * value. It then reads the objects back out in that order and pushes the
   * match objects into the queue
   * @param backToWorkerQ
   *          the queue to place the ranger nodes into
   * @throws SipException
   *            if an out of memory error occurs
   * @throws InterruptedException
   *
   */
  private void merge(BlockingQueue<RangerNodeTransport> backToWorkerQ) throws SipException, InterruptedException
  {
    int total_files;
    int currOpenFileCount;
    int recPerFile;
    int loadCount;
    int exhaustedFileCount;
    int[] recordsFromFile;
    int i;
    int j;
    int iter = 0;
    int counter;
    int new_files = 0;
    int filesProcessed = 0;
    int reducedArraySize;
    ParallelSorter<FNode> pf = null;
    boolean[] exhaustedFileList;
    File[] fileArray;
    BufferedReader[] buffArray;
    FNode[] record;
    String prevRange; //used to debug out-of-order issue
    String stemp;

    total_files = filecount;
    i = 0;
    // Only a tenth of the in-memory array is used for merge slots. For example, maxArraySize
    // 100000 gives 10000 slots, or 1250 per file when 8 files are open.
    reducedArraySize = maxArraySize / 10;

    //Process all of the initial files merging them in groups
    //into full sorts of their contents until a complete file of all the
    //ranges has been created.
    while (total_files > 0)
    {
      if (total_files > maxNumFiles)
      {
        currOpenFileCount = maxNumFiles;
      }
      else
      {
        currOpenFileCount = total_files;
      }

      // Every open file needs at least one slot, so the slot count is raised to the number of
      // files. With 10 slots and 40 files it becomes 40, one record per file.
      if (reducedArraySize < currOpenFileCount)
      {
        reducedArraySize = currOpenFileCount;
      }

      // Give each file an equal share of the record array.
      recPerFile = reducedArraySize / currOpenFileCount;
      if (recPerFile < 1) // don't give 0 records per file the first time through
      {
        recPerFile = 1;
      }

      //Initialize working arrays
      record = new FNode[reducedArraySize];
      fileArray = new File[currOpenFileCount];
      buffArray = new BufferedReader[currOpenFileCount];
      exhaustedFileList = new boolean[currOpenFileCount];
      recordsFromFile = new int[currOpenFileCount];

      // Initialize the queue manager
      QueueManager qm = new QueueManager(backToWorkerQ, maxRecsPerRangerNode);

      //name of the file for this pass
      finalFileName = filename + (index + 1) + iter + ".dat";
      // iter numbers the batches within a pass and is reset when a new pass begins.
      iter++;
      if (log.isDebugEnabled())
      {
        log.debug("Total_files =" + total_files + " maxNumFiles =" + maxNumFiles + " currOpenFileCount =" + currOpenFileCount + " finalFileName is "
            + finalFileName);
      }
      //open each file
      exhaustedFileCount = 0;
      loadCount = 0;
      for (i = 0; i < currOpenFileCount; i++)
      {
        exhaustedFileList[i] = false;
        //open the file
        fileArray[i] = new File(filename + index + (i + filesProcessed) + ".dat");
        // Files are read back under the same index and running number that makefile used, offset
        // by the files handled in earlier batches of this pass.
        buffArray[i] = createInReader(fileArray[i]);

        //create the FNodes
        for (j = 0; j < recPerFile; j++)
        {
          stemp = readNextRecord(buffArray[i], fileArray[i]);
          if (stemp != null)
          {
            record[loadCount] = new FNode(stemp, i);
            loadCount++;
          }
          else
          {
            //something wrong if no records read on first pass
            if (j == 0)
            {
              // Every file written by writeArrayToFile holds at least one record, so a file that
              // is empty at first read is treated as an error.
              log.error("read null from file:" + fileArray[i].getName());
              String[] err =
              { "SortManager merge", "read null not possible", fileArray[i].getName() };
              throw (new SipException("SIP-16035", err, (String) null, (Throwable) null));
            }
            closeAndDelete(buffArray[i], fileArray[i]);
            // increment count of files that are done.
            exhaustedFileCount++;
            exhaustedFileList[i] = true;
            break;
          }
        }
      }

      //process the files until all records have been read
      while (exhaustedFileCount < currOpenFileCount)
      {

        if (!shutDownRequested)
        {
          //zero out the recordsFromFile array
          for (j = 0; j < currOpenFileCount; j++)
          {
            recordsFromFile[j] = 0;
          }

          //sort the records
          pf = new ParallelSorter<FNode>(record, 0, loadCount);
          // The sort order is fixed here. Slots refreshed during the loop below are placed only by
          // the next sort.
          pf.doSort();
          sortCount++;

          //send the records to the worker queue until
          // the records for one of the files has been exhausted
          prevRange = null; //used to debug out-of-order issue
          // loadCount never changes after the initial fill. Slots are reused in place, and
          // exhausted ones are marked dead rather than removed.
          for (counter = 0; counter < loadCount; counter++)
          {
            j = pf.getLowestIndex();
            // Dead nodes sort after all live ones, so the first dead node means nothing live is
            // left in this round.
            if (record[j].dead)
            {
              //clean up
              break;
            }
            if (prevRange == null)
            {
              prevRange = record[j].range;
            }
            if (record[j].range.compareTo(prevRange) < 0) // should never get out-of-order condition
            {
              log.error("Out of order1! prev=" + prevRange + ", current=" + record[j].range);
            }
            qm.add(record[j]);
            rangesOut++;
            recordsFromFile[record[j].file]++;

            // A record from a file that has already hit end of file is sent and then retired. Its
            // slot is not refilled.
            if (exhaustedFileList[record[j].file])
            {
              //this file is already exhausted - will remain until merges are completed
              record[j].dead = true;
            }
            else
            {
              //refresh the slot with the next record in the file if possible
              stemp = readNextRecord(buffArray[record[j].file], fileArray[record[j].file]);
              // Reaching end of file here closes the reader at once, and deletes the file when
              // configured. That reader must not be used again.
              if (stemp == null)
              {
                //no more data from this file so close it;
                closeAndDelete(buffArray[record[j].file], fileArray[record[j].file]);
                record[j].dead = true;
                exhaustedFileCount++;
                exhaustedFileList[record[j].file] = true;
              }
              else
              {
                //replace the record
                record[j].replaceContent(stemp);
              }
            }
            // Once a file has sent recPerFile records in this round, all of its slots hold newly
            // read records that this sort has not placed. Sending more before re-sorting could
            // emit a record out of order.
            if (recordsFromFile[record[j].file] == recPerFile)
            {
              break;
            }
          }
        }
        else
        {
          // On shutdown, reading from the files stops. The drain below still sends the records
          // already loaded, and sendFinal still enqueues the last node.
          if (log.isDebugEnabled())
          {
            log.debug("Shutdown requested by external program, probably a time out");
          }
          for (i = 0; i < currOpenFileCount; i++)
          {
            if (!exhaustedFileList[i])
            {
              closeAndDelete(buffArray[i], fileArray[i]);
              exhaustedFileList[i] = true;
            }
          }
          break;
        }
      }

      //drain the sort array
      pf = new ParallelSorter<FNode>(record, 0, loadCount);
      // Once the loop above has ended, one final sort sends the remaining live slots in order,
      // stopping at the first dead slot.
      pf.doSort();
      prevRange = null; //used to debug out-of-order issue
      for (counter = 0; counter < loadCount; counter++)
      {
        j = pf.getLowestIndex();
        if (record[j].dead)
        {
          break;
        }
        if (prevRange == null)
        {
          prevRange = record[j].range;
        }
        if (record[j].range.compareTo(prevRange) < 0) // should never get out-of-order condition
        {
          log.error("Out of order2! prev=" + prevRange + ", current=" + record[j].range);
        }
        //send the record to the worker queue
        qm.add(record[j]);
        rangesOut++;
      }

      //done processing this batch of files
      filesProcessed += currOpenFileCount;
      //empty the current ranger node before processing the next batch.
      qm.sendFinal();
      //increment the new_files counter now that we have fully processed these files
      new_files++;

      //decrement counter for number of files to be processed
      total_files -= currOpenFileCount;
      //this is what switches up the file to be processed
      if (total_files == 0 && new_files > 1)
      {

        //For the next pass, prepare to process each file of the types just created
        total_files = new_files;
        // A further pass starts only when this pass took more than one batch, that is, when more
        // than maxNumFiles files were waiting at its start. It then reads new_files files under
        // the next index, numbering from 0 again.
        new_files = 0;
        filesProcessed = 0;
        index++;
        iter = 0;
      }
    }

  }

  /**
   * This method adds further content and control to the processing of the
   * incoming record into the array.
   *
   * @param rN
   *          rangernode which is being processed
   * @throws SipException
   *            if an out of memory error occurs
   *
   */
  public void add(RangerNode rN) throws SipException
  {
    //get the count for the given node
    tempi = rN.getnumberOfRanges();

    //increment the total count
    rangesIn += tempi;

    //process the ranges in the particular node
    tempRanges = rN.getRanges();

    //Copy the data into each appropriate node
    try
    {
      // The node's data and rowid are stored once, before its keys, so every key of the node can
      // point at them.
      dataArray[currentDataPtr] = rN.getData();
      rowidArray[currentDataPtr] = rN.getRowid();
    }
    catch (OutOfMemoryError e)
    {
      log.error("No memory for dataArray allocation", e);
      throw (new SipException("SIP-16048", this.getClass(), (String[]) null, e));
    }

    //copy in the keys
    tempj = 0;
    while (tempj < tempi)
    {
      try
      {
        // Each range of the node gets its own key, and all of them point at the same data slot,
        // currentDataPtr.
        keyArray[currentKeyPtr] = new SNode(tempRanges[tempj], currentDataPtr);
      }
      catch (OutOfMemoryError e)
      {
        log.error("No memory for keyArray allocation", e);
        throw (new SipException("SIP-16048", this.getClass(), (String[]) null, e));
      }
      currentKeyPtr++;

      //If we have run out of room, write the array out to a file and clear memory
      if (currentKeyPtr == maxArraySize)
      {
        if (log.isDebugEnabled())
        {
          log.debug("Maxsize:" + maxArraySize + " reached writing file");
        }
        // When the key array fills, it is sorted and written out, and both pointers restart at 0.
        sortArrayContents();
        writeArrayToFile();
        currentDataPtr = 0;
        currentKeyPtr = 0;
        // Keys still to come from this node will point at slot 0, so its data is copied there
        // again. For example, a node with 3 ranges that fills the array at its first key stores
        // its other 2 keys against slot 0. If the array fills on the node's last key, slot 0 keeps
        // a copy that no key points to, and the next node starts at slot 1.
        dataArray[currentDataPtr] = rN.getData();
        rowidArray[currentDataPtr] = rN.getRowid();
      }
      tempj++;
    }

    //increment the data pointer
    currentDataPtr++;

  }

  /**
   * Get count of keys currently held in the key array
   * @return
   *        the number of keys in the key array
   */
  public int getCount()
  {
    return currentKeyPtr;
  }

  /**
   * Gets time spent waiting in enqueue calls
   *
   * @return total time spent waiting in enqueue calls
   */
  public long getEnqueueWaitTime()
  {
    return enqueueWaitTime;
  }

}
