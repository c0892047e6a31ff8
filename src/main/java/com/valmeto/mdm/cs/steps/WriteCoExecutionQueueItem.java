package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.Simple;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.Record;

import commonj.sdo.DataObject;

/**
 * One record of a composite-object write: the node that holds it, its CO element, what is done to
 * it, the fields gathered for its SIF request, and the request and response once it is written.
 */
public class WriteCoExecutionQueueItem {

    private final DataObject dataObject;
    private final Simple simple;
    private final WriteCOHelper.Actions action;
    private final Record record = new Record();
    private DataObject acceptedDO;
    private Integer hubStateInd;
    private Long unmodifiedSince;
    private QuanotroRequest request;
    private QuanotroResponse response;

    public WriteCoExecutionQueueItem(DataObject dataObject, Simple simple, WriteCOHelper.Actions action) {
        this.dataObject = dataObject;
        this.simple = simple;
        this.action = action;
        this.record.setQuanotroObjectUid(simple.getHubObject().getUid().toString());
    }

    public DataObject getDataObject() {
        return dataObject;
    }

    public Simple getSimple() {
        return simple;
    }

    public WriteCOHelper.Actions getAction() {
        return action;
    }

    /**
     * @return the fields gathered for the request of the record
     */
    public Record getRecord() {
        return record;
    }

    /**
     * Adds the fields of the record to those gathered, a later value of a field replacing an
     * earlier one.
     */
    public void addAllValues(Record values) {
        for (Field field : values.getFields()) {
            record.setField(field);
        }
    }

    /**
     * @return the node as it was accepted before this write (the node holding its old values), or
     *         null when the write does not know it
     */
    public DataObject getAcceptedDO() {
        return acceptedDO;
    }

    public void setAcceptedDO(DataObject acceptedDO) {
        this.acceptedDO = acceptedDO;
    }

    public Integer getHubStateInd() {
        return hubStateInd;
    }

    public void setHubStateInd(Integer hubStateInd) {
        this.hubStateInd = hubStateInd;
    }

    public Long getUnmodifiedSince() {
        return unmodifiedSince;
    }

    public void setUnmodifiedSince(Long unmodifiedSince) {
        this.unmodifiedSince = unmodifiedSince;
    }

    public QuanotroRequest getRequest() {
        return request;
    }

    public void setRequest(QuanotroRequest request) {
        this.request = request;
    }

    public QuanotroResponse getResponse() {
        return response;
    }

    public void setResponse(QuanotroResponse response) {
        this.response = response;
    }
}
