package com.valmeto.mdm.sdo.task.base;

/**
 * The application and interaction a task call belongs to.
 */
public interface ApplicationContext {

    String getApplicationName();

    void setApplicationName(String value);

    String getInteractionId();

    void setInteractionId(String value);
}
