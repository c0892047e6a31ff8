package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CVInputElement;
import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CVOutputElement;
import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CVTransformationElement;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A transformation of a group of the transformation config, with its inputs and outputs.
 */
public class CVTransformation extends XmlObject<CVTransformationElement, AbstractCVGroup<?, ?>>
        implements BENodeTransformation {

    private static final long serialVersionUID = 1L;

    private final List<CVInput> inputs = new ArrayList<>();

    private final List<CVOutput> outputs = new ArrayList<>();

    public CVTransformation(CVTransformationElement dataObject) {
        super(dataObject);
        loadElements(dataObject);
    }

    @Override
    public void setDataObject(CVTransformationElement dataObject) {
        super.setDataObject(dataObject);
        loadElements(dataObject);
    }

    private void loadElements(CVTransformationElement dataObject) {
        inputs.clear();
        outputs.clear();
        for (CVInputElement element : dataObject.getInput()) {
            CVInput input = new CVInput(element);
            input.setParent(this);
            inputs.add(input);
        }
        for (CVOutputElement element : dataObject.getOutput()) {
            CVOutput output = new CVOutput(element);
            output.setParent(this);
            outputs.add(output);
        }
    }

    /**
     * @return the function the transformation calls, or its type when it calls none
     */
    @Override
    public String getName() {
        return getFunction() != null ? getFunction() : getType();
    }

    @Override
    public String getType() {
        return getDataObject().getType();
    }

    @Override
    public String getFunction() {
        return getDataObject().getFunction();
    }

    @Override
    public String getStatusOutput() {
        return getDataObject().getStatusOutput();
    }

    @Override
    public String getStatusSuccess() {
        return getDataObject().getStatusSuccess();
    }

    public List<CVInput> getInputList() {
        return inputs;
    }

    public List<CVOutput> getOutputList() {
        return outputs;
    }

    @Override
    public List<CVInput> getInputs() {
        return inputs;
    }

    @Override
    public List<CVOutput> getOutputs() {
        return outputs;
    }

    /**
     * @return the first input of the name, or null
     */
    public CVInput findInputByName(String name) {
        return findByName(inputs, name);
    }

    /**
     * @return the first output of the name, or null
     */
    public CVOutput findOutputByName(String name) {
        return findByName(outputs, name);
    }

    /**
     * @return the first input reading the field path, or null
     */
    public CVInput findInputByField(String field) {
        return findByField(inputs, field);
    }

    /**
     * @return the first output writing the field path, or null
     */
    public CVOutput findOutputByField(String field) {
        return findByField(outputs, field);
    }

    private static <T extends InOut> T findByName(List<T> inOuts, String name) {
        for (T inOut : inOuts) {
            if (StringUtils.equals(inOut.getName(), name)) {
                return inOut;
            }
        }
        return null;
    }

    private static <T extends InOut> T findByField(List<T> inOuts, String field) {
        for (T inOut : inOuts) {
            if (StringUtils.equals(inOut.getField(), field)) {
                return inOut;
            }
        }
        return null;
    }

    /**
     * The group's uid with a Transformations segment and the transformation's position in the
     * group, as a transformation has no name of its own.
     */
    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "Transformations",
                String.valueOf(getParent().getTransformations().indexOf(this)));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.TRANSFORMATION;
    }

    @Override
    public Collection<Object> getChildObjects() {
        List<Object> objects = new ArrayList<>(inputs);
        objects.addAll(outputs);
        return objects;
    }
}
