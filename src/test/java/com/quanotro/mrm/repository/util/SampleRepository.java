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
    public static final String CO2VIEW = "INSERT INTO C_REPOS_CO_CS_CONFIG VALUES ('SVR1.4       3', 'TRANSFORMATIONS', "
            + "STRINGTOUTF8('<transformationConfiguration xmlns=\"http://www.valmeto.com/mdm/TransformationConfiguration\" version=\"1\">"
            + "<co2view name=\"PersonToView\" view=\"PersonView\"><group source=\"Person\" target=\"PersonView\">"
            + "<transformation type=\"direct\"><input name=\"a\" field=\"firstName\"/><output name=\"a\" field=\"firstName\"/></transformation>"
            + "<group source=\"Address\" target=\"Address\">"
            + "<transformation type=\"direct\"><input name=\"c\" field=\"city\"/><output name=\"c\" field=\"city\"/></transformation>"
            + "</group></group></co2view></transformationConfiguration>'))";

    private SampleRepository() {
    }

    public static MrmRepository load(String... sql) throws Exception {
        String url = ClientTest.sampleOrs(sql);
        return MetaDataUtils.getMrmRepository(new JdbcConnectionData("CMX_ORS", url, "sa", "", "CMX_ORS"));
    }
}
