/*
 * Base for transformers whose logic works on maps of named values: a subclass supplies
 * transformMap, and this class converts between the source and target data objects and those maps.
 * transform() builds the inputs from constant values and source fields, and may return early on
 * empty input. It then merges the subclass result over the constant outputs and checks a
 * configured status output. A failing status yields one validation error and leaves the target
 * untouched. Otherwise each configured output is written to its target field, unless it is listed
 * in targetPathsToIgnore for that target's type and rowid.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.util.TransformationContext;
import com.valmeto.mdm.sdo.cs.base.ValidationError;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.BENodeTransformation;
import com.quanotro.mrm.repository.beans.schema.InOut;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public abstract class MapBasedTransformer extends AbstractTransformer {

    private static final Logger LOGGER = Logger.getLogger(MapBasedTransformer.class);

    public static final String ITEM = "item";

    /**
     * Keys have the form type name, dot, rowid value, and each maps to the simple field paths not
     * to write for that record. The map is mutable and exposed through its getter for callers to
     * fill.
     */
    private Map<String, Set<String>> targetPathsToIgnore = new HashMap<>();

    // CHECKSTYLE:OFF
    protected MapBasedTransformer(MrmRepository mrmRepository, StepContext stepContext,
            BENodeTransformation transformation, SourceQuery sourceQuery) {
        super(mrmRepository, stepContext, transformation, sourceQuery);
    }

    // CHECKSTYLE:ON

    /**
     * <p>
     * Run transformation process provided by derived class on specified collection of inputs.
     * </p>
     * 
     * <p>
     * Returns collection of transformation values transformed by transformation process.
     * </p>
     * 
     * @param values
     *        map of input values
     * @return map of transformation values
     * @throws StepException
     *         if unexpected error happened during transformation
     */
    protected abstract Map<String, Object> transformMap(Map<String, Object> values) throws StepException;

    /*
     * (non-Javadoc)
     * 
     * @see com.valmeto.mdm.cs.steps.AbstractTransformer#transform(commonj.sdo.DataObject,
     * commonj.sdo.DataObject)
     */
    @Override
    public List<ValidationError> transform(DataObject source, DataObject target) throws StepException {

        Map<String, Object> inputValues = toInputMap(source);

        // Trace output is guarded so the entry strings are built only when trace is on.
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Transforming " + source + " into " + target + " by " + transformation.getType() + "/"
                    + transformation.getFunction());
            LOGGER.trace("Transformer input values: ");
            for (Map.Entry<String, Object> entry : inputValues.entrySet()) {
                LOGGER.trace("    " + entry.getKey() + " = " + entry.getValue());
            }
        }

        // Constant and null-flagged inputs count as entries, so this early exit only happens when
        // there are none and every source field resolved to null.
        if (inputValues.isEmpty() && TransformationContext.isIgnoreEmptyInput()) {
            LOGGER.trace("Ignore empty input");
            return Collections.emptyList();
        }

        Map<String, Object> outputValues = transform(inputValues);

        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Transformer output values:");
            for (Map.Entry<String, Object> entry : outputValues.entrySet()) {
                LOGGER.trace("    " + entry.getKey() + " = " + entry.getValue());
            }
        }

        List<ValidationError> validationErrors = new ArrayList<>();
        String status = getStatusOutput(outputValues);
        // A returned status means failure: the error is reported and none of the outputs reach the
        // target.
        if (status != null) {
            validationErrors.add(createValidationError(source, status));
        } else {
            updateTargetWithTransformedValues(target, outputValues);
        }

        return validationErrors;
    }

    /**
     * Runs the transformation and merges its results over the constant output values.
     * 
     * @param inputValues
     * @return output values
     * @throws StepException
     */
    Map<String, Object> transform(Map<String, Object> inputValues) throws StepException {

        Map<String, Object> transformedValues = transformMap(inputValues);
        Map<String, Object> outputValues = getValues(transformation.getOutputs());
        // Transformed values override constants of the same name. For example, a constant output
        // status=OK is replaced if transformMap returns status=ERR, while outputs that
        // transformMap omits keep their constants.
        outputValues.putAll(transformedValues);
        return outputValues;
    }

    /**
     * Gets status output.
     * 
     * @param dataMap
     *        the data map
     * @return status output
     */
    String getStatusOutput(Map<String, Object> dataMap) {
        String statusOutput = transformation.getStatusOutput();
        String statusSuccess = transformation.getStatusSuccess();

        // With no status output configured, every result counts as success. The named value is
        // stringified, with null becoming empty. With no success pattern, any non-blank value is
        // the error. Otherwise the value must match the whole regex: pattern OK|0 accepts 0 but
        // returns FAILED, and a missing value fails unless the pattern matches the empty string.
        if (StringUtils.isNotBlank(statusOutput)) {
            Object value = dataMap.get(statusOutput);
            String strValue = ObjectUtils.toString(value);
            if (StringUtils.isBlank(statusSuccess)) {
                return StringUtils.isBlank(strValue) ? null : strValue;
            }
            Pattern pattern = Pattern.compile(statusSuccess);
            if (!pattern.matcher(strValue).matches()) {
                return strValue;
            }
        }

        return null;
    }

    protected void updateTargetWithTransformedValues(DataObject target, Map<String, Object> dataMap) {
        List<? extends InOut> outputs = transformation.getOutputs();
        for (InOut output : outputs) {
            // An output missing from the map gives null, which is passed on together with the
            // output's null-value flag for setValue to handle.
            Object value = dataMap.get(output.getName());
            String path = output.getField();
            if (ignorePath(target, path)) {
                LOGGER.debug(String.format("Target path ignored: %s", StepHelper.buildPath(target) + path));
                continue;
            }
            setValue(target, path, value, output.isNullValue());
        }
    }

    private Map<String, Object> toInputMap(DataObject source) throws StepException {

        Map<String, Object> dataMap = new HashMap<>();

        Map<String, Object> inputValues = getValues(transformation.getInputs());
        dataMap.putAll(inputValues);

        for (InOut input : transformation.getInputs()) {
            String coPath = input.getField();
            if (coPath != null) {

                Object value = sourceQuery.getObject(source, coPath);

                // Data object values are stored as the copies made by TransformationUtil.copy.
                if (value instanceof DataObject) {
                    value = TransformationUtil.copy((DataObject) value, stepContext);
                }

                // Null source values are not put, so a constant for the same input name stays as
                // its default.
                if (value != null) {
                    dataMap.put(input.getName(), value);
                }
            }
        }

        return dataMap;
    }

    private static Map<String, Object> getValues(Iterable<? extends InOut> inputs) {
        Map<String, Object> dataMap = new HashMap<>();

        for (InOut inOut : inputs) {
            // only constant or null value
            if (!StringUtils.isNotEmpty(inOut.getValue()) && !inOut.isNullValue()) {
                continue;
            }
            dataMap.put(inOut.getName(), inOut.getValue());
        }

        return dataMap;
    }

    /**
     * Gets the target paths to ignore.
     * 
     * @return the targetPathsToIgnore
     */
    public Map<String, Set<String>> getTargetPathsToIgnore() {
        return targetPathsToIgnore;
    }

    private boolean ignorePath(DataObject target, String path) {
        // complex paths can not be properly filtered out on upper level, accept and let access method to decide what to
        // do
        if (path.contains(".")) {
            return false;
        }
        // simple no-chained path lends itself to ignoring
        String rowidObject = StepHelper.getRowidObject(target);
        if (rowidObject != null) {
            // For example, a target of type Person whose rowid is 123 uses key Person.123, and if
            // its set holds name, output path name is skipped. Targets without a rowid are never
            // filtered.
            String key = target.getType().getName() + '.' + rowidObject;
            if (getTargetPathsToIgnore().containsKey(key)) {
                Set<String> pathsToIgnore = getTargetPathsToIgnore().get(key);
                if (pathsToIgnore.contains(path)) {
                    return true;
                }
            }
        }
        return false;
    }
}
