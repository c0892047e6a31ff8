/*
 * Tests the repository built for an empty ORS in an in-memory database. It checks the default
 * content the factory creates: the single Admin system, the match populations in their fixed order
 * with only US enabled, and the counts of sandboxes, package usage types, sequences, secure
 * resources and role resources.
 */
package com.quanotro.mrm.repository.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.torsanor.cmx.server.datalayer.JdbcConnectionData;
import com.quanotro.mrm.repository.beans.schema.MrmMatchPopulation;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmSystem;

class EmptyRepositoryFactoryTest {

    @Test
    void anEmptyRepositoryHoldsTheAdminSystemAndTheMatchPopulations() throws Exception {
        // Oracle compatibility mode on an in-memory database with no schema name.
        JdbcConnectionData connectionData = new JdbcConnectionData("CMX_ORS", "jdbc:h2:mem:empty;MODE=Oracle", "sa", "", null);
        MrmRepository repository = EmptyRepositoryFactory.createEmptyRepository(connectionData, true);

        MrmSystem admin = repository.findSystemByName("Admin");
        assertTrue(admin.isDefaultSystem());
        // Admin is the only system, and it is the default one.
        assertEquals(1, repository.getSystems().size());

        List<MrmMatchPopulation> populations = repository.getReposSettings().getMatchPopulations();
        // The order is asserted too, so the populations keep this fixed sequence.
        assertEquals(List.of("US", "Canada", "International", "Denmark", "Sweden", "Finland", "Norway", "Demo"),
                populations.stream().map(MrmMatchPopulation::getName).collect(Collectors.toList()));
        // Only US is enabled; the other seven are created disabled.
        assertEquals(List.of("US"), populations.stream().filter(MrmMatchPopulation::isEnabled)
                .map(MrmMatchPopulation::getName).collect(Collectors.toList()));
        // Index 1 is Canada by the order above, and its settings XML carries that name.
        assertTrue(populations.get(1).getDataObject().getSettingsXml().contains("name=\"Canada\""));

        assertEquals("Master", repository.getHmSandboxes().get(0).getName());
        // Fixed counts of the default content; a change to the defaults changes these numbers.
        assertEquals(8, repository.getHmPackageUsageTypes().size());
        assertEquals(1, repository.getSequences().size());
        assertEquals(15, repository.getSamResources().size());
        // The first role is given exactly one resource.
        assertEquals(1, repository.getSamRoles().get(0).getResources().size());
        // the hub's own query group is left out
        assertTrue(repository.getQueryGroups().isEmpty());
    }
}
