/*
 * Applies one queued create, update or disassociate step of a composite-object write as a unit of
 * work. doBeforeChange registers the rowid of an existing record with the security collector.
 * applyChanges then builds a Record from the item's SDO, using all set properties for a create and
 * only changed ones otherwise, adds parent and child foreign-key fields, and for timeline-enabled
 * relationships fills missing fields from the version current at the reference date. The record is
 * merged into the queue item, wrapped in an HM update or a put request, and passed to
 * executeRequest with the custom HSM flag set. Foreign-key values are resolved through the shared
 * queue, so related items' accepted objects or responses are reused when present.
 */
package com.valmeto.mdm.cs.steps;

import com.torsanor.cmx.server.datalayer.access.ReposHmRelObjectFksDataObject;
import com.valmeto.mdm.cs.securityfilter.validator.sql.SecurityFilterDataCollector;
import com.valmeto.mdm.cs.server.CoSdoTypeHelper;
import com.valmeto.mdm.cs.server.invoker.Composite;
import com.valmeto.mdm.cs.server.invoker.Constrained;
import com.valmeto.mdm.cs.server.invoker.Element;
import com.valmeto.mdm.cs.server.invoker.Reference;
import com.valmeto.mdm.cs.server.invoker.Relationship;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.QuanotroUID;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.util.BeCustomHSMFlag;
import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.versioning.TimelineAction;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.repository.beans.schema.BEField;
import com.quanotro.mrm.repository.beans.schema.BEFieldMeta;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.CORelationship;
import com.quanotro.mrm.repository.beans.schema.CORelationshipNode;
import com.quanotro.mrm.repository.beans.schema.HmRelationshipObject;
import com.quanotro.mrm.repository.beans.schema.MrmForeignKey;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.RecordKeyProvider;
import com.quanotro.sif.message.QuanotroObjectType;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.XrefKey;
import com.quanotro.sif.message.mrm.GetRequest;
import com.quanotro.sif.message.mrm.GetResponse;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * One instance serves one queue item. queueItem, writeCOParams, stepContext, mrmRepository and
 * rootChangeSummary come from the superclass, while queue gives access to the other items of the
 * same write.
 */
public class UpdateUoW extends WriteCoUnitOfWork {

    /**
     * Defaults to the shared WriteCOHmHelper instance and can be swapped through setHmHelper.
     * Every HM relation check and HM request in this class goes through it.
     */
    private WriteCOHmHelper hmHelper = WriteCOHmHelper.getInstance();

    /**
     * Shared with the other units of work. getValueForReference looks up the queue item of a
     * related data object here to reuse its accepted object or response.
     */
    private WriteCoExecutionQueue queue;
    private FileAttachmentHelper fileAttachmentHelper;
    /**
     * Used only for Get API lookups, when a referenced column value has to be read back from the
     * hub.
     */
    private WriteCOHelper writeCOHelper = new WriteCOHelper();

    /**
     * Timeline actions that work relative to an existing period, so processUpdate rejects them
     * when no period reference date is given.
     */
    private static final List<TimelineAction> REQUIRES_REFERENCE_DATE = Arrays.asList(TimelineAction.KEEP_PERIOD,
            TimelineAction.COPY_PERIOD, TimelineAction.MOVE_PERIOD);

    public UpdateUoW(StepContext stepContext, WriteCOParams writeCOParams,
                     WriteCoExecutionQueueItem item, WriteCoExecutionQueue queue, MrmRepository mrmRepository,
                     ChangeSummary rootSummary) {

        super(stepContext, writeCOParams, item, mrmRepository, rootSummary);
        this.queue = queue;
        this.fileAttachmentHelper = new FileAttachmentHelper(stepContext);
    }

    /** Replaces the HM helper. */
    void setHmHelper(WriteCOHmHelper hmHelper) {
        this.hmHelper = hmHelper;
    }

