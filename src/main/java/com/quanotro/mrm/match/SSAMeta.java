/*
 * Loads the match configuration of one base object or XO from the repository and turns it into the
 * column numbering that match records use. Construction runs gather_Meta and internalGatherMeta,
 * which register each match column and its source columns with a TokenizeTables tree and give
 * every column a fixed absolute number that later calls depend on. Records are strings of fields,
 * each made of a column letter from createLetterColumn, a three-digit length and the value.
 * createMatchRecord, createExternalMatchRecord and getData build these records, and
 * getFieldAndLength and its callers parse them. getDetailsForRule builds exact-match SQL from the
 * same table tree, while getSsaBase and returnSsaBase lend and take back pooled SsaBase objects
 * keyed by key column, width, search level and population.
 */
package com.quanotro.mrm.match;

import com.torsanor.cmx.server.ServerCache;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.TableType;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.DataAccessManager;
import com.torsanor.cmx.server.datalayer.access.DataObjectType;
import com.torsanor.cmx.server.datalayer.access.ReposMatchPopulationDataObject;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.match.ReposMatchColumn;
import com.torsanor.cmx.server.datalayer.repository.match.ReposMatchColumnSourceColumn;
import com.torsanor.cmx.server.datalayer.repository.match.ReposMatchPathComponent;
import com.torsanor.cmx.server.datalayer.repository.match.ReposMatchPopulation;
import com.torsanor.cmx.server.datalayer.repository.match.ReposMatchRuleSet;
import com.torsanor.cmx.server.datalayer.repository.table.ReposBaseObject;
import com.torsanor.cmx.server.datalayer.repository.table.ReposColumn;
import com.torsanor.cmx.server.datalayer.repository.table.ReposMatchingTable;
import com.torsanor.cmx.server.datalayer.repository.table.ReposTable;
import com.torsanor.cmx.server.datalayer.repository.table.ReposTopObject;
import com.torsanor.cmx.server.datalayer.repository.table.ReposXO;
import com.torsanor.util.AppProperties;
import com.torsanor.util.BooleanUtil;
import com.torsanor.util.database.DatabaseType;
import com.quanotro.common.SipException;
import com.quanotro.mrm.match.cmxma.support.CmxmaBase;
import com.quanotro.mrm.match.tokenize.TokenizeNode;
import com.quanotro.mrm.match.tokenize.TokenizeTables;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Instances are shared through getSSAMetaByRowid's server cache; after construction only the pool
 * map and DBtoMetaMapping are written, by getSsaBase and mapData.
 */
public class SSAMeta implements java.io.Serializable {
    // match const
    private static final String MATCH_CASE = AppProperties.getInstance().getProperty("cmx.server.match_case", "");
    // match varibles
    // ++ match var
    private ArrayList matchColumnList = new ArrayList();
    /**
     * Match column details keyed by the upper-cased physical name after checkColName, so SSA_DATE
     * is stored under DATE.
     */
    private HashMap matchColumnMap = new HashMap(10);
    /**
     * Created only when a SIP_POP column is found; holds the lower-cased names of enabled
     * populations other than the object's own, each mapped to itself, and populationExists reads
     * it.
     */
    private HashMap populationMap = null;
    // Using ConcurrentHashMap to allow concurrent gets
    private ConcurrentHashMap SsaBaseObjectMap = new ConcurrentHashMap(5);
    /**
     * Indexed by table number and physical column; each slot holds the first match column mapped
     * to that physical column, later columns sharing it are recorded as its duplicates, and a null
     * slot marks a physical column used only for joins.
     */
    private MatchColumnDetails[][] matchColumnIndex;
    // -- match var
    // ++ object var
    private String population;
    private int matchColumnCount = 0;;
    /**
     * Set by mapData: entry i holds the absolute match column number of result set column i + 2,
     * because column 1 is ROWID_OBJECT.
     */
    private int[] DBtoMetaMapping;
    /**
     * Absolute number of the match key column, moved to the owning column of the same physical
     * slot when the key is a duplicate; getKeyFieldData, genPreferredKeyLayout and non-search
     * genKeyLayout use it.
     */
    private int keyColumnNumber;
    /**
     * The key column's own absolute number, left unchanged when the key is a duplicate;
     * genKeyLayout uses it for searches.
     */
    private int dataKeyColumnNumber;
    private String keyColumn;
    private String keyWidth;
    private int maxUniqueColumns; // max unique columns per record for internal
                                  // only
    private int maxUniqueColumnsSize; // the size of the has field for above
                                      // columns
    private StringBuilder MaxUniqueColumnsFormatString = new StringBuilder(10); // format
                                                                                // String
                                                                                // for
                                                                                // above
                                                                                // columns
    private String defaultMatchRuleSetName;
    /**
     * Default rule set values; when several rule sets are flagged default the last one read wins,
     * and with none they stay null or false.
     */
    private String defaultMatchRuleSetSearchLevel;
    private boolean defaultMatchRuleSetRulesExist;
    private String defaultRuleSetFilter;
    /**
     * MatchRuleSetInfo per rule set name; getMatchRuleSetInfo falls back to the default name for a
     * null name.
     */
    private HashMap matchRuleSetHashMap = new HashMap(10);
    private String baseObjectName;
    private boolean matchOnlyOnce;
    private boolean matchLessThan;
    private int dynamicMatchAnalysisThreshold;
    // -- object var
    // ++ tokenize var
    private TokenizeTables ttok;
    private int numOfTables;
    /**
     * Physical column count per table number, taken from ttok after processTables; loops over a
     * table's slots in matchColumnIndex stop at this count.
     */
    private short[] numOfPhysicalColumns;
    private int maxColumnsInTable;
    /**
     * Copied from ttok after processing; isThereATableDependency indexes it by two table numbers.
     */
    private boolean[][] dependencyArray;	
    // -- tokenize var
    private boolean ruleSetActive = false;
    private String rowid = null;
    private ReposTopObject matchTopObject;
    private static String blank = "                     ";
    /**
     * When true, genKeyLayout and genPreferredKeyLayout double every offset and length, so a
     * layout counts two units per character.
     */
    private boolean isUTF16 = MatchProperties.isUTF16a();
    private boolean userDefinedPopulations = false;
    /**
     * Physical column slot of SIP_POP in the base table, used by checkConvertPopulation to read
     * and rewrite the value held in a TokenizeNode.
     */
    private short userDefinedPopulationFieldNumber; // this number is based on
                                                    // only-unique.
    private short populationFieldAbsoluteNumber = -1;
    /**
     * Width of each field header, one column letter plus three length digits, so a field's data
     * starts four characters after the header.
     */
    public static int fieldLengthCharSize = 4;
    // logger
    protected static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(SSAMeta.class);
	
    // database details
    private String serverName = null;
    private String dbName = null;
    private DatabaseType dbType = null;
    private String dbId = null;
 
    // kinds of data returned by getFieldDataInternal
    private static final int METADATA=0;
    private static final int DATA=1;
    
    /**
     * Metadata is loaded first, so a failed load throws before any connection detail is copied.
     */
    public SSAMeta(ConnectionData cd, String rid) throws com.quanotro.common.SipException {
        this.rowid = rid;
        gather_Meta(cd, rowid);
        this.serverName = cd.getDatabaseServerName();
        this.dbName = cd.getDatabaseName();
        this.dbType = cd.getDatabaseType();
        this.dbId = cd.getDatabaseId();
    }

    /**
     * Closes every pool when the instance is collected; a failure on one pool is logged and the
     * loop goes on to the next.
     */
    @Override
	public void finalize() {
    	if (!this.SsaBaseObjectMap.isEmpty()) {
    		
        	Iterator it = this.SsaBaseObjectMap.entrySet().iterator();
        	while (it.hasNext()) {
        		try {
					Map.Entry<String, SsaBasePool> entry = (Map.Entry<String, SsaBasePool>)it.next();
					SsaBasePool pool = entry.getValue();
					pool.closePool();
				} catch (Exception e) {
					log.error("Could not close pool, error was " + e);
				}
        	}
    	}
    }

    /**
     * Maps the repository name SSA_DATE to DATE and returns any other name unchanged; column names
     * are stored and looked up in this form.
     */
    private final String checkColName(String colName) {
        if (colName.equals("SSA_DATE")) // SSA_DATE stands for the DATE column
            return "DATE";
        return colName;
    }

    /**
     * A null component stands for the base object, whose table is the base object name plus _MTIP;
     * otherwise the component's own name is the table.
     */
    private final String getTableNameFromComp(ReposMatchPathComponent mPC) {
        if (mPC == null) {
            return baseObjectName + "_MTIP";
        }
        return mPC.getName();
    }

    /**
     * Logs the component's table and parent table id and returns the parent component id, which is
     * null at the top of a path.
     */
    private final String getParentComponent(ReposMatchPathComponent mPC) {
        String tableName = mPC.getName();
        log.debug("table from component is '" + tableName + "'");
        mPC.getParentTableId();
        log.debug("parent table id is " + mPC.getParentTableId());
        return mPC.getParentComponentId();
    }

