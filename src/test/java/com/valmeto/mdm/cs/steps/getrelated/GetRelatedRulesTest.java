package com.valmeto.mdm.cs.steps.getrelated;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.quanotro.mrm.repository.beans.schema.CORelationship;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.util.SampleRepository;
import com.valmeto.mdm.cs.steps.getrelated.GetRelatedHelper.RelationshipMetadataHolder;

/**
 * The rules GetRelated rests on: which relationships are also followed reverted, and where the
 * next relationship's page starts.
 */
class GetRelatedRulesTest {

    /** A directed and a bi-directional self-relationship of Person, and one from Person to Company. */
    private static final String RELATIONSHIPS = "UPDATE C_REPOS_CO_CS_CONFIG SET DATA = STRINGTOUTF8("
            + "'<coConfiguration xmlns=\"http://www.valmeto.com/mdm/COConfiguration\" version=\"2\">"
            + "<coRoot name=\"Person\" hubObject=\"C_PARTY\"/><coRoot name=\"Company\" hubObject=\"C_PARTY\"/>"
            + "<relationship name=\"Manages\" hubObject=\"C_PARTY\" direction=\"ENTITY_1_TO_ENTITY_2\">"
            + "<from name=\"a\" object=\"Person\"/><to name=\"b\" object=\"Person\"/></relationship>"
            + "<relationship name=\"Knows\" hubObject=\"C_PARTY\" direction=\"BI_DIRECTIONAL\">"
            + "<from name=\"a\" object=\"Person\"/><to name=\"b\" object=\"Person\"/></relationship>"
            + "<relationship name=\"WorksFor\" hubObject=\"C_PARTY\" direction=\"ENTITY_1_TO_ENTITY_2\">"
            + "<from name=\"a\" object=\"Person\"/><to name=\"b\" object=\"Company\"/></relationship>"
            + "</coConfiguration>') WHERE CONFIG_TYPE = 'COMPOSITE_OBJECTS'";

    private static List<String> reverted(List<RelationshipMetadataHolder> holders, boolean honorDirection) {
        List<String> names = new ArrayList<>();
        for (RelationshipMetadataHolder holder : GetRelatedHelper.generateReverted(holders, honorDirection)) {
            assertTrue(holder.isReverted());
            names.add(holder.getRel().getName());
        }
        return names;
    }

    @Test
    void selfRelationshipsAreAlsoFollowedRevertedUnlessDirectedAndDirectionIsHonored() throws Exception {
        MrmRepository repository = SampleRepository.load(RELATIONSHIPS);
        List<RelationshipMetadataHolder> holders = new ArrayList<>();
        for (CORelationship<?> rel : repository.getCOConfig().getAllCoRelationships().toList()) {
            holders.add(new RelationshipMetadataHolder(rel, GetRelatedHelper.isReverted(rel, "Company")));
        }
        assertEquals(List.of("Manages", "Knows"), reverted(holders, false));
        assertEquals(List.of("Knows"), reverted(holders, true));
        // reached from Company, WorksFor is followed from its to end
        CORelationship<?> worksFor = holders.get(2).getRel();
        assertTrue(holders.get(2).isReverted());
        assertFalse(GetRelatedHelper.isReverted(worksFor, "Person"));
        assertTrue(worksFor.isDirected());
        assertFalse(holders.get(1).getRel().isDirected());
    }

    @Test
    void theNextRelationshipStartsAfterTheRecordsItsPredecessorsSkipped() {
        // nothing loaded and an empty page: the whole total of the relationship is skipped
        assertEquals(15, OneHopeRelatedLoader.getFirstRecord(25, 0, 10, 0));
        // once records were loaded, the next relationship starts at its first record
        assertEquals(1, OneHopeRelatedLoader.getFirstRecord(25, 3, 30, 0));
        assertEquals(1, OneHopeRelatedLoader.getFirstRecord(25, 0, 10, 2));
        // without the total of the empty relationship the offset cannot be carried over
        assertThrows(IllegalArgumentException.class, () -> OneHopeRelatedLoader.getFirstRecord(25, 0, null, 0));
    }
}
