package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.access.ReposMatchPopulationDataObject;
import com.torsanor.util.BooleanUtil;

import java.io.Serializable;

/**
 * A match population of the repository settings: the population (country or region) whose name
 * and address conventions the match keys follow, and whether it is enabled.
 */
public class MrmMatchPopulation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ReposMatchPopulationDataObject dataObject;

    public MrmMatchPopulation(ReposMatchPopulationDataObject dataObject) {
        this.dataObject = dataObject;
    }

    public ReposMatchPopulationDataObject getDataObject() {
        return dataObject;
    }

    public String getName() {
        return dataObject.getName();
    }

    public boolean isEnabled() {
        return BooleanUtil.isTrue(dataObject.getEnabledIndicator());
    }
}