    /**
     * Builds all match state for the top object in one pass: object flags, the tokenize table tree
     * with each match column's source columns, the rule set map, and then the absolute numbering
     * of columns in table and logical-column order. Every record builder and parser depends on
     * that numbering. Any exception, SipException included, is logged with its full stack and
     * rethrown as SIP-16152 carrying the object name and error text.
     */
    private final void internalGatherMeta(ConnectionData cd, ReposTopObject topObject) throws SipException {
        try {
            // Population names are compared lower-cased throughout this class.
            population = topObject.getMatchPopulation().toLowerCase();
            log.info("Population in use is:" + population);
            baseObjectName = topObject.getPhysicalName();
            matchOnlyOnce = topObject.getMatchOnlyOnceIndicator();
            log.debug("MatchOnlyOnce  is " + matchOnlyOnce);
            matchLessThan = topObject.getMatchLessThanIndicator();
            log.debug("MatchLessThan  is " + matchLessThan);
            dynamicMatchAnalysisThreshold = topObject.getMatchDynamicAnalysis();
            log.debug("MatchAnalysisThreshold  is " + dynamicMatchAnalysisThreshold);
            // add base object as table
            log.debug("Adding base object table " + baseObjectName + "_MTIP");
            // The tree's root is the base object's _MTIP table; other methods here treat table
            // number 0 as this base table.
            ttok = new TokenizeTables(baseObjectName + "_MTIP", cd);
            // The matching table must have its match columns, path components and parent loaded
            // before columns are read from it.
            topObject.loadMatchingTable(cd);
            ReposMatchingTable rmt = topObject.getMatchingTable();
            log.debug("QQQ - match for table:" + topObject.getPhysicalName());
            rmt.loadMatchColumns(cd);
            rmt.loadMatchPathComponents(cd);
            rmt.loadParentTable(cd);
            List columnList = rmt.getMatchColumns();
            Iterator columnIt = columnList.iterator();
            while (columnIt.hasNext()) {
                ReposMatchColumn cColumn = (ReposMatchColumn) columnIt.next();
                String columnName = cColumn.getPhysicalName();
                log.debug("****************************");
                log.debug("Got Column Name " + columnName);
                String pathRowid = cColumn.getMatchPathComponentId();
                String tableName = null;
                log.debug("Got Component rowid " + pathRowid);
                // A column with no path component id, or with an id that cannot be resolved,
                // belongs to the base object table.
                if (pathRowid == null || rmt.findMatchPathComponentById(pathRowid) == null) {
                    // no usable path component, the column belongs to the base object
                    if (columnName.equals("SIP_POP")) {
                        log.debug("Meta Data contains SIP_POP, this is a user defined population base object");
                        if (populationMap == null) {
                            populationMap = new HashMap(5);
                            userDefinedPopulations = true;
                        }
                        try {
                            DataAccessManager manager = new DataAccessManager(cd);
                            List list = manager.loadDataObjects(DataObjectType.MATCH_POPULATION);
                            List tempList = new ArrayList();
                            Iterator iterator = list.iterator();
                            while (iterator.hasNext()) {
                                ReposMatchPopulationDataObject dataObject = (ReposMatchPopulationDataObject) iterator
                                        .next();
                                if (BooleanUtil.isTrue(dataObject.getEnabledIndicator())) {
                                    ReposMatchPopulation popTemp = new ReposMatchPopulation(dataObject);
                                    log.debug("Population is " + popTemp.getName().toLowerCase());
                                    if (!population.equals(popTemp.getName().toLowerCase())) {
                                        populationMap.put(popTemp.getName().toLowerCase(), popTemp
                                                .getName().toLowerCase());
                                    }
                                }
                            }
                        } catch (DataAccessException exc) {
                            // Repository errors are logged and rethrown here, and the outer catch
                            // wraps them as SIP-16152.
                            log.error("", exc);
                            throw exc;
                        } catch (ReposException exc) {
                            log.error("", exc);
                            throw exc;
                        }
                    }
                    tableName = getTableNameFromComp(null);
                    log.debug("changed to table '" + tableName + "' due to null");

                } else {
                    // now have first component
                    ReposMatchPathComponent mPC;
                    mPC = rmt.findMatchPathComponentById(pathRowid);
                    tableName = getTableNameFromComp(mPC);
                    // now attempt to get parent components
                    String mtipId;
                    String pCId;
                    // Climbs from the column's component toward the root until a parent component
                    // with an MTIP id is found or no parent is left. Example: for a path C, then
                    // parent B, then parent A where only A has an MTIP id, the first pass reads B
                    // and finds no id, the second reads A and stops with mPC on A. If A had
                    // neither parent nor id, the next pass would end with pCId null.
                    while (true) {
                        mPC = rmt.findMatchPathComponentById(pathRowid);
                        pCId = getParentComponent(mPC);
                        log.debug("parent Component id is " + pCId);
                        mtipId = null;
                        if (pCId != null) {
                            ReposMatchPathComponent newMpc = rmt.findMatchPathComponentById(pCId);
                            if (newMpc != null) {
                                mPC = newMpc;
                                mtipId = mPC.getMtipId();
                                log.debug("parent Mtip id is " + mtipId);
                            } else {
                                // A parent id that cannot be resolved is treated as no parent,
                                // which ends the climb at the top.
                                pCId = null;
                            }
                        }
                        if (mtipId != null || pCId == null) {
                            break;
                        }
                        log.debug("Move to next highest level");
                        pathRowid = pCId;
                    }
                    // some results have been found, now set up parent table
                    String pTable, parentKeyField;
                    // At the top the column's table joins the base _MTIP table on ROWID_OBJECT;
                    // otherwise it joins the found component's table on ROWID_ plus that table's
                    // name from its sixth character, so a parent named C_XX_ADDR gives ROWID_ADDR.
                    if (pCId == null) {
                        // top node reached, use top
                        pTable = getTableNameFromComp(null);
                        parentKeyField = "ROWID_OBJECT";
                    } else {
                        // use REAL node
                        pTable = getTableNameFromComp(mPC);
                        parentKeyField = "ROWID_" + pTable.substring(5);
                    }
                    log.debug("Found parent table. It is " + pTable);
                    // key column names drop the first 5 characters of the table name
                    ttok.createParent(pTable, tableName, parentKeyField, "ROWID_" + tableName.substring(5),
                            mPC.isCheckForMissingChildren());
                }
                // now work on source columns
                List sourceList = cColumn.getSourceColumns();
                Iterator sIt = sourceList.iterator();
                int physycalColumnsCntr = 0;
                Boolean isDateType = Boolean.FALSE;
                while (sIt.hasNext()) {
                    ReposMatchColumnSourceColumn smc = (ReposMatchColumnSourceColumn) sIt.next();
                    String columnId = smc.getSourceColumnId();
                    log.debug("Source Column Id is " + columnId);
                    // now get actual column
                    ReposColumn rColumn = ReposColumn.getColumn(cd, columnId);
                    String sourceColumn = rColumn.getPhysicalName();
                    log.debug("source column name:" + sourceColumn);
                    // now add this to tokenize structure.
                    ttok.addTableData(tableName, columnName, sourceColumn);
                    physycalColumnsCntr++;
                    isDateType = isDateType || rColumn.isDateType();
                }
                if (physycalColumnsCntr != 1) {
                    isDateType = null; // the date flag is only kept for single source columns
                }
                // The details' name and the map key both use the upper-cased name after
                // checkColName, so later lookups must use that form too.
                MatchColumnDetails temp = new MatchColumnDetails(checkColName(cColumn.getPhysicalName().toUpperCase()), //$NON-NLS-1$ 
                        cColumn.isFuzzyColumn(), physycalColumnsCntr, isDateType);
                this.matchColumnMap.put(checkColName(cColumn.getPhysicalName().toUpperCase()), temp); //$NON-NLS-1$
                // The match key column supplies keyColumn and keyWidth, which getSsaBase receives
                // through getKeyColumn and getKeyWidth to choose a pool.
                if (cColumn.isMatchKey()) {
                    this.keyColumn = cColumn.getPhysicalName().toUpperCase();
                    this.keyWidth = cColumn.getMatchKeyWidth().toUpperCase();
                    log.debug("Match Column is:" + this.keyColumn + " Match Width is:" + this.keyWidth);
                    temp.setKeyInd(true);
                }
                this.matchColumnCount++;
            }
            // get match rule sets
            rmt.loadMatchRuleSets(cd);
            List matchRuleSetList = rmt.getMatchRuleSets();
            Iterator matchRuleSetIt = matchRuleSetList.iterator();
            while (matchRuleSetIt.hasNext()) {
                ReposMatchRuleSet rmrs = (ReposMatchRuleSet) matchRuleSetIt.next();
                String name = rmrs.getName();
                List rulelist = rmrs.getMatchRules();
                boolean rulesExist;
                if (rulelist.isEmpty()) {
                    log.debug("MatchRuleSet " + name + " has NO rules");
                    rulesExist = false;
                } else {
                    rulesExist = true;
                    log.debug("MatchRuleSet " + name + " has rules");
                }
                String searchLevel = rmrs.getSearchLevel();
                String ruleSetFilter = null;
                if (rmrs.getFilterIndicator()) {
                    ruleSetFilter = rmrs.getFilterSql();
                    log.debug("Ruleset has filter : " + ruleSetFilter);
                } else {
                    log.debug("Ruleset has NO filter");
                }
                log.debug("MatchRuleSet " + name + " Search Level is:" + searchLevel);
                if (rmrs.isDefault()) {
                    // Any rule set flagged as default marks the object as rule-set active.
                    ruleSetActive = true;
                    defaultMatchRuleSetName = name;
                    defaultRuleSetFilter = ruleSetFilter;
                    log.debug("MatchRuleSet " + name + " is default");
                    defaultMatchRuleSetSearchLevel = searchLevel;
                    defaultMatchRuleSetRulesExist = rulesExist;
                }
                boolean searchByRules = rmrs.getSearchByRulesIndicator();
                log.debug("MatchRuleSet " + name + " Search By Rules allowed:" + searchByRules);
                matchRuleSetHashMap.put(name, new MatchRuleSetInfo(name, rulesExist, searchLevel, searchByRules,
                        ruleSetFilter));
            }
            // process children
            ttok.processTables(); // process created tables
            numOfTables = ttok.getNumOfTables();
            numOfPhysicalColumns = ttok.getNumOfPhysicalColumns();
            // The widest table fixes the second dimension of matchColumnIndex; tables with 3, 7
            // and 2 physical columns give 7.
            maxColumnsInTable = 0;
            for (int i1 = 0; i1 < numOfTables; i1++) {
                if (numOfPhysicalColumns[i1] > maxColumnsInTable)
                    maxColumnsInTable = numOfPhysicalColumns[i1];
            }
            matchColumnIndex = new MatchColumnDetails[numOfTables][maxColumnsInTable];
            dependencyArray = ttok.getDependencyArray();
            // process tables using metadata
            short counter = 0;
            short[] numOfLogicalColumns = ttok.getNumOfColumns();
            // Absolute numbers are handed out in table order and, within a table, logical column
            // order, skipping logical columns that are not match columns. Example: table 0 holding
            // NAME and table 1 holding CITY and ZIP number them 0, 1 and 2, which become the
            // letters a, b and c in records.
            for (short tab = 0; tab < numOfTables; tab++) {
                for (short col = 0; col < numOfLogicalColumns[tab]; col++) {
                    log.debug("Logical Column is " + ttok.getTableColumnLogicalName(tab, col));
                    MatchColumnDetails temp = (MatchColumnDetails) this.matchColumnMap.get(checkColName(ttok
                            .getTableColumnLogicalName(tab, col).toUpperCase()));
                    if (temp == null) {
                        // this is an parent column added for relationship
                        // processing
                        log.debug("Column " + ttok.getTableColumnLogicalName(tab, col).toUpperCase()
                            + " is not in the the match metaData, is physical column for relationship processing");
                    } else {
                        // Logical columns that read the same physical column share one
                        // matchColumnIndex slot; the first one seen owns the data and each later
                        // one becomes its duplicate.
                        short columnIsSameAsColumn = ttok.getTableColumnSameAsPhysicalColumnNumber(tab, col);
                        temp.setTableColumnAndDepth(tab, columnIsSameAsColumn, ttok.getDepth(tab));
                        temp.setAbsoluteInd(counter);
                        matchColumnList.add(counter, temp);
                        if (temp.keyInd == true) {
                            this.keyColumnNumber = counter;
                            this.dataKeyColumnNumber = this.keyColumnNumber;
                            log.debug("Setting keyColumnNumber to " + this.keyColumnNumber);
                        }
                        if (matchColumnIndex[tab][columnIsSameAsColumn] == null) {
                            log.debug("Column " + temp.columnName + " is real data, it is column " + counter
                                    + "tab, col:" + tab + "," + columnIsSameAsColumn);
                            matchColumnIndex[tab][columnIsSameAsColumn] = temp;
                        } else {
                            log.debug("Column " + temp.columnName + " is a duplicate, it is column " + counter);
                            temp.setDuplicate();
                            matchColumnIndex[tab][columnIsSameAsColumn].addDuplicate(counter);
                            // A duplicate key column has no data of its own, so keyColumnNumber
                            // moves to the column owning the slot while dataKeyColumnNumber keeps
                            // the key's own number.
                            if (temp.keyInd == true) {
                                log.debug("Moving keyColumnNumber from " + this.keyColumnNumber);
                                this.keyColumnNumber = matchColumnIndex[tab][columnIsSameAsColumn].absoluteRef;
                                log.debug("Moving keyColumnNumber to " + this.keyColumnNumber);
                            }
                        }
                        counter++;
                        // Once the counter passes 95, that is when a 96th match column is
                        // numbered, loading fails with SIP-16196, so at most 95 columns get
                        // through.
                        if (counter > 95)
                            throw new SipException("SIP-16196", baseObjectName, null, null);
                    }
                }
            }
            // SIP_POP's slot and absolute number are read from its details, which were set when it
            // was numbered above.
            if (userDefinedPopulations == true) {
                // locate SIP_POP field based on name
                MatchColumnDetails temp = (MatchColumnDetails) this.matchColumnMap.get("SIP_POP");
                this.userDefinedPopulationFieldNumber = temp.column;
                this.populationFieldAbsoluteNumber = temp.absoluteRef;
                log.debug("SIP_POP column is " + userDefinedPopulationFieldNumber);
            }
            
            
        } catch (Exception e) {
        	// Each stack frame is also logged on its own line before the exception is wrapped.
        	StackTraceElement [] stackTrace = e.getStackTrace();
        	log.error("Problem gathering Match Columns trace has " + stackTrace.length + " elements error was:" + e, e);
        	for (int i = 0; i < stackTrace.length; i++) {
        		log.error("Trace: " + stackTrace[i].toString());
        	}
        	String[] errordet = { topObject.getPhysicalName(), e.toString() };
            throw new SipException("SIP-16152", errordet, null, e);
        }
    }

