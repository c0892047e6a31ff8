package com.valmeto.mdm.cs.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.UserProfile;
import com.quanotro.sif.server.SifOrs;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.batch.BatchJob;
import com.valmeto.mdm.cs.CallContext;
import com.valmeto.mdm.cs.server.CompositeServiceInvoker;
import com.valmeto.mdm.cs.server.HelperContextAware;
import com.valmeto.mdm.cs.server.invoker.SifImpl;
import com.valmeto.mdm.cs.server.invoker.StepContextImpl;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.sdo.cs.base.FuzzyFilter;
import com.valmeto.mdm.sdo.cs.base.FuzzyFilterList;
import com.valmeto.mdm.util.MetaDataUtils;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;
import mdm.informatica.cs_ors.MatchCO;

/**
 * MatchCO of the Person CO of the sample ORS with the match setup of examples/sample-match.sql,
 * tokenized by the batch command, through the composite-service invoker.
 */
class MatchCOTest {

    @Test
    void theRecordsWhoseKeysAndRuleMatchComeBackBestScoreFirst() throws Exception {
        String ors = SifOrs.create("RUNSCRIPT FROM '"
                + Paths.get(System.getProperty("basedir", "."), "examples", "sample-match.sql").toAbsolutePath() + "'");
        assertEquals(0, BatchJob.run("N", "C_PARTY", ors));
        MrmRepository repository = MetaDataUtils.getMrmRepository(ReposDatabase.getDatabase(ors).getConnection());
        HelperContext helperContext = new HelperContextAware().getSDOHelperContext(ors, repository);
        UserProfile profile = new UserProfile();
        profile.setUsername("steward");
        StepContextImpl stepContext = new StepContextImpl(helperContext,
                new SifImpl(new CallContext(ors, "steward", "secret")), ors, repository, profile, false);
        SDOFactory factory = new SDOFactory(helperContext);

        assertEquals(List.of("6:PersonName|1:88", "5:PersonName|1:75"), match(stepContext, factory, "Jhon", "Smith"));
        assertEquals(List.of(), match(stepContext, factory, "Peter", "Pan"));
    }

    private static List<String> match(StepContextImpl stepContext, SDOFactory factory, String firstName,
            String lastName) throws Exception {
        MatchCO request = factory.create(MatchCO.class);
        DataObject parameters = ((DataObject) request).createDataObject("parameters");
        CoFilterNode node = factory.create(CoFilterNode.class);
        node.setName("Person");
        CoFilter filter = factory.create(CoFilter.class);
        filter.setObject(node);
        parameters.set("coFilter", filter);
        FuzzyFilterList values = factory.create(FuzzyFilterList.class);
        values.getFilterItem().add(value(factory, "firstName", firstName));
        values.getFilterItem().add(value(factory, "lastName", lastName));
        parameters.set("fuzzyFilter", values);
        parameters.setString("matchRuleSet", "PersonName");
        DataObject pager = new CompositeServiceInvoker().invoke(stepContext, (DataObject) request).getDataObject("object");
        List<String> matches = new ArrayList<>();
        for (Object item : pager.getList("matchedEntity")) {
            DataObject matched = (DataObject) item;
            matches.add(matched.getDataObject("businessEntity/Person").getString("rowidObject").trim() + ":"
                    + matched.getString("matchRule") + ":" + matched.getString("matchScore"));
        }
        return matches;
    }

    private static FuzzyFilter value(SDOFactory factory, String field, String value) {
        FuzzyFilter filter = factory.create(FuzzyFilter.class);
        filter.setField(field);
        filter.setValue(value);
        return filter;
    }
}
