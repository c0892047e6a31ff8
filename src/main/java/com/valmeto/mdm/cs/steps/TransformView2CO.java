/*
 * Turns a changed view SDO into a composite object whose change summary records the edits made to
 * the view. transform converts two things into fresh COs: the changed view, and a copy rolled back
 * to the view's original state. Only the changed one is validated. It then replays the changed CO
 * onto the original CO while change logging is on, and returns the original CO.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.cs.base.ValidationError;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.common.xml.sdo.SDOUtils;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.TransformationConfig;
import com.quanotro.mrm.repository.beans.schema.View2CO;
import com.quanotro.mrm.repository.beans.schema.ViewConfig;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class TransformView2CO extends TransformationStep {
	private static final Logger LOGGER = Logger.getLogger(TransformView2CO.class);

    private StepContext stepContext;

    public TransformView2CO(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    public CompositeObjectBase transform(CompositeObjectBase object) throws StepException {
        DataObject inputSdo = (DataObject) object;
        HelperContext helperContext = stepContext.getRepository().getHelperContext();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("TransformView2CO input: " + SDOUtils.toString(inputSdo, helperContext));
        }
        MrmRepository repository = stepContext.getMrmRepository();
        // The copy is rolled back through its change summary, so it holds the view as it was
        // before the request's edits; the input itself keeps its changes.
        DataObject inputCopy = TransformationUtil.copy(inputSdo, stepContext);
        inputCopy.getChangeSummary().undoChanges();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("TransformView2CO original View: " + SDOUtils.toString(inputCopy, helperContext));
        }

        DataObject changedCo = view2co(inputSdo, stepContext, repository, true);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("TransformView2CO changed CO: " + SDOUtils.toString(changedCo, helperContext));
        }

        // Validation errors are stored only for the changed view; the original state is converted
        // without them.
        DataObject originalCo = view2co(inputCopy, stepContext, repository, false);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("TransformView2CO original CO: " + SDOUtils.toString(originalCo, helperContext));
        }

        // Logging is on only around the reapply, so the returned CO's change summary records just
        // the edits the reapply makes.
        originalCo.getChangeSummary().beginLogging();
        new CoSdo2CoSdo(stepContext).reapply(changedCo, originalCo);
        originalCo.getChangeSummary().endLogging();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("TransformView2CO output: " + SDOUtils.toString(originalCo, helperContext));
        }
        return (CompositeObjectBase) originalCo;
    }

    /**
     * Creates an empty CO of the first matching view root's CO type and fills it through the
     * view-to-CO mapping. It throws SIP-50126 when there is no view root, SIP-50124 when there is
     * no transformation config, and SIP-50127 when there is no mapping for the view.
     */
    private DataObject view2co(DataObject inputSdo, StepContext stepContext, MrmRepository repository, boolean validate) throws StepException {
        String viewName = inputSdo.getType().getName();

        ViewConfig viewConfig = repository.getViewConfig();
        Collection<ViewRoot> viewRoots = viewConfig.findViewRootsByName(viewName);
        Iterator<ViewRoot> iterator = viewRoots.iterator();
        if (!iterator.hasNext()) {
            throw new StepException("SIP-50126", new Object[] { viewName });
        }
        ViewRoot viewRoot = iterator.next();
        String coName = viewRoot.getCoName();
        DataObject co = stepContext.getRepository().getCoOrsTypes().createObject(coName);
        TransformationConfig transformationConfig = repository.getTransformationConfig();
        if (transformationConfig == null) {
            throw new StepException("SIP-50124", null);
        }
        View2CO view2Co = transformationConfig.findView2Co(viewName);
        if (view2Co == null) {
            throw new StepException("SIP-50127", new Object[] { viewName });
        }
        ViewTreeTransforer view2CoTransfomer = new ViewTreeTransforer(repository, stepContext);
        List<ValidationError> transformTree = view2CoTransfomer.transformTree(view2Co, inputSdo, co);

        if (validate) {
            // store validation errors
            handleValidationErrors(stepContext, transformTree);
        }

        return co;
    }
}
