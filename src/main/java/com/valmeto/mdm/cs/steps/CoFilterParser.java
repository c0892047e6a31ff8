package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.Simple;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.COSimple;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Base of the parsers of CO filters and sort strings: finds the column of a field of a CO
 * element.
 */
public abstract class CoFilterParser {

    protected static final Pattern COMMA = Pattern.compile(",");

    /**
     * @return the column of the element's CO field or base object system field of the name, or
     *         null when it has none
     */
    protected String getColumnName(Simple simple, String fieldName) {
        COSimple<?, ?> node = (COSimple<?, ?>) simple.toBeNode();
        for (COField field : node.getCoAndSystemFields()) {
            if (StringUtils.equals(field.getName(), fieldName)) {
                return field.getColumnName();
            }
        }
        return null;
    }

    /**
     * @return the column as {@link #getColumnName(Simple, String)} gives it, or null for a blank
     *         name, a dotted path or an element that is no CO node
     */
    protected String getColumnNameSafe(Simple simple, String fieldPath) {
        if (StringUtils.isBlank(fieldPath) || fieldPath.contains(".") || !(simple.toBeNode() instanceof COSimple)) {
            return null;
        }
        return getColumnName(simple, fieldPath);
    }
}
