/*
 * Finds the value transformations for a node by taking the CO-to-CO configuration of the node's
 * root object and narrowing it to the node's path. Only COSimple nodes whose root has such a
 * configuration get results. Every other case returns an immutable empty list. The repository is
 * given in the constructor and read again on each call.
 */
package com.valmeto.mdm.cs.steps.meta.transformation;

import com.valmeto.mdm.cs.steps.TransformationUtil;
import com.quanotro.mrm.repository.beans.schema.BENode;
import com.quanotro.mrm.repository.beans.schema.CO2CO;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.CVTransformation;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;

import java.util.Collections;
import java.util.List;

/**
 * CO object transformation provider.
 */
public class CoTransformationsProvider implements TransformationsProvider {
    private final MrmRepository mrmRepository;

    /**
     * Constructor.
     *
     * @param mrmRepository MRM Repository
     */
    public CoTransformationsProvider(final MrmRepository mrmRepository) {
        this.mrmRepository = mrmRepository;
    }

    @Override
    public List<CVTransformation> getTransformations(final BENode beNode) {
        if (beNode instanceof COSimple) {
            final COSimple<?, ?> co = (COSimple<?, ?>) beNode;
            final XmlObject<?, ?> coRoot = COUtil.getRootXmlObject(co);
            // The lookup is keyed by the root object's name, so every node under one root shares
            // one CO2CO configuration.
            final CO2CO co2coTransformation = mrmRepository.getTransformationConfig().findCo2Co(coRoot.getName());
            if (co2coTransformation != null) {
                final String coPath = COUtil.buildPath(co);
                // The path built from the node selects, within that configuration, only the
                // transformations that apply to this node.
                return TransformationUtil.findTransformationsByCoPath(mrmRepository, co2coTransformation, coPath, "");
            }
        }

        return Collections.emptyList();
    }
}
