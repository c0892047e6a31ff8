/*
 * Holds a repository's rows and blobs in memory by table name: addDataObject and addBlob fill it,
 * and the load and find methods read it back. A table never added gives an empty list or null
 * rather than an error.
 */
package com.quanotro.mrm.repository.util;

import com.torsanor.cmx.server.datalayer.access.DataObject;
import com.torsanor.cmx.server.datalayer.access.DataObjectType;
import com.quanotro.mrm.repository.beans.schema.XsdRepository;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of a repository taken from outside a database, such as an exported repository file:
 * its rows by table, its blobs by table and id, the database type it came from and the date of
 * its last change.
 */
public class RawRepository {

    private final String databaseType;

    private final Timestamp lastChangeDate;

    private final XsdRepository xsdRepository;

    /**
     * Each table's rows are kept in the order added, and an object added twice appears twice.
     */
    private final Map<String, List<DataObject>> rows = new HashMap<>();

    /**
     * Each table's blobs are kept by id, and a blob added under an id already present replaces the
     * earlier one.
     */
    private final Map<String, Map<Object, byte[]>> blobs = new HashMap<>();

    public RawRepository(String databaseType, Timestamp lastChangeDate, XsdRepository xsdRepository) {
        this.databaseType = databaseType;
        this.lastChangeDate = lastChangeDate;
        this.xsdRepository = xsdRepository;
    }

    public void addDataObject(String table, DataObject dataObject) {
        rows.computeIfAbsent(table, t -> new ArrayList<>()).add(dataObject);
    }

    public void addBlob(String table, Object id, byte[] blob) {
        blobs.computeIfAbsent(table, t -> new HashMap<>()).put(id, blob);
    }

    public byte[] findBlob(String table, Object id) {
        Map<Object, byte[]> tableBlobs = blobs.get(table);
        return tableBlobs == null ? null : tableBlobs.get(id);
    }

    public List<byte[]> loadBlobs(String table) {
        Map<Object, byte[]> tableBlobs = blobs.get(table);
        // Returns a new list on each call, in HashMap order rather than the order added.
        return tableBlobs == null ? new ArrayList<>() : new ArrayList<>(tableBlobs.values());
    }

    public String getDatabaseType() {
        return databaseType;
    }

    public Timestamp getLastChangeDate() {
        return lastChangeDate;
    }

    @SuppressWarnings("unchecked")
    public <T extends DataObject> List<T> loadDataObjects(DataObjectType<T> type) {
        // The double cast is unchecked, so every row filed under the type's table name is taken to
        // be a T. A row of another class fails only when it is read as a T.
        return new ArrayList<>((List<T>) (List<?>) rows.getOrDefault(type.getTableName(), new ArrayList<>()));
    }

    public XsdRepository getXsdRepository() {
        return xsdRepository;
    }
}