    /**
     * Resolves the rowid to a base object or XO and loads its metadata; any failure, including the
     * SipException from internalGatherMeta, is rethrown as SIP-16011 with the rowid and error
     * text.
     */
    private void gather_Meta(ConnectionData cd, String rowid) throws SipException {
        try {
            // get table
            TableType tableType = ReposTable.getTableByRowId(cd, rowid).getType();
            if (tableType == TableType.BASE_OBJECT) {
                ReposBaseObject baseObject = (ReposBaseObject) ReposTable.getTableByRowId(cd, rowid);
                if (baseObject == null) {
                    log.error("Couldn't find base object '" + rowid + "'");
                    throw new SipException("SIP-16010", rowid, null, null);
                } 
                matchTopObject = baseObject;
			} else if (tableType == TableType.XO) {
                ReposXO xoObject = (ReposXO) ReposTable.getTableByRowId(cd, rowid);
                if (xoObject == null) {
                    log.error("Couldn't find XO object '" + rowid + "'");
                    throw new SipException("SIP-16010", rowid, null, null);
                } 
                matchTopObject = xoObject;
            }

            internalGatherMeta(cd, matchTopObject);
        } catch (Exception e) {
            log.error("Problem gathering Match Columns:" + e, e);
            e.printStackTrace();
            String[] errordet = { rowid, e.toString() };
            throw new SipException("SIP-16011", errordet, null, e);
        } 
    } 

    /**
     * Returns the instance cached for this connection and rowid, building and storing a new one on
     * a miss; building runs the full repository load, so the cache keeps that cost to the first
     * request per key.
     */
    public static SSAMeta getSSAMetaByRowid(ConnectionData cd, String rowid) throws SipException {
        String cacheComponentName = "SSAMeta.getSSAMetaByRowId";
        String cacheKey = rowid;
        SSAMeta cachedData = (SSAMeta) ServerCache.getServerCache().get(
                ServerCache.CacheType.DISABLE_WHEN_LOCK, cacheComponentName, cd, cacheKey);
        // check to see if populated
        if (cachedData == null) {
            log.debug("No record in cache will create new SSAMeta object:" + cacheComponentName + ":" + cacheKey + ":" + cd.getDatabaseId());
            cachedData = new SSAMeta(cd, rowid);
            ServerCache.getServerCache().autonomousPut(ServerCache.CacheType.DISABLE_WHEN_LOCK, cacheComponentName, cd, cacheKey, cachedData);
        } else {
            log.debug("Found SSAMeta record in cache:" + cacheComponentName + ":" + cacheKey + ":" + cd.getDatabaseId());
        }
        return cachedData;
    } 

    public String getPrimaryKey() {
        return rowid;
    } 

    public String getBOName() {
        return baseObjectName;
    } 

    /**
     * Logs the column count and each column name in absolute order at debug level.
     */
    public void showcontent() {
        log.debug("Items: " + this.matchColumnCount);
        for (int i = 0; i < matchColumnList.size(); i++) {
            log.debug("Content = '" + ((MatchColumnDetails) matchColumnList.get(i)).getColName() + "'");
        } 
    } 

    /**
     * Collects the value of every occurrence of the key column in a record, joined by newlines, or
     * null when the key never occurs. Example: 'a003Bob' with key column 0 gives 'Bob', and a
     * record with key values Bob and Rob gives them on two lines; empty values still count as
     * occurrences.
     */
    public String getKeyFieldData(String Rec) throws SipException {
        int[] field = new int[1];
        int[] len = new int[1];
        int[] start = new int[1];
        int keyCol = this.keyColumnNumber;
        boolean keyfound = false;
        StringBuilder lsb = new StringBuilder(500);
        int maxRecordsInKey = 255;
        int keyCount = 0;
        int length;
        int offset;
        length = Rec.length();
        offset = 0;
        // getFieldAndLength returns the offset of the next header, so the loop walks the record
        // one field at a time until its end.
        while (offset < length) {
            offset = getFieldAndLength(Rec, offset, field, start, len);
            if (field[0] == keyCol) {
                if (keyfound == true) {
                    lsb.append("\n");
                } 
                keyfound = true;
                lsb.append(Rec.substring(start[0], start[0] + len[0]));
                // increment keycount
                keyCount++;
            } 
        } 
        if (keyfound == true) {
            return lsb.toString();
        }
        return null;
    } 

    /**
     * Builds 'Layout=' followed by start,length pairs for the key fields' data, comma separated
     * and ended by a space, or null when no non-empty key field exists. Searches use
     * dataKeyColumnNumber and other records keyColumnNumber. Example: 'a003Boba003Rob' with key
     * column 0 gives 'Layout=4,3,11,3 ', or 'Layout=8,6,22,6 ' when isUTF16 is set.
     */
    public String genKeyLayout(String Rec, boolean isSearch) throws SipException {
        int[] field = new int[1];
        int[] len = new int[1];
        int[] start = new int[1];
        int keyCol;
        if (isSearch) {
            keyCol = this.dataKeyColumnNumber;
        } else {
            keyCol = this.keyColumnNumber;
        }
        int multiple = 1;
        boolean keyfound = false;
        StringBuilder lsb = new StringBuilder(500);
        int maxRecordsInKey = 255;
        int keyCount = 0;
        if (isUTF16) {
            multiple = 2;
        } 
        lsb.append("Layout=");
        int length;
        int offset;
        length = Rec.length();
        offset = 0;
        while (offset < length) {
            offset = getFieldAndLength(Rec, offset, field, start, len);
            if (field[0] == keyCol) {
                // Empty key values are skipped without being counted, so they never appear in the
                // layout.
                if (len[0] == 0) {
                    log.debug("Null key in generate skipping");
                    continue;
                } 
                if (keyfound) {
                    lsb.append(",");
                } 
                keyfound = true;
                lsb.append(start[0] * multiple);
                lsb.append(",");
                lsb.append(len[0] * multiple);
                // increment keycount
                keyCount++;
            } 
            // At most 255 key fields go into one layout; any later ones are left out.
            if (keyCount == maxRecordsInKey) {
                break;
            } 
        } 
        if (keyfound) {
            if (keyCount > 0) {
                lsb.append(" ");
                return lsb.toString();
            } 
            log.debug("All keys null in generate no record written");
            return null;
        } 
        log.debug("No Keys found in data, no record written");
        return null;
    } 

