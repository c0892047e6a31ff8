/*
 * Handles a WriteEntity request whose payload is either a view or a composite object (CO),
 * deciding which by looking up the payload's type name in the repository view configuration. A
 * view first goes through its own external-call hooks, default population and validation, and is
 * then transformed into its CO. The CO pipeline then runs default population, child resolution,
 * validation, a CO-to-CO transformation, a second validation, and the write unless validate-only
 * is set. After localization and the after-everything hook, a view request is transformed back
 * into the requested view type. Config carries the flags passed to WriteCO.
 */
package com.valmeto.mdm.cs.services;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.steps.CallExternalWS;
import com.valmeto.mdm.cs.steps.PopulateDefaultValues;
import com.valmeto.mdm.cs.steps.ResolveChildren;
import com.valmeto.mdm.cs.steps.TransformCO2CO;
import com.valmeto.mdm.cs.steps.TransformCO2View;
import com.valmeto.mdm.cs.steps.TransformView2CO;
import com.valmeto.mdm.cs.steps.ValidateCO;
import com.valmeto.mdm.cs.steps.WriteCO;
import com.valmeto.mdm.cs.steps.WriteCOParams;
import com.valmeto.mdm.cs.steps.WriteCOResult;
import com.valmeto.mdm.cs.steps.localization.LocalizationCOHelper;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.cs.base.StringList;
import com.valmeto.mdm.spi.cs.StepException;
import com.valmeto.mdm.spi.externalcall.ServicePhase;
import com.valmeto.mdm.versioning.TimelineAction;
import com.quanotro.common.SipException;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;

import commonj.sdo.DataObject;

import java.util.List;
import java.util.Optional;

import mdm.informatica.cs_ors.WriteEntity;
import mdm.informatica.cs_ors.WriteEntityParameters;
import mdm.informatica.cs_ors.WriteEntityReturn;
import mdm.informatica.cs_ors.WriteEntityReturnParameters;

/**
* Process the WriteEntity service request.<br>
* The processor accepts a view or a CO.
* - Transforms a requested view to its CO.
* - Writes the CO unless only validation is requested.
*/
public class WriteEntityProcessor extends AbstractProcessor<WriteEntity, WriteEntityReturn, WriteEntityProcessor.Config> {

	/**
	 * Flags copied into WriteCOParams when a write happens; taskContext is not set by the
	 * constructor, so it stays false until setTaskContext is called.
	 */
	public static class Config {
		private boolean triggerEnabled;
		private boolean autoTokenizeEnabled;
		private boolean hierarchyUpdateEnabled;
		private boolean taskContext;

		public Config(boolean triggerEnabled, boolean autoTokenizeEnabled, boolean hierarchyUpdateEnabled) {
			this.triggerEnabled = triggerEnabled;
			this.autoTokenizeEnabled = autoTokenizeEnabled;
			this.hierarchyUpdateEnabled = hierarchyUpdateEnabled;
		}
		public boolean isTaskContext() {
			return taskContext;
		}
		public void setTaskContext(boolean taskContext) {
			this.taskContext = taskContext;
		}
		public boolean isTriggerEnabled() {
			return triggerEnabled;
		}
		public boolean isAutoTokenizeEnabled() {
			return autoTokenizeEnabled;
		}
		public boolean isHierarchyUpdateEnabled() {
			return hierarchyUpdateEnabled;
		}

	}

	public WriteEntityProcessor(StepContext stepContext) {
		super(stepContext);
	}

