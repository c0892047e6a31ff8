package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.Field;
import com.valmeto.mdm.cs.server.invoker.FieldImpl;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.co.base.CompositeObjectBase;
import com.valmeto.mdm.sdo.cs.base.ValidationError;
import com.valmeto.mdm.sdo.cs.base.ValidationErrors;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.COField;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Validates the values of a composite object before it is written. Each record node is checked
 * against the fields of its CO element; with checkReadOnly a changed value of a read-only field is
 * an error, with checkRequired a required field a new record leaves empty, or a change empties, is
 * one. All errors are reported together, each naming the CO path of its field.
 */
public class ValidateCO {

    /** The error of a composite object whose values are not valid. */
    public static final String VALIDATION_ERROR = "SIP-50210";

    /** The error of a required field left empty. */
    public static final String REQUIRED_FIELD = "SIP-50211";

    /** The error of a changed read-only field. */
    public static final String READ_ONLY_FIELD = "SIP-50212";

    private final StepContext stepContext;

    private final boolean checkReadOnly;

    private final boolean checkRequired;

    public ValidateCO(StepContext stepContext, boolean checkReadOnly, boolean checkRequired) {
        this.stepContext = stepContext;
        this.checkReadOnly = checkReadOnly;
        this.checkRequired = checkRequired;
    }

    /**
     * @throws StepException SIP-50210 with the errors as its ValidationErrors details
     */
    public void validate(CompositeObjectBase object) throws StepException {
        DataObject entity = (DataObject) object;
        ChangeSummary changeSummary = entity.getChangeSummary();
        List<ValidationError> errors = new ArrayList<>();
        for (CoNodes.Node node : CoNodes.of(stepContext, entity)) {
            boolean created = changeSummary != null && changeSummary.isCreated(node.dataObject)
                    || CoNodes.isNew(node.dataObject);
            for (Field field : node.simple.getFields()) {
                if (!(field instanceof FieldImpl)) {
                    continue;
                }
                COField coField = ((FieldImpl) field).getCoField();
                Property property = node.dataObject.getInstanceProperty(field.getName());
                if (property == null) {
                    continue;
                }
                boolean changed = changeSummary != null && changeSummary.getOldValue(node.dataObject, property) != null;
                if (checkReadOnly && Boolean.TRUE.equals(coField.isReadOnly()) && (changed
                        || created && node.dataObject.isSet(property))) {
                    errors.add(error(READ_ONLY_FIELD, "The field " + field.getName() + " is read-only", node, field));
                }
                if (checkRequired && Boolean.TRUE.equals(coField.isRequired())
                        && (created || changed) && isEmpty(node.dataObject.get(property))) {
                    errors.add(error(REQUIRED_FIELD, "The field " + field.getName() + " is required", node, field));
                }
            }
        }
        if (!errors.isEmpty()) {
            ValidationErrors validationErrors = stepContext.getRepository().getCsBaseTypes().create(ValidationErrors.class);
            validationErrors.setError(errors);
            throw new StepException((DataObject) validationErrors, VALIDATION_ERROR);
        }
    }

    private static boolean isEmpty(Object value) {
        return value == null || value instanceof String && ((String) value).trim().isEmpty();
    }

    private ValidationError error(String code, String message, CoNodes.Node node, Field field) {
        ValidationError error = stepContext.getRepository().getCsBaseTypes().create(ValidationError.class);
        error.setCode(code);
        error.setMessage(message);
        error.setField(new ArrayList<>(Collections.singletonList(node.path + "." + field.getName())));
        return error;
    }
}
