package com.torsanor.cmx.server.datalayer.repository.workflow;

import java.io.Serializable;

/**
 * A workflow engine registered for an ORS.
 */
public class ReposWorkflowEngine implements Serializable {

    private static final long serialVersionUID = 1L;
}
