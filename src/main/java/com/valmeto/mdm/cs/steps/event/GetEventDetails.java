package com.valmeto.mdm.cs.steps.event;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.CoFilterHelper;
import com.valmeto.mdm.cs.steps.ListHistoryEventsParams;
import com.valmeto.mdm.cs.steps.StepHelper;
import com.valmeto.mdm.cs.steps.history.ListHistoryEvents;
import com.valmeto.mdm.sdo.co.base.ChangeTypeList;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.co.base.HistoryEntity;
import com.valmeto.mdm.sdo.co.base.HistoryEvent;
import com.valmeto.mdm.sdo.cs.base.BusinessEntityKey;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.EffectivePeriod;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.xml.sdo.SDOFactory;

import commonj.sdo.DataObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Gives a history event of a business entity, one that ListHistoryEvents lists, with the entity as
 * the event left it: the entity read just after the event, with the change summary of what the
 * event changed from the entity read just before it.
 */
public class GetEventDetails {

    /**
     * The form of an event id: the date of the history rows of the event, to the millisecond.
     */
    private static final String EVENT_ID_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private final StepContext stepContext;

    public GetEventDetails(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * @param coKey the entity
     * @param eventId the event
     * @param coFilter the nodes of the entity read and searched for the event; the entity's key
     *        is its root's
     * @param viewFilter the filter as the caller gave it, for a view before its transformation
     * @throws StepException SIP-50131 for an event id of no event of the entity
     */
    public HistoryEntity getHistoryEntity(BusinessEntityKey coKey, String eventId, CoFilter coFilter,
            CoFilter viewFilter) throws StepException {
        Date eventDate = parseEventId(eventId);
        CoFilter filter = coFilter != null ? (CoFilter) StepHelper.copy(stepContext, (DataObject) coFilter)
                : stepContext.getRepository().getCsBaseTypes().create(CoFilter.class);
        if (filter.getObject() == null) {
            filter.setObject(CoFilterHelper.createEmptyFilter(stepContext.getRepository(), coKey.getName()));
        }
        HistoryEvent event = findEvent(coKey, eventId, eventDate, filter);
        filter.getObject().setKey((Key) StepHelper.copy(stepContext, (DataObject) coKey.getKey()));
        DataObject object = new GetEventDetailsProvider().setStepContext(stepContext)
                .setRepository(stepContext.getRepository()).setBeKey(coKey).setCoFilter(filter).setHistoryDate(eventDate)
                .getData();
        HistoryEntity historyEntity = new SDOFactory(stepContext.getHelperContext()).create(HistoryEntity.class);
        historyEntity.setEvent(event);
        historyEntity.setObject((CompositeObjectBase) object);
        return historyEntity;
    }

    private static Date parseEventId(String eventId) throws StepException {
        try {
            if (eventId != null) {
                return new SimpleDateFormat(EVENT_ID_FORMAT).parse(eventId);
            }
        } catch (ParseException e) {
            // an id of no event
        }
        throw new StepException("SIP-50131", new Object[]{eventId});
    }

    /**
     * @return the event of the id among the events of every change type at its date
     */
    private HistoryEvent findEvent(BusinessEntityKey coKey, String eventId, Date eventDate, CoFilter filter)
            throws StepException {
        SDOFactory factory = new SDOFactory(stepContext.getHelperContext());
        EffectivePeriod period = factory.create(EffectivePeriod.class);
        period.setStartDate(eventDate);
        period.setEndDate(new Date(eventDate.getTime() + 1));
        ChangeTypeList changeTypes = factory.create(ChangeTypeList.class);
        List<String> names = new ArrayList<>();
        for (ChangeType changeType : ChangeType.values()) {
            names.add(changeType.name());
        }
        changeTypes.setChangeType(names);
        ListHistoryEventsParams params = new ListHistoryEventsParams();
        params.setBusinessEntityKey(coKey);
        params.setHistoryPeriod(period);
        params.setCoFilter(filter);
        params.setChangeTypeFilter(changeTypes);
        for (Object item : new ListHistoryEvents(stepContext).listEvents(params).getEvent()) {
            HistoryEvent event = (HistoryEvent) item;
            if (eventId.equals(event.getEventId())) {
                return event;
            }
        }
        throw new StepException("SIP-50131", new Object[]{eventId});
    }
}
