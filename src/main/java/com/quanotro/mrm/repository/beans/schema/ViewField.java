package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.viewconfig.ViewFieldElement;
import com.quanotro.common.xml.sdo.SDOSimpleTypeFactory;
import com.quanotro.mrm.repository.util.ViewTransformUtil;
import com.quanotro.sif.message.QuanotroObjectType;

import org.apache.commons.lang.StringUtils;

/**
 * A field of a view node. Its data comes from the CO fields that the view's transformations map
 * into it.
 */
public class ViewField extends XmlObject<ViewFieldElement, ViewNode<?, ?>> implements BEField {

    private static final long serialVersionUID = 1L;

    public ViewField() {
        this(new ViewFieldElement());
    }

    public ViewField(ViewFieldElement dataObject) {
        super(dataObject);
    }

    @Override
    public String getName() {
        return getDataObject().getName();
    }

    @Override
    public String getLabel() {
        return getDataObject().getLabel();
    }

    /**
     * @return the field's position among the fields of its node, or null when none is set
     */
    public Integer getIndex() {
        return getDataObject().getIndex();
    }

    public void setIndex(Integer index) {
        getDataObject().setIndex(index);
    }

    /**
     * The metadata of the CO item the view's CO2View transformation reads the field from, under
     * the field's own label when it has one; a field that no direct transformation maps has only
     * its label and the type String, as the view's schema types it.
     */
    @Override
    public BEFieldMeta getMetadata(MrmRepository mrmRepository) {
        BEField coField = ViewTransformUtil.findBEFieldForViewField(mrmRepository, this);
        BEFieldMeta meta = coField != null ? coField.getMetadata(mrmRepository) : new BEFieldMeta();
        if (meta.getXmlType() == null) {
            meta.setXmlType(SDOSimpleTypeFactory.STRING);
        }
        if (StringUtils.isNotBlank(getLabel())) {
            meta.setLabel(getLabel());
        } else if (StringUtils.isBlank(meta.getLabel())) {
            meta.setLabel(getName());
        }
        return meta;
    }

    /**
     * A view field holds no CO field of its own; ViewTransformUtil finds the CO fields mapped into
     * it.
     *
     * @return null
     */
    @Override
    public COField getCoField() {
        return null;
    }

    /**
     * The node's uid with a Fields segment and the trimmed name.
     */
    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "Fields",
                StringUtils.trimToEmpty(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.VIEW_FIELD;
    }
}
