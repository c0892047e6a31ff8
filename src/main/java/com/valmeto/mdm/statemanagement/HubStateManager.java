package com.valmeto.mdm.statemanagement;

import com.valmeto.mdm.api.put.UserData;
import com.valmeto.mdm.boc.BaseObjectRow;
import com.valmeto.mdm.boc.XrefRow;
import com.valmeto.mdm.dba.deala.Deala;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.util.List;

/**
 * Runs the hub state rules for the hub operations and writes the states they give.
 */
public final class HubStateManager {

    private HubStateManager() {
    }

    /**
     * Deletes the incoming cross-reference rows of the record, or the whole record, and writes the
     * states of the rows and the record.
     *
     * @param wholeRecord true to delete every row of the record and the record itself
     * @return the rows that were deleted
     */
    public static List<XrefRow> delete(Deala deala, MrmRepository repos, MrmBaseObject bo, HubStateManagerInput hsmInput,
            BaseObjectRow boRow, boolean wholeRecord) {
        HubStateProcessor processor = new HubStateProcessor(HubStateModule.DELETE, repos, bo);
        if (wholeRecord) {
            processor.deleteBo(hsmInput, boRow);
        } else {
            processor.delete(hsmInput, boRow);
        }
        processor.addToSqlBuffer(deala, boRow);
        return processor.getXrefToDeleteList();
    }

    /**
     * Works out the states a put gives: the states of the incoming row and the record go into the
     * user data for the put to write; the states of rows that already exist are written here.
     */
    public static void put(Deala deala, MrmRepository repos, MrmBaseObject bo, HubStateManagerInput hsmInput,
            UserData userData) {
        HubStateProcessor processor = new HubStateProcessor(HubStateModule.PUT, repos, bo);
        processor.execute(hsmInput, userData);
        processor.addToSqlBuffer(deala, userData.getBo());
    }
}
