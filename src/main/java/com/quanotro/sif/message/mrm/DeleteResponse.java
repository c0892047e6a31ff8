package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.QuanotroResponse;
import com.quanotro.sif.message.RecordResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a DeleteRequest: one result per key, in the order of the keys.
 */
public class DeleteResponse extends QuanotroResponse {

    private static final long serialVersionUID = 1L;

    private final List<RecordResult> deleteResults = new ArrayList<>();

    public List<RecordResult> getDeleteResults() {
        return deleteResults;
    }
}
