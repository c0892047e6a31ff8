package com.valmeto.mdm.api.delete;

import com.valmeto.mdm.api.ForeignKey;
import com.valmeto.mdm.api.SifCallWorkspace;
import com.valmeto.mdm.boc.BaseObjectRow;
import com.valmeto.mdm.boc.XrefRow;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What a delete of cross-reference rows works out before it writes: the rows that go and those
 * that stay (by rowid), the new root of the record when its root row goes, the versions the
 * remaining rows keep, the children and parents of the record, and the updates to make.
 */
public class DeleteWorkspace implements SifCallWorkspace {

    BaseObjectRow currentBo;

    final Map<Long, XrefRow> xrefsSurvived = new LinkedHashMap<>();

    final Map<Long, XrefRow> xrefsToDelete = new LinkedHashMap<>();

    final Set<Object> origRovidsSurvived = new HashSet<>();

    String newRootRowidObject;

    boolean boSetToAutomerge;

    final DeleteVersioningProcessor versioningProcessor = new DeleteVersioningProcessor();

    final DeleteTaskProcessor taskProcessor = new DeleteTaskProcessor();

    final DeleteSqlCache sqlCache = new DeleteSqlCache();

    final Map<ForeignKey, List<Object>> cascadeChildren = new LinkedHashMap<>();

    ForeignKeyLookup foreignKeyToParentLookup;

    Map<ForeignKey, Object> foreignKeyValues;

    /**
     * @return true when no row of the record stays, so the whole record goes
     */
    public boolean isBoDelete() {
        return xrefsSurvived.isEmpty();
    }

    public String getNewRootRowidObject() {
        return newRootRowidObject;
    }

    public boolean isBoSetToAutomerge() {
        return boSetToAutomerge;
    }
}
