package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CVInOutElement;
import com.quanotro.sif.message.QuanotroObjectType;

import org.apache.commons.lang.StringUtils;

/**
 * An input or output of a transformation of the transformation config.
 *
 * @param <E> the JAXB element of the input or output
 */
public abstract class CVInOut<E extends CVInOutElement> extends XmlObject<E, CVTransformation> implements InOut {

    private static final long serialVersionUID = 1L;

    protected CVInOut(E dataObject) {
        super(dataObject);
    }

    @Override
    public String getName() {
        return getDataObject().getName();
    }

    @Override
    public String getField() {
        return getDataObject().getField();
    }

    @Override
    public String getValue() {
        return getDataObject().getValue();
    }

    @Override
    public boolean isNullValue() {
        return getDataObject().isNullValue();
    }

    /**
     * @return the segment under the transformation's uid that holds this kind
     */
    protected abstract String getUidSegment();

    /**
     * The transformation's uid with the kind's segment and the trimmed name.
     */
    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), getUidSegment(),
                StringUtils.trimToEmpty(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.TRANSFORMATION;
    }
}
