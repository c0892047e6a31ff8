package com.valmeto.mdm.api;

import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;

/**
 * A SIF call that has run: its request, its response, its workspace and its context.
 */
public class SifCallPostProcessorEvent<REQ extends QuanotroRequest, RESP extends QuanotroResponse, WS extends SifCallWorkspace> {

    private final REQ request;

    private final RESP response;

    private final WS workspace;

    private final BaseSifCallContext context;

    public SifCallPostProcessorEvent(REQ request, RESP response, WS workspace, BaseSifCallContext context) {
        this.request = request;
        this.response = response;
        this.workspace = workspace;
        this.context = context;
    }

    public REQ getRequest() {
        return request;
    }

    public RESP getResponse() {
        return response;
    }

    /**
     * @return the workspace, or null when the call kept none
     */
    public WS getWorkspace() {
        return workspace;
    }

    public BaseSifCallContext getContext() {
        return context;
    }
}
