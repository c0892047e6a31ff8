package com.valmeto.mdm.api;

import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.valmeto.mdm.dba.deala.Deala;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sif.message.QuanotroRequest;
import com.quanotro.sif.message.QuanotroResponse;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A SIF call run in steps: the request and its execution object give the input, the repository the
 * configuration, then the workspace is loaded from the database, processed, written back, and
 * turned into the response, after which the post processors run.
 *
 * @param <REQ> the request
 * @param <RESP> the response
 * @param <EXEC> the execution object holding the call's input
 * @param <WS> the workspace
 */
public abstract class AbstractSifCall<REQ extends QuanotroRequest, RESP extends QuanotroResponse, EXEC, WS extends SifCallWorkspace> {

    private BaseSifCallContext context;

    private final List<SifCallPostProcessor<REQ, RESP, WS>> postProcessors = new ArrayList<>();

    protected void setContext(BaseSifCallContext context) {
        this.context = context;
    }

    public BaseSifCallContext getContext() {
        return context;
    }

    public void addPostProcessor(SifCallPostProcessor<REQ, RESP, WS> postProcessor) {
        postProcessors.add(postProcessor);
    }

    /**
     * @return the Deala of the call's context
     */
    protected Deala getDeala() throws DataAccessException {
        return dealaProvider().getDeala();
    }

    private DealaProvider ownProvider;

    /**
     * @return the context's connection data when it is a provider, else one of the call's own over it
     */
    private DealaProvider dealaProvider() {
        if (context.getConnectionData() instanceof DealaProvider) {
            return (DealaProvider) context.getConnectionData();
        }
        if (ownProvider == null) {
            ownProvider = new DealaProvider(context.getConnectionData(), context.getMrmRepository());
        }
        return ownProvider;
    }

    /**
     * Runs the call's steps, closing the context's connection at the end.
     *
     * @return the response, filled
     */
    public RESP execute(REQ request, EXEC execObject, RESP response, Object... args) throws Exception {
        try {
            prepareInputData(request, execObject, args);
            initConfig(context.getMrmRepository());
            WS workspace = loadWorkspace();
            process(workspace);
            flushDb();
            fillResponse(workspace, response);
            for (SifCallPostProcessor<REQ, RESP, WS> postProcessor : postProcessors) {
                postProcessor.process(new SifCallPostProcessorEvent<>(request, response, workspace, context));
            }
            return response;
        } finally {
            dealaProvider().close();
        }
    }

    protected abstract void prepareInputData(REQ request, EXEC execObject, Object... args);

    protected abstract void initConfig(MrmRepository repos);

    protected abstract WS loadWorkspace() throws Exception;

    protected abstract void process(WS workspace) throws Exception;

    protected abstract void flushDb() throws SQLException, DataAccessException;

    protected abstract void fillResponse(WS workspace, RESP response);
}
