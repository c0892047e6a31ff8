package com.quanotro.mrm.repository.beans.schema;

import com.quanotro.common.vers.TimelineGranularity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the ORS as a whole.
 */
public class ReposSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private TimelineGranularity timelineGranularity = TimelineGranularity.DAY;

    /**
     * @return the granularity of the version timeline, a day unless the ORS sets another
     */
    public TimelineGranularity getTimelineGranularity() {
        return timelineGranularity;
    }

    public void setTimelineGranularity(TimelineGranularity timelineGranularity) {
        this.timelineGranularity = timelineGranularity;
    }

    private final List<MrmMatchPopulation> matchPopulations = new ArrayList<>();

    /**
     * @return the live list of the match populations
     */
    public List<MrmMatchPopulation> getMatchPopulations() {
        return matchPopulations;
    }
}
