package com.torsanor.cmx.server.datalayer.repository.batch;

/**
 * The run status of a batch job, by the id that C_REPOS_JOB_CONTROL.RUN_STATUS stores.
 */
public enum JobRunStatus {
    COMPLETED(0, "Completed successfully"),
    COMPLETED_WITH_ERRORS(1, "Completed with errors"),
    PROCESSING(2, "Processing"),
    FAILED(3, "Failed");

    private final int statusId;

    private final String text;

    JobRunStatus(int statusId, String text) {
        this.statusId = statusId;
        this.text = text;
    }

    public int getStatusId() {
        return statusId;
    }

    /**
     * @return the status of the id
     * @throws IllegalArgumentException for an id of no status
     */
    public static JobRunStatus mapFromStatusId(int statusId) {
        for (JobRunStatus status : values()) {
            if (status.statusId == statusId) {
                return status;
            }
        }
        throw new IllegalArgumentException("No job run status " + statusId);
    }

    @Override
    public String toString() {
        return text;
    }
}
