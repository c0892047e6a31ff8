package com.valmeto.mdm.bpm2.interfaces.data;

/**
 * Who calls the BPM adapter and for what: the ORS, the user with the roles, and the application
 * and interaction the call belongs to.
 */
public interface IApplicationContext {

    String getOrsId();

    String getUserName();

    java.util.List<String> getRoles();

    String getApplicationName();

    String getInteractionId();
}