    private void processUpdate()
        throws StepException {

        WriteCOHelper.Actions action = queueItem.getAction();
        // Only CREATE counts as new. That choice selects all properties over changed ones and
        // skips reading the current version.
        boolean newBo = action == WriteCOHelper.Actions.CREATE;
        DataObject changedDataObject = queueItem.getDataObject();
        Simple simple = queueItem.getSimple();
        String quanotroObjectUid = simple.getHubObject().getUid().toString();
        RecordKey rk = WriteCOHelper.getRecordKey(simple, changedDataObject, writeCOParams.getSystemName());

        boolean timelineEnabled = simple.getHubObject().isVersionEnabled();
        EffectivePeriod effectivePeriod = writeCOParams.getEffectivePeriod();
        Date periodReferenceDate = writeCOParams.getPeriodReferenceDate();
        TimelineAction timelineAction = writeCOParams.getTimelineAction();

        // For example, MOVE_PERIOD with a null reference date fails before any record is built. A
        // null timeline action passes, because contains returns false.
        if (REQUIRES_REFERENCE_DATE.contains(timelineAction) && periodReferenceDate == null) {
            throw new SipRuntimeException("SIP-50298", timelineAction,
                    timelineAction + " requires reference date");
        }

        // For example, a versioned Relationship with an infinite period but a reference date gives
        // true. The same data on a non-Relationship Simple gives false.
        boolean updatePeriod =
                timelineEnabled && simple instanceof Relationship &&
                        (!StepHelper.infinitePeriod(effectivePeriod)
                                || periodReferenceDate != null);

        // DISASSOCIATE builds no record here, so only fields already held by the queue item's
        // record can be sent.
        if (!WriteCOHelper.Actions.DISASSOCIATE.equals(action)) {

            Record createdRecord = createRecord(changedDataObject, simple, newBo);
            // Only existing records are read back, since a new record has no version yet. An empty
            // result means no version is effective at the reference date and raises SIP-40609.
            if (updatePeriod && !newBo) {
                GetRequest getReq = new GetRequest();
                getReq.setRecordKey(rk);
                getReq.setQuanotroObjectUid(simple.getHubObject().getUid().toString());
                getReq.setEffectiveDate(periodReferenceDate);

                GetResponse getResp = (GetResponse) stepContext.getSif().call(getReq);
                List<Record> records = getResp.getRecords();
                if (records.isEmpty()) {
                    throw new SipRuntimeException("SIP-40609");
                }
                Record rec = records.get(0);

                // When the caller gave only a reference date, the write targets the whole
                // aggregate period of the version that was found.
                if (effectivePeriod == null && periodReferenceDate != null) {
                    effectivePeriod = (EffectivePeriod) stepContext.getRepository().getHelperContext().getDataFactory()
                        .create(EffectivePeriod.class);
                    effectivePeriod.setStartDate(getResp.getAggregatePeriodStartDate());
                    effectivePeriod.setEndDate(getResp.getAggregatePeriodEndDate());
                }

                // Unless the period is kept, each non-system field (plus hubStateInd) that the new
                // record lacks is copied from the current version, so the written version is
                // complete. A null timeline action also takes this branch.
                if(!Objects.equals(TimelineAction.KEEP_PERIOD, timelineAction)) {
                    List<? extends BEField> fields = simple.toBeNode().getFields(mrmRepository);
                    for (BEField field : fields) {
                        BEFieldMeta fm = field.getMetadata(mrmRepository);
                        if (fm.isSystem() && !"hubStateInd".equals(field.getName())) {
                            continue;
                        }

                        // Record fields are keyed by the second name segment of the field's column
                        // uid, as in the other field lookups here.
                        String segmentName = QuanotroObjectType.getQuanotroObjectNameSegment(fm.getUidColumn(), 1);
                        if (!createdRecord.hasField(segmentName)) {
                            Field fld = rec.getField(segmentName);
                            createdRecord.setField(fld);
                        }
                    }
                }
                addChildFkForHM(changedDataObject, simple, createdRecord);
            }
            // Merges the built fields into the queue item's record, which every request below
            // reads from.
            queueItem.addAllValues(createdRecord);
        }

        QuanotroRequest request;
        // With nothing to write and no create, the method returns before trust settings, the
        // concurrency check or any request.
        if (queueItem.getRecord().getFields().isEmpty() && queueItem.getAction() != WriteCOHelper.Actions.CREATE) {
            return;
        } else if (hmHelper.isHmRelation(mrmRepository, simple)) {
            request = hmHelper.createUpdateRequest(
                    mrmRepository, simple, changedDataObject, writeCOParams.getSystemName(),
                    queueItem.getRecord(), newBo, rootChangeSummary, stepContext, effectivePeriod);
        } else {
            request = WriteCOHelper.createPutRequest(
                    rk, queueItem.getRecord(), simple, newBo,
                    new TimelineRequest(periodReferenceDate, effectivePeriod, timelineAction));
        }

        // An optional TRUST child applies trust settings to the same record before the request is
        // executed.
        DataObject trustSdo = changedDataObject.getDataObject("TRUST");
        if (trustSdo != null) {
            updateTrustSettings(queueItem, trustSdo, queueItem.getRecord());
        }

        // Check the Base Object's last update date,If queueItem is modified after read
        checkIfUnmodifiedSince(rk);
        try {
            // The flag is set only around execution and tokenizing. The finally block unsets it
            // even when the request throws.
            BeCustomHSMFlag.set(true);
            QuanotroResponse response = executeRequest(queueItem, request);
            tokenize(quanotroObjectUid, request, response);
        } finally {
            BeCustomHSMFlag.unset();
        }
    }

