package com.valmeto.mdm.cs.securityfilter.sql;

import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmSamRole;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.torsanor.cmx.server.datalayer.access.ReposSamRoleFilterDataObject;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Makes the data security filter of the user of a step context from the filters their roles hold
 * in the repository (C_REPOS_SAM_ROLE_FILTER). A base object is filtered for the user only when
 * every role they hold has a filter on it; its records then meet any one of those filters. An
 * administrator, and a user no role of whom filters anything, reads every record.
 */
public final class SqlSecurityFilterFactory {

    private SqlSecurityFilterFactory() {
    }

    /**
     * @param root the element whose filters the records of it and of the elements below it meet
     * @param states the hub states the root record may be in, or null for any
     */
    public static SqlSecurityFilter sqlSecurityFilter(StepContext stepContext, Simple root, int[] states) {
        if (stepContext.isAdministrator()) {
            return new AlwaysAllowSqlSecurityFilter();
        }
        Map<String, List<String>> conditions = getConditions(stepContext);
        if (conditions.isEmpty()) {
            return new AlwaysAllowSqlSecurityFilter();
        }
        return new RoleSqlSecurityFilter(stepContext.getConnectionData(), root, states, conditions);
    }

    /**
     * @return the conditions of the user's roles by the name of the base object they filter, for
     *         each base object that all of the user's roles filter
     */
    static Map<String, List<String>> getConditions(StepContext stepContext) {
        MrmRepository repository = stepContext.getMrmRepository();
        Set<String> roleNames = new HashSet<>();
        for (String roleName : stepContext.getRoleNames()) {
            roleNames.add(StringUtils.trimToEmpty(roleName));
        }
        Map<String, List<String>> conditions = new HashMap<>();
        Map<String, Set<MrmSamRole>> filteringRoles = new HashMap<>();
        int roles = 0;
        for (MrmSamRole role : repository.getSamRoles()) {
            if (!roleNames.contains(StringUtils.trimToEmpty(role.getName()))) {
                continue;
            }
            roles++;
            for (ReposSamRoleFilterDataObject filter : role.getFilters()) {
                MrmTable table = repository.findTableById(filter.getTableRowId());
                if (table != null && StringUtils.isNotBlank(filter.getFilterSql())) {
                    conditions.computeIfAbsent(table.getName(), name -> new ArrayList<>()).add(filter.getFilterSql().trim());
                    filteringRoles.computeIfAbsent(table.getName(), name -> new HashSet<>()).add(role);
                }
            }
        }
        // a role without a filter on the base object reads all of its records
        for (Map.Entry<String, Set<MrmSamRole>> entry : filteringRoles.entrySet()) {
            if (entry.getValue().size() < roles) {
                conditions.remove(entry.getKey());
            }
        }
        return conditions;
    }

    /**
     * @return the data security conditions of the user of the step context by the base object they
     *         filter; none for an administrator
     */
    public static Map<String, List<String>> getUserConditions(StepContext stepContext) {
        return stepContext.isAdministrator() ? new HashMap<>() : getConditions(stepContext);
    }
}
