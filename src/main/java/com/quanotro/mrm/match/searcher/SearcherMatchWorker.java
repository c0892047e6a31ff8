package com.quanotro.mrm.match.searcher;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.table.ReposBaseObject;
import com.quanotro.common.SipException;
import com.quanotro.mrm.match.MatchNode;
import com.quanotro.mrm.match.MatchResult;
import com.quanotro.mrm.match.Matcher;
import com.quanotro.mrm.match.SSAMeta;
import com.quanotro.mrm.match.SsaBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Matches one search string against a batch of database records queued with addSearcherItem, and
 * keeps the decided matches keyed by row id.
 */
public class SearcherMatchWorker
      implements Runnable {

   private static final Logger log = Logger
         .getLogger(SearcherMatchWorker.class.
               getName());

   private Matcher matcher = null;
   private MatchNode inNode = null;
   private MatchNode dbNode = null;
   private SsaBase ssaObj = null;
   private boolean autoOnlyFlag;
   private ArrayList<SearcherItem> searcherItemsArray = new ArrayList<SearcherItem>(
         1000);

   // this hashmap is holding all match results for a particular search
   // match string
   // the key is the rowid of the match result, the value is
   // its MatchResult
   private HashMap<String, MatchResult> matchResultMap = new HashMap<String, MatchResult>();

   private SSAMeta mmeta;

   /**
    * Volatile so that threads polling hasCompleted and getException see values written by the
    * thread running this worker.
    */
   private volatile boolean completed = false;
   private volatile Exception exception = null;

   /*
    * constructor, sets up the SSA object, the matcher and the match nodes for this worker
    */
   public SearcherMatchWorker(final String matchString,
         final String matchSetName,
         final SSAMeta meta,
         final String localSearchLevel,
         final ConnectionData connectiondata,
         final boolean isSearch,
         final ReposBaseObject baseObject,
         final boolean autoOnlyFlag)
         throws SipException {
      this.autoOnlyFlag = autoOnlyFlag;
      this.mmeta = meta;

      // ssaObj is still null at this point; the SSA object obtained here is handed back to the
      // metadata through close, or right away if the matcher cannot be built.
      ssaObj = meta.getSsaBase(matchString,
            localSearchLevel, ssaObj);

      boolean matcherBuilt = false;
      try {
         matcher = new Matcher(connectiondata,
               ssaObj,
               meta,
               baseObject,
               matchSetName, isSearch, 0);
         matcherBuilt = true;
      } finally {
         if (!matcherBuilt) {
            meta.returnSsaBase(ssaObj, null);
         }
      }

      SearcherMatchWorker.log.debug(matcher);

      inNode = new MatchNode(meta);
      dbNode = new MatchNode(meta);

      // The search input is not a database row, so it carries row id -1.
      inNode.updateMatchNode((long) -1,
            matchString);

   }

   /**
    * Matches the search input record against the passed-in database record. The result object will
    * be updated to contain the type of match and score.
    * 
    * @param matchRowId
    *           the row id of the database record
    * @param matchData
    *           the match data of the database record
    * @param mr
    *           this parameter contain the results of the matching process
    * @throws SipException
    */
   private final void performMatch(final long matchRowId,
         final String matchData, final MatchResult mr)
         throws SipException {

      // The same dbNode is overwritten for every record, so one instance must not run matches on
      // two threads at once.
      dbNode.updateMatchNode(matchRowId,
            matchData);

      matcher
            .process_match(inNode,
                  dbNode,
                  autoOnlyFlag,
                  mr);

   }
   
   private int gatherStats(int mresult) {

      // The result is stored as the auto-merge flag: 1 when the matched rule is an auto-merge
      // rule, 0 otherwise.
      if (matcher.isAutoMerge(mresult)) {
         return 1;
      } 
      return 0;
   }

   public boolean hasCompleted() {
      return completed;
   }

   public Exception getException() {
      return exception;
   }

   public void setException(final Exception e) {
      exception = e;
   }

   /**
    * This iterates the live map, so read it only after run has returned.
    */
   public Iterator<Map.Entry<String, MatchResult>> getResultsIterator() {
      return matchResultMap.entrySet().iterator();
   }

   public void addSearcherItem(SearcherItem newItem) {
      searcherItemsArray.add(newItem);
   }

   public int getMatchCount() {
      return matchResultMap.size();

   }

   public void close()
         throws SipException {
      if (mmeta != null && ssaObj != null) {
         mmeta.returnSsaBase(ssaObj, null);
      }
   }

   // worker run()
   @Override
   public void run() {

      SearcherItem record;

      Iterator<SearcherItem> iter = searcherItemsArray.iterator();

      while (iter.hasNext()) {
         record = iter.next();

         // A fresh result for each record keeps one record's score and decision from carrying over
         // to the next.
         MatchResult mr = new MatchResult();

         try {
            if (log.isTraceEnabled()) {
               log
                     .trace("File record in Match Worker is Rowid: "
                           + record.getRowId() + " data is "
                           + record.getData());

            }

            performMatch(record.getRowId(),
                  record.getData(),
                  mr);
            if (log.isTraceEnabled()) {
               log
                     .trace("Match Worker match result is " + mr
                           + " for File record in Match Worker is Rowid: "
                           + record.getRowId() + " data is "
                           + record.getData());

               log.trace("Match short score was "
                     + mr.getScore());

            }
         } catch (Exception e) {
            log
                  .error("got an exception in a SearcherMatchWorker thread, break and report it ",
                        e);
            exception = e;

            // Matches found before the failure stay in the map, and the remaining items are
            // dropped by the clear below without being matched.
            break; // get out of the while loop and we're done
         }

         // Only records that reached a decision are kept; everything else is discarded.
         if (mr.isDecision()) {
            if (log.isTraceEnabled()) {
               log.trace("Match occured short score was " + mr.getScore());
            }
            int autoMergeFlag = gatherStats(mr.getRuleNumber());
            mr.setAutoMergeFlag(autoMergeFlag);
            MatchResult.addNewMatch(matchResultMap, String.valueOf(record.getRowId()), mr);

         }
      } // end while
      // The items are cleared so the worker can be refilled, but matchResultMap is not, so results
      // from repeated runs accumulate.
      searcherItemsArray.clear();
      completed = true;
   }
}
