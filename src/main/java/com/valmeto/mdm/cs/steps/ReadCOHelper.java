/*
 * Turns the records a record provider reads into the nodes of a composite object, driven by a CO
 * filter. convertFilterToCo resolves the root element and reads its record, then fill sets that
 * record's fields and recurses into each composite child that the filter names or the node's depth
 * reaches. The same provider serves every level, and each child relationship of each parent record
 * costs one readMany call. createGetSearchResultsRequest is separate: it builds the request for
 * another page of an earlier search.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.CoSdoTypeHelper;
import com.valmeto.mdm.cs.server.invoker.Composite;
import com.valmeto.mdm.cs.server.invoker.Constrained;
import com.valmeto.mdm.cs.server.invoker.Field;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.co.base.BaseObject;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.sif.message.EffectivePeriod;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.mrm.GetSearchResultsRequest;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.helper.DataHelper;

/**
 * Builds a composite object from the records a record provider reads for a CO filter: the record
 * of a node, its fields, label and effective period, then, for each child the filter names or the
 * node's depth reaches, a page of child records (many) or the child record (one), level by level.
 */
public class ReadCOHelper {

    /**
     * @return the request of a page of an earlier search: the token, the number of records and
     *         the pager's first record
     */
    public static GetSearchResultsRequest createGetSearchResultsRequest(PagerWrapper pager, String searchToken,
            int recordsToReturn) {
        GetSearchResultsRequest request = new GetSearchResultsRequest();
        request.setSearchToken(searchToken);
        request.setRecordsToReturn(recordsToReturn);
        // The page starts at the pager's first record, so the request continues from wherever the
        // pager points.
        request.setFirstRecord(pager.getFirstRecord());
        return request;
    }

    /**
     * Reads the record of the root filter node through the provider and fills the target with it
     * and with the children the filter asks for.
     *
     * @param readSystemFields whether the system fields of each record are set
     */
    public void convertFilterToCo(StepContext stepContext, boolean readSystemFields, CoFilterNode filterNode,
            DataObject target, RecordProvider recordProvider) throws StepException {
        Simple simple = StepHelper.getSimple(stepContext.getRepository(), filterNode.getName());
        // getSimple returns null for a path that names no Simple element, so an unknown root name
        // fails here with the node's name in the error.
        if (simple == null) {
            throw new StepException("SIP-50103", new Object[]{filterNode.getName()});
        }
        IRecordStorage record = recordProvider.readOne(filterNode);
        // A missing root record is an error, while a missing one-child is only skipped further
        // down.
        if (record == null || record instanceof NoRecordStorage) {
            throw new StepException("SIP-50105", new Object[]{simple.getFullName()});
        }
        fill(stepContext, readSystemFields, simple, record, filterNode, target, recordProvider);
    }

    private void fill(StepContext stepContext, boolean readSystemFields, Simple simple, IRecordStorage record,
            CoFilterNode filterNode, DataObject target, RecordProvider recordProvider) throws StepException {
        // Fields are set before any child is read, and an element that is not Composite has no
        // children, so it stops here.
        setFields(stepContext, readSystemFields, simple, record, target);
        if (!(simple instanceof Composite)) {
            return;
        }
        for (Constrained constrained : ((Composite) simple).getChildren()) {
            CoFilterNode childNode = childNode(stepContext, filterNode, constrained.getName());
            Property property = target.getType().getProperty(constrained.getName());
            // A child is read only when the filter yields a node for it and the target's type has
            // a property of that name; otherwise readMany is never called for it.
            if (childNode == null || property == null) {
                continue;
            }
            Simple child = constrained.getChild();
            Page<IRecordStorage> page = recordProvider.readMany(record, constrained, child, childNode);
            // Many-children get a pager object carrying paging data, with the records as its
            // items; a one-child is set directly on the target.
            if (constrained.isMany()) {
                DataObject pager = target.createDataObject(property);
                pager.setInt("firstRecord", page.getFirstRecord());
                pager.setInt("pageSize", page.getPageSize());
                Integer totalCount = page.getTotalCount();
                // recordCount is set only when the provider knows the total, and searchToken only
                // when one came back; otherwise both stay unset on the pager.
                if (totalCount != null) {
                    pager.setInt("recordCount", totalCount);
                }
                if (page.getSearchToken() != null) {
                    pager.setString("searchToken", page.getSearchToken());
                }
                Property items = CoSdoTypeHelper.getItemsProperty(pager.getType());
                for (IRecordStorage childRecord : page.getRecords()) {
                    // Each child record fills a new item of the pager, recursing with the child's
                    // filter node so that its own children follow the same rules.
                    fill(stepContext, readSystemFields, child, childRecord, childNode, pager.createDataObject(items),
                            recordProvider);
                }
            } else {
                for (IRecordStorage childRecord : page.getRecords()) {
                    // NoRecordStorage marks an absent one-child, which leaves the property unset
                    // instead of creating an empty object.
                    if (!(childRecord instanceof NoRecordStorage)) {
                        fill(stepContext, readSystemFields, child, childRecord, childNode,
                                target.createDataObject(property), recordProvider);
                    }
                }
            }
        }
    }

