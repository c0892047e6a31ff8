/*
 * Turns field conditions on the Person CO into SQL where clauses, once with bind placeholders and
 * once with literal values, runs them on the sample ORS and checks which C_PARTY rows they select.
 * It also checks the failures for unknown paths and operators, and how the filter text parser
 * splits its conditions. The ORS is built once from SQL, and its repository and C_PARTY base
 * object are shared by the tests. Each clause is written for the alias p, which the select helper
 * gives C_PARTY, and the binds the parser returns are set on the placeholders in the order they
 * come.
 */
package com.valmeto.mdm.cs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torsanor.cmx.server.datalayer.JdbcConnectionData;
import com.torsanor.util.database.DataType;
import com.torsanor.util.database.sql.LogicalOperator;
import com.torsanor.util.database.sql.SelectStatementBuilder;
import com.torsanor.util.database.sql.SimpleColumn;
import com.valmeto.mdm.sss.Condition;
import com.valmeto.mdm.sss.SmartSearchQueryToolkit;
import com.valmeto.mdm.util.MetaDataUtils;
import com.valmeto.mdm.validation.ClientTest;
import com.quanotro.common.SipRuntimeException;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.quanotro.sif.message.Parameter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Filters over the sample ORS's Person CO turned into SQL and run on the sample database.
 */
class CoFilterSqlTest {

    /**
     * Registers AGE, BIRTH_DATE and ROWID_OBJECT in the repository's column metadata, then creates
     * and fills the two tables. The persons are 1 Anna, 2 Andy, 3 ANNE and 4 Bob, aged 40, 35, 60
     * and 45. Persons 1, 3 and 4 have an address in Oslo and person 2 one in Bergen; the doubled
     * quote stores O'Hara.
     */
    static final String[] SQL = {
        "INSERT INTO C_REPOS_COLUMN (ROWID_COLUMN, ROWID_TABLE, COLUMN_NAME, DATA_TYPE, DATA_LENGTH) VALUES "
                + "('SVR1.2       5', 'SVR1.1       1', 'AGE', 'NUMBER', 3), "
                + "('SVR1.2       6', 'SVR1.1       1', 'BIRTH_DATE', 'DATE', 7), "
                + "('SVR1.2       7', 'SVR1.1       1', 'ROWID_OBJECT', 'CHAR', 14)",
        "CREATE TABLE C_PARTY (ROWID_OBJECT VARCHAR2(14), FIRST_NAME VARCHAR2(50), LAST_NAME VARCHAR2(50), "
                + "AGE NUMBER(3), BIRTH_DATE DATE)",
        "CREATE TABLE C_ADDRESS (ROWID_OBJECT VARCHAR2(14), CITY VARCHAR2(50), PARTY_ID VARCHAR2(14))",
        "INSERT INTO C_PARTY VALUES ('1', 'Anna', 'Lee', 40, DATE '1986-03-01'), "
                + "('2', 'Andy', 'O''Hara', 35, DATE '1991-07-15'), ('3', 'ANNE', 'Kim', 60, DATE '1966-01-20'), "
                + "('4', 'Bob', 'Lee', 45, DATE '1981-05-05')",
        "INSERT INTO C_ADDRESS VALUES ('10', 'Oslo', '1'), ('11', 'Bergen', '2'), ('12', 'Oslo', '3'), "
                + "('13', 'Oslo', '4')"
    };

    static String url;

    static MrmRepository repository;

    static MrmTable party;

    @BeforeAll
    static void sampleOrs() throws Exception {
        url = ClientTest.sampleOrs(SQL);
        repository = MetaDataUtils.getMrmRepository(new JdbcConnectionData("CMX_ORS", url, "sa", "", "CMX_ORS"));
        party = repository.findBaseObjectByName("C_PARTY");
    }

    @Test
    void bindFilterWithChildSubQueryRunsOnTheOrs() throws Exception {
        DbBindConditionsParser parser = new DbBindConditionsParser();
        // Address.city = Oslo, as a sub query over the Person.Address path that selects the root id
        ChildFilterSqlBuilder builder = new ChildFilterSqlBuilder();
        // The Person.Address path gives a sub query over C_PARTY as s0, joined to C_ADDRESS as s1
        // on PARTY_ID, that selects the root's ROWID_OBJECT.
        List<COSimple<?, ?>> simples = builder.getCOSimplesFromCOPath(repository, "Person.Address", true);
        SelectStatementBuilder subQuery = builder.getSelectStatementBuilder(repository, simples, "ROWID_OBJECT");
        MrmTable address = repository.findBaseObjectByName("C_ADDRESS");
        FieldCondition city = new FieldCondition("CITY", FieldCondition.OPERATOR.EQUALS, new Object[] {"Oslo"},
                DataType.VARCHAR, false);
        // The AND joins the city condition to the path join already in the sub query's where
        // clause, as the expected SQL shows. The column is named with alias s1, the alias the sub
        // query gives C_ADDRESS.
        subQuery.getWhereClause().addLogicalOperator(LogicalOperator.AND);
        parser.addCondition(subQuery.getWhereClause(),
                new MrmColumnRepresentation(address.findColumnByName("CITY"), new SimpleColumn("s1", "CITY")), city);

        List<FieldCondition> conditions = Arrays.asList(
                new FieldCondition("FIRST_NAME", FieldCondition.OPERATOR.LIKE, new Object[] {"an%"}, DataType.VARCHAR, true),
                new FieldCondition("AGE", FieldCondition.OPERATOR.BETWEEN, new Object[] {30, 50}, DataType.NUMBER, false),
                new FieldCondition("ROWID_OBJECT", subQuery, city.getValues(), DataType.VARCHAR, false));
        Clauses clauses = parser.prepareDbCondition(repository, party, conditions, "p");

        // The true flag makes LIKE case-blind through LOWER on both sides, and BETWEEN becomes two
        // inclusive bounds.
        assertEquals("LOWER(p.FIRST_NAME) LIKE LOWER(?) AND p.AGE >= ? AND p.AGE <= ? AND p.ROWID_OBJECT IN ("
                + "SELECT s0.ROWID_OBJECT FROM C_PARTY s0, C_ADDRESS s1 WHERE s0.ROWID_OBJECT = s1.PARTY_ID"
                + " AND s1.CITY = ?)", clauses.getConditionClause());
        // Traced: an% matches Anna, Andy and ANNE (1, 2, 3); ages 30 to 50 keep 1 and 2; Oslo
        // keeps 1, 3 and 4. So only 1 is left.
        assertEquals(Arrays.asList("1"), select(clauses.getConditionClause(), parser.getBinds(conditions)));
    }

