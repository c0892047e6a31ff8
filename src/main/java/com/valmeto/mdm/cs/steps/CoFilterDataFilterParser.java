package com.valmeto.mdm.cs.steps;

import com.torsanor.cmx.server.datalayer.TableType;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.spi.cs.StepException;

/**
 * Fluent settings that control how parse turns a SmartSearch filter into a SQL WHERE fragment.
 * Each setter returns the same instance so calls can be chained, and they take effect only for
 * later parse calls.
 */
public interface CoFilterDataFilterParser {

    /**
     * Set {@link TableType} for generating SQL
     * @param type table type
     * @return same instance
     */
    public CoFilterDataFilterParser setTableType(TableType type);

    /**
     * Set whether we want to generate case insensitive queries
     * @param caseInsensitive does a query need to distinguish case
     * @return same instance
     */
    public CoFilterDataFilterParser setCaseInsensitive(boolean caseInsensitive);

    /**
     * Set whether we want UseBinds conditions or Literal dbdialect
     * @param useBinds prepare using binds
     * @return same instance
     */
    public CoFilterDataFilterParser setUseBinds(boolean useBinds);

    /**
     * Set whether to use alias in sql statement
     * @param alias table alias in sql statement
     * @return same instance
     */
    public CoFilterDataFilterParser setAlias(String alias);

    /**
     * Parses SmartSearch specific {@code filter} into SQL {@code WHERE} clause and list of {@link Parameter} if any.
     * The method is not responsible for {@code WHERE} clause modifications.
     * @param filter     SmartSearch specific filter
     * @param baseSimple {@link Simple} used in query filter
     * @return SmartSearch query as {@code WHERE} clause and query parameters
     * @throws StepException
     */
    public SqlWithBinds parse(String filter, Simple baseSimple) throws StepException;
}
