/*
 * Lists the records that match a composite-object filter and returns them as a pager of base
 * objects. GetFilter walks the filter tree from its root down a single chain of child nodes. From
 * that chain it builds a dotted element path and a copy of the deepest node, which serves as the
 * search criteria. list() resolves the path to a repository element and has ListCOHelper read one
 * page of records. It builds the pager through the inherited processRecords and the two factory
 * overrides below, enriches the pager for root, lookup and relationship elements, and finally
 * projects each item against the original filter.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.CoRoot;
import com.valmeto.mdm.cs.server.invoker.Element;
import com.valmeto.mdm.cs.server.invoker.Lookup;
import com.valmeto.mdm.cs.server.invoker.Relationship;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.co.base.BaseObject;
import com.valmeto.mdm.sdo.co.base.BaseObjectPager;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.spi.cs.StepException;

import commonj.sdo.DataObject;
import commonj.sdo.helper.CopyHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class ListCO.
 */
public class ListCO extends AbstractListCO<BaseObjectPager, BaseObject> {

    /** The step context. */
    private StepContext stepContext;

    /**
     * Instantiates a new list CO.
     * 
     * @param stepContext
     *        the step context
     */
    public ListCO(StepContext stepContext) {
        // The context is held for the object's lifetime and reused by list() for repository
        // access, reading, enrichment and projection.
        this.stepContext = stepContext;
    }

    /**
     * List CO.
     * 
     * @param listCoParams
     *        the list co params
     * @return the base object pager
     * @throws StepException
     */
    public BaseObjectPager list(ListCOParams listCoParams) throws StepException {

        CoFilter coFilter = listCoParams.getCoFilter();

        // Parsing happens before any read. If any node below the root in the chain has more than
        // one child, this fails here with SIP-50133.
        GetFilter getFilter = new GetFilter(stepContext.getRepository().getHelperContext().getCopyHelper(),
                coFilter.getObject());
        // The cast assumes the element reached by a filter path is a Simple. A path with no
        // element yields null, which is reported as SIP-50103 carrying the path.
        Simple simple = (Simple) stepContext.getRepository().getCoElement(getFilter.getPath());
        if (simple == null) {
            throw new StepException("SIP-50103", new Object[]{getFilter.getPath()});
        }

        CoFilterNode searchCriteriaNode = getFilter.getSearchCriteriaNode();

        Page<RecordStorage> page = new ListCOHelper(stepContext).readMany(listCoParams, simple, searchCriteriaNode);

        BaseObjectPager pager = processRecords(stepContext, simple, page);

        // Only these element kinds are enriched. Enrichment receives the full filter, the
        // effective date and the system-field flag rather than the search criteria node.
        if (simple instanceof CoRoot || simple instanceof Lookup || simple instanceof Relationship) {
            EnrichPagerParams enrichPagerParams = new EnrichPagerParams();
            enrichPagerParams.setCoFilter(coFilter);
            enrichPagerParams.setEffectiveDate(listCoParams.getEffectiveDate());
            enrichPagerParams.setReadSystemFields(listCoParams.isReadSystemFields());
            new EnrichCOPager(stepContext).enrich(pager, enrichPagerParams);
        }

        List<DataObject> items = pager.getItem();

        // Projection runs after enrichment, item by item, using both the full filter and the
        // search criteria node.
        for (DataObject item : items) {
            ProjectionCoCore projectionCoCore = new ProjectionCoCore(item, coFilter, listCoParams.isReadSystemFields(),
                    stepContext);

            projectionCoCore.projectCO(item, searchCriteriaNode);
        }

        return pager;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valmeto.mdm.cs.steps.AbstractListCO#createPagerObject(com.valmeto.mdm.cs.server.invoker.
     * StepContext, com.valmeto.mdm.cs.server.invoker.Element, java.util.List)
     */
    @Override
    BaseObjectPager createPagerObject(StepContext stepCtx, Element element, List<BaseObject> dataObject) {

        // The pager comes from the repository's CO ORS type factory and takes the processed item
        // list as given.
        BaseObjectPager pagerObject = stepCtx.getRepository().getCoOrsTypes().create(BaseObjectPager.class);
        pagerObject.setItem(dataObject);
        return pagerObject;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.valmeto.mdm.cs.steps.AbstractListCO#createPagerItem(com.valmeto.mdm.cs.server.invoker.
     * StepContext, com.valmeto.mdm.cs.server.invoker.Simple,
     * com.valmeto.mdm.cs.steps.IRecordStorage, com.valmeto.mdm.sdo.co.base.BaseObject)
     */
    @Override
    protected BaseObject createPagerItem(StepContext stepCtx, Simple simple, IRecordStorage recordStorage,
            BaseObject compositeObject) {
        // Each record's base object is used directly as the pager item, and the record storage is
        // not consulted.
        return compositeObject;
    }

