package com.valmeto.mdm.cs.server;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.valmeto.mdm.cs.api.ejb.ProvisioningHm2COHierarchy;
import com.valmeto.mdm.cs.api.ejb.ProvisioningHmEntityType;
import com.valmeto.mdm.cs.api.ejb.ProvisioningHmHierarchy;
import com.valmeto.mdm.cs.api.ejb.ProvisioningHmRelationshipType;
import com.valmeto.mdm.cs.api.ejb.ProvisioningValidationError;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.util.List;
import java.util.Set;

/**
 * Provisioning service performs all required actions while migrating hierarchy from one environment to other
 */
public interface ProvisioningHmService {
    /**
     * Vallidate hierarchy against local repository
     * @param repository local repository
     * @param reposVersion local repository version
     * @param payload serialized hierarchy data
     * @return hierarchy validation errors
     */
    public Set<ProvisioningValidationError> validateHierarchy(MrmRepository repository, String reposVersion, byte[] payload) throws ReposException, DataAccessException;

    /**
     * Migrate hierarchy data to localy defined hierarchy
     * @param connectionData local repository connection data
     * @param repository local repository
     * @param hierarchySourceDescription hierarchy source description defining how and what data is transformed
     * @param payload serialized hierarchy data
     * @return error log
     */
    public byte[] migrateHierarchy(ConnectionData connectionData, MrmRepository repository, ProvisioningHm2COHierarchy hierarchySourceDescription, byte[] payload) throws DataAccessException;

    /**
     * Returns list of predefined hierarchies
     * @param repository local repository
     * @return list of predefined hierarchies
     */
    public List<ProvisioningHmHierarchy> getHmHierarchies(MrmRepository repository);

    /**
     * Returns list of predefined entity types
     * @param repository local repository
     * @return list of predefined entity types
     */
    public List<ProvisioningHmEntityType> getHmEntityTypes(MrmRepository repository);

    /**
     * Returns list of predefined relationship types
     * @param repository local repository
     * @return list of predefined relationship types
     */
    public List<ProvisioningHmRelationshipType> getHmRelationshipTypes(MrmRepository repository);
}
