/*
 * Replaces each item in a pager with the composite object read for that item's rowid, but only
 * when the filters ask for more than the item already holds. For every item a filter is prepared
 * from a copy of the input CO filter or a conversion of the output filter. That filter is keyed to
 * the item's rowid, defaulted to pending and active record states and wrapped in ReadEntity
 * parameters. Reads run inline, or on a shared fixed pool when the page is large enough, with a
 * latch counted down by each task and awaited before results are gathered in item order. Each pool
 * task copies the caller's security thread locals onto its worker and clears them afterwards.
 */
package com.valmeto.mdm.cs.steps;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.util.AppProperties;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.pager.PagerItemAccess;
import com.valmeto.mdm.sdo.co.base.BaseObject;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.co.base.Pager;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.sam.SecurityCredential;
import com.quanotro.sam.UserProfile;
import com.quanotro.sam.common.SAManager;
import com.quanotro.sif.message.HubStateIndicator;

import commonj.sdo.DataObject;
import commonj.sdo.helper.CopyHelper;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mdm.informatica.cs_ors.ReadEntity;
import mdm.informatica.cs_ors.ReadEntityParameters;
import mdm.informatica.cs_ors.ReadEntityReturn;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

/**
 * Enriches pager items by reading their composite objects, using an ExecutorService to retrieve the Data Objects
 * in parallel when there are enough items.
 * 
 * @see ExecutorService
 * @see Executors#newFixedThreadPool(int)
 *
 */
public class EnrichCOPager {

    private static final Logger LOGGER = Logger.getLogger(EnrichCOPager.class);

    public static final String FIXED_THREAD_POOL_SIZE_PROP = "cmx.server.enrichcopager.thread_pool";

    public static final String MIN_PAGER_ITEMS_FOR_MULTIPLE_THREADS_PROP = "cmx.server.enrichcopager.min_rec_for_multithreading";

    /**
     * Both sizes are read once when the class loads, with defaults of 30 threads and 2 items;
     * later property changes are not seen by this class.
     */
    protected static final int FIXED_THREAD_POOL_SIZE =
        AppProperties.getInstance().getIntProperty(FIXED_THREAD_POOL_SIZE_PROP, 30);

    protected static final int MIN_PAGER_ITEMS_FOR_MULTIPLE_THREADS =
        AppProperties.getInstance().getIntProperty(MIN_PAGER_ITEMS_FOR_MULTIPLE_THREADS_PROP, 2);

    /**
     * One pool shared by every instance and every call, sized at class load, so tasks from
     * concurrent enrich calls queue on the same threads.
     */
    public static ExecutorService dataObjectRetrievalService =
        Executors.newFixedThreadPool(EnrichCOPager.FIXED_THREAD_POOL_SIZE);

    private StepContext stepContext;

    @Deprecated
    public EnrichCOPager() {}

    public EnrichCOPager(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * True when the root filter node has child object filters or a depth above 1; for example
     * depth 1 with no children gives false and the pager is left as is, and a null filter also
     * gives false.
     */
    static boolean shouldCallReadCO(CoFilter coFilter) {
        if (coFilter == null)
            return false;
        CoFilterNode object = coFilter.getObject();
        return !CollectionUtils.isEmpty(object.getObject()) || object.getDepth() > 1;
    }

    /**
     * Calls readCO and sets SECURITY filter or CO filter to the Pager Items.
     * 
     * @param pager
     * @param enrichPagerParams
     * @throws StepException
     */
    public void enrich(Pager pager, EnrichPagerParams enrichPagerParams) throws StepException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(FIXED_THREAD_POOL_SIZE_PROP + ": " + FIXED_THREAD_POOL_SIZE);
            LOGGER.debug(MIN_PAGER_ITEMS_FOR_MULTIPLE_THREADS_PROP + ": " + MIN_PAGER_ITEMS_FOR_MULTIPLE_THREADS);
        }

