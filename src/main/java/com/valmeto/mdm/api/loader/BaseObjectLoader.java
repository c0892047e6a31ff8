package com.valmeto.mdm.api.loader;

import com.torsanor.cmx.server.datalayer.TableType;
import com.valmeto.mdm.backfill.BackfillUsageType;
import com.valmeto.mdm.boc.BaseObjectQueries;
import com.valmeto.mdm.boc.BaseObjectRow;
import com.valmeto.mdm.dba.deala.Deala;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.sql.SQLException;
import java.util.List;

/**
 * Loads records of the base objects of one repository with their cross-reference rows.
 */
public class BaseObjectLoader {

    private final MrmRepository repository;

    public BaseObjectLoader(MrmRepository repository) {
        this.repository = repository;
    }

    public MrmRepository getRepository() {
        return repository;
    }

    /**
     * @return the record of the rowid with all its cross-reference rows, or null when there is none
     */
    public BaseObjectRow load(Deala deala, MrmBaseObject bo, String rowid, BackfillUsageType usage) throws SQLException {
        List<BaseObjectRow> rows = BaseObjectQueries.findBaseObjectByRowids(usage, deala, bo.getName(), TableType.XREF,
                null, rowid);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