    /**
     * Returns the layout of only the indxRequested-th non-empty key field, counting from 0, or
     * null when there are fewer. Example: key values of length 3 starting at 4 and 11 give
     * 'Layout=11,3 ' for index 1.
     */
    public String genPreferredKeyLayout(String Rec, int indxRequested) throws SipException {
        int[] field = new int[1];
        int[] len = new int[1];
        int[] start = new int[1];
        int multiple = 1;
        boolean keyFound = false;
        StringBuilder lsb = new StringBuilder(500);
        int foundCount = 0;
        if (isUTF16) {
            multiple = 2;
        } 
        lsb.append("Layout=");
        int length;
        int offset;
        length = Rec.length();
        offset = 0;
        while (offset < length) {
            offset = getFieldAndLength(Rec, offset, field, start, len);
            if (field[0] == keyColumnNumber) {
                if (len[0] == 0) {
                    continue;
                } 
                if (foundCount == indxRequested) {
                    lsb.append(start[0] * multiple);
                    lsb.append(",");
                    lsb.append(len[0] * multiple);
                    keyFound = true;
                } 
                // increment keycount
                foundCount++;
            } 
            if (keyFound == true) {
                break;
            } 
        } 
        if (keyFound) {
            lsb.append(" ");
            return lsb.toString();
        } 
        return null;
    } 

    /**
     * The int-based lookups index matchColumnList by absolute column number, so a number outside
     * the list makes ArrayList.get throw.
     */
    public boolean isMatchColumnFuzzy(int item) {
        return ((MatchColumnDetails) this.matchColumnList.get(item)).getFuzzyFlag();
    } 

    public final String getMatchColumnName(int item) {
        return ((MatchColumnDetails) this.matchColumnList.get(item)).getColName();
    } 

    public final int getMatchColumnDepth(int item) {
        return ((MatchColumnDetails) this.matchColumnList.get(item)).getColDepth();
    } 

    public int getMaxElapsedMatchMinutes() {
        return matchTopObject.getMaxElapsedMatchMinutes();
    } 

    public int getMaxUniqueColumns() {
        return maxUniqueColumns;
    } 

    public int getMaxUniqueColumnsSize() {
        return maxUniqueColumnsSize;
    } 

    public final String getMaxUniqueColumnsFormatString() {
        return MaxUniqueColumnsFormatString.toString();
    } 

    public String getKeyWidth() {
        return keyWidth;
    } 

    public String getKeyColumn() {
        return keyColumn;
    } 

    /**
     * Search level of the default rule set, null when none is flagged default.
     */
    public String getSearchLevel() {
        return this.defaultMatchRuleSetSearchLevel;
    } 

    /**
     * Uses the named or default rule set's search level whatever its search-by-rules flag; the
     * searcher level from MatchProperties is used only when there is neither a name nor a default,
     * and an unknown name throws SIP-16122.
     */
    public String getBatchSearchLevel(String matchRuleSetName) throws com.quanotro.common.SipException {
        MatchRuleSetInfo info = getMatchRuleSetInfo(matchRuleSetName);
        if (info != null) {
            return info.searchLevel;
        } else {
            return MatchProperties.getSearcherSearchLevel();
        }
    } 

    /**
     * Unlike getBatchSearchLevel, this also falls back to the searcher level when the rule set
     * does not allow search by rules.
     */
    public String getSearchLevel(String matchRuleSetName) throws com.quanotro.common.SipException {
        MatchRuleSetInfo info = getMatchRuleSetInfo(matchRuleSetName);
        if ((info != null) && info.searchByRules) {
            return info.searchLevel;
        } else {
            return MatchProperties.getSearcherSearchLevel();
        }
    } 

    /**
     * A null name returns false here rather than consulting the default rule set.
     */
    public boolean isMatchRuleSetSearchByRules(String matchRuleSetName) throws com.quanotro.common.SipException {
        if (matchRuleSetName == null) {
            return false;
        }
        MatchRuleSetInfo info = getMatchRuleSetInfo(matchRuleSetName);
        return info.searchByRules;
    } 

    /**
     * The filter is null when the rule set's filter indicator was off.
     */
    public String getRuleSetFilter(String matchRuleSetName) throws com.quanotro.common.SipException {
        MatchRuleSetInfo info = getMatchRuleSetInfo(matchRuleSetName);
        return info.ruleSetFilter;
    } 

    /**
     * A null name means the default rule set; null comes back only when there is no default
     * either, and a name with no entry throws SIP-16122.
     */
    private MatchRuleSetInfo getMatchRuleSetInfo(String name) throws com.quanotro.common.SipException {
        MatchRuleSetInfo info;
        if (name == null) {
            name = this.defaultMatchRuleSetName;
        } 
        if (name == null) {
            return null;
        } 
        info = (MatchRuleSetInfo) matchRuleSetHashMap.get(name);
        if (info == null) {
            throw new com.quanotro.common.SipException("SIP-16122", name, null, null);
        }
        return info;
    } 

    public String getPopulation() {
        return this.population;
    } 

    public boolean getMatchLessThanIndicator() {
        return this.matchLessThan;
    } 

    public boolean getMatchOnlyOnceIndicator() {
        return this.matchOnlyOnce;
    } 

    public int getMatchDynamicAnalysis() {
        return this.dynamicMatchAnalysisThreshold;
    } 

    public final boolean hasUserDefinedPopulations() {
        return userDefinedPopulations;
    } 

    public boolean isRuleSetActive() {
        return ruleSetActive;
    } 

    /**
     * A null name reports whether a default rule set exists; a named rule set gives true once
     * getMatchRuleSetInfo finds it, and an unknown name throws instead.
     */
    public boolean isRuleSetActive(String ruleSetName) throws com.quanotro.common.SipException {
        if (ruleSetName == null) {
            return ruleSetActive;
        } else {
            MatchRuleSetInfo info = getMatchRuleSetInfo(ruleSetName);
            return true;
        }
    } 

    public boolean areThereAnyRules() {
        return defaultMatchRuleSetRulesExist;
    } 

    /**
     * A null name reports the default rule set; a named one reports whether it has any rules,
     * throwing SIP-16122 for an unknown name.
     */
    public boolean areThereAnyRules(String ruleSetName) throws com.quanotro.common.SipException {
        if (ruleSetName == null) {
            return defaultMatchRuleSetRulesExist;
        } else {
            MatchRuleSetInfo info = getMatchRuleSetInfo(ruleSetName);
            return info.rulesExist;
        }
    } 

    /**
     * Returns the absolute column number, or -1 for an unknown name; the name is only upper-cased
     * here, so callers such as mapData and createMatchRecord pass it through checkColName first.
     */
    public final short getColumnId(String S) {
        MatchColumnDetails temp = (MatchColumnDetails) matchColumnMap.get(S.toUpperCase());
        if (temp != null)
            return temp.absoluteRef;
        return -1;
    } 

    /**
     * Returns table name of the column.
     * If null is returned => column does not exist
     */
    public final String getColumnTableName(String S) {
        // The table name comes from ttok by the column's table number.
        MatchColumnDetails temp = (MatchColumnDetails) matchColumnMap.get(S.toUpperCase());
        if (temp != null) {
            return getTableName(temp.table);
        } else {
            return null;
        }
    }

    /**
     * Depth of the column's table in the tree, or -1 for an unknown name.
     */
    public final int getColumnDepth(String S) {
        MatchColumnDetails temp = (MatchColumnDetails) matchColumnMap.get(S.toUpperCase());
        if (temp != null)
            return temp.depth;
        return -1;
    } 
    
    /**
     * These Boolean lookups by name return null for an unknown column rather than false.
     */
    public final Boolean isMatchColumnFuzzy(String colName) {
        MatchColumnDetails temp = (MatchColumnDetails) matchColumnMap.get(colName.toUpperCase());
        if (temp != null)
            return temp.fuzzyFlag;
        return null;
    } 

    public final Boolean isMatchColumnComplex(String colName) {
        MatchColumnDetails temp = (MatchColumnDetails) matchColumnMap.get(colName.toUpperCase());
        // A column is complex when it has more than one source column.
        if (temp != null)
            return (temp.getPhysycalColumnsCntr() > 1);
        return null;
    } 
    
    /**
     * True only when the column has exactly one source column and that column is a date type; null
     * for an unknown name.
     */
    public final Boolean isColumnOfDateType(String colName) {
        MatchColumnDetails temp = (MatchColumnDetails) matchColumnMap.get(colName.toUpperCase());
        if (temp != null) {
            return temp.isDateType;
        } else {
            return null;
        }
    }

    /**
     * Counts every repository match column, duplicates included, and mapData requires the result
     * set to match it.
     */
    public final int getMatchColumnCount() {
        return this.matchColumnCount;
    } 

