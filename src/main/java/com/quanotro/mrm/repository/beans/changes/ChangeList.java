package com.quanotro.mrm.repository.beans.changes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of changes to a repository, with the version of the change-list format it was
 * written in.
 */
public class ChangeList implements Serializable {

    private static final long serialVersionUID = 1L;

    private String version;

    private String description;

    private final List<Change> changes = new ArrayList<>();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the live, modifiable list of changes
     */
    public List<Change> getChanges() {
        return changes;
    }
}
