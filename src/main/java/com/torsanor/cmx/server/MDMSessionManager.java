/*
 * Keeps user sessions as attribute maps in an Infinispan cache keyed by session ID. Each entry has
 * no lifespan and a max-idle time in minutes, so the cache drops sessions that go unused for that
 * long. Reads hand out copies of the map. Each attribute or timeout change edits a copy and writes
 * the whole map back with replace, which also re-applies the idle timeout kept inside the map. A
 * session counts as valid only while its key is in the cache.
 */
package com.torsanor.cmx.server;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.infinispan.Cache;

public class MDMSessionManager {

  public static final int DEFAULT_SESSION_TIMEOUT =30;
  public static final int INITIAL_SESSION_ATTRIBUTES_CAPACITY = 50;
  private static final String SESSION_TIMEOUT_ATTR ="mdm.session.timeout";
  public static final String SECURITY_CREDENTIALS_SESSION_ATTR = "SecurityCredentials";
  public static final String REPOS_USER_SESSION_ATTR = "ReposUser";

  /**
   * Idle timeout in minutes, used when registerSession gets no timeout and when a session map has
   * no stored timeout.
   */
  private int defaultSessionTimeout;

  private Cache<String,  Map<String,Serializable>> sessionStorage;

  @Override
  public String toString(){
    return "MDMSessionManager. Cache is "+sessionStorage.toString();
  }

  /**
   * Package-private, so instances come from code in this package that supplies the cache and the
   * default timeout; neither is checked here.
   */
  MDMSessionManager (Cache<String, Map<String,Serializable>> sessionStorage,
      int sessionTimeout) {
    this.sessionStorage = sessionStorage;
    defaultSessionTimeout = sessionTimeout;
  }

  public Iterable<String> getAllSessions() {
    return sessionStorage.keySet();
  }

  public void registerSession(String sessionID) throws MDMSessionException {
    registerSession(sessionID, defaultSessionTimeout);
  }

  /**
   * An ID already in the cache is rejected, not overwritten. Lifespan -1 leaves the entry without
   * a fixed lifespan, and the max-idle value removes it after sessionTimeout idle minutes, e.g. 30
   * for the default.
   */
  public void registerSession(String sessionID, int sessionTimeout) throws MDMSessionException {
    if (sessionStorage.containsKey(sessionID))
      throw new MDMSessionException(String.format("Session %s already exists.", sessionID));
    Map<String, Serializable> data = new HashMap<>(INITIAL_SESSION_ATTRIBUTES_CAPACITY);
    // The timeout is kept in the map so that later write-backs can re-apply the same idle time.
    data.put(SESSION_TIMEOUT_ATTR, sessionTimeout);
    sessionStorage.put(sessionID, data, -1, TimeUnit.MINUTES, sessionTimeout, TimeUnit.MINUTES);
  }

  public boolean isSessionValid(String sessionId){
    //Sessions are either available or expunged by Cache.
    return sessionStorage.containsKey(sessionId);
  }

  public Map<String,Serializable> invalidateSession(String sessionID) throws MDMSessionException {

    assertSessionValid(sessionID);
    // Returns the removed cached map itself, not a copy, and throws first if the session is
    // unknown.
    return sessionStorage.remove(sessionID);
  }

  private void assertSessionValid(String sessionID) throws MDMSessionException {
    if (!sessionStorage.containsKey(sessionID))
      throw new MDMSessionException(String.format("Session ID %s is not valid.", sessionID));

  }

  public void setSessionTimeout(String sessionID, int timeout) throws MDMSessionException {
    Map<String,Serializable> data = getSessionAttributes(sessionID);
    // The new timeout is written into the map, so later attribute changes keep it. For example,
    // after setSessionTimeout(id, 120) both the stored value and the idle time are 120 minutes.
    replaceInternal(sessionID, data, timeout);
  }

  private void replaceInternal(String sessionID, Map<String, Serializable> data, int timeout) throws MDMSessionException {
    data.put(SESSION_TIMEOUT_ATTR, timeout);
    // replace writes only if the key is still present, so a session that expired after the read is
    // not brought back.
    sessionStorage.replace(sessionID, data,
        -1, TimeUnit.MINUTES,
        timeout, TimeUnit.MINUTES);
  }

  public Serializable putSessionAttribute(String sessionID, String attrName, Serializable value)
      throws MDMSessionException {

    Map<String,Serializable> sessionAttributes = getSessionAttributes(sessionID);
    // put returns the previous value or null, and that is what the caller gets back.
    Serializable old = sessionAttributes.put(attrName, value);
    //Attributes are a copy, so they have to be written back to the cache.
    replaceInternal(sessionID, sessionAttributes, getSessionTimeout(sessionAttributes));
    return old;
  }

  private int getSessionTimeout(Map<String, Serializable> sessionAttributes) {
    // The value was stored as an autoboxed int, so the Integer cast holds for maps written by this
    // class.
    Integer aValue = (Integer)sessionAttributes.get(SESSION_TIMEOUT_ATTR);
    return aValue != null ? aValue.intValue() : defaultSessionTimeout;
  }

  public Serializable getSessionAttribute(String sessionId, String attrName)
      throws MDMSessionException {
    return getSessionAttributes(sessionId).get(attrName);
  }

  public Serializable removeSessionAttribute(String sessionID, String attrName)
      throws MDMSessionException {
    Map<String,Serializable> sessionAttributes = getSessionAttributes(sessionID);
    Serializable attr = sessionAttributes.remove(attrName);
    //Attributes are a copy, so they have to be written back to the cache.
    replaceInternal(sessionID, sessionAttributes, getSessionTimeout(sessionAttributes));
    return attr;
  }

  public Map<String,Serializable> getSessionAttributes(String sessionID) throws MDMSessionException {
    assertSessionValid(sessionID);
    //Return a copy so that callers do not modify the cached attributes directly.
    Map<String,Serializable> attrs = sessionStorage.get(sessionID);
    // The entry can expire between the containsKey check and this get, so a null result is
    // reported as an invalid session too.
    if (attrs == null)
      throw new MDMSessionException(String.format("Session ID %s is not valid.", sessionID));
    // HashMap's copy constructor is shallow: the map is new, but the attribute values are the same
    // objects as in the cache.
    return new HashMap<String,Serializable>(attrs);
  }
}