    /**
     * Checks that the result set holds ROWID_OBJECT first and then exactly one column per match
     * column, and stores each column's absolute number in DBtoMetaMapping. Example: with 3 match
     * columns the result set needs 4 columns, and CITY numbered 2 at position 3 sets
     * DBtoMetaMapping[1] to 2. A count mismatch, a missing ROWID_OBJECT or an unknown column name
     * throws.
     */
    public void mapData(ResultSet rs) throws com.quanotro.common.SipException {
        // first need to populate DBtoMetaMapping
        try {
            ResultSetMetaData rsmd = rs.getMetaData();
            // now compare number of items returned from database to local
            // number
            int numberOfColumns = rsmd.getColumnCount();
            if (numberOfColumns - 1 != this.matchColumnCount) {
                log.error("Incorrect number of items from DB:" + numberOfColumns + " compared to Repos Data:"
                    + this.matchColumnCount);
                String[] errs = { Integer.toString(numberOfColumns), Integer.toString(this.matchColumnCount) };
                throw new com.quanotro.common.SipException("SIP-16045", errs, null, null);
            } 
            // now populate DB to MetaMapping array field.
            DBtoMetaMapping = new int[this.matchColumnCount];
            for (int i = 1; i <= numberOfColumns; i++) {
                if (i == 1) {
                    // The first column's name is compared exactly as the driver reports it, so it
                    // must come back as upper-case ROWID_OBJECT.
                    if (!rsmd.getColumnName(i).equals("ROWID_OBJECT")) {
                        log.error("Error has occured ROWID_OBJECT was not in meta data");
                        throw new com.quanotro.common.SipException("SIP-16043", null, null, null);
                    }
                } else {
                    String tempColName = checkColName(rsmd.getColumnName(i).toUpperCase()); //$NON-NLS-1$
                    int index = getColumnId(tempColName);
                    if (index == -1) {
                        log.error("Meta Data does not contain info from DB row:" + tempColName);
                        throw new com.quanotro.common.SipException("SIP-16046", tempColName, null, null);
                    } 
                    DBtoMetaMapping[i - 2] = index;
                } 
            } 
        } catch (SQLException e) {
            log.error("SQLException in addData " + e);
            throw new com.quanotro.common.SipException("SIP-16044", e.toString(), null, e);
        } 
    } 
    
    
    /**
     * Maps each absolute column number to its one-based result set position, with the position of
     * EXTERNAL_ROWID_OBJECT in the extra last slot that createExternalMatchRecord reads. Example:
     * 2 match columns and columns EXTERNAL_ROWID_OBJECT, NAME, CITY give {2, 3, 1}. Unknown names
     * are ignored, but the number of matched names must equal the match column count or SIP-16169
     * is thrown; a missing EXTERNAL_ROWID_OBJECT leaves its slot at 0.
     */
    public int[] mapExternalData(ResultSet rs) throws SipException {
        int foundCount = 0;
        log.debug("Number of Match Columns is " + this.matchColumnCount);
        int[] returnArray = new int[this.matchColumnCount+1];
        try {
            ResultSetMetaData rsmd = rs.getMetaData();
            int numberOfColumns = rsmd.getColumnCount();
            
            for (int i = 1; i <= numberOfColumns; i++) {
                    String tempColName = (checkColName(rsmd.getColumnName(i).toUpperCase())); //$NON-NLS-1$
                    if (tempColName.equals("EXTERNAL_ROWID_OBJECT")) {
                    	returnArray[this.matchColumnCount] = i;
                    }
                    int index = getColumnId(tempColName);
                    if (index >= 0) {
                        foundCount++;
                        returnArray[index] = i;
                    } 
            } 
            
            
        } catch (SQLException e) {
            log.error("SQLException in mapExternalData " + e);
            throw new com.quanotro.common.SipException("SIP-16140", e.toString(),
                    null, e);
        } 
        if (foundCount != this.matchColumnCount) {
            throw new SipException("SIP-16169", String.valueOf(foundCount),
                    null, null);
        } 
        return returnArray;
    } 

    /**
     * Valid only after mapData; dbColumn counts from zero at the first column after ROWID_OBJECT.
     */
    public int getMetaColumnNumber(int dbColumn) {
        return DBtoMetaMapping[dbColumn];
    } 

    public int getDBKeyColumn() {
        return keyColumnNumber;
    } 

    /**
     * Parses the first maxUniqueColumnsSize characters of the data as the field count.
     */
    public final int getFieldCount(String strpData) {
        return Integer.parseInt((strpData.substring(0, maxUniqueColumnsSize)));
    } 

    /**
     * Skips the count prefix and one four-character header per field; a prefix of 2 characters and
     * 3 fields put the data at 14.
     */
    public final int getDataStart(String strpData, int fieldCount) {
        return maxUniqueColumnsSize + (fieldCount * fieldLengthCharSize);
    } 

    /**
     * Parses one field header at offset: the letter gives field[0] through getColumnId(char), the
     * next three digits give the length, start[0] receives the first data position, and the return
     * value is the next header's offset. Example: at offset 0 of 'a003Bobb002NY' it sets field 0,
     * length 3 and start 4 and returns 7. A non-numeric length throws SIP-16144, and a header cut
     * short by the end of the string throws SIP-16146.
     */
    public final int getFieldAndLength(String strpData, int offset, int[] field, int[] start, int[] length)
            throws com.quanotro.common.SipException {
        field[0] = getColumnId(strpData.charAt(offset));
        try {
            length[0] = Integer.parseInt(strpData.substring(offset + 1, offset + 4));
        } catch (NumberFormatException e) {
            String[] errs = { strpData, Integer.toString(offset + 1), Integer.toString(offset + 4) };
            throw new com.quanotro.common.SipException("SIP-16144", errs, null, e);
        } catch (StringIndexOutOfBoundsException e) {
            String[] errs = { strpData, Integer.toString(offset + 1), Integer.toString(offset + 4) };
            throw new com.quanotro.common.SipException("SIP-16146", errs, null, e);
        } 
        start[0] = offset + fieldLengthCharSize;
        return offset + fieldLengthCharSize + length[0];
    } 

    /**
     * Turns an absolute column number into the character whose code is 97 plus the number,
     * lowering codes above 127 by 96; 0 gives 'a', 2 gives 'c', and 31 gives code 32.
     */
    public static final char createLetterColumn(int inputColumn) {
        int temp = inputColumn + 97;
        if (temp > 127)
            temp -= 96;
        return ((char) temp);
    } 

    /**
     * Inverse of createLetterColumn: subtracts 97 and adds 96 back for codes below 97, so 'c'
     * gives 2 and code 32 gives 31.
     */
    private static final int getColumnId(char inputChar) {
        int temp = ((int) inputChar) - 97;
        if (temp < 0)
            temp += 96;
        return (temp);
    } 

    /**
     * Reads from offset[0] up to the next unescaped tilde, where a backslash makes the following
     * character literal, and leaves offset[0] just past that tilde. Returns null when the text
     * ends before a tilde, so a last piece without one is dropped. Example: 'NAME~A\~B~' gives
     * 'NAME', then 'A~B', then null; a backslash as the last character throws
     * IllegalArgumentException.
     */
    private String tildeParse(String tildeStr, int[] offset) {
        StringBuilder ret = new StringBuilder();
        int i = offset[0];
        int n = tildeStr.length();
        
        char c;
        while (i < n) {
            c = tildeStr.charAt(i);
            if (c == '\\') {
                if (++i < n) {
                    c = tildeStr.charAt(i);
                } else {
                    throw new IllegalArgumentException(
                            "Some symbol is expected in input parameter tilde ('" +  //$NON-NLS-1$
                            tildeStr + "') at position " + i); //$NON-NLS-1$
                }
            } else if (c == '~') {
                break;
            }
            ret.append(c);
            i++;
        }
        offset[0] = i + 1; // move offset to next after tilde
        return (i == n) ? null : ret.toString();
    } // end tildeParse

    /**
     * Builds a match record from parallel tilde-terminated lists of names and values, one letter,
     * length and value field per pair in input order. Example: 'NAME~CITY~' with 'Bob~NY~',
     * numbered 0 and 1, gives 'a003Bobb002NY'. With user-defined populations the SIP_POP field is
     * moved to the front with its value passed through ConvertPopulation, which lets
     * getUserDefinedPopulation find it before any higher field.
     */
    public String createMatchRecord(String matchCol, String matchVal) {
        StringBuilder bufRes = new StringBuilder(1500);
        int[] offCol = {0};
        int[] offVal = {0};
        String tCol;
        String tVal;
        // Pads each length to three digits, so 5 is written as 005.
        DecimalFormat myFormatter = new DecimalFormat("000");
        while ((tCol = tildeParse(matchCol, offCol)) != null) {
            tCol = checkColName(tCol.toUpperCase());
            tVal = tildeParse(matchVal, offVal);
            short colId = getColumnId(tCol);
            if (hasUserDefinedPopulations()) {
                if (colId == this.populationFieldAbsoluteNumber) {
                    StringBuilder popBuf = new StringBuilder(50);
                    popBuf.append(createLetterColumn(getColumnId(tCol)));
                    tVal = ConvertPopulation(tVal);
                    popBuf.append(myFormatter.format(tVal.length()));
                    popBuf.append(tVal);
                    bufRes.insert(0, popBuf);
                } else {
                    bufRes.append(createLetterColumn(getColumnId(tCol)));
                    bufRes.append(myFormatter.format(tVal.length()));
                    bufRes.append(tVal);
                }
            } else {
                bufRes.append(createLetterColumn(getColumnId(tCol)));
                bufRes.append(myFormatter.format(tVal.length()));
                bufRes.append(tVal);
            }
        }
        return bufRes.toString();
    }

    /**
     * Groups values by upper-cased column name, keeping every value in input order, so a repeated
     * column yields a list of several values. Example: 'NAME~NAME~CITY~' with 'Bob~Rob~NY~' gives
     * NAME with Bob and Rob and CITY with NY; names here are not passed through checkColName.
     */
    public HashMap createAPIData(String matchCol, String matchVal) {
        int[] offCol = {0};
        int[] offVal = {0};
        String tCol;
        String tVal;
        HashMap inputSet = new HashMap(10);

        while ((tCol = tildeParse(matchCol, offCol)) != null) {// get the col value
            tVal = tildeParse(matchVal, offVal); // get the col value
            tCol = tCol.toUpperCase();
            ArrayList currentList = (ArrayList) inputSet.get(tCol);
            if (currentList == null) {
                currentList = new ArrayList();
                currentList.add(tVal);
                inputSet.put(tCol, currentList);
            } else {
                currentList.add(tVal);
            }
        } //end while
        return inputSet;
    } // end createAPIData

    /**
     * Reads one row laid out by mapExternalData: the last array entry locates the external row id,
     * and each earlier index is an absolute column number whose letter, length and value are
     * appended in ascending order; null values become empty and SIP_POP goes through
     * ConvertPopulation.
     */
    public RangerNode createExternalMatchRecord(ResultSet rs, int[] layoutDetails, DecimalFormat myFormatter) throws SQLException {
        StringBuilder bufRes = new StringBuilder(1500);
        int numberofitems = layoutDetails.length;
        long rowidObject = rs.getLong(layoutDetails[numberofitems-1]);
        for (int tempi = 0; tempi < numberofitems-1; tempi++) {
                   String temp = rs.getString(layoutDetails[tempi]);
                   if (temp == null)
                       temp = "";
                   if(this.hasUserDefinedPopulations() && tempi==this.populationFieldAbsoluteNumber) {
                       temp = ConvertPopulation(temp);
                   }
                   bufRes.append(SSAMeta.createLetterColumn(tempi));
                   bufRes.append(myFormatter.format(temp.length()));
                   bufRes.append(temp);
               }
        return new RangerNode(rowidObject, bufRes.toString());
    }
    
    

