/*
 * Maps each composite-service request type to its processor's constructor and picks one for a
 * request class. The map is filled once, in registration order, by the static initializer, and is
 * only read afterwards. Create walks that order and builds a processor, bound to the given step
 * context, for the first registered type the class is assignable to.
 */
package com.valmeto.mdm.cs.services;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.CsRequest;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import mdm.informatica.cs_ors.DaaSImportEntity;
import mdm.informatica.cs_ors.DaaSUpdateEntity;
import mdm.informatica.cs_ors.GetEventDetails;
import mdm.informatica.cs_ors.GetMetadata;
import mdm.informatica.cs_ors.GetRelated;
import mdm.informatica.cs_ors.ListCO;
import mdm.informatica.cs_ors.ListHistoryEvents;
import mdm.informatica.cs_ors.PreviewMerge;
import mdm.informatica.cs_ors.QueryCO;
import mdm.informatica.cs_ors.ReadEntity;
import mdm.informatica.cs_ors.SearchEntity;
import mdm.informatica.cs_ors.UnMerge;
import mdm.informatica.cs_ors.UpdatePendingMerge;
import mdm.informatica.cs_ors.WriteEntity;

/**
 * Creates the processor of a composite-service request type.
 */
public final class ProcessorFactory {

    /**
     * Insertion order is kept on purpose: it decides which entry wins when a class is assignable
     * to more than one registered type.
     */
    private static final Map<Class<? extends CsRequest>, Function<StepContext, AbstractProcessor>> PROCESSORS =
            new LinkedHashMap<>();

    static {
        // A request type that is not put here makes create return empty for it.
        PROCESSORS.put(GetMetadata.class, GetMetadataProcessor::new);
        PROCESSORS.put(ReadEntity.class, ReadEntityProcessor::new);
        PROCESSORS.put(ListCO.class, ListCOProcessor::new);
        PROCESSORS.put(SearchEntity.class, SearchEntityProcessor::new);
        PROCESSORS.put(QueryCO.class, QueryCOProcessor::new);
        PROCESSORS.put(WriteEntity.class, WriteEntityProcessor::new);
        PROCESSORS.put(ListHistoryEvents.class, ListHistoryEventsProcessor::new);
        PROCESSORS.put(UnMerge.class, UnMergeProcessor::new);
        PROCESSORS.put(GetRelated.class, GetRelatedProcessor::new);
        PROCESSORS.put(GetEventDetails.class, GetEventDetailsProcessor::new);
        PROCESSORS.put(PreviewMerge.class, PreviewMergeProcessor::new);
        PROCESSORS.put(UpdatePendingMerge.class, UpdatePendingMergeProcessor::new);
        PROCESSORS.put(mdm.informatica.cs_ors.MatchCO.class, MatchCOProcessor::new);
        PROCESSORS.put(DaaSImportEntity.class, DaaSImportEntityProcessor::new);
        PROCESSORS.put(DaaSUpdateEntity.class, DaaSUpdateEntityProcessor::new);
    }

    private ProcessorFactory() {
    }

    /**
     * @param requestClass a request interface or the SDO class that implements it
     * @return the processor of the first registered request type that the class is, or empty
     */
    public static Optional<AbstractProcessor> create(Class<? extends CsRequest> requestClass, StepContext stepContext) {
        for (Map.Entry<Class<? extends CsRequest>, Function<StepContext, AbstractProcessor>> entry : PROCESSORS.entrySet()) {
            // isAssignableFrom lets an SDO class that implements a request interface match that
            // interface's entry; for example, a class implementing ReadEntity matches the
            // ReadEntity entry.
            if (entry.getKey().isAssignableFrom(requestClass)) {
                // Each call builds a new processor around this step context; none is cached or
                // shared.
                return Optional.of(entry.getValue().apply(stepContext));
            }
        }
        // The result is empty, not null, when no registered type matches the class.
        return Optional.empty();
    }
}
