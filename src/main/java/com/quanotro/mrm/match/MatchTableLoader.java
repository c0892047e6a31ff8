package com.quanotro.mrm.match;

import com.torsanor.util.AppProperties;
import com.torsanor.util.database.DatabaseType;

/**
 * Decides how the matches of the ranger workers reach a match table.
 */
public final class MatchTableLoader {

    private MatchTableLoader() {
    }

    /**
     * @return true when the matches are gathered into a load file and loaded into the table after
     *         the match (the setting cmx.server.match.file_load, and always without a table, as for
     *         match analyze), false when the workers insert them directly; a DB2 session table is
     *         always written directly
     */
    public static boolean isFileLoaderShouldBeUsed(DatabaseType databaseType, String matchTable) {
        if (matchTable == null) {
            return true;
        }
        boolean sessionTable = DatabaseType.DB2.isSameDatabase(databaseType)
                && matchTable.toUpperCase().startsWith("SESSION.");
        return !sessionTable && AppProperties.getInstance().getBooleanProperty("cmx.server.match.file_load", false);
    }
}
