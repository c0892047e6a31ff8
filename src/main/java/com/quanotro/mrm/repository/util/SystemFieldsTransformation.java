/*
 * Builds a virtual transformation named SYSTEM_FIELDS for a CV group. For every paths-and-names
 * entry it pairs each BO system field's name with its CO field, and the parent mapping's type sets
 * the direction. One label-to-label pair is added last.
 */
package com.quanotro.mrm.repository.util;

import com.valmeto.mdm.cs.server.CoSdoTypeHelper;
import com.quanotro.mrm.repository.beans.schema.AbstractCVGroup;
import com.quanotro.mrm.repository.beans.schema.BENodeTransformation;
import com.quanotro.mrm.repository.beans.schema.CO2View;
import com.quanotro.mrm.repository.beans.schema.InOut;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.VirtualInOut;
import com.quanotro.mrm.repository.beans.schema.VirtualTransformation;

import java.util.ArrayList;
import java.util.List;

public class SystemFieldsTransformation {

    public static final String LABEL = "label";

    private SystemFieldsTransformation(){

    }

	/**
	 * Create a transformation that maps BO system fields plus the label
	 * between their names and their CO fields.
	 */
	public static BENodeTransformation create (MrmRepository mrmRepository, AbstractCVGroup<?,?> abstractCVGroup) {
		final PathsAndNamesFactory factory = new PathsAndNamesFactory(mrmRepository);
		List<PathsAndNames> pathsAndNames = factory.getPathsAndNames(abstractCVGroup);
		// With a CO2View parent, inputs use the CO field and outputs use the name; otherwise the
		// two are swapped.
		final boolean co2View = abstractCVGroup.getParentMapping() instanceof CO2View;
		List<InOut> inputs = new ArrayList<>();
		List<InOut> outputs = new ArrayList<>();
		for (PathsAndNames pathsAndName : pathsAndNames) {
			// Each field adds exactly one input and one output, so both lists grow in step and
			// keep matching order.
			for (String boSystemField : CoSdoTypeHelper.getBoSystemFieldNames(true)) {
				String name    = pathsAndName.getName(boSystemField);
				String coField = pathsAndName.getCoField(boSystemField);
				inputs.add(new VirtualInOut(
					name,
					co2View ? coField : name,
					null
				));					
				outputs.add(new VirtualInOut(
					name,
					co2View ? name : coField,
					null
				));
			}
		}
		// The label pair is added once, after all entries, not once per entry.
		inputs.add(new VirtualInOut(LABEL, LABEL, null));
		outputs.add(new VirtualInOut(LABEL, LABEL, null));

		return new VirtualTransformation("SYSTEM_FIELDS", inputs, outputs);				
	}

	
}