    /**
     * Name of the default rule set, null when none is flagged default.
     */
    public final String getMatchSetName() {
        return defaultMatchRuleSetName;
    } 

    /**
     * These table methods delegate to ttok by table number or name.
     */
    public final String getSelect(int table) {
        return ttok.getSelect(table);
    } 

    public final String getWhere(int table) {
        return ttok.getWhere(table);
    } 

    public final String getOrderBy(int table) {
        return ttok.getOrderBy(table);
    } 

    public final int getNumberOfChildren(int table) {
        return ttok.getNumberOfChildren(table);
    } 

    public final String getTableName(int table) {
        return ttok.getTableName(table);
    } 

    public final int getTableDepth(String tableName) {
        return ttok.getDepth(tableName);
    } 

    public final int getChildTableNumber(int table, int childNumber) {
        return ttok.getChildTableNumber(table, childNumber);
    } 

    public final boolean isInnerJoin(int table) {
        return ttok.isInnerJoin(table);
    } 

    /**
     * Creates one empty list per physical column that holds a match column; other slots stay null,
     * which tells addData to skip join-only columns.
     */
    public final LinkedList[][] allocateStorageForTokenizeRecord() {
        LinkedList[][] allTableData = new LinkedList[numOfTables][maxColumnsInTable];
        for (int i = 0; i < numOfTables; i++) {
            for (int j = 0; j < numOfPhysicalColumns[i]; j++) {
                if (matchColumnIndex[i][j] != null) {
                    allTableData[i][j] = new LinkedList();
                }
            }
        }
        return allTableData;
    } // end allocateStorageForTokenizeRecord

    /**
     * Adds each match column's value from the current row to its list unless an equal value is
     * already there, so repeated child rows keep only distinct values; result set column i + 1 is
     * physical column i, and a null value is stored as empty.
     */
    public void addData(int table, ResultSet rs, LinkedList[][] allTableData) throws SQLException {
        for (int i = 0; i < numOfPhysicalColumns[table]; i++) {
            if (allTableData[table][i] != null) {
                String temp = rs.getString(i + 1);
                if (temp == null)
                    temp = "";
                if (!allTableData[table][i].contains(temp)) {
                    allTableData[table][i].add(temp);
                } 
            } 
        } 
    } 

    /**
     * Writes the node's values for each match column of its table in physical column order, using
     * the owning column's absolute number for the letter. A value longer than 999 characters
     * throws SIP-16181, since the length has only three digits.
     */
    public final StringBuilder getData(TokenizeNode currentNode, DecimalFormat myFormatter) throws SipException {
        int table = currentNode.getTableNumber();
        int strLen = 0;
        StringBuilder sb = new StringBuilder(50);
        for (int i = 0; i < numOfPhysicalColumns[table]; i++) {
            if (matchColumnIndex[table][i] == null)
                continue;
            StringBuilder temp = currentNode.getDataValue(i);
            sb.append(createLetterColumn(matchColumnIndex[table][i].absoluteRef));
            strLen = temp.length();
            if (strLen > 999) {
                String[] errs = { currentNode.getRowId().toString(), temp.toString(), String.valueOf(strLen),
                    Character.toString(createLetterColumn(matchColumnIndex[table][i].absoluteRef)) };
                throw new com.quanotro.common.SipException("SIP-16181", errs, null, null);
            } 
            sb.append(myFormatter.format(strLen));
            sb.append(temp);
        } 
        return sb;
    } 

    /**
     * Renders a record as indented text: a column name line whenever the field number changes,
     * then one line per value, indented by the depth of the column's table. Example: a column at
     * depth 2 gets its name after one tab and each value after two.
     */
    public String getDisplayRecord(String ssaData) throws com.quanotro.common.SipException {
        int length = ssaData.length();
        int offset = 0;
        int[] field = new int[1];
        int[] start = new int[1];
        int[] len = new int[1];
        int currentField = -1;
        StringBuilder resultS = new StringBuilder(1000);
        while (offset < length) {
            offset = getFieldAndLength(ssaData, offset, field, start, len);
            int depth = getTableDepth(getTableName(getTableNumber(field[0])));
            if (currentField != field[0]) {
                for (int i = 1; i < depth; i++) {
                    resultS.append('\t');
                }
                resultS.append(getMatchColumnName(field[0]));
                resultS.append('\n');
            } // end if
            currentField = field[0];
            for (int i = 0; i < depth; i++) {
                resultS.append('\t');
            }
            resultS.append(ssaData.substring(start[0], start[0] + len[0]));
            resultS.append('\n');
        } // end while
        return resultS.toString();
    } // end getDisplayRecord

    /**
     * Joins the field values with a space after each one, so 'a003Bobb002NY' gives 'Bob NY '.
     */
    public String getSpacedData(String ssaData) throws com.quanotro.common.SipException {
        int length = ssaData.length();
        int offset = 0;
        int[] field = new int[1];
        int[] start = new int[1];
        int[] len = new int[1];
        StringBuilder resultS = new StringBuilder(1000);
        while (offset < length) {
            offset = getFieldAndLength(ssaData, offset, field, start, len);
            resultS.append(ssaData.substring(start[0], start[0] + len[0]));
            resultS.append(' ');
        } // end while
        return resultS.toString();
    } // end getSpacedData

    /**
     * Returns empty fields for a table and then, depth first, for all its descendants, each match
     * column written as its letter followed by 000.
     */
    public final String createNullData(int table) {
        StringBuilder sb = new StringBuilder(100);
        sb.append(getDataNull(table));
        int numberOfChildren = ttok.getNumberOfChildren(table);
        if (numberOfChildren > 0) {
            for (int i = 0; i < numberOfChildren; i++) {
                sb.append(createNullData(ttok.getChildTableNumber(table, i)));
            }
        }
        return sb.toString();
    } 

    private final String getDataNull(int table) {
        StringBuilder sb = new StringBuilder(30);
        for (int i = 0; i < numOfPhysicalColumns[table]; i++) {
            if (matchColumnIndex[table][i] != null) {
                sb.append(createLetterColumn(matchColumnIndex[table][i].absoluteRef));
                sb.append("000");
            } 
        } 
        return sb.toString();
    } 

    public TokenizeTables getTokenizeTables() {
        return ttok;
    } 

    /**
     * Adds one to the base table's row id column number, matching the one-based result set
     * positions that addData reads with rs.getString(i + 1).
     */
    public int getBORowidColumn() {
        return ttok.getTableRowidColNum(0) + 1;
    } 

    /**
     * Number of columns sharing this column's physical slot, itself included; getDupFields with
     * index 0 gives its own number and higher indexes give its duplicates in numbering order.
     */
    public final int getFieldCount(int matchFieldIndx) {
        return ((MatchColumnDetails) this.matchColumnList.get(matchFieldIndx)).numberOfDuplicates;
    } 

    public final int getDupFields(int matchFieldIndx, int dupIndx) {
        return ((MatchColumnDetails) this.matchColumnList.get(matchFieldIndx)).ptrToDuplicates[dupIndx];
    } 

    public final int getTableNumber(int matchFieldIndx) {
        return ((MatchColumnDetails) this.matchColumnList.get(matchFieldIndx)).table;
    } 
    
    public final int getInternalTableNumber(int table) {
        return ttok.getInternalTableNumber(table);
    }

    public final int getNumberOfTables() {
        return this.numOfTables;
    } 
    /**
     * True when lowTable is highTable itself or one of its ancestors, found by walking highTable's
     * parent chain up to the root.
     */
    private final boolean tableDependsOn(ExactMatchTable highTable, ExactMatchTable lowTable) {
        String highTableName = highTable.getTableName();
        String lowTableName = lowTable.getTableName();
        while (highTableName != null) {
            if (highTableName.equals(lowTableName)) {
                return true;
            } else {
                highTableName = ttok.getParent(highTableName);
            }
        }
        return (false);
    }

    
    public final boolean isThereATableDependency(int fromTable, int toTable){
        return(dependencyArray[fromTable][toTable]);        
    }
    public final boolean isUTF16(){
        return(isUTF16);
    }
    
    /**
     * Finds the nearest shared ancestor by trying each ancestor of table1, starting with table1
     * itself, against the whole parent chain of table2. Example: for siblings B and C under root
     * A, B is tried against C and A, then A is tried against C and matches at A. innerJoinInd[0]
     * becomes 1 when a table1-side table left behind, or a table2-side table passed in the last
     * walk, is an inner join, and 0 otherwise.
     */
    private final String findCommonParent(String table1, String table2,int[] innerJoinInd) {
        String curTab1 = table1;
        String curTab2 = table2;
        boolean is1Inner = false;
        boolean is2Inner = false;
        while (true) {
            if (curTab1.equals(curTab2)) {
                if(is1Inner || is2Inner){
                    innerJoinInd[0]=1;
                } else {
                    innerJoinInd[0]=0;
                }
                return curTab2;
            }
            if(ttok.isInnerJoin(curTab2)){
                is2Inner=true;
            }
            curTab2 = ttok.getParent(curTab2);
            if (curTab2 == null) {
                is2Inner = false;
                curTab2 = table2;
                if(ttok.isInnerJoin(curTab1)){
                    is1Inner=true;
                }
                curTab1 = ttok.getParent(curTab1);
                if (curTab1 == null) {
                    // hmm this should not be possible
                    log.warn("This should never happen a common parent is always the root");
                    return null;
                }

            }
        }
    }

    /**
     * Looks a lower-cased name up among enabled populations, which leaves out the object's own
     * population.
     */
    private boolean populationExists(String populationName) {
        String pop = (String) populationMap.get(populationName);
        if (pop != null) {
            return true;
        } else return false;
    }

