package com.valmeto.mdm.cs.util;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.quanotro.mrm.repository.beans.schema.BEField;
import com.quanotro.mrm.repository.beans.schema.DefaultValueHolder;
import com.quanotro.mrm.repository.beans.schema.MetaDefaultValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The default values of fields for the roles of a user.
 */
public final class DefaultValuesUtil {

    private DefaultValuesUtil() {
    }

    /**
     * @return the default values of the field, in their order, that name no role or a role of the
     *         step context's user; empty for a field that holds no default values
     */
    public static List<String> getBEFieldDefaultValuesForRoles(StepContext stepContext, BEField beField) {
        List<String> values = new ArrayList<>();
        if (beField instanceof DefaultValueHolder) {
            List<String> roles = stepContext.getRoleNames();
            for (MetaDefaultValue defaultValue : ((DefaultValueHolder) beField).getDefaultValues()) {
                List<String> valueRoles = defaultValue.getDataObject().getRole();
                if (valueRoles.isEmpty() || valueRoles.stream().anyMatch(roles::contains)) {
                    values.add(defaultValue.getDataObject().getValue());
                }
            }
        }
        return values;
    }
}
