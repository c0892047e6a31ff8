package com.quanotro.mrm.workflow;

import com.torsanor.cmx.server.datalayer.jaxb.taskconfig.TaskTemplateElement;
import com.valmeto.mdm.bpm2.be.BETaskData;
import com.valmeto.mdm.bpm2.be.BETaskRecord;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.quanotro.mrm.repository.beans.schema.TaskTemplate;

import commonj.sdo.DataObject;

import java.time.Duration;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Makes the data of a new task from a task template: its title and comment with the records it is
 * about put in for their placeholders {0}, {1}, ..., its priority and its due date counted from
 * now.
 */
public class TaskDataFactory {

    /**
     * The priorities of a task.
     */
    public enum Priority {
        LOW,
        NORMAL,
        HIGH
    }

    public BETaskData createTaskData(StepContext stepContext, TaskTemplate taskTemplate, List<BETaskRecord> records) {
        return createTaskData(stepContext, taskTemplate, records, new DataObject[records.size()]);
    }

    /**
     * @param events the events the task follows, one for each record; they add nothing the records
     *            don't tell
     */
    public BETaskData createTaskData(StepContext stepContext, TaskTemplate taskTemplate, List<BETaskRecord> records,
            DataObject[] events) {
        BETaskData taskData = new BETaskData();
        Date now = new Date();
        taskData.setCreateDate(now);
        taskData.setLastUpdateDate(now);
        taskData.setCreator(stepContext.getUsername());
        taskData.setUpdatedBy(stepContext.getUsername());
        TaskTemplateElement template = taskTemplate == null ? null : taskTemplate.getDataObject();
        if (template == null) {
            taskData.setPriority(Priority.NORMAL.name());
            return taskData;
        }
        taskData.setTitle(fill(template.getTitle(), records));
        taskData.setPriority(getPriority(template.getPriority()).name());
        taskData.setDueDate(getDate(template.getDueDate(), now));
        return taskData;
    }

    /**
     * @return the comment with the records put in for their placeholders
     */
    public String getString(StepContext stepContext, List<BETaskRecord> records, String comment, DataObject[] events) {
        return fill(comment, records);
    }

    public String getString(StepContext stepContext, String comment) {
        return fill(comment, Collections.<BETaskRecord>emptyList());
    }

    /**
     * @return the priority of the name, ignoring case; NORMAL when it names none
     */
    public static Priority getPriority(String priority) {
        for (Priority value : Priority.values()) {
            if (value.name().equalsIgnoreCase(StringUtils.trimToEmpty(priority))) {
                return value;
            }
        }
        return Priority.NORMAL;
    }

    /**
     * @param expression an ISO-8601 period (P3D) or duration (PT12H), or a number of days
     * @return the time the expression counts from the start, or null when it is blank or not
     *         understood
     */
    public static Date getDate(String expression, Date start) {
        String value = StringUtils.trimToNull(expression);
        if (value == null) {
            return null;
        }
        ZonedDateTime from = ZonedDateTime.ofInstant(start.toInstant(), ZoneId.systemDefault());
        try {
            if (StringUtils.isNumeric(value)) {
                return Date.from(from.plusDays(Long.parseLong(value)).toInstant());
            }
            if (value.toUpperCase().contains("T")) {
                return Date.from(from.plus(Duration.parse(value)).toInstant());
            }
            return Date.from(from.plus(Period.parse(value)).toInstant());
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String fill(String text, List<BETaskRecord> records) {
        if (text == null) {
            return null;
        }
        String result = text;
        for (int i = 0; i < records.size(); i++) {
            BETaskRecord record = records.get(i);
            String key = record.getRowId() != null ? record.getRowId().trim()
                    : record.getSourceKey() + "/" + record.getSystemName();
            result = result.replace("{" + i + "}", record.getBusinessEntityNode() + " " + key);
        }
        return result;
    }
}
