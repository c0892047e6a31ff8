package com.quanotro.mrm.cleanse;

import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.cleanse.beans.FunctionDefinition;
import com.quanotro.mrm.cleanse.beans.FunctionParameter;
import com.quanotro.mrm.repository.beans.schema.MrmCleanseFunction;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.Record;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the hub's cleanse engine: it offers the plainest cleanse functions of one library,
 * "General" (Upper Case, Lower Case, Trim, Concatenate), and computes their outputs from the
 * fields of the input record. A function is named "library|function".
 */
public final class CleanseEngine {

    public static final String GENERAL = "General";

    private static final Map<String, Entry> FUNCTIONS = new LinkedHashMap<>();

    static {
        unary("Upper Case", String::toUpperCase);
        unary("Lower Case", String::toLowerCase);
        unary("Trim", String::trim);
        register(new FunctionDefinition("Concatenate",
                Arrays.asList(new FunctionParameter("Input1", "string"), new FunctionParameter("Input2", "string")),
                Collections.singletonList(new FunctionParameter("Output", "string"))),
                inputs -> text(inputs.get("Input1"), "") + text(inputs.get("Input2"), ""));
    }

    private CleanseEngine() {
    }

    /**
     * @return the function of the library and name, or null
     */
    public static MrmCleanseFunction findFunction(String libraryName, String functionName) {
        Entry entry = FUNCTIONS.get(libraryName + "|" + functionName);
        return entry == null ? null : entry.function;
    }

    /**
     * Runs the function on the input record, whose fields are named by the function's inputs; a
     * missing input is null.
     *
     * @param functionUid "library|function"
     * @return a record of the function's outputs
     * @throws SipRuntimeException SIP-50025 when the hub has no such function
     */
    public static Record cleanse(String functionUid, Record input) {
        Entry entry = functionUid == null ? null : FUNCTIONS.get(functionUid);
        if (entry == null) {
            throw new SipRuntimeException("SIP-50025", new Object[] {functionUid});
        }
        Map<String, Object> inputs = new LinkedHashMap<>();
        for (FunctionParameter parameter : entry.function.getFunction().getInputs()) {
            Field field = input.getField(parameter.getName());
            inputs.put(parameter.getName(), field == null ? null : field.getValue());
        }
        Record output = new Record();
        List<FunctionParameter> outputs = entry.function.getFunction().getOutputs();
        output.setField(new Field(outputs.get(0).getName(), entry.body.apply(inputs)));
        return output;
    }

    private static void unary(String name, Function<String, String> body) {
        register(new FunctionDefinition(name, Collections.singletonList(new FunctionParameter("Input", "string")),
                Collections.singletonList(new FunctionParameter("Output", "string"))),
                inputs -> {
                    String value = text(inputs.get("Input"), null);
                    return value == null ? null : body.apply(value);
                });
    }

    private static void register(FunctionDefinition definition, Function<Map<String, Object>, Object> body) {
        FUNCTIONS.put(GENERAL + "|" + definition.getName(), new Entry(new MrmCleanseFunction(GENERAL, definition), body));
    }

    private static String text(Object value, String absent) {
        return value == null ? absent : value.toString();
    }

    private static final class Entry {
        private final MrmCleanseFunction function;
        private final Function<Map<String, Object>, Object> body;

        private Entry(MrmCleanseFunction function, Function<Map<String, Object>, Object> body) {
            this.function = function;
            this.body = body;
        }
    }
}
