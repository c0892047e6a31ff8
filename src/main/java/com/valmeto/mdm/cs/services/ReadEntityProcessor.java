/*
 * Reads one entity by a filter that may name either a view or a composite object, and returns it
 * as a ReadEntityReturn. For a view, the filter is converted to its composite object form and
 * written back into the request parameters, so the read and the CO callouts see the converted
 * filter. The composite object is read, localized and passed through the CO-after callout. A plain
 * CO is projected before localization, while a view result is turned back into the view, projected
 * with both filters and passed to the view-after callout. The callouts run in the order
 * view-before, CO-before, CO-after, view-after, the view ones only for views.
 */
package com.valmeto.mdm.cs.services;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.CallExternalWS;
import com.valmeto.mdm.cs.steps.ProjectionCO;
import com.valmeto.mdm.cs.steps.ProjectionParams;
import com.valmeto.mdm.cs.steps.ReadCO;
import com.valmeto.mdm.cs.steps.ReadCOParams;
import com.valmeto.mdm.cs.steps.TransformCO2View;
import com.valmeto.mdm.cs.steps.TransformCoFilter;
import com.valmeto.mdm.cs.steps.localization.LocalizationCOHelper;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.spi.externalcall.ServicePhase;
import com.quanotro.common.SipException;
import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;

import commonj.sdo.DataObject;

import mdm.informatica.cs_ors.ReadEntity;
import mdm.informatica.cs_ors.ReadEntityParameters;
import mdm.informatica.cs_ors.ReadEntityReturn;

public class ReadEntityProcessor extends AbstractProcessor<ReadEntity, ReadEntityReturn, Void> {

  public ReadEntityProcessor(StepContext stepContext) {
    super(stepContext);
  }

  @Override
  public ReadEntityReturn process(ReadEntity request, Void config) throws SipException, StepException {
    ReadEntityParameters inputParams = request.getParameters();
    CoFilter coFilter = inputParams.getCoFilter();
    // The filter's object name decides the path; a name whose node is not a ViewRoot is read
    // directly as a composite object.
    String viewName = coFilter.getObject().getName();

    XmlObject<?,?> node = COUtil.getNode(stepContext.getMrmRepository().getViewConfig(), viewName);

    boolean isView = node instanceof ViewRoot; //If viewName resolves to CO then we are ready to process.
    // The CO-phase callouts are keyed by coName, so for a view they get the CO name taken from the
    // ViewRoot rather than the view name.
    String coName = isView ? ((ViewRoot)node).getCoName() : viewName;  // Otherwise need to convert View -> CO
    CoFilter viewCoFilter = coFilter;
    // The view-before callout runs before conversion, so it receives the parameters still holding
    // the view filter.
    if (isView) {
      //Execute custom code step before universal query processing start
      new CallExternalWS(this.stepContext).
              invoke(null, inputParams, ServicePhase.READ_VIEW_BEFORE_EVERYTHING, viewName);
      // Writing the converted filter back into inputParams is needed because create() reads the
      // filter from inputParams; without it ReadCO would be given the view filter.
      coFilter = new TransformCoFilter(stepContext).convert(viewCoFilter);
      //Parameters for read
      inputParams.setCoFilter(coFilter);
    }
    //Execute custom code step before Read CO processing start
    new CallExternalWS(this.stepContext).
        invoke(null, inputParams, ServicePhase.READ_CO_BEFORE_EVERYTHING, coName);
    // Transform to ReadCOParams
    ReadCO readCO = new ReadCO(stepContext, true);
    ReadCOParams readEntityInputParams = create(inputParams);
    // The result is held as a DataObject so the localization and callout steps can take it
    // directly.
    DataObject result = (DataObject)readCO.read(readEntityInputParams);
    // A plain CO is projected here against its own filter with no view filter; a view is projected
    // later, after the view transform.
    if (!isView) {
      ProjectionParams projectionParams = new ProjectionParams();
      projectionParams.setCoFilter(coFilter);
      projectionParams.setViewFilter(null);
      projectionParams.setOutputFilter(inputParams.getOutputFilter());
      projectionParams.setReadSystemFields(inputParams.isReadSystemFields());
      // Remove nodes that are not in outputfilter.
      ProjectionCO projector = new ProjectionCO(stepContext);
      result = projector.project(result, projectionParams);
    }
    // localize
    result = LocalizationCOHelper.localize(result, stepContext);
    //Execute custom code step after Read CO processing
    result = new CallExternalWS(this.stepContext).
        invoke(result, inputParams, ServicePhase.READ_CO_AFTER_EVERYTHING, coName);
    // result was reassigned from the CO-after callout, so the view transform works on the
    // callout's output.
    if (isView) {
      //Perform view transformations
      TransformCO2View viewTransformer = new TransformCO2View(this.stepContext);
      // result is cast to CompositeObjectBase for the transform and back to DataObject for the
      // projection and callout that follow.
      result = (DataObject) viewTransformer.transform((CompositeObjectBase) result, viewName, false);
      // Remove nodes that aren't in the view filter
      ProjectionParams projectionParams = new ProjectionParams();
      projectionParams.setCoFilter(coFilter);
      projectionParams.setViewFilter(viewCoFilter);
      projectionParams.setOutputFilter(inputParams.getOutputFilter());
      projectionParams.setReadSystemFields(inputParams.isReadSystemFields());
      // Remove nodes that are not in outputfilter.
      ProjectionCO projector = new ProjectionCO(stepContext);
      // After this projection, the view-after callout's return again replaces result and is the
      // last change before the response is built.
      result = projector.project(result, projectionParams);
      //Execute custom code step after universal query processing
      result = new CallExternalWS(this.stepContext).
          invoke(result, inputParams, ServicePhase.READ_VIEW_AFTER_EVERYTHING, viewName);
    }

    ReadEntityReturn ret = new SDOFactory(stepContext.getHelperContext()).create(ReadEntityReturn.class);
    ret.setObject((CompositeObjectBase) result);
    return ret;
  }

  /**
   * Builds ReadCOParams positionally in the order filter, case-insensitive flag, effective date,
   * history date, system fields flag and default page size, so a change to the constructor must
   * keep this order.
   */
  private ReadCOParams create(ReadEntityParameters params) {
    return new ReadCOParams(params.getCoFilter(), params.isCaseInsensitive(),
      params.getEffectiveDate(), params.getHistoryDate(),
        params.isReadSystemFields(), params.getDefaultPageSize());
  }
}
