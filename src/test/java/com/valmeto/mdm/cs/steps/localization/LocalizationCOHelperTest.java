package com.valmeto.mdm.cs.steps.localization;

import static org.junit.jupiter.api.Assertions.assertEquals;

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

    private static final String CO_ORS = "urn:co-ors.informatica.mdm";

    /** The Person CO with a country lookup, and a bundle of the lookup's names by language. */
    private static final String[] SQL = {
        "CREATE TABLE C_LU_COUNTRY (ROWID_OBJECT CHAR(14), CODE VARCHAR2(2), NAME VARCHAR2(50))",
        "CREATE TABLE C_LU_COUNTRY_I18N (ROWID_OBJECT CHAR(14), CODE VARCHAR2(2), LANG VARCHAR2(2), "
            + "CNTRY VARCHAR2(2), DISPLAY VARCHAR2(50))",
        "INSERT INTO C_LU_COUNTRY_I18N VALUES ('1', 'DE', 'de', NULL, 'Deutschland'), ('2', 'FR', 'de', NULL, 'Frankreich'), "
            + "('3', 'DE', 'en', NULL, 'Germany'), ('4', 'DE', 'de', 'AT', 'Deutschland (AT)')",
        "INSERT INTO C_REPOS_TABLE (ROWID_TABLE, TABLE_NAME, DISPLAY_NAME, TYPE_IND) VALUES ('SVR1.1       3', 'C_LU_COUNTRY', 'Country', 1)",
        "INSERT INTO C_REPOS_COLUMN (ROWID_COLUMN, ROWID_TABLE, COLUMN_NAME, DATA_TYPE, DATA_LENGTH) VALUES "
            + "('SVR1.2       5', 'SVR1.1       3', 'CODE', 'VARCHAR2', 2), ('SVR1.2       6', 'SVR1.1       1', 'COUNTRY_CODE', 'VARCHAR2', 2)",
        "INSERT INTO C_REPOS_KEY_CONSTRAINT VALUES ('SVR1.3       2', 'C_PARTY_FK_COUNTRY', 'SVR1.1       1', 'SVR1.1       3')",
        "INSERT INTO C_REPOS_KEY_CONSTRAINT_COL VALUES ('SVR1.5       1', 'SVR1.3       2', 'SVR1.2       6', 'SVR1.2       5')",
        "UPDATE C_REPOS_CO_CS_CONFIG SET DATA = STRINGTOUTF8('<coConfiguration xmlns=\"http://www.valmeto.com/mdm/COConfiguration\" version=\"2\">"
            + "<lookup name=\"LookupCountry\" hubObject=\"C_LU_COUNTRY\"><labelFormat existsFormat=\"{name}\"/>"
            + "<field name=\"code\" column=\"CODE\"/><field name=\"name\" column=\"NAME\"/></lookup>"
            + "<coRoot name=\"Person\" hubObject=\"C_PARTY\"><field name=\"firstName\" column=\"FIRST_NAME\"/>"
            + "<referenceOne name=\"country\" object=\"LookupCountry\" constraint=\"C_PARTY|COUNTRY_CODE|C_LU_COUNTRY|CODE\"/></coRoot>"
            + "</coConfiguration>') WHERE ROWID_CO_CS_CONFIG = 'SVR1.4       1'",
        "INSERT INTO C_REPOS_CO_CS_CONFIG VALUES ('SVR1.4       9', 'DB_BUNDLES', STRINGTOUTF8("
            + "'<dbBundleConfiguration xmlns=\"http://www.valmeto.com/mdm/DbBundleConfiguration\">"
            + "<bundle name=\"LookupCountry\" hubObject=\"C_LU_COUNTRY_I18N\"><mapping keyColumn=\"CODE\" "
            + "countryColumn=\"CNTRY\" languageColumn=\"LANG\" valueColumn=\"DISPLAY\"/></bundle></dbBundleConfiguration>'))",
    };

    /** The SDO types of the Person CO, as the types of an ORS's composite objects extend co-base. */
    private static final String XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" "
            + "xmlns:co=\"urn:co-base.informatica.mdm\" xmlns:ors=\"" + CO_ORS + "\" targetNamespace=\"" + CO_ORS + "\">"
            + "<xs:complexType name=\"LookupCountry\"><xs:complexContent><xs:extension base=\"co:BaseObject\"><xs:sequence>"
            + "<xs:element name=\"code\" type=\"xs:string\" minOccurs=\"0\"/><xs:element name=\"name\" type=\"xs:string\" minOccurs=\"0\"/>"
            + "</xs:sequence></xs:extension></xs:complexContent></xs:complexType>"
            + "<xs:complexType name=\"Person.Root\"><xs:complexContent><xs:extension base=\"co:Root\"><xs:sequence>"
            + "<xs:element name=\"firstName\" type=\"xs:string\" minOccurs=\"0\"/>"
            + "<xs:element name=\"country\" type=\"ors:LookupCountry\" minOccurs=\"0\"/>"
            + "</xs:sequence></xs:extension></xs:complexContent></xs:complexType></xs:schema>";

    @Test
    void lookupsOfThePageGetTheirNamesOfTheNearestBundleLocale() throws Exception {
        String url = com.valmeto.mdm.validation.ClientTest.sampleOrs(SQL);
        JdbcConnectionData connectionData = new JdbcConnectionData("CMX_ORS", url, "sa", "", "CMX_ORS");
        MrmRepository repository = com.valmeto.mdm.util.MetaDataUtils.getMrmRepository(connectionData);
        SDOHelperContext context = new HelperContextAware().getSDOHelperContext("localize", repository);
        context.getXSDHelper().define(XSD);
        StepContextImpl stepContext = new StepContextImpl(context, null, "localize", repository, null, true);
        stepContext.setConnectionData(connectionData);
        stepContext.setLocale(new Locale("de", "CH"));

        BaseObjectPager pager = stepContext.getRepository().getCoOrsTypes().create(BaseObjectPager.class);
        for (String code : new String[] {"DE", "FR", "IT"}) {
            DataObject person = context.getDataFactory().create(CO_ORS, "Person.Root");
            DataObject country = person.createDataObject("country");
            country.setString("code", code);
            country.setString("name", code.toLowerCase());
            pager.getItem().add(person);
        }

        LocalizationCOHelper.localize((DataObject) pager, stepContext);

        StringBuilder names = new StringBuilder();
        for (Object person : pager.getItem()) {
            names.append(((DataObject) person).getString("country/name")).append(' ');
        }
        assertEquals("Deutschland Frankreich it ", names.toString());
    }
}
