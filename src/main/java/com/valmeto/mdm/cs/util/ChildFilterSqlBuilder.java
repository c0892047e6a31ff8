/*
 * Builds a SELECT over a chain of composite objects that returns only one ID column. The inherited
 * joinRootWithChild adds the tables and join conditions to a builder for the repository's database
 * type, and the select list is then replaced by the ID column under alias "s0".
 */
package com.valmeto.mdm.cs.util;

import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.torsanor.util.database.sql.SimpleColumn;
import com.torsanor.util.database.sql.SqlBuilderFactory;
import com.valmeto.mdm.batch.smartsearch.BoToBeSqlBuilder;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ChildFilterSqlBuilder extends BoToBeSqlBuilder {


    private static final Logger LOGGER = Logger.getLogger(ChildFilterSqlBuilder.class);

    /**
     * Overload without a visibility map; the empty map makes the flag passed to joinRootWithChild
     * true.
     */
    public SelectStatementBuilder getSelectStatementBuilder(MrmRepository rep, List<COSimple<?, ?>> coList, String idColumn) {
        return getSelectStatementBuilder(rep, coList, Collections.emptyMap(), idColumn);
    }

    public SelectStatementBuilder getSelectStatementBuilder(MrmRepository rep, List<COSimple<?, ?>> coList,
                                                            Map<String, Boolean> parentFieldsInVisibleGroups, String idColumn) {
        SelectStatementBuilder builder = SqlBuilderFactory.createInstance(rep.getDatabaseType()).
                createSelectStatementBuilder();
        // The third argument is true exactly when no parent-field visibility map was given.
        joinRootWithChild(coList, parentFieldsInVisibleGroups, parentFieldsInVisibleGroups.isEmpty(), builder);
        // The select list is cleared after joining, so any columns the join added are dropped and
        // only idColumn remains.
        builder.clearSelectList();
        builder.addToSelectList(new SimpleColumn("s0", idColumn));
        return builder;
    }
}
