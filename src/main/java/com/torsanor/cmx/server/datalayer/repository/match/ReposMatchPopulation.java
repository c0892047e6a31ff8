package com.torsanor.cmx.server.datalayer.repository.match;

import com.torsanor.cmx.server.datalayer.access.ReposMatchPopulationDataObject;
import com.torsanor.cmx.server.datalayer.repository.ReposException;

import java.io.Serializable;

/**
 * A match population of the ORS, as the match code addresses it.
 */
public class ReposMatchPopulation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ReposMatchPopulationDataObject dataObject;

    /**
     * @throws ReposException when the row names no population
     */
    public ReposMatchPopulation(ReposMatchPopulationDataObject dataObject) throws ReposException {
        if (dataObject.getName() == null) {
            throw new ReposException("Match population " + dataObject.getPrimaryKey() + " has no name");
        }
        this.dataObject = dataObject;
    }

    public String getName() {
        return dataObject.getName();
    }
}
