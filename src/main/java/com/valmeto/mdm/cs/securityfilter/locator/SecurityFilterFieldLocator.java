package com.valmeto.mdm.cs.securityfilter.locator;

import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;
import com.valmeto.mdm.cs.securityfilter.sql.SqlSecurityFilterFactory;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Finds the CO fields that the data security filters of the user of a step context read: a field
 * whose base object one of the user's role filters conditions, and whose column that condition
 * names.
 */
public class SecurityFilterFieldLocator {

    private final Map<String, List<String>> conditions;

    public SecurityFilterFieldLocator(StepContext stepContext, Simple root) {
        this.conditions = SqlSecurityFilterFactory.getUserConditions(stepContext);
    }

    /**
     * @param fieldPath the dotted path of a field below the element, for example "Address.city"
     * @return true when a condition of the user's filters on the field's base object names the
     *         field's column
     */
    public boolean hasFieldFilter(Simple simple, String fieldPath) {
        XmlObject<?, ?> node = COUtil.getNode((XmlObject<?, ?>) simple.toBeNode(), fieldPath);
        if (!(node instanceof COField)) {
            return false;
        }
        COField field = (COField) node;
        List<String> fieldConditions = conditions.get(((COSimple<?, ?>) field.getParent()).getHubObject());
        if (fieldConditions == null || field.getColumnName() == null) {
            return false;
        }
        Pattern column = Pattern.compile("\\b" + Pattern.quote(field.getColumnName()) + "\\b", Pattern.CASE_INSENSITIVE);
        for (String condition : fieldConditions) {
            if (column.matcher(condition).find()) {
                return true;
            }
        }
        return false;
    }
}
