package com.quanotro.sif.message.mrm;

import com.quanotro.sif.message.QuanotroResponse;

/**
 * The reply to a RemoveMatchedRecordsRequest: how many match rows were removed.
 */
public class RemoveMatchedRecordsResponse extends QuanotroResponse {

    private static final long serialVersionUID = 1L;

    private int removedCount;

    public int getRemovedCount() {
        return removedCount;
    }

    public void setRemovedCount(int removedCount) {
        this.removedCount = removedCount;
    }
}