        CoFilter coFilter = enrichPagerParams.getCoFilter();
        CoFilter outputFilter = enrichPagerParams.getOutputFilter();
        // An output filter always forces a read; otherwise the input filter must ask for children
        // or for depth.
        boolean callReadCO = outputFilter != null || EnrichCOPager.shouldCallReadCO(coFilter);

        // if nothing else is added as a filter there is no use in calling readCO
        if (callReadCO) {
            // The pager is also an SDO DataObject; the PagerItemAccess chosen from it knows where
            // the items and their base objects sit.
            DataObject pageDataObject = (DataObject) pager;
            List<DataObject> enrichedItems = new ArrayList<>();
            PagerItemAccess pagerItemAccess = PagerItemAccess.getPagerItemAccess(pageDataObject);
            List<DataObject> pagerItems = pagerItemAccess.getPagerItems(pageDataObject);
            // Countdown latch
            CountDownLatch latch = new CountDownLatch(pagerItems.size());
            int i = 0;
            List<DataObjectRetrievalTask> workers = new ArrayList<>();

            // With the default settings a page of one item runs inline and a page of two or more
            // goes to the pool.
            boolean isMultiThreaded = isMultiThreaded(pagerItems);
            if (isMultiThreaded) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("EnrichCOPager running in multi-threaded mode");
                }
            }
            else {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("EnrichCOPager running in single-threaded mode");
                }
            }

            for (DataObject pagerItem : pagerItems) {
                i++;
                BaseObject baseObject = (BaseObject) pagerItemAccess.getBaseObject(pagerItem);
                String rowidObject = baseObject.getRowidObject();

                // Each item gets its own copy because its key and record state are set on the
                // filter below; one shared filter would let items overwrite each other's key.
                CoFilter coFilterCopy = outputFilter == null ? this.copyCoFilter(stepContext, coFilter) : null;
                /*
                 * If an outPutFilter is passed, we convert that output filter to coFilter using TransformCoFilter. If
                 * not we use the input coFilter
                 */
                CoFilter readCoFilter;
                if (outputFilter == null) {
                    readCoFilter = coFilterCopy;
                }
                else {
                    TransformCoFilter transformCoFilter = new TransformCoFilter(stepContext);
                    // A conversion is made for each item, giving each read its own filter to key.
                    readCoFilter = transformCoFilter.convert(outputFilter);
                }

                // getRecordKey trims the rowid, so a null rowid on the base object fails here with
                // a NullPointerException.
                readCoFilter.getObject().setKey(getRecordKey(stepContext, rowidObject));

                // Only an absent or empty state list is defaulted, so states the caller set
                // explicitly are kept.
                if (readCoFilter.getObject().getRecordState() == null
                    || readCoFilter.getObject().getRecordState().isEmpty()) {
                    readCoFilter.getObject().setRecordState(
                        Arrays.asList(HubStateIndicator.PENDING.getName(), HubStateIndicator.ACTIVE.getName()));
                }
                ReadEntityParameters readEntityParameters =
                    buildReadCoParams(readCoFilter, enrichPagerParams.getEffectiveDate(),
                        enrichPagerParams.isReadSystemFields(), enrichPagerParams.getDefaultPageSize());

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Getting rowidObject: " + rowidObject);
                }

                // Tasks are submitted in item order and kept in workers, so results are later
                // gathered in that same order.
                if (isMultiThreaded) {
                    DataObjectRetrievalTask dataObjectRetrievalTask =
                        new DataObjectRetrievalTask(latch, "DataObjectRetrievalTask " + i + " on rowid: " + rowidObject,
                            stepContext, pagerItemAccess, pagerItem, readEntityParameters);
                    dataObjectRetrievalService.execute(dataObjectRetrievalTask);
                    workers.add(dataObjectRetrievalTask);
                }
                else {
                    // In inline mode a failing read throws at once and ends the loop, leaving the
                    // pager unchanged.
                    CompositeObjectBase compositeObject = readCo(stepContext, readEntityParameters);
                    DataObject source = (DataObject) compositeObject;
                    enrichedItems.add(pagerItemAccess.setBusinessEntity(pagerItem, source));
                }

            }

            if (isMultiThreaded) {
                try {
                    // Blocks until every submitted task has counted down, including tasks that
                    // failed.
                    latch.await();
                }
                catch (InterruptedException e) {
                    LOGGER.error("InterruptedException while waiting for latch ", e);
                    // Interruption is wrapped as StepException; tasks already submitted keep
                    // running on the pool.
                    throw new StepException((e));
                }

                for (DataObjectRetrievalTask worker : workers) {
                    // getResult rethrows for the first failed task in item order, so one failed
                    // read fails the whole enrichment and the pager is not updated.
                    enrichedItems.add(worker.getResult());
                }
            }

            // The pager's items are replaced by the enriched list, which holds one entry per
            // original item in the same order.
            pagerItemAccess.setPagerItems(pageDataObject, enrichedItems);
        }
    }

    /**
     * Only the root object node is deep-copied into a new CoFilter made from the repository's base
     * types; other top-level fields of the input filter are not carried over.
     */
    private CoFilter copyCoFilter(StepContext stepCtx, CoFilter coFilter) {
        CoFilter coFilterCopy = stepCtx.getRepository().getCsBaseTypes().create(CoFilter.class);
        CopyHelper copyHelper = stepCtx.getRepository().getHelperContext().getCopyHelper();
        coFilterCopy.setObject((CoFilterNode) copyHelper.copy((DataObject) coFilter.getObject()));
        return coFilterCopy;
    }

    private boolean isMultiThreaded(List<DataObject> pagerItems) {
        // Both conditions are needed: a pool size of 1 keeps every page inline, however many items
        // it has.
        if (pagerItems.size() >= MIN_PAGER_ITEMS_FOR_MULTIPLE_THREADS && FIXED_THREAD_POOL_SIZE > 1) {
            return true;
        }

        return false;
    }

    /**
     * As a thread which handles the retrieval of a single Data Object from MDM server.
     * 
     * It takes the CountdownLatch handle and countdowns the latch on completion.
     *
     */
    private class DataObjectRetrievalTask implements Runnable {
        /**
         * Security thread locals captured on the submitting thread so the worker can run the read
         * under the caller's access, connection, profile and credential.
         */
        private final Boolean accessAllowed;
        private final ConnectionData connectionData;
        private final UserProfile userProfile;
        private final SecurityCredential securityCredential;

        private String taskName;
        private StepContext stepCtx;
        private ReadEntityParameters readEntityParameters;
        private CountDownLatch latch;
        private DataObject result;
        private DataObject pagerItem;
        private PagerItemAccess pagerItemAccess;
        /**
         * Holds a StepException from run; it stays null if another exception escapes run, and
         * getResult then reports a generic error.
         */
        private Exception stepException;

        DataObjectRetrievalTask(final CountDownLatch latch, final String taskName, StepContext stepCtx,
            PagerItemAccess pagerItemAccess, DataObject pagerItem, ReadEntityParameters readEntityParameters) {
            super();
            this.latch = latch;
            this.taskName = taskName;
            this.stepCtx = stepCtx;
            this.readEntityParameters = readEntityParameters;
            this.pagerItemAccess = pagerItemAccess;
            this.pagerItem = pagerItem;
            // keep userProfile and credentials to pass to this thread.
            this.accessAllowed = SAManager.getThreadLocalAccessAllowed();
            this.connectionData = SAManager.getThreadLocalConnectionData();
            this.userProfile = SAManager.getThreadLocalUserProfile();
            this.securityCredential = SAManager.getThreadLocalSecurityCredential();
        }

        @Override
        public void run() {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Executing " + taskName + " with " + Thread.currentThread().getName() + "====");
            }
            try {
                // Installed before the read so the invoker sees the caller's security context on
                // this pool thread.
                SAManager.setThreadLocalAccessAllowed(accessAllowed);
                SAManager.setThreadLocalConnectionData(connectionData);
                SAManager.setThreadLocalUserProfile(userProfile);
                SAManager.setThreadLocalSecurityCredential(securityCredential);
                CompositeObjectBase compositeObject = readCo(stepCtx, readEntityParameters);
                DataObject source = (DataObject) compositeObject;
                result = pagerItemAccess.setBusinessEntity(pagerItem, source);
            }
            catch (StepException e) {
                LOGGER.error("StepException in DataObjectRetrievalTask thread: " + e.getMessage(), e);
                stepException = e;
            }
            finally {
                // Counted down in finally so the waiting thread is released on success, on
                // StepException and on any runtime failure; the thread locals are then cleared so
                // the pooled thread carries nothing into its next task.
                latch.countDown();
                SAManager.setThreadLocalAccessAllowed(null);
                SAManager.setThreadLocalConnectionData(null);
                SAManager.setThreadLocalUserProfile(null);
                SAManager.setThreadLocalSecurityCredential(null);
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Ending " + taskName);
            }
        }

        /**
         * Called only after the latch opens; a null result means the read failed, and the stored
         * StepException is rethrown when there is one.
         */
        public DataObject getResult() throws StepException {
            if (result == null) {
                if (stepException instanceof StepException) {
                    throw (StepException) stepException;
                }
                else {
                    throw new StepException("Unexpected error in the EnrichCOPager thread. Check log files for details");
                }
            }
            return this.result;
        }
    }

    /**
     * Wraps the parameters in a ReadEntity request, sends it through the step's invoker and
     * returns the composite object from the reply.
     */
    private static CompositeObjectBase readCo(StepContext stepCtx, ReadEntityParameters readEntityParameters)
        throws StepException {
        SDOFactory sdoFactory = new SDOFactory(stepCtx.getHelperContext());
        ReadEntity readEntity = sdoFactory.create(ReadEntity.class);
        readEntity.setParameters(readEntityParameters);
        ReadEntityReturn readEntityReturn = (ReadEntityReturn) stepCtx.getInvoker().invoke(readEntity, null);
        return readEntityReturn.getObject();
    }

    /**
     * Works on a copy of the filter, so the pager reset below leaves the caller's filter
     * untouched.
     */
    ReadEntityParameters buildReadCoParams(CoFilter coFilter, Date effectiveDate, boolean readSystemFields,
        BigInteger defaultPageSize) {

        SDOFactory sdoFactory = new SDOFactory(this.stepContext.getHelperContext());

        ReadEntityParameters readEntityParameters = sdoFactory.create(ReadEntityParameters.class);
        readEntityParameters.setEffectiveDate(effectiveDate);
        readEntityParameters.setReadSystemFields(readSystemFields);
        readEntityParameters.setDefaultPageSize(defaultPageSize);

        // Copy the coFilter
        coFilter = (CoFilter) stepContext.getHelperContext().getCopyHelper().copy((DataObject) coFilter);

        CoFilterNode coFilterNode = coFilter.getObject();
        if (coFilterNode != null) {
            // Reads always start at the first record of the filter's page; for example a
            // firstRecord of 21 becomes 1, while 1 or 0 is left as is.
            if (coFilterNode.getPager() != null && coFilterNode.getPager().getFirstRecord() > 1) {
                coFilterNode.getPager().setFirstRecord(1);
            }
        }

        readEntityParameters.setCoFilter(coFilter);

        return readEntityParameters;
    }

    private static Key getRecordKey(StepContext stepCtx, String rowidObject) {
        Key key = (Key) stepCtx.getRepository().getCsBaseTypes().createObject("Key");
        // The rowid is trimmed before it is used as the key.
        key.setRowid(rowidObject.trim());
        return key;
    }
}
