package com.valmeto.mdm.cs.steps.history.provider;

import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.torsanor.util.database.sql.SimpleColumn;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.steps.event.ChangeType;
import com.valmeto.mdm.dba.deala.dialect.Dialect;

/**
 * Loads the events of changes of base object records: the rows of the base object's history table
 * (C_..._HIST), one for each change of a record, with the record's values after it. The loaders of
 * the other change types read other history rows in the same form: the row source, under the base
 * object's name, gives ROWID_OBJECT (the record the event belongs to), HIST_CREATE_DATE,
 * UPDATED_BY and the columns of the base object.
 */
public class BoDataLoader extends DataLoader {

    @Override
    protected SelectStatementBuilder generateSQL(Simple simple) {
        String boName = getBoName(simple);
        SelectStatementBuilder select = createSelect(simple);
        select.addToSelectList(boName, new String[]{ROWID_OBJECT, HIST_CREATE_DATE, UPDATED_BY});
        select.addToSelectList(boName, getColumnNames(simple));
        addFilters(simple, select);
        addOrderByClause(boName, select, getDialect());
        return select;
    }

    @Override
    protected SelectStatementBuilder generateGranularitySQL(Simple simple,
            ListHistoryEventsProvider.Granularity granularity) {
        String boName = getBoName(simple);
        SelectStatementBuilder select = createSelect(simple);
        select.addToSelectList(new SimpleColumn(boName, ROWID_OBJECT));
        select.addToSelectList(getDialect().truncateDate(boName + "." + HIST_CREATE_DATE, getTruncateType(granularity))
                + " AS " + TRUNCATED_DATE);
        addFilters(simple, select);
        return select;
    }

    @Override
    protected SelectStatementBuilder generateDateRangeSQL(Simple simple) {
        String boName = getBoName(simple);
        SelectStatementBuilder select = createSelect(simple);
        select.addToSelectList("MAX(" + boName + "." + HIST_CREATE_DATE + ") AS " + MAX_DATE);
        select.addToSelectList("MIN(" + boName + "." + HIST_CREATE_DATE + ") AS " + MIN_DATE);
        addFilters(simple, select);
        return select;
    }

    @Override
    protected ChangeType getEventType() {
        return ChangeType.BO;
    }

    /**
     * @param table the base object table
     * @param columns the columns of the base object the rows give
     * @return the select of the history rows of the change type
     */
    protected String getHistorySource(String table, String[] columns) {
        return "SELECT * FROM " + table + "_HIST";
    }

    protected Dialect getDialect() {
        return Dialect.getDialect(getConnectionData().getDatabaseType());
    }

    private static String getBoName(Simple simple) {
        return simple.getHubObject().getUid().getName();
    }

    private SelectStatementBuilder createSelect(Simple simple) {
        String boName = getBoName(simple);
        SelectStatementBuilder select = getConnectionData().createSelectStatementBuilder();
        select.addToFromList("(" + getHistorySource(boName, getColumnNames(simple)) + ") " + boName);
        return select;
    }

    private void addFilters(Simple simple, SelectStatementBuilder select) {
        addRowIdFilter(getBeKey(), simple, select);
        addDateFilter(getBoName(simple), select, HIST_CREATE_DATE);
    }
}
