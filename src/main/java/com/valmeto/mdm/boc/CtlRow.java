package com.valmeto.mdm.boc;

import com.torsanor.cmx.server.datalayer.access.AbstractDataObject;
import com.torsanor.cmx.server.datalayer.repository.trust.OverrideTrustSettings;
import com.torsanor.cmx.server.datalayer.repository.trust.ReposSystemColumnTrust;
import com.quanotro.sif.message.TrustSetting;

import java.sql.Timestamp;

/**
 * A control row of a base object record: for each trusted column, the cross-reference row its
 * value came from (column &lt;COLUMN&gt;_ROWID_XREF), when that value was last updated
 * (&lt;COLUMN&gt;_LUD) and the trust override it was put with, if any (&lt;COLUMN&gt;_TRUST).
 */
public class CtlRow extends AbstractDataObject {

    public CtlRow() {
        super("ROWID_OBJECT");
    }

    /**
     * @return the rowid of the cross-reference row the column's value came from, or null
     */
    public Long getXrefRowidAsLong(String columnName) {
        return getLong(columnName + "_ROWID_XREF");
    }

    /**
     * @return the trust override the column's value was put with, or null when there was none
     */
    public OverrideTrustSettings getOverrideTrustSettings(String columnName) {
        String encoded = getString(columnName + "_TRUST");
        return encoded == null ? null : new OverrideTrustSettings(
                new ReposSystemColumnTrust(null, TrustSetting.createFromEncodedString(encoded)));
    }

    @Override
    public Timestamp getTimestamp(String column) {
        return super.getTimestamp(column);
    }
}