    @Override
    public void applyChanges()
            throws StepException {

        processUpdate();
    }

    @Override
    public boolean doBeforeChange(SecurityFilterDataCollector security)
            throws StepException {

        // Only an existing record has a rowid to check. For a create, nothing is registered and
        // false is returned.
        if (queueItem.getAction() != WriteCOHelper.Actions.CREATE) {
            RecordKey rk = WriteCOHelper.getRecordKey(
                    queueItem.getSimple(), queueItem.getDataObject(), writeCOParams.getSystemName(),
                    rootChangeSummary);
            security.add(queueItem.getSimple(), rk.getRowid());
            return true;
        }
        return false;
    }

    /**
     * Builds the fields for this item alone: properties, the parent foreign key, the state
     * indicator, filtered fields and file attachments. Relationship end fields are added only for
     * updates.
     */
    private Record createRecord(DataObject changedDataObject, Simple simple, boolean isCreated)
            throws StepException {
        Record rec = new Record();

        if (isCreated) { // take all properties
            addAllProperties(changedDataObject, simple, rec);
        } else {
            addModifiedProperties(changedDataObject, simple, rec);
            addChildFkForHM(changedDataObject, simple, rec);
        }

        // Runs after the properties are added, because addParentFkValue adds the parent key only
        // when the record already has fields.
        addParentFkValue(changedDataObject, simple, rec, isCreated);

        // The state indicator is added only when it is 0 and other fields exist, so it never
        // causes a write on its own.
        Integer hubStateInd = queueItem.getHubStateInd();
        if (hubStateInd != null && !rec.getFields().isEmpty() && 0==hubStateInd) {
            rec.setField(new Field("HUB_STATE_IND", hubStateInd));
        }

        // Field filters run for a create, or for an update whose source key was set in this
        // change.
        if (isCreated || changedDataObject.isSet("key/sourceKey")) {
            WriteCOHelper.processFieldsWithFilters(simple, changedDataObject, rec);
        }

        fileAttachmentHelper.handleFileAttachments(simple, rec);
        return rec;
    }

    /**
     * For a many-cardinality child, sets the child column to the parent's value of the
     * constraint's parent column. One-cardinality elements and empty records get nothing.
     */
    private void addParentFkValue(DataObject changedDataObject, Simple simple, Record rec, boolean isCreated)
            throws StepException {

        Element dataObjectElement = CoSdoTypeHelper.getElementByFullPath(stepContext.getRepository(),
                CoSdoTypeHelper.getFullTypePath(changedDataObject, rootChangeSummary));

        if (dataObjectElement == null) { // if cascade create
            dataObjectElement = stepContext.getRepository()
                    .getCoElement(CoSdoTypeHelper.getCoElementFullName(changedDataObject.getContainer().getType()));
        }
        if (dataObjectElement instanceof Constrained) {
            Constrained constraint = (Constrained) dataObjectElement;
            if (constraint.isMany() && !rec.getFields().isEmpty()) {
                DataObject parentDataObject = changedDataObject.getContainer();

                // A many list can sit in a pager object, so the pager is skipped to reach the real
                // parent object.
                if (CoSdoTypeHelper.isPagerType(parentDataObject.getType())) {
                    parentDataObject = parentDataObject.getContainer();
                }

                Element parentElement = CoSdoTypeHelper.getElementByFullPath(
                        stepContext.getRepository(), CoSdoTypeHelper.getFullTypePath(parentDataObject, rootChangeSummary));

                QuanotroUID parentColumn = constraint.getParentColumn();
                QuanotroUID childColumn = constraint.getChildColumn();
                Simple parent;
                // A Reference parent is resolved to the Simple it points at, whose field list
                // holds the parent column.
                if (parentElement instanceof Reference) {
                    parent = ((Reference) parentElement).getReferenced();
                } else {
                    parent = (Simple) parentElement;
                }
                rec.setField(WriteCOHelper.createField(childColumn,
                        getValueForReference(parentDataObject, parent, parentColumn),
                        writeCOParams.getEffectivePeriod()));
            }
        }
    }

