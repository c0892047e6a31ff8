package com.quanotro.mrm.repository.util;

import com.torsanor.cmx.server.datalayer.JdbcConnectionData;
import com.valmeto.mdm.util.MetaDataUtils;
import com.valmeto.mdm.validation.ClientTest;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

/**
 * The repository of the sample ORS with more rows put in by SQL.
 */
public final class SampleRepository {

    /** The CO2View mapping of Person into PersonView: firstName, and Address.city in a nested group. */
    private SampleRepository() {
    }

    public static MrmRepository load(String... sql) throws Exception {
        String url = ClientTest.sampleOrs(sql);
        return MetaDataUtils.getMrmRepository(new JdbcConnectionData("CMX_ORS", url, "sa", "", "CMX_ORS"));
    }
}
