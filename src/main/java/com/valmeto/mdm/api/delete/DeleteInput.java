package com.valmeto.mdm.api.delete;

import com.valmeto.mdm.boc.BaseObjectRow;
import com.valmeto.mdm.boc.XrefRow;

import java.util.ArrayList;
import java.util.List;

/**
 * What a delete of cross-reference rows is asked to do: the record, the rows to delete and the
 * interaction that asks.
 */
public class DeleteInput {

    BaseObjectRow bo;

    List<XrefRow> deleteList = new ArrayList<>();

    Long interactionId;

    public DeleteInput(BaseObjectRow bo, List<XrefRow> deleteList, Long interactionId) {
        this.bo = bo;
        this.deleteList = deleteList;
        this.interactionId = interactionId;
    }

    @Override
    public String toString() {
        List<Long> rowids = new ArrayList<>();
        if (deleteList != null) {
            for (XrefRow xref : deleteList) {
                rowids.add(xref.getRowidXrefAsLong());
            }
        }
        return "DeleteInput[record=" + (bo == null ? null : bo.getRowidObject()) + ", xrefs=" + rowids
                + ", interaction=" + interactionId + "]";
    }
}