    /**
     * Each property with an old value in the root change summary is sent with its current value.
     * Properties that are now unset go out as null through addPropertyToRequest.
     */
    @SuppressWarnings("unchecked")
    private void addModifiedProperties(DataObject changedDataObject, Simple simple, Record rec)
            throws StepException {

        List<ChangeSummary.Setting> changeList = rootChangeSummary.getOldValues(changedDataObject);
        for (ChangeSummary.Setting setting : changeList) {
            Property property = setting.getProperty();
            addPropertyToRequest(changedDataObject, simple, property, rec);
        }
    }

    /**
     * Adds foreign-key fields that identify the related records. HM relations use their
     * relationship object's keys, and other relationships add the from and to ends.
     */
    private void addChildFkForHM(DataObject changedDataObject, Simple simple, Record rec)
            throws StepException {
        if (hmHelper.isHmRelation(mrmRepository, simple)) {
            HmRelType fromRelType = new HmRelType(mrmRepository, simple, changedDataObject, stepContext);
            HmRelationshipObject hmRelationshipObject = fromRelType.getHmRelationshipObject();
            // For each key of the HM relationship object, the child constraint whose rebuilt
            // relationship uid equals the key's uid supplies the value from the like-named child
            // data object.
            for (ReposHmRelObjectFksDataObject fk : hmRelationshipObject.getRelObjectFks()) {
                MrmForeignKey relTypeForeignKey = mrmRepository.findForeignKeyById(fk.getRowidKeyConstraint());
                String keyUid = relTypeForeignKey.getQuanotroObjectUid(mrmRepository);
                @SuppressWarnings("unchecked")
                Collection<Constrained> children = ((Composite) simple).getChildren();
                for (Constrained child : children) {
                    String name = QuanotroObjectType.makeRelationshipName(child.getChildTable().getName(),
                            Collections.singletonList(child.getChildColumn().getNameSegment(1)),
                            child.getParentTable().getName(),
                            Collections.singletonList(child.getParentColumn().getNameSegment(1)));
                    String relUid = QuanotroObjectType.RELATIONSHIP.makeUid(name);
                    if (relUid.equals(keyUid)) {
                        for (Object instanceProperty : changedDataObject.getInstanceProperties()) {
                            Property property = (Property) instanceProperty;
                            if (child.getName().equals(property.getName())) {
                                DataObject childDataObject = changedDataObject.getDataObject(property);
                                if (childDataObject != null) {
                                    addChildOneFieldToRequest(rec, childDataObject);
                                    break;
                                }
                            }
                        }
                        // Only the first child whose uid matches is considered, even when it
                        // carried no child data object.
                        break;
                    }
                }
            }
        } else {
            if (simple instanceof Relationship) {
                // A relationship missing from the CO configuration fails with SIP-50131. Otherwise
                // both ends are appended.
                CORelationship relationship = (CORelationship) mrmRepository.getCOConfig()
                        .findAnyRelationship(simple.getName())
                        .orElseThrow(() -> new StepException("SIP-50131", new Object[]{simple.getName()}));
                rec.getFields().add(createField(relationship.getFrom(), changedDataObject));
                rec.getFields().add(createField(relationship.getTo(), changedDataObject));
            }
        }
    }

