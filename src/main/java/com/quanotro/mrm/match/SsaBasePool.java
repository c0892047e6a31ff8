package com.quanotro.mrm.match;

import com.quanotro.common.SipException;

import java.io.Serializable;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A pool of sessions of the matching library (SsaBase) for one key field, key level, search level
 * and population: a borrowed session is an idle one, or a new one when none is idle.
 */
public class SsaBasePool implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient Queue<SsaBase> idle;

    private String keyColumn;

    private String keyWidth;

    private String searchLevel;

    private String population;

    public void initPool(String keyColumn, String keyWidth, String searchLevel, String population) {
        this.keyColumn = keyColumn;
        this.keyWidth = keyWidth;
        this.searchLevel = searchLevel;
        this.population = population;
    }

    private synchronized Queue<SsaBase> idle() {
        if (idle == null) {
            idle = new ConcurrentLinkedQueue<>();
        }
        return idle;
    }

    public SsaBase borrowSsaObj() throws SipException {
        SsaBase ssaBase = idle().poll();
        return ssaBase != null ? ssaBase : new SsaBase(keyColumn, keyWidth, searchLevel, population);
    }

    public void returnSsaObj(SsaBase ssaBase) {
        idle().add(ssaBase);
    }

    /**
     * Closes the idle sessions.
     */
    public void closePool() throws SipException {
        SsaBase ssaBase;
        while ((ssaBase = idle().poll()) != null) {
            ssaBase.close();
        }
    }
}
