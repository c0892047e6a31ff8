/*
 * Runs one record, held as a name-to-value map, through a cleanse function via the step context's
 * SIF interface, as the map hook of MapBasedTransformer. transformMap turns the map into SIF
 * fields and sends a cleanse request named by the transformation's function. It rebuilds a map
 * from the fields the response returns. Before sending, each Boolean value whose key matches an
 * input the function declares is turned into "1"/"0" for a string input or 1/0 for an integer
 * input. The repository, step context and transformation used here are inherited from
 * MapBasedTransformer.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.cleanse.beans.FunctionParameter;
import com.quanotro.mrm.repository.beans.schema.BENodeTransformation;
import com.quanotro.mrm.repository.beans.schema.MrmCleanseFunction;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.mrm.CleanseRequest;
import com.quanotro.sif.message.mrm.CleanseResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CleanseTransformer extends MapBasedTransformer {

    public CleanseTransformer(MrmRepository mrmRepository,
                              StepContext stepContext,
                              BENodeTransformation transformation,
                              SourceQuery sourceQuery) {
        super(mrmRepository, stepContext, transformation, sourceQuery);
    }

    @Override
    protected Map<String, Object> transformMap(Map<String, Object> dataMap) throws StepException {
        // The function UID is passed as well so that Boolean values can be matched against the
        // function's declared inputs.
        Collection<Field> fields = toFieldsList(dataMap, transformation.getFunction());
        Record record = new Record();
        record.setFields(fields);
        CleanseRequest request = new CleanseRequest();
        request.setRecord(record);
        request.setCleanseFunctionName(transformation.getFunction());
        // The reply is cast to CleanseResponse, and its record's fields fully replace the input,
        // so the result holds exactly the keys the function returns.
        CleanseResponse responce = (CleanseResponse) stepContext.getSif().call(request);
        fields = responce.getRecord().getFields();
        return toMap(fields);
    }

    /**
     * Field names become keys; if two fields share a name, the one later in iteration order
     * overwrites the earlier value.
     */
    private static Map<String, Object> toMap(Collection<Field> fields) {
        Map<String, Object> dataMap = new HashMap<>(fields.size());
        for (Field field : fields) {
            dataMap.put(field.getName(), field.getValue());
        }
        return dataMap;
    }

    /**
     * funcUid is split on a literal pipe and its first two parts name the cleanse function; this
     * lookup runs only for Boolean values, once per Boolean entry.
     */
    private ArrayList<Field> toFieldsList(Map<String, Object> dataMap, String funcUid) {
        ArrayList<Field> fields = new ArrayList<>(dataMap.size());
        for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
            Field field = new Field(entry.getKey(), entry.getValue());
            if (entry.getValue() instanceof Boolean) {
                String[] split = funcUid.split("\\|");
                MrmCleanseFunction cleanseFunction = mrmRepository.findCleanseFunctionByName(split[0], split[1]);
                if (cleanseFunction != null) {
                    for (Object obj : cleanseFunction.getFunction().getInputs()) {
                        FunctionParameter fp = (FunctionParameter) obj;
                        if (fp.getName().equals(entry.getKey())) {
                            // Example: true for an input typed "string" becomes "1", false for
                            // "integer" becomes 0. Other type codes, a key with no matching input,
                            // or an unknown function leave the Boolean unchanged.
                            if (fp.getTypeCode().equals("string")) {
                                String value = (Boolean) field.getValue() ? "1" : "0";
                                field.setValue(value);
                            } else if (fp.getTypeCode().equals("integer")) {
                                int value = (Boolean) field.getValue() ? 1 : 0;
                                field.setValue(value);
                            }
                        }
                    }
                }
            }
            // Every entry is added, converted or not, in the map's iteration order.
            fields.add(field);
        }
        return fields;
    }
}
