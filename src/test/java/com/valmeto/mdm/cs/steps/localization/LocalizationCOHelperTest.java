/*
 * Checks that LocalizationCOHelper.localize rewrites the country lookup names on a page of Person
 * records from the i18n table, using the step context's locale. The ORS is built from two sample
 * scripts plus inserted bundle rows. The helper then runs on a pager of three records, and the
 * test reads each record's country name back in page order.
 */
package com.valmeto.mdm.cs.steps.localization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Paths;
import java.util.Locale;

import org.eclipse.persistence.sdo.helper.SDOHelperContext;
import org.junit.jupiter.api.Test;

import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.util.SampleRepository;
import com.torsanor.cmx.server.datalayer.JdbcConnectionData;
import com.valmeto.mdm.cs.server.HelperContextAware;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.valmeto.mdm.sdo.co.base.BaseObjectPager;

import commonj.sdo.DataObject;

/**
 * Localizes the country lookups of a page of Person records of the sample ORS from a DB bundle.
 */
public class LocalizationCOHelperTest {

    /**
     * Namespace of the Person.Root type the test records are created from.
     */
    private static final String CO_ORS = "urn:co-ors.informatica.mdm";

    /**
     * The sample's Party data with its country lookup and its bundle of the names in German, and
     * names for another country and language.
     */
    private static final String[] SQL = {
        "RUNSCRIPT FROM '" + Paths.get(System.getProperty("basedir", "."), "examples", "sample-party.sql").toAbsolutePath() + "'",
        "RUNSCRIPT FROM '" + Paths.get(System.getProperty("basedir", "."), "examples", "sample-lookup.sql").toAbsolutePath() + "'",
        "INSERT INTO C_LU_COUNTRY_I18N VALUES ('3', 'DE', 'en', NULL, 'Germany'), ('4', 'DE', 'de', 'AT', 'Deutschland (AT)')",
    };

    @Test
    void lookupsOfThePageGetTheirNamesOfTheNearestBundleLocale() throws Exception {
        // Builds the sample ORS with the scripts and inserts above and returns its JDBC URL.
        String url = com.valmeto.mdm.validation.ClientTest.sampleOrs(SQL);
        JdbcConnectionData connectionData = new JdbcConnectionData("CMX_ORS", url, "sa", "", "CMX_ORS");
        MrmRepository repository = com.valmeto.mdm.util.MetaDataUtils.getMrmRepository(connectionData);
        SDOHelperContext context = new HelperContextAware().getSDOHelperContext("localize", repository);
        // No Sif invoker or user profile is given. The database is reached through the connection
        // data set on the next line.
        StepContextImpl stepContext = new StepContextImpl(context, null, "localize", repository, null, true);
        stepContext.setConnectionData(connectionData);
        // The bundle has an en row and a de-AT row for DE. With de_CH, neither the English row nor
        // the Austrian row applies, so German names must come from the sample bundle.
        stepContext.setLocale(new Locale("de", "CH"));

        BaseObjectPager pager = stepContext.getRepository().getCoOrsTypes().create(BaseObjectPager.class);
        // Each lookup's name starts as its lower-cased code, so a name the helper leaves alone
        // shows up as it was, for example it.
        for (String code : new String[] {"DE", "FR", "IT"}) {
            DataObject person = context.getDataFactory().create(CO_ORS, "Person.Root");
            DataObject country = person.createDataObject("country");
            country.setString("code", code);
            country.setString("name", code.toLowerCase());
            pager.getItem().add(person);
        }

        // Localizes the pager in place, replacing each country name that the bundle covers for the
        // locale.
        LocalizationCOHelper.localize((DataObject) pager, stepContext);

        StringBuilder names = new StringBuilder();
        for (Object person : pager.getItem()) {
            names.append(((DataObject) person).getString("country/name")).append(' ');
        }
        // DE and FR get their German names, and IT keeps its original name for lack of one. Each
        // name is followed by a space, hence the trailing one.
        assertEquals("Deutschland Frankreich it ", names.toString());
    }
}