    @Test
    void literalFilterQuotesTextAndWritesDates() throws Exception {
        DbLiteralConditionsParser parser = new DbLiteralConditionsParser();
        List<FieldCondition> conditions = Arrays.asList(
                new FieldCondition("LAST_NAME", FieldCondition.OPERATOR.IN, new Object[] {"Kim", "O'Hara"},
                        DataType.VARCHAR, false),
                new FieldCondition("FIRST_NAME", FieldCondition.OPERATOR.LIKE, new Object[] {"an%"}, DataType.VARCHAR, true),
                new FieldCondition("BIRTH_DATE", FieldCondition.OPERATOR.EQUALS, new Object[] {"1991-07-15"},
                        DataType.DATE, false));
        Clauses clauses = parser.prepareDbCondition(repository, party, conditions, "p");

        // Traced: Kim or O'Hara keeps 2 and 3, an% keeps 1, 2 and 3, and the birth date keeps only
        // 2.
        assertEquals(Arrays.asList("2"), select(clauses.getConditionClause(), parser.getBinds(conditions)));
        // the bounds of a date range are dates already
        FieldCondition range = new FieldCondition("BIRTH_DATE", FieldCondition.OPERATOR.BETWEEN, new Object[] {
            new GregorianCalendar(1960, 0, 1).getTime(), new GregorianCalendar(1987, 0, 1).getTime()}, DataType.DATE, false);
        // GregorianCalendar months count from 0, so the range runs from 1960-01-01 to 1987-01-01.
        clauses = parser.prepareDbCondition(repository, party, Arrays.asList(range), "p");
        // Births in 1986, 1966 and 1981 fall inside the range and 1991 does not, leaving 1, 3 and
        // 4.
        assertEquals(Arrays.asList("1", "3", "4"), select(clauses.getConditionClause(), parser.getBinds(conditions)));
    }

    @Test
    void unknownPathsRelationshipsAndOperatorsFail() {
        // A path through Phone, which is not in the Person CO, fails with SIP-50131.
        SipRuntimeException unknown = assertThrows(SipRuntimeException.class,
                () -> CoCsSqlBuilderHelper.getCOSimplesFromCOPath(repository, "Person.Phone.number", true));
        assertEquals("SIP-50131", unknown.getErrorCode());
        assertThrows(IllegalArgumentException.class, () -> new ForeignKey("C_ADDRESS_FK_PARTY"));
        // The text parser refuses the ~ operator and conditions joined by OR.
        assertThrows(IllegalArgumentException.class, () -> SmartSearchQueryToolkit.parse("firstName ~ Ann"));
        assertThrows(IllegalArgumentException.class, () -> SmartSearchQueryToolkit.parse("firstName = Ann OR lastName = Lee"));
    }

    @Test
    void filterTextSplitsIntoConditions() {
        // Quotes keep "and" inside a value, while both "and" and "AND" between conditions split
        // them; a doubled quote inside quotes reads as one quote.
        List<Condition> conditions = SmartSearchQueryToolkit.parse(
                "firstName = 'Ann and Bo' and Address.city IN [Oslo, Bergen] AND lastName='O''Hara'");
        assertEquals(3, conditions.size());
        assertEquals("Ann and Bo", conditions.get(0).getRight());
        assertEquals("Address.city", conditions.get(1).getLeft());
        assertEquals("IN", conditions.get(1).getOperator());
        // An IN value stays the bracketed list, as text.
        assertEquals("[Oslo, Bergen]", conditions.get(1).getRight());
        assertEquals("O'Hara", conditions.get(2).getRight());
    }

    private static List<String> select(String where, List<Parameter> binds) throws Exception {
        List<String> ids = new ArrayList<>();
        // The clause is appended to a fixed select on C_PARTY with alias p, the alias given to the
        // parsers. SCHEMA=CMX_ORS lets the table name stand unqualified, and ORDER BY makes the id
        // lists compare in order.
        try (Connection connection = DriverManager.getConnection(url + ";SCHEMA=CMX_ORS", "sa", "");
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT ROWID_OBJECT FROM C_PARTY p WHERE " + where + " ORDER BY ROWID_OBJECT")) {
            for (int i = 0; i < binds.size(); i++) {
                // JDBC parameters count from 1.
                statement.setObject(i + 1, binds.get(i).getValue());
            }
            try (ResultSet rows = statement.executeQuery()) {
                while (rows.next()) {
                    ids.add(rows.getString(1));
                }
            }
        }
        return ids;
    }
}