    /**
     * Builds one end's field. The parsed constraint name gives the lookup column, which is matched
     * to a CO field and read from the end's data object. The field is named from parse element 1.
     */
    private Field createField(CORelationshipNode<?> node, DataObject changedDataObject) {
        String quanotroObjectName = node.findConstraint(mrmRepository).getQuanotroObjectName(mrmRepository);
        Object[] parseResult = QuanotroObjectType.parseRelationshipName(quanotroObjectName);
        String lookupColumnName = ((String[]) parseResult[3])[0];
        COField coField = node.getConstrainedObject()
                .findCoFieldsByColumnName(lookupColumnName, true).iterator().next();
        String fromValue = getFromToValue(changedDataObject.getDataObject(node.getName()), coField.getName());
        return new Field(((String[]) parseResult[1])[0], fromValue);
    }

    /**
     * A null rowidObject is read again through StepHelper.getRowidObject. Other null fields stay
     * null.
     */
    private String getFromToValue(DataObject dataObject, String from) {
        String rwo = dataObject.getString(from);
        if (rwo == null && "rowidObject".equals(from)) {
            rwo = StepHelper.getRowidObject(dataObject);
        }
        return rwo;
    }

    private void addAllProperties(DataObject changedDataObject, Simple simple, Record rec)
            throws StepException {
        // Only properties set on the object are sent for a create, so unset ones are left out
        // rather than sent as null.
        List<Property> properties = changedDataObject.getInstanceProperties();
        for (Property property : properties) {
            if (changedDataObject.isSet(property)) {
                addPropertyToRequest(changedDataObject, simple, property, rec);
            }
        }
    }

    private void addPropertyToRequest(DataObject changedDataObject, Simple simple, Property property, Record rec)
            throws StepException {
        // Key properties are never written as fields. Data-type properties map to hub fields, and
        // any other property is treated as a one-cardinality reference.
        if (CoSdoTypeHelper.isKeyType(property.getType())) {
            return;
        } else if (property.getType().isDataType()) {
            com.valmeto.mdm.cs.server.invoker.Field field = StepHelper.getFieldByName(simple, property.getName());

            if (canAddFieldToPutRecord(field)) {
                // An unset property yields null, which clears the field when an update lists it as
                // changed.
                Object value = changedDataObject.isSet(property) ? changedDataObject.get(property) : null;
                rec.setField(WriteCOHelper.createField(field, value));
            }
        } else {
            DataObject childDO = changedDataObject.getDataObject(property);
            if (childDO != null) {
                addChildOneFieldToRequest(rec, childDO);
            }
        }
    }

    /**
     * For example, a system field that is not putable is rejected, while hubStateInd is accepted
     * in any letter case. A name with no matching field is rejected as well.
     */
    private static boolean canAddFieldToPutRecord(com.valmeto.mdm.cs.server.invoker.Field field) {
        return field != null && (field.isPutable() ||
                // hubStateInd is a system field but is still allowed for put
                !field.isSystem() || "hubStateInd".equalsIgnoreCase(field.getName()));
    }

    /**
     * Adds the foreign key for a one-cardinality child reference. Many-cardinality children,
     * non-constrained elements and pagers add nothing.
     */
    private void addChildOneFieldToRequest(Record rec, DataObject childDataObject)
            throws StepException {
        // skip pager element
        if (CoSdoTypeHelper.isPagerType(childDataObject.getType())) {
            return;
        }
        List<String> fullTypePath = CoSdoTypeHelper.getFullTypePath(childDataObject, rootChangeSummary);
        Element childElement = CoSdoTypeHelper.getElementByFullPath(stepContext.getRepository(), fullTypePath);
        if (childElement instanceof Constrained) {
            Constrained constraint = (Constrained) childElement;
            if (!constraint.isMany()) {
                Simple parent = null;
                if (childElement instanceof Simple) {
                    parent = (Simple) childElement;
                } else if (childElement instanceof Reference) {
                    parent = ((Reference) childElement).getReferenced();
                }
                if (parent != null) {
                    Field field = createField(constraint, childDataObject, parent);
                    // A field already in the record keeps its value, so directly set properties
                    // win over reference-derived ones.
                    if (!rec.hasField(field.getName())) {
                        rec.setField(field);
                    }
                }
            }
        }
    }


    /**
     * Maps the parent column's value onto the child column, honouring the write's effective
     * period.
     */
    private Field createField(Constrained constraint, DataObject childDataObject, Simple parent)
            throws StepException {
        QuanotroUID externalDictColumn = constraint.getChildColumn();
        Object value = getValueForReference(childDataObject, parent, constraint.getParentColumn());
        Field field = WriteCOHelper.createField(externalDictColumn, value, writeCOParams.getEffectivePeriod());
        // A rowid value is trimmed, which requires the field value to be a String here.
        if (field.getName().equals("ROWID_OBJECT")) {
            field.setValue(((String) field.getValue()).trim());
        }
        return field;
    }

