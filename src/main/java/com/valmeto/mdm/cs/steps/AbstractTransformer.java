/*
 * Base for transformations that read a source DataObject and write into a target DataObject,
 * returning any validation errors. The constructor stores the repository, step context,
 * transformation definition and source query for subclasses to use in transform.
 * createValidationError builds a SIP-50024 error for a failed transformation, and setValue writes
 * one converted value at a path. getPathAndProperty splits a path at its last separator so
 * setValue can resolve the parent object before setting the property.
 */
package com.valmeto.mdm.cs.steps;

import com.torsanor.util.I18N;
import com.valmeto.mdm.cs.server.invoker.SdoTypes;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.ValidationError;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.BENodeTransformation;
import com.quanotro.mrm.repository.beans.schema.InOut;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;

public abstract class AbstractTransformer {

    private static final Logger LOGGER = Logger.getLogger(AbstractTransformer.class);

    /**
     * The greedy path group takes everything up to the last '.' or '/', and prop must contain
     * neither. For example, "a/b.c" gives path "a/b" and prop "c"; "name" has no separator and
     * does not match.
     */
    public static final Pattern PATH_AND_PROP = Pattern.compile("(?<path>.*)[\\./]{1}(?<prop>[^\\./]+)$");

    public static final String SIP_50024 = "SIP-50024";

    protected StepContext stepContext;
    protected MrmRepository mrmRepository;
    protected BENodeTransformation transformation;
    protected SourceQuery sourceQuery;

    protected AbstractTransformer(MrmRepository mrmRepository, StepContext stepContext, BENodeTransformation transformation, SourceQuery sourceQuery) {
        this.mrmRepository = mrmRepository;
        this.stepContext = stepContext;
        this.transformation = transformation;
        this.sourceQuery = sourceQuery;
    }

    public abstract List<ValidationError> transform(DataObject source, DataObject target) throws StepException;

    /**
     * Each input with a non-null field adds one entry, prefixed with the source's path from
     * StepHelper.buildPath. The message is filled with the transformation's function and the given
     * status.
     */
    protected ValidationError createValidationError(DataObject source, String status) {

        SdoTypes csBaseTypes = this.stepContext.getRepository().getCsBaseTypes();
        String path = StepHelper.buildPath(source);

        List<String> fields = new ArrayList<String>();
        List<? extends InOut> inputs = this.transformation.getInputs();
        for (InOut input : inputs) {
            if(input.getField() != null) {
                fields.add(path + input.getField());
            }
        }
        ValidationError error = (ValidationError)csBaseTypes.create("ValidationError");
        error.setCode(SIP_50024);
        error.setMessage(I18N.getInstance().getParametrizedString(SIP_50024, new Object[]{this.transformation.getFunction(), status}));
        error.setField(fields);
        return error;
    }

    /**
     * A null value is ignored unless nullAsDefault is true. An unset property counts as null, and
     * set is called only when the converted value differs. A missing property is logged as an
     * error and nothing is thrown.
     */
    protected void setValue(DataObject target, String path, Object value, boolean nullAsDefault) {
        if (value != null || nullAsDefault) {

            String[] pathAndProperty = getPathAndProperty(path);

            target = TargetFactory.getTarget(target, pathAndProperty[0]);
            String propertyName = pathAndProperty[1];

            Property property = target.getInstanceProperty(propertyName);
            if (property != null) {
                Object oldValue = target.isSet(propertyName) ? target.get(propertyName) : null;

                final Object newValue = BesDataHelper.toPropertyValue(property, value);
                if (!ObjectUtils.equals(oldValue, newValue)) {
                    target.set(propertyName, newValue);
                }
            } else {
                LOGGER.error("Property " + propertyName + " is not found in " + target.getType().getName());
            }
        }
    }

    public static String[] getPathAndProperty(String path) {
        final Matcher matcher = PATH_AND_PROP.matcher(path);
        if (matcher.matches()) {
            return new String[] {matcher.group("path"), matcher.group("prop")};
        } else {
            // When there is no separator, "." is used as the parent path and the whole string as
            // the property.
            return new String[] {".", path};
        }
    }
}