    /**
     * Only the base table row, table 0, carries SIP_POP: its value is lower-cased when it names a
     * known population and cleared to empty otherwise, and the node's user-defined population is
     * set to match; rows of other tables pass through unchanged.
     */
    public final TokenizeNode checkConvertPopulation(TokenizeNode currentNode) {
        if (currentNode.getTableNumber() == 0) {
            //this is base table only one row, need to check if a user defined population.
            String populationName = currentNode.getDataValue(userDefinedPopulationFieldNumber).toString();
            if (populationName == null) {
                //invalid
                currentNode.setUserDefinedPopulation(null);
                return (currentNode);
            } else {
                populationName = populationName.toLowerCase();
                if (populationExists(populationName)) {
                    //update population data
                    currentNode.setDataValue(userDefinedPopulationFieldNumber, populationName);
                    currentNode.setUserDefinedPopulation(populationName);
                    return (currentNode);
                } else {
                    //no pop invalid update data
                    currentNode.setDataValue(userDefinedPopulationFieldNumber, "");
                    currentNode.setUserDefinedPopulation(null);
                    return (currentNode);
                } //pop valid
            }
        } else return (currentNode);
    }
    /**
     * A null or unknown name becomes empty; a known name comes back lower-cased.
     */
    private final String ConvertPopulation(String pop) {
        if(pop==null) {
            return ("");
        } else {
            pop = pop.toLowerCase();
            if(populationExists(pop)) {
                return(pop);
            } else {
                return("");
            }
        }
    }

    // ssa object methods
    // pools are kept in a concurrent map so lookups need no synchronization
    public SsaBase getSsaBase(String keyColumn, String keyWidth, String searchLevel, String population)
            throws com.quanotro.common.SipException {
        // build pool key
        String hId = keyColumn + keyWidth + searchLevel + population;
        // Pools are keyed by plain concatenation of the four values. When no pool exists one is
        // built and offered with putIfAbsent; if another thread stored one first, the new pool is
        // closed and the stored one used, so each key keeps a single pool.
        SsaBasePool pool = (SsaBasePool) SsaBaseObjectMap.get(hId);
        if (pool == null) {
            pool = new SsaBasePool();
            pool.initPool(keyColumn, keyWidth, searchLevel, population);
            SsaBasePool existing = (SsaBasePool) SsaBaseObjectMap.putIfAbsent(hId, pool);
            if (existing != null) {
                try {
                    pool.closePool();
                } catch (Exception e) {
                    log.error("Could not close pool, error was " + e);
                }
                pool = existing;
            }
        }
        // A failed borrow is logged and rethrown as SIP-16179.
        try {
            return pool.borrowSsaObj();
        } catch (Exception e) {
            log.error("Could not borrow from SSA Object pool, error is", e);
            throw new com.quanotro.common.SipException("SIP-16179", e.toString(), null, null);
        }
    }

    /**
     * Chooses the SSA object for one record: with user-defined populations, a record naming a
     * population gets an object from that population's pool; otherwise the caller's current object
     * is reused, or one for the object's own population is borrowed when the caller has none.
     */
    public SsaBase getSsaBase(String matchString, String localSearchLevel, SsaBase currSsaBase)
            throws com.quanotro.common.SipException {
        if (hasUserDefinedPopulations()) {
            String recordPopulation = getUserDefinedPopulation(matchString);
            if (recordPopulation != null) {
                return getSsaBase(getKeyColumn(), getKeyWidth(), localSearchLevel, recordPopulation);
            } else {
                //contine processing
                if (currSsaBase != null) {
                    return currSsaBase;
                } else {
                    return getSsaBase(getKeyColumn(), getKeyWidth(), localSearchLevel, getPopulation());
                }
            }
        } else {
            if (currSsaBase != null) {
                return currSsaBase;
            } else {
                return getSsaBase(getKeyColumn(), getKeyWidth(), localSearchLevel, getPopulation());
            }
        }
    }

    /**
     * Connection details copied from the connection at construction.
     */
    public final String getDatabaseServerName(){
        return this.serverName;
    }
    
    public final String getDatabaseName(){
        return this.dbName;
    }
    
    public final DatabaseType getDatabaseType(){
        return this.dbType;
    }

    public final String getDatabaseId(){
        return this.dbId;
    }

    /**
     * Returns a borrowed object only when it differs from the caller's main object. The pool key
     * is rebuilt from the object's key field, key level, search level and population in the order
     * getSsaBase concatenates them; when no pool has that key the object is closed and SIP-16177
     * thrown, and a failed return throws SIP-16178.
     */
    public final void returnSsaBase(SsaBase ssaTempObj, SsaBase ssaObj) throws com.quanotro.common.SipException {
        if (ssaTempObj != ssaObj) {
            // build pool key
            String hId = ssaTempObj.getKeyField() + ssaTempObj.getKeyLevel() + ssaTempObj.getSearchLevel()
                    + ssaTempObj.getPopulation();
            SsaBasePool pool = (SsaBasePool) SsaBaseObjectMap.get(hId);
            if (pool == null) {
                //log and close just in case
                log.warn("Could not find pool for SSA object " + ssaTempObj + " this should not be possible, contact support");
                ssaTempObj.close();
                throw new com.quanotro.common.SipException("SIP-16177", ssaTempObj.toString(), null, null);
            }
            try {
                pool.returnSsaObj(ssaTempObj);
            } catch (Exception e) {
                log.error("Could not return SSA Object to pool, error is", e);
                throw new com.quanotro.common.SipException("SIP-16178", ssaTempObj.toString(), null, e);
            }
        }

    }
    

    /**
     * Returns a record's SIP_POP value, or null when it is empty, absent, or not reached before a
     * higher field number; this early stop needs fields in ascending number order or SIP_POP
     * first, as createMatchRecord and createExternalMatchRecord write them.
     */
    public String getUserDefinedPopulation(String matchString) throws SipException {
        int length = matchString.length();
        int offset = 0;
        int[] field = new int[1];
        int[] start = new int[1];
        int[] len = new int[1];
        while (offset < length) {
            offset = getFieldAndLength(matchString, offset, field, start, len);
            if (field[0] == populationFieldAbsoluteNumber) {
                if (len[0] == 0) {
                    return (null);
                } else
                    return matchString.substring(start[0], start[0] + len[0]);
            } else if (field[0] > populationFieldAbsoluteNumber) {
                return (null);
            }
        }
        return (null);
    }

    // used internally to external system
    public String getFieldDataInternal(String rec, String fieldName, String seperator, int datatoget) throws SipException {
        // Collects every occurrence of the named field, joined by seperator: datatoget 0 returns
        // each four-character header and 1 each value, with null when the field never occurs.
        // Example: 'a003Bob' with NAME numbered 0 gives 'a003' for metadata or 'Bob' for data.
        int[] field = new int[1];
        int[] len = new int[1];
        int[] start = new int[1];
        int fieldCol = getColumnId(fieldName);
        boolean keyfound = false;
        StringBuilder lsb = new StringBuilder(500);
        int keyCount = 0;
        int length;
        int offset;
        length = rec.length();
        offset = 0;
        while (offset < length) {
            offset = getFieldAndLength(rec, offset, field, start, len);
            if (field[0] == fieldCol) {
                if (keyfound == true) {
                    lsb.append(seperator);
                } 
                keyfound = true;
                if(datatoget==0) {
                    // metadata
                    lsb.append(rec.substring(start[0] - 4, start[0]));
                } else if(datatoget==1) {
                    lsb.append(rec.substring(start[0], start[0] + len[0]));
                }
                // increment keycount
                keyCount++;
            } 
        } 
        if (keyfound) {
            return lsb.toString();
        } else {
            return null;
        }
    }

    /**
     * Returns the four-character header of each occurrence of the field.
     */
    public String getFieldMetaData(String rec, String fieldName, String seperator) throws SipException {
       return getFieldDataInternal(rec,fieldName,seperator,METADATA);
    }
    
    /**
     * Returns the value of each occurrence of the field.
     */
    public String getFieldData(String rec, String fieldName, String seperator) throws SipException {
        return getFieldDataInternal(rec,fieldName,seperator,DATA);
     }
    
