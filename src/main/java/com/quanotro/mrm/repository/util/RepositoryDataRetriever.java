package com.quanotro.mrm.repository.util;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.DataAccessManager;
import com.torsanor.cmx.server.datalayer.access.DataObject;
import com.torsanor.cmx.server.datalayer.access.DataObjectType;
import com.torsanor.util.database.DatabaseType;
import com.valmeto.mdm.dba.deala.Deala;
import com.quanotro.mrm.repository.beans.schema.XsdRepository;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * based on common handling of database and xml related services for Validate Repository
 */
public class RepositoryDataRetriever {
	
	/**
	 * Database Connection Data
	 */
	ConnectionData conndata;
	/**
	 * Set only by the database constructor; its null check chooses between database and XML data
	 * in every method below.
	 */
	DataAccessManager dam;
	
	/**
	 * Data directly from an external repository XML file,
	 * wrapped to look like Database data .
	 */
	RawRepository reposData;
	
	/**
	 * Retrieve data information from a database
	 * @param con Repository connection data
	 */
	public RepositoryDataRetriever (ConnectionData con) {
		conndata = con;
        dam = new DataAccessManager(con);
	}


    /**
     * Retrieve data information from an external source, such as XML file
     * @param repos Raw Repository data
     */
    public RepositoryDataRetriever (RawRepository repos) {
        reposData = repos;
    }

	/**
	 * Reads only from reposData, which only the external-repository constructor sets, so call this
	 * only on an XML-backed retriever.
	 */
	public byte[] findBlob(String table, Object id) {
		return reposData.findBlob(table, id);
	}

    /**
     * Like findBlob, this needs reposData, so it serves only the XML-backed case.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
	public List loadBlobs(String table) {
		return reposData.loadBlobs(table);
	}
	
	public DatabaseType getDatabaseType() {
		if (dam != null) {			
			return conndata.getDatabaseType();
		}		
		return DatabaseType.mapFromDatabaseRepresentation(reposData.getDatabaseType());
	}

    public Timestamp getLastChangeDate() throws DataAccessException {
		if (dam != null) {
            // The connection is closed after the single query, whether or not it succeeds.
            try (Connection connection = conndata.getDatabaseConnection()) {
                final Deala deala = new Deala(connection);
                String sql = "SELECT LAST_CHANGE_DATE FROM C_REPOS_DB_RELEASE";
				return deala.queryTimestamp(sql);
            } catch (SQLException e) {
                // The SQLException is wrapped with the database id so the caller can tell which
                // repository failed.
                throw new DataAccessException(e, "Error getting C_REPOS_DB_RELEASE.LAST_CHANGE_DATE from "
                        + conndata.getDatabaseId());
            }
		}
		return reposData.getLastChangeDate();
	}

	public <T extends DataObject> List<T> loadDataObjects(DataObjectType<T> type) throws DataAccessException {
		List<T> list = null;
		if (dam != null) {
			list = dam.loadDataObjects(type);
		} else {
			list = reposData.loadDataObjects(type);
		}
		return list;
	}

	/**
	 * Tests conndata, not dam, but the database constructor always sets both together.
	 */
	public boolean isDatabase() {
		return conndata != null;
	}
	
	public ConnectionData getConnectionData() {
		return conndata;
	}
	
	/**
	 * toString, for debug
	 */
	@Override
	public String toString() {
		if (conndata != null) {
			return conndata.toString();
		}
		return " external XML";
	}
	
	public XsdRepository getXsdRepository () {
		// A database-backed retriever returns null here, so callers must handle null.
		return (dam != null) ? null :  reposData.getXsdRepository();
	}

	
}
