package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.FilterOperatorElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A reference-one of a CO node seen as a field of the node: its value is the looked-up record.
 */
public class COLookupField implements BEField, Serializable {

    private static final long serialVersionUID = 1L;

    private final COReferenceOne coReferenceOne;

    public COLookupField(COReferenceOne coReferenceOne) {
        this.coReferenceOne = coReferenceOne;
    }

    public COReferenceOne getCoReferenceOne() {
        return coReferenceOne;
    }

    @Override
    public String getName() {
        return coReferenceOne.getName();
    }

    @Override
    public String getLabel() {
        return coReferenceOne.getDataObject().getLabel();
    }

    /**
     * The label, the name when the label is blank, the lookup of the referenced object, and the
     * values the reference's filter allows or forbids, sorted.
     */
    @Override
    public BEFieldMeta getMetadata(MrmRepository mrmRepository) {
        BEFieldMeta meta = new BEFieldMeta();
        meta.setLabel(StringUtils.isBlank(getLabel()) ? getName() : getLabel());
        meta.setLookupInfo(new LookupInfoFactory(mrmRepository).buildLookupInfo(coReferenceOne));
        if (coReferenceOne.getFilterOperator() != null) {
            List<String> values = new ArrayList<>(coReferenceOne.getFilterValues());
            Collections.sort(values);
            if (FilterOperatorElement.IN.equals(coReferenceOne.getFilterOperator())) {
                meta.setAllowedValues(values);
            } else if (FilterOperatorElement.NOT_IN.equals(coReferenceOne.getFilterOperator())) {
                meta.setForbiddenValues(values);
            }
        }
        return meta;
    }

    /**
     * A lookup field holds no CO field; its value is the record of its reference.
     *
     * @return null
     */
    @Override
    public COField getCoField() {
        return null;
    }
}
