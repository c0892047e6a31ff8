/*
 * Turns the repository's hierarchy-manager entity types, hierarchies and relationship types into
 * provisioning beans, and migrates or validates composite-object hierarchies against a model the
 * caller supplies. Both migrateHierarchy and validateHierarchy first call applyCOConfigChanges,
 * which writes the supplied model bytes into the repository's COConfig. The converter and
 * validator then work on that model rather than on what the repository held before. Relationship
 * conversion reuses the entity-type and hierarchy converters for its two endpoints and its
 * hierarchies. Validation results become provisioning errors whose string parameters are tagged as
 * relationship or entity by a lookup in the same COConfig.
 */
package com.valmeto.mdm.cs.server;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.DataAccessManager;
import com.torsanor.cmx.server.datalayer.access.ReposHmRelationshipDataObject;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.hierarchy.RelDirection;
import com.torsanor.util.StringUtil;
import com.valmeto.mdm.cs.api.ejb.ProvisioningHm2COHierarchy;
import com.valmeto.mdm.cs.api.ejb.ProvisioningHmEntityType;
import com.valmeto.mdm.cs.api.ejb.ProvisioningHmHierarchy;
import com.valmeto.mdm.cs.api.ejb.ProvisioningHmRelationshipType;
import com.valmeto.mdm.cs.api.ejb.ProvisioningValidationError;
import com.valmeto.mdm.cs.util.Hm2COHierarchyConverter;
import com.valmeto.mdm.cs.util.Hm2COHierarchyValidator;
import com.quanotro.mrm.repository.beans.schema.COConfig;
import com.quanotro.mrm.repository.beans.schema.COHierarchy;
import com.quanotro.mrm.repository.beans.schema.HmEntityType;
import com.quanotro.mrm.repository.beans.schema.HmHierarchy;
import com.quanotro.mrm.repository.beans.schema.HmRelationshipType;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.validation.ValidationError;
import com.quanotro.mrm.repository.message.MessageUtil;
import com.quanotro.mrm.util.HMRelationshipHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class ProvisioningHmServiceImpl implements ProvisioningHmService {

	private static final Logger LOG = Logger.getLogger(ProvisioningHmServiceImpl.class);

	@Override
	public List<ProvisioningHmEntityType> getHmEntityTypes(MrmRepository repos) {
		return repos.getHmEntityTypes().stream()
					.map(this::convertHmEntityType)
					.collect(Collectors.toList());
	}

	@Override
	public List<ProvisioningHmHierarchy> getHmHierarchies(MrmRepository repos) {
		return repos.getHmHierarchies().stream()
						.map(this::convertHmHierarchy)
						.collect(Collectors.toList());
	}

	/**
	 * Each relationship type is converted with the repository at hand, because its endpoints and
	 * hierarchies are stored as row ids that must be resolved to repository objects.
	 */
	@Override
	public List<ProvisioningHmRelationshipType> getHmRelationshipTypes(MrmRepository repos) {
		return repos.getHmRelationshipTypes().stream()
						.map(r -> convertHmRelationshipType(repos, r))
						.collect(Collectors.toList());
	}

	@Override
	public byte[] migrateHierarchy(ConnectionData connectionData, MrmRepository repos, ProvisioningHm2COHierarchy provHm2CoHierarchy, byte[] coModel) throws DataAccessException {
		// This must run before the converter is built, so that the converter, which is given
		// repos, works from the supplied coModel.
		applyCOConfigChanges(repos, coModel);
		Hm2COHierarchyConverter converter = new Hm2COHierarchyConverter(
				repos,
				connectionData,
				provHm2CoHierarchy.getCoHierarchyName(),
				provHm2CoHierarchy.getRootHmEntityTypeName(),
				provHm2CoHierarchy.getHmHierarchyName());
		COConfig coConfig = converter.generateConfig();
		// The converted config is written back into its row of the ORS.
		new DataAccessManager(connectionData).commit(coConfig.getDataObject());
		// The bytes returned are those of the same data object that was just committed, so the
		// caller gets the generated config as stored.
		return coConfig.getDataObject().getData();
	}

	@Override
	public Set<ProvisioningValidationError> validateHierarchy(MrmRepository repos, String hierarchyName, byte[] coModel) throws ReposException, DataAccessException {
		// The hierarchy is looked up only after the model is applied, so hierarchyName must exist
		// in coModel, not in the previously stored config.
		applyCOConfigChanges(repos, coModel);
		Optional<COHierarchy> coHierarchy = repos.getCOConfig().findHierarchy(hierarchyName);
		if (!coHierarchy.isPresent()) {
			throw new ReposException(String.format("Failed to validate Hierarchy: %s does not exist", hierarchyName));
		}
		Hm2COHierarchyValidator validator = new Hm2COHierarchyValidator(repos, coHierarchy.get());
		return generateProvisioningValidationErrors(validator.validate(), repos.getCOConfig());
	}

	private ProvisioningHmEntityType convertHmEntityType(HmEntityType entityType) {
		ProvisioningHmEntityType provEntityType = new ProvisioningHmEntityType();
		provEntityType.setName(entityType.getCode());
		provEntityType.setDisplayName(entityType.getEntityType().getDisplayName());
		provEntityType.setDescription(entityType.getEntityType().getDescription());
		// The settings string is parsed as properties; when it has no Color entry, getProperty
		// returns null and the bean's color stays null.
		Properties props = StringUtil.propertiesFromString(entityType.getEntityType().getSettings());
		String color = props.getProperty("Color");
		provEntityType.setColor(color);
		return provEntityType;
	}

	private ProvisioningHmHierarchy convertHmHierarchy(HmHierarchy hierarchy) {
		ProvisioningHmHierarchy provHmHierarchy = new ProvisioningHmHierarchy();
		provHmHierarchy.setName(hierarchy.getCode());
		provHmHierarchy.setDisplayName(hierarchy.getHierarchy().getDisplayName());
		provHmHierarchy.setDescription(hierarchy.getHierarchy().getDescription());
		return provHmHierarchy;
	}

	private ProvisioningHmRelationshipType convertHmRelationshipType(MrmRepository repos, HmRelationshipType relationshipType) {
		ProvisioningHmRelationshipType provHmRelationshipType = new ProvisioningHmRelationshipType();
		provHmRelationshipType.setName(relationshipType.getCode());
		provHmRelationshipType.setDisplayName(relationshipType.getRelationshipType().getDisplayName());
		provHmRelationshipType.setDescription(relationshipType.getRelationshipType().getDescription());
		Properties props = StringUtil.propertiesFromString(relationshipType.getRelationshipType().getSettings());
		String color = props.getProperty("Color");
		provHmRelationshipType.setColor(color);
		// The stored direction indicator is mapped to a RelDirection, then to the helper's enum,
		// whose value() string is what the bean carries.
		RelDirection relDirection = RelDirection.getInstance(relationshipType.getRelationshipType().getDirectionIndicator());
		provHmRelationshipType.setDirection(HMRelationshipHelper.convert(relDirection).value());
		provHmRelationshipType.setEntityType1(convertHmEntityType(repos.findHmEntityTypeById(relationshipType.getRelationshipType().getRowidBoClass1())));
		provHmRelationshipType.setEntityType2(convertHmEntityType(repos.findHmEntityTypeById(relationshipType.getRelationshipType().getRowidBoClass2())));
		// Keying by hierarchy row id means a hierarchy used by several relationships of this type
		// appears once; being a HashMap, the resulting list has no defined order.
		Map<String, HmHierarchy> hmHierarchies = new HashMap<>();
		for (ReposHmRelationshipDataObject relationship : relationshipType.getRelationships()) {
			hmHierarchies.put(relationship.getRowidHierarchy(), repos.findHmHierarchyById(relationship.getRowidHierarchy()));
		}
		List<ProvisioningHmHierarchy> hierarchies = hmHierarchies.values().stream()
				.map(this::convertHmHierarchy)
				.collect(Collectors.toList());
		provHmRelationshipType.setHierarchies(hierarchies);
		return provHmRelationshipType;
	}

	/**
	 * If the repository has no COConfig, or one without a data object, a freshly generated config
	 * is installed first so that there is a data object to receive newModel.
	 */
	private void applyCOConfigChanges(MrmRepository repos, byte[] newModel) throws DataAccessException {
		COConfig coConfig = repos.getCOConfig();
		if (coConfig == null || coConfig.getDataObject() == null) {
			coConfig = new COConfig();
			coConfig.generateConfig();
			repos.setCOConfig(coConfig);
		}
		coConfig.getDataObject().setData(newModel);
		coConfig.setDataObject(coConfig.getDataObject());
	}
	
	/**
	 * Each ValidationError becomes one bean carrying its id and its localized message with
	 * surrounding whitespace trimmed; the results go into a HashSet, so their order is not kept.
	 */
	private Set<ProvisioningValidationError> generateProvisioningValidationErrors(List<ValidationError> errors, COConfig coConfig) {
		Set<ProvisioningValidationError> validationErrors = new HashSet<>();
		for (ValidationError error : errors) {
			ProvisioningValidationError validationError = new ProvisioningValidationError();
			validationError.setErrorId(error.getErrorId());
			validationError.setMessage(MessageUtil.getValidationMessage(error).trim());
			for (Object param : error.getParameters()) {
				// Only String parameters become related entities. For example, parameters
				// ["Party", 5] give one related entity, "Party", tagged ENTITY unless coConfig has
				// a relationship of that name, in which case it is tagged RELATIONSHIP; the 5 is
				// skipped.
				if (param instanceof String) {
					String value = String.valueOf(param);
					if (coConfig.findAnyRelationship(value).isPresent()) {
						validationError.addRelatedEntity(value, ProvisioningValidationError.RelatedEntityType.RELATIONSHIP);
					} else {
						validationError.addRelatedEntity(value, ProvisioningValidationError.RelatedEntityType.ENTITY);
					}
				}
			}
			validationErrors.add(validationError);
		}
		return validationErrors;
	}
	
}