	@Override
	public WriteEntityReturn process(WriteEntity writeEntity, Config config) throws SipException, StepException {

		DataObject entity = (DataObject) writeEntity.getObject();

		String entityTypeName = entity.getType().getName();

		// Only a ViewRoot result selects the view path; any other result, null included, fails the
		// instanceof test, and the type name itself is used as the CO name.
		XmlObject<?, ?> dbxViewOrCo = COUtil.getNode(stepContext.getMrmRepository().getViewConfig(),
				entityTypeName);

		String coName;
		boolean isView;

		if (dbxViewOrCo instanceof ViewRoot) {
			isView = true;
			coName = ((ViewRoot) dbxViewOrCo).getCoName();
		} else {
			coName = entityTypeName;
			isView = false;
		}

		WriteEntityParameters params = writeEntity.getParameters();

		if (isView) {			
			// View phases are keyed by the view name and CO phases by coName; each hook may return
			// a different object, so entity is reassigned after every call.
			entity = new CallExternalWS(stepContext).invoke(entity, params, ServicePhase.WRITE_VIEW_BEFORE_EVERYTHING, entityTypeName);

			new PopulateDefaultValues(stepContext).populate(entity);

			entity = new CallExternalWS(stepContext).invoke(entity, params, ServicePhase.WRITE_VIEW_BEFORE_VALIDATE, entityTypeName);
			// Validation runs on the view before the transform, so view-level errors are thrown
			// before any CO step starts.
			new ValidateCO(stepContext, false, false).validate((CompositeObjectBase) entity);

			entity = new CallExternalWS(stepContext).invoke(entity, params, ServicePhase.WRITE_VIEW_AFTER_VALIDATE, entityTypeName);

			entity = (DataObject) new TransformView2CO(stepContext).transform((CompositeObjectBase) entity);
		}

		// Call ExternalWS for before everything
		entity = new CallExternalWS(stepContext).invoke(entity, params, ServicePhase.WRITE_CO_BEFORE_EVERYTHING, coName);		

		// Runs on both paths; for a view request it applies to the CO that TransformView2CO
		// returned.
		new PopulateDefaultValues(stepContext).populate(entity);
		
		// Children are resolved before both validations below, so those validations see the
		// resolved object.
		entity = new ResolveChildren(stepContext).resolve(entity);

		// Call ExternalWS for before validate
		entity = new CallExternalWS(stepContext).invoke(entity, params, ServicePhase.WRITE_CO_BEFORE_VALIDATE, coName);
		// The two validations use different flag pairs and bracket TransformCO2CO: one checks the
		// CO as received, the other checks its transformed form.
		new ValidateCO(stepContext, true, false).validate((CompositeObjectBase) entity);

		entity = new TransformCO2CO(stepContext).transform(entity);

		new ValidateCO(stepContext, false, true).validate((CompositeObjectBase) entity);

		// Call ExternalWS for after validate
		entity = new CallExternalWS(stepContext).invoke(entity, params, ServicePhase.WRITE_CO_AFTER_VALIDATE, coName);

		// Always created; in validate-only mode it is returned without a process or interaction
		// id.
		WriteEntityReturnParameters returnParams = sdoFactory.create(WriteEntityReturnParameters.class);

		if (!params.isValidateOnly()) {
			WriteCOParams coParams = new WriteCOParams();

			coParams.setEffectivePeriod(params.getEffectivePeriod());
			coParams.setInteractionId(params.getInteractionId());
			coParams.setPeriodReferenceDate(params.getPeriodReferenceDate());
			coParams.setRecordState(params.getRecordState());
			coParams.setSystemName(params.getSystemName());
			coParams.setTaskComment(params.getTaskComment());
			// The StringList is unwrapped to its plain string list, and a missing timeline action
			// stays null instead of reaching TimelineAction.valueOf, which throws
			// IllegalArgumentException for a name that matches no constant.
			coParams.setTaskAttachments((List) Optional.ofNullable(params.getTaskAttachments()).map(StringList::getString).orElse(null));
			coParams.setTimelineAction(Optional.ofNullable(params.getTimelineAction()).map(TimelineAction::valueOf).orElse(null));
			coParams.setUnmodifiedSince(params.getUnmodifiedSince());
			// With a null config, the four flags keep whatever defaults WriteCOParams has.
			if (config != null) {
				coParams.setTriggerEnabled(config.isTriggerEnabled());
				coParams.setAutoTokenizeEnabled(config.isAutoTokenizeEnabled());
				coParams.setHierarchyUpdateEnabled(config.isHierarchyUpdateEnabled());
				coParams.setTaskContext(config.isTaskContext());

			}

			WriteCOResult writeResult = new WriteCO(stepContext).write(entity, coParams);

			// Later steps continue with the object returned by the write rather than the one sent.
			entity = (DataObject) writeResult.getObject();

			returnParams.setProcessId(writeResult.getProcessId());
			returnParams.setInteractionId(writeResult.getInteractionId());
		}

		// Localization and the after-everything hook also run in validate-only mode, on the
		// validated CO.
		LocalizationCOHelper.localize(entity, this.stepContext);

		// Call ExternalWS for after everything
		entity = new CallExternalWS(stepContext).invoke(entity, params, ServicePhase.WRITE_CO_AFTER_EVERYTHING, coName);

		if (isView) {
			// Maps the CO back to the requested view type before the last view hook, so a view
			// caller gets a view back.
			entity = (DataObject) new TransformCO2View(stepContext).transform((CompositeObjectBase) entity, entityTypeName, true);				
			entity = new CallExternalWS(stepContext).invoke(entity, params, ServicePhase.WRITE_VIEW_AFTER_EVERYTHING, entityTypeName);
		}

		WriteEntityReturn ret = sdoFactory.create(WriteEntityReturn.class);
		ret.setObject((CompositeObjectBase) entity);
		ret.setParameters(returnParams);

		return ret;
	}
}
