/*
 * Unmerges a record from a business entity by copying the request parameters into UnMergeCOParams
 * and running the UnMergeCO step. The root key, unmerge key, xref key, tree-unmerge flag, task
 * comment and attachments are passed through with no view conversion. The response carries the
 * step's resulting object plus a parameters block with the interaction and process ids the step
 * reported.
 */
package com.valmeto.mdm.cs.services;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.UnMergeCO;
import com.valmeto.mdm.cs.steps.unmerge.UnMergeCOParams;
import com.valmeto.mdm.cs.steps.unmerge.UnMergeCOResult;
import com.valmeto.mdm.sdo.cs.base.StringList;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.SipException;

import java.util.Optional;

import mdm.informatica.cs_ors.UnMerge;
import mdm.informatica.cs_ors.UnMergeParameters;
import mdm.informatica.cs_ors.UnMergeReturn;
import mdm.informatica.cs_ors.UnMergeReturnParameters;

public class UnMergeProcessor extends AbstractProcessor<UnMerge, UnMergeReturn, Void> {


    public UnMergeProcessor(StepContext stepContext) {
        super(stepContext);
    }

    @Override
    public UnMergeReturn process(UnMerge inputRequest, Void config) throws SipException, StepException {
        UnMergeParameters input = inputRequest.getParameters();
        UnMergeCOParams unMergeCOParams = new UnMergeCOParams();
        unMergeCOParams.setRootKey(input.getBusinessEntityKey());
        unMergeCOParams.setUnMergeKey(input.getUnmergeKey());
        unMergeCOParams.setInteractionId(input.getInteractionId());
        // Attachments are optional: when the request has no StringList the parameter becomes null,
        // otherwise it gets that list's strings.
        unMergeCOParams.setTaskAttachments(Optional.ofNullable(input.getTaskAttachments()).map(StringList::getString).orElse(null));
        unMergeCOParams.setTaskComment(input.getTaskComment());
        unMergeCOParams.setTreeUnMerge(input.isTreeUnmerge());
        unMergeCOParams.setXrefKey(input.getXrefKey());

        // Perform un-merge
        UnMergeCO unMergeCO = new UnMergeCO(stepContext);
        UnMergeCOResult results = unMergeCO.unmerge(unMergeCOParams);
        // Return the result
        UnMergeReturn unMergeReturn =
                this.sdoFactory.create(UnMergeReturn.class);
        // Both return objects come from the inherited sdoFactory; the parameters object carries
        // only the two ids taken from the step result.
        UnMergeReturnParameters unMergeReturnParameters = this.sdoFactory.create(UnMergeReturnParameters.class);
        unMergeReturnParameters.setInteractionId(results.getInteractionId());
        unMergeReturnParameters.setProcessId(results.getProcessId());
        unMergeReturn.setObject(results.getObject());
        unMergeReturn.setParameters(unMergeReturnParameters);
        return unMergeReturn;

    }
}