    /**
     * Resolves the referenced record's column value in a fixed order. For a rowid column, the
     * update response key, the update's own field, the accepted key or field, any response key and
     * the request key are tried in turn. A source key with a system name is preferred over a raw
     * rowid.
     */
    private Object getValueForReference(DataObject childDataObject, Simple parent, QuanotroUID parentColumn)
            throws StepException {
        String columnName = parentColumn.getNameSegment(1);
        boolean isChildColumnRowid = columnName.equals("ROWID_OBJECT");
        // This local queueItem is the related object's queue item, not the one this unit of work
        // processes.
        WriteCoExecutionQueueItem queueItem = queue.getItemByDataObject(childDataObject);
        DataObject accepted = queueItem.getAcceptedDO();
        QuanotroResponse response = queueItem.getResponse();
        String fieldName = StepHelper.getFieldByColumnUid(parent, parentColumn).getName();
        if (isChildColumnRowid) {
            // An updated related item already has its identity, so its response key or the field
            // in the request is used first.
            if (WriteCOHelper.Actions.UPDATE == queueItem.getAction()) {
                if (response instanceof RecordKeyProvider) {
                    RecordKeyProvider rkp = (RecordKeyProvider) response;
                    if (rkp.getRecordKey() != null && rkp.getRecordKey().getSourceKey() != null
                            && rkp.getRecordKey().getSystemName() != null) {
                        return XrefKey.sourceKey(rkp.getRecordKey().getSourceKey(),
                                rkp.getRecordKey().getSystemName());
                    }
                }
                if (childDataObject.isSet(fieldName)) {
                    return childDataObject.getString(fieldName);
                }
            }
            if (accepted != null) {
                if (accepted.isSet("key")) {
                    RecordKey rk = WriteCOHelper.getRecordKey((Key) accepted.get("key"), null);
                    if (rk.getSourceKey() != null && rk.getSystemName() != null) {
                        return XrefKey.sourceKey(rk.getSourceKey(), rk.getSystemName());
                    }
                }
                if (accepted.isSet(fieldName)) {
                    return accepted.getString(fieldName);
                }
            }
            // A response key without both source key and system name gives its rowid. Otherwise it
            // gives a cross-reference key.
            if (response instanceof RecordKeyProvider) {
                RecordKeyProvider rkp = (RecordKeyProvider) response;
                if (rkp.getRecordKey().getSourceKey() == null || rkp.getRecordKey().getSystemName() == null) {
                    return rkp.getRecordKey().getRowid();
                }
                return XrefKey.sourceKey(rkp.getRecordKey().getSourceKey(), rkp.getRecordKey().getSystemName());
            }

            // trying to exclude extra call in case when we already have all needed data in request
            if (childDataObject.isSet("key")) {
                // Without a system and source key pair, the rowid is fetched from the hub by this
                // key.
                RecordKey rk = WriteCOHelper.getRecordKey((Key) childDataObject.get("key"), null);
                if (rk.getSourceKey() != null && rk.getSystemName() != null) {
                    return XrefKey.sourceKey(rk.getSourceKey(), rk.getSystemName());
                }
                return writeCOHelper.getValueForColumnByGetApi(stepContext, rk, parent, columnName);
            }
        }
        else {
            // For other columns, an accepted object without a response gives its own value, and a
            // response without an accepted object gives the request value. With both present, the
            // value is fetched by the response key.
            if (accepted != null && response == null) {
                return accepted.get(fieldName);
            }
            if (accepted == null && response != null) {
                return childDataObject.get(fieldName);
            }
            if (response instanceof RecordKeyProvider) {
                RecordKeyProvider rkp = (RecordKeyProvider) response;
                return writeCOHelper.getValueForColumnByGetApi(stepContext, rkp.getRecordKey(), parent, columnName);
            }
        }
        // Reached when no source above yields a value, such as a rowid reference with no accepted
        // object, response or key.
        throw new StepException("Can't find value for " + parent.getFullName() + "." + fieldName);
    }


}