    /**
     * Builds the SQL for one exact-match rule: rule nodes are grouped into one ExactMatchTable per
     * table, sorted, merged into tables that descend from them, and joined through their deepest
     * common parent. The result holds a plain select, a select adding CONSOLIDATION_IND, and a
     * grouping select whose first column is the minimum ROWID_OBJECT, the last two filtered to
     * queued rows.
     */
    public ExactMatchDetails getDetailsForRule(Rule rule){

        HashMap tableMap = new HashMap(10);
        int numOfNodes = rule.getNumberOfNodesInRule();
        String groupStart = null;
        String groupEnd = null;
        String finalParentCol;
        String finalP = null;
        int finalDepth;
        ExactMatchTable[] exArr = new ExactMatchTable[numOfNodes];
        for(int i=0;i<numOfNodes;i++){
            RuleNode ruleNode = rule.getNode(i);
            log.debug("Node is "+ruleNode);
            String colName = ruleNode.getMatchColumnName();
            int colDepth = ruleNode.getMatchColumnDepth();
            String tableName = getColumnTableName(colName);
            log.debug("Match Column is "+colName+" Depth "+colDepth+" Table:"+tableName);
            // Nodes on the same table share one ExactMatchTable, which gathers all their columns.
            ExactMatchTable exTable = (ExactMatchTable) tableMap.get(tableName);
            if(exTable==null){
                exTable = new ExactMatchTable(tableName,colDepth,colName,ruleNode);
                tableMap.put(tableName,exTable);
            }  else {
                exTable.addColumn(colName,ruleNode);
            }
        }
        Collection coll = tableMap.values();
        Object [] exactArr = coll.toArray();
        for(int i=0;i<exactArr.length;i++){
            ExactMatchTable tempTable = (ExactMatchTable) exactArr[i];
            log.debug("Before Table is "+tempTable.getTableName()+" depth is "+tempTable.getDepth());
        }
        // Sorted by ExactMatchTable's natural ordering; later steps take exArr[0] as the
        // shallowest table and join each table only to those before it.
        Arrays.sort(exactArr);
        for(int i=0;i<exactArr.length;i++){
            ExactMatchTable tempTable = (ExactMatchTable) exactArr[i];
            log.debug("After Table is "+tempTable.getTableName()+" depth is "+tempTable.getDepth());
        }

        // Each table not yet merged is merged into a later table that is it or descends from it;
        // the search runs from the end of the array, so the last such table takes it.
        for(int i=0;i<exactArr.length;i++){
            ExactMatchTable lowTable = (ExactMatchTable) exactArr[i];
            if(!lowTable.hasBeenMergedTo()){
                // see if we have a higher table
                for(int j=exactArr.length-1;j>i;j--){
                    ExactMatchTable highTable = (ExactMatchTable) exactArr[j];
                    if(tableDependsOn(highTable,lowTable)){
                        // lower can be merged to upper table
                        highTable.merge(lowTable);
                        break;
                    }
                }
            }
        }
        // now merge down into array
        int tableCount = 0;
        // Tables still in use after merging are packed to the front of exArr, and tableCount says
        // how many there are.
        for(int i=0;i<exactArr.length;i++){
            ExactMatchTable tempTable = (ExactMatchTable) exactArr[i];
            if(tempTable.isInUse()){
                exArr[tableCount]=tempTable;
                tableCount++;
            }
        }
        String shallowestTable = exArr[0].getTableName();
        //now should have ordered list of tables in exArr
        for(int i = 1;i<tableCount;i++){
            // need to find deepest common parent of this table
            finalParentCol=null;
            finalP = null;
            finalDepth=-1;
            int finalInnerJoinInd = 0;
            int[] innerJoinInd = new int[1];
            // Every earlier table is compared, and the one sharing the deepest common parent
            // becomes the join partner; the loop counts down and only a greater depth replaces the
            // choice, so ties keep the nearest earlier table.
            for(int j=i-1;j>=0;j--){
                // get deepest common table
                ExactMatchTable previousTable=exArr[j];
                String commonParent = findCommonParent(exArr[i].getTableName(),previousTable.getTableName(),innerJoinInd);
                int depth = getTableDepth(commonParent);
                if(depth>finalDepth){
                    finalDepth = depth;
                    finalParentCol = commonParent;
                    finalP = previousTable.getTableName();
                    finalInnerJoinInd = innerJoinInd[0];
                }
               
            }
            log.debug("Final Parent Column for "+exArr[i].getTableName()+" is "+finalParentCol);
            log.debug("Final depth for "+exArr[i].getTableName()+" is "+finalDepth);
            String joinColumn;
            // Depth 1 means the common parent is the root, joined on ROWID_OBJECT; deeper parents
            // join on ROWID_ plus the parent's table name from its sixth character.
            if(finalDepth==1){
                joinColumn = "ROWID_OBJECT";
            } else {
                joinColumn = "ROWID_"+finalParentCol.substring(5);
            }
            exArr[i].addJoin(finalP,joinColumn,(finalInnerJoinInd==1));
        }
        // now for every table work out field join link
        StringBuilder select = new StringBuilder(500);
        // Each rule column becomes ', TABLE.COLUMN' plus MATCH_CASE plus 'AS COLUMN', so the list
        // opens with a comma and must follow the ROWID_OBJECT column; within a table the order
        // follows HashMap iteration, not rule order.
        for(int i=0;i<tableCount;i++){
        	HashMap colNames = exArr[i].getRuleNodeMap();
        	Set entries = colNames.entrySet();
        	Iterator ruleIt = entries.iterator();
        	
        	
        	while(ruleIt.hasNext()){
        		Map.Entry entry = (Map.Entry) ruleIt.next();
        		select.append(", "+exArr[i].getTableName()+"."+(((String) entry.getKey()).toUpperCase())+" "+SSAMeta.MATCH_CASE+" AS "+((String) entry.getKey()).toUpperCase());
        	}
        }
        // build from
        
        boolean foundFirstTable=false;
        // The first table opens the FROM clause; each later one is joined INNER or LEFT OUTER on
        // its join column equal to the same-named column of its partner table.
        for(int i=0;i<tableCount;i++){
        	if(!foundFirstTable){
        		select.append(" FROM ");
        		select.append(exArr[i].getTableName());
        		foundFirstTable=true;
        	} else {
        		select.append((exArr[i].isInnerJoin()?" INNER ":" LEFT OUTER ")+" JOIN "+exArr[i].getTableName()+" ON "+exArr[i].getTableName()+"."+exArr[i].getJoinColName()+"="+exArr[i].getParentTable()+"."+exArr[i].getJoinColName());
        	}
        }
        
        // The queue table name is the CmxmaBase prefix plus the base object name from its third
        // character; only rows whose ROWID_OBJECT appears there pass the filter.
        String matchQueueTable = CmxmaBase.TEMP_MATCH_QUEUE_TABLE_PREFIX + baseObjectName.substring(2);
        StringBuilder toMatchFilter = new StringBuilder();
        toMatchFilter.append(" WHERE ");
        toMatchFilter.append(shallowestTable);
        toMatchFilter.append(".ROWID_OBJECT IN ( ");
        toMatchFilter.append("SELECT ROWID_OBJECT ");
        toMatchFilter.append("FROM ");
        toMatchFilter.append(matchQueueTable);
        toMatchFilter.append(" ) ");
        
        String consolidationString=null;
        String selectString = null;
        // With several tables, a USE_HASH hint naming all of them precedes the column list; the
        // plain select string has no queue filter, while the consolidation and group strings carry
        // it.
        if(tableCount>1){
            StringBuilder tables = new StringBuilder(100);
            tables.append("SELECT /*+ USE_HASH (");
            tables.append(exArr[0].getTableName());
            for(int i = 1;i<tableCount;i++){
            	tables.append(" , "+exArr[i].getTableName());
            }
            tables.append(") */ ");
            selectString = tables.toString()+shallowestTable+".ROWID_OBJECT "+select.toString();
            
            consolidationString = tables.toString()+shallowestTable+".ROWID_OBJECT, "+shallowestTable+".CONSOLIDATION_IND "+select.toString() + toMatchFilter.toString();
            groupStart = tables.toString()+" MIN("+shallowestTable+".ROWID_OBJECT) GROUP_ID "+select.toString() + toMatchFilter.toString();
        } else {
        	selectString = "SELECT "+shallowestTable+".ROWID_OBJECT "+select.toString();
            consolidationString = "SELECT "+shallowestTable+".ROWID_OBJECT, "+shallowestTable+".CONSOLIDATION_IND "+select.toString() + toMatchFilter.toString();
            groupStart = "SELECT  MIN("+shallowestTable+".ROWID_OBJECT) GROUP_ID "+select.toString() + toMatchFilter.toString();
        }

        if (log.isDebugEnabled()) {
            log.debug("selectString="+selectString);
            log.debug("consolidationString=" + consolidationString);
            log.debug("groupStart=" + groupStart);
        }
        return(new ExactMatchDetails(rule, selectString,consolidationString,groupStart,tableCount,exArr));
    }
     

    /**
     * Per-column metadata: name, fuzzy and key flags, table number, physical slot, depth, absolute
     * number, and the absolute numbers of all columns sharing its slot.
     */
    private class MatchColumnDetails implements java.io.Serializable {
    	
		private static final long serialVersionUID = -383210848835476152L;
		
		private String columnName;
        private boolean fuzzyFlag;
        private boolean keyInd = false;
        private short table;
        private short column;
        private int depth;
        private short absoluteRef;
        private boolean duplicate = false;
        /**
         * Starts at 1 because slot 0 of ptrToDuplicates holds the column's own absolute number,
         * set by setAbsoluteInd.
         */
        private short numberOfDuplicates = 1;
        /**
         * Sized to 96 entries, above the column cap that internalGatherMeta enforces.
         */
        private short[] ptrToDuplicates = new short[96];
        private int physycalColumnsCntr;
        private Boolean isDateType;

        public MatchColumnDetails(String colName, boolean fuzFlag, int physycalColumnsCntr, Boolean isDateType) {
            this.columnName = colName;
            this.fuzzyFlag = fuzFlag;
            this.physycalColumnsCntr = physycalColumnsCntr;
            // A null date flag, given for columns with more than one source column, is stored as
            // false.
            if(isDateType == null) isDateType = Boolean.FALSE;
            this.isDateType = isDateType;
        } 

        protected final String getColName() {
            return columnName;
        } 

        protected final int getColDepth() {
            return depth;
        } 
        
        protected final boolean getFuzzyFlag() {
            return fuzzyFlag;
        } 

        protected final void setKeyInd(boolean ind) {
            keyInd = ind;
        } 

        protected final void setTableColumnAndDepth(short tab, short col,int depthOfColumn) {
            column = col;
            table = tab;
            depth = depthOfColumn;
        } 

        protected final void setDuplicate() {
            duplicate = true;
        } 

        /**
         * Appends after the entries already held; a column numbered 3 with duplicates 5 and 8
         * holds 3, 5 and 8 with a count of 3.
         */
        protected final void addDuplicate(short indx) {
            ptrToDuplicates[numberOfDuplicates] = indx;
            numberOfDuplicates++;
        } 

        private final void setAbsoluteInd(short counter) {
            absoluteRef = counter;
            ptrToDuplicates[0] = counter;
        } 

        int getPhysycalColumnsCntr() {
            return physycalColumnsCntr;
        }
        
        Boolean getIsDateType() {
            return isDateType;
        }
    } 

    /**
     * Values for one rule set, read through getMatchRuleSetInfo; ruleSetFilter is null when the
     * rule set has no filter.
     */
    private class MatchRuleSetInfo implements java.io.Serializable {
        private String matchRuleSetName;
        private boolean rulesExist;
        private String searchLevel;
        private boolean searchByRules;
        private String ruleSetFilter;

        public MatchRuleSetInfo(String name, boolean rulesExist, String searchLevel, boolean searchByRules, String ruleSetFilter) {
            this.matchRuleSetName = name;
            this.rulesExist = rulesExist;
            this.searchLevel = searchLevel;
            this.searchByRules = searchByRules;
            this.ruleSetFilter = ruleSetFilter;
        } 
    } 

}