    /**
     * The Class GetFilter.
     */
    static class GetFilter {

        /** The search criteria node. */
        private CoFilterNode searchCriteriaNode;

        /** The path. */
        private String path;

        /**
         * Parses the co filter, to get the co filter path and the co filter node.
         * 
         * @param copyHelper
         *        the copy helper
         * @param coFilterNode
         *        root object for which the filter is getting applied
         * @throws StepException
         */
        GetFilter(CopyHelper copyHelper, CoFilterNode coFilterNode) throws StepException {

            // Trace for root A with chain A→B→C: the loop first records "A.B"→B with A as
            // effectiveNode, then records "A.B.C"→C with B as effectiveNode, ending with path
            // "A.B.C". effectiveKey starts as A's key and is replaced by each visited ancestor's
            // non-empty key, so the nearest ancestor with a non-empty key wins, or the root's key
            // if there is none.
            CoFilterNode coFilterNodeParent = coFilterNode;
            CoFilterNode coFilterNodeChild = null;
            CoFilterNode effectiveNode = coFilterNodeParent;
            // Only the first child of the root is followed. Deeper levels reject more than one
            // child inside the loop.
            if (coFilterNode != null && coFilterNode.getObject() != null && !coFilterNode.getObject().isEmpty()) {
                coFilterNodeChild = coFilterNode.getObject().get(0);
            }

            StringBuilder sbElementPath = new StringBuilder(coFilterNode.getName());

            Key effectiveKey = coFilterNodeParent.getKey();

            Map<String, CoFilterNode> filters = new HashMap<>();

            while (coFilterNodeChild != null) {

                sbElementPath.append('.').append(coFilterNodeChild.getName());
                effectiveNode = coFilterNodeParent;
                coFilterNodeParent = coFilterNodeChild;
                filters.put(sbElementPath.toString(), coFilterNodeChild);

                if (coFilterNodeParent.getObject().size() > 1) {
                    throw new StepException("SIP-50133", new Object[]{coFilterNodeParent.getName()});
                }

                List list = coFilterNodeParent.getObject();
                coFilterNodeChild = list.isEmpty() ? null : (CoFilterNode) list.get(0);

                if (!StepHelper.isEmptyKey(effectiveNode.getKey())) {
                    effectiveKey = effectiveNode.getKey();
                }
            }

            path = sbElementPath.toString();

            // Whenever the loop ran, path equals the last key put, so the deepest node becomes the
            // effective node. A root without children stays the effective node itself.
            effectiveNode = filters.containsKey(path) ? filters.get(path) : effectiveNode;

            // CopyHelper.copy is an SDO deep copy, so setting a key on the criteria node below
            // leaves the caller's filter untouched.
            searchCriteriaNode = (CoFilterNode) copyHelper.copy((DataObject) effectiveNode);

            // A deepest node without a key of its own receives a copy of the inherited ancestor
            // key. A node that already has a key keeps it.
            if (effectiveKey != null && StepHelper.isEmptyKey(effectiveNode.getKey())) {
                searchCriteriaNode.setKey((Key) copyHelper.copy((DataObject) effectiveKey));
            }
        }

        /**
         * @return the searchCriteriaNode
         */
        CoFilterNode getSearchCriteriaNode() {
            return searchCriteriaNode;
        }

        /**
         * @return the path
         */
        String getPath() {
            return path;
        }

    }
}