    /**
     * @return the filter node of the child of the name, else a node of one level less when the
     *         node's depth reaches further, else null
     */
    private static CoFilterNode childNode(StepContext stepContext, CoFilterNode node, String name) {
        // A child node the filter names explicitly wins, and the first one with the name is used.
        for (CoFilterNode child : node.getObject()) {
            if (name.equals(child.getName())) {
                return child;
            }
        }
        // Depth carries reading down the levels: a node of depth 3 gives its unnamed children
        // depth 2, their children depth 1, and stops there, because depth 1 is not greater than 1.
        // The record states are copied so that deeper levels read the same states.
        if (node.getDepth() > 1) {
            CoFilterNode child = CoFilterHelper.createEmptyFilter(stepContext.getRepository(), name);
            child.setDepth(node.getDepth() - 1);
            child.getRecordState().addAll(node.getRecordState());
            return child;
        }
        return null;
    }

    static void setFields(StepContext stepContext, boolean readSystemFields, Simple simple,
            IRecordStorage storage, DataObject target) throws StepException {
        DataHelper dataHelper = stepContext.getRepository().getHelperContext().getDataHelper();
        Record record = storage.getBoRecord();
        com.quanotro.sif.message.Field rowid = record.getField("ROWID_OBJECT");
        if (rowid != null && rowid.getValue() != null) {
            target.setString(CoSdoTypeHelper.ROWID_OBJECT, rowid.getStringValue());
        }
        for (Field field : simple.getFields()) {
            Property property = target.getType().getProperty(field.getName());
            // The record field is looked up by segment 1 of the field's column name, not by the CO
            // field name.
            com.quanotro.sif.message.Field recordField = record.getField(field.getColumn().getNameSegment(1));
            // Properties missing from the target type, columns missing from the record, and system
            // fields when readSystemFields is false are all skipped.
            if (property == null || recordField == null || (field.isSystem() && !readSystemFields)) {
                continue;
            }
            target.set(property, BesDataHelper.toPropertyValue(dataHelper, property, recordField.getValue()));
        }
        if (target instanceof BaseObject) {
            BaseObject baseObject = (BaseObject) target;
            // The label is computed from the target, so it must come after the fields above have
            // been set.
            baseObject.setLabel(new LabelFormatter(StepHelper.getMrmRepository(stepContext.getRepository()))
                    .getExistsLabel(simple, target));
            // Only BoStorage carries an effective period, and it is copied into a cs-base
            // EffectivePeriod; other storages leave the period unset.
            EffectivePeriod period = storage instanceof BoStorage ? ((BoStorage) storage).getEffectivePeriod() : null;
            if (period != null) {
                com.valmeto.mdm.sdo.cs.base.EffectivePeriod effectivePeriod = stepContext.getRepository()
                        .getCsBaseTypes().create(com.valmeto.mdm.sdo.cs.base.EffectivePeriod.class);
                effectivePeriod.setStartDate(period.getStartDate());
                effectivePeriod.setEndDate(period.getEndDate());
                baseObject.setEffectivePeriod(effectivePeriod);
            }
        }
    }
}
