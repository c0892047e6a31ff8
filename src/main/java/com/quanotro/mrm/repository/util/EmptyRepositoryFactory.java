/*
 * Builds an in-memory MrmRepository holding default content: an Admin system, the system objects
 * from a classpath change list applied in simulation mode, a sequence, eight match populations,
 * SAM group resources and a proxy role with its privileges. The Hub Management variant also
 * applies a second change list and then adds the Master sandbox, the package usage types and
 * system flags on foreign keys. Each call uses its own DataAccessManager to create data objects.
 * Two pieces of static state are shared: the population settings template, read once when the
 * class loads, and batchGrRowid, which links the batch group resource to the proxy role's
 * privileges.
 */
package com.quanotro.mrm.repository.util;

import com.torsanor.cmx.server.datalayer.AbstractConnectionData;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.DataAccessManager;
import com.torsanor.cmx.server.datalayer.access.DataObjectType;
import com.torsanor.cmx.server.datalayer.access.ReposHmPackageUsageTypeDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposHmSandboxDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposMatchPopulationDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposSamResourceDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposSamRoleDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposSamRolePrivsDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposSequenceDataAccessObject;
import com.torsanor.cmx.server.datalayer.access.ReposSystemDataObject;
import com.torsanor.util.BooleanUtil;
import com.quanotro.common.io.IOUtil;
import com.quanotro.mrm.repository.beans.changes.Change;
import com.quanotro.mrm.repository.beans.changes.ChangeError;
import com.quanotro.mrm.repository.beans.changes.ChangeList;
import com.quanotro.mrm.repository.beans.schema.HmSandbox;
import com.quanotro.mrm.repository.beans.schema.MrmForeignKey;
import com.quanotro.mrm.repository.beans.schema.MrmMatchPopulation;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmSamResource;
import com.quanotro.mrm.repository.beans.schema.MrmSamRole;
import com.quanotro.mrm.repository.beans.schema.MrmSequence;
import com.quanotro.mrm.repository.beans.schema.MrmSystem;
import com.quanotro.mrm.repository.change.ChangeListRunner;
import com.quanotro.mrm.repository.change.ExecutionResult;
import com.quanotro.mrm.repository.change.queryGroup.AddQueryGroup;
import com.quanotro.mrm.repository.message.MessageUtil;
import com.quanotro.sam.Role;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class is responsible for creating an empty MrmRepository.
 */
public class EmptyRepositoryFactory {

    /**
     * Logger for this class
     */
    private static final Logger log = Logger.getLogger(EmptyRepositoryFactory.class);

    /**
     * This defines which change list to load for the system objects.
     */
    public static final String CHANGE_LIST = "/com/quanotro/mrm/repository/SystemObjects.change.xml";

    /**
     * This defines which change list to load for the system objects for MrmRepositories with Hub Management enabled.
     */
    public static final String HM_CHANGE_LIST = "/com/quanotro/mrm/repository/HMSystemObjects.change.xml";

    /**
     * Stays null if the resource cannot be read, and createMatchPopulation then leaves the
     * settings XML unset.
     */
    private static String ssaPopulation = null;

    static {
        InputStream is = IOUtil.getResourceAsStream(MrmMatchPopulation.class.getClassLoader(),
                "com/quanotro/mrm/repository/message/match_population_internal.xml");
        try {
            // A read failure is only logged, so loading the class still succeeds without the
            // template.
            ssaPopulation = IOUtil.readToString(is);
        } catch (IOException e) {
            log.error("Cannot read match_population_internal.xml", e);
        }
    }

    /**
     * The primary key of the BATCH_GROUP SAM resource, which createSamRoles reuses so that the
     * proxy role's privileges point at that resource.
     */
    static String batchGrRowid = "16";

    /**
     * Creates an empty repository, with or without Hub Management.
     */
    public static MrmRepository createEmptyRepository(ConnectionData connectionData, boolean hmEnbled) throws DataAccessException {
        // Both paths build a complete repository; they differ only in the extra Hub Management
        // steps.
        if (hmEnbled) {
            return createHmEmptyRepository(connectionData);
        } else {
            return createNonHmEmptyRepository(connectionData);
        }
    }

    /**
     * This method creates an MrmRepository with Hub Management enabled.
     */
    public static MrmRepository createHmEmptyRepository(ConnectionData connectionData) throws DataAccessException {
        DataAccessManager manager = new DataAccessManager();
        MrmRepository repository = new MrmRepository();
        repository.setDatabaseType(connectionData.getDatabaseType());

        // Order matters: initHm runs after both change lists have been applied, so its foreign-key
        // lookup sees whatever keys they added. The SAM resources are created before the role that
        // references batchGrRowid.
        initSystems(manager, repository);
        // An IllegalStateException from either change-list step is unchecked and passes straight
        // up through createEmptyRepository.
        initSystemObjects(connectionData, repository);
        initHMSystemObjects(connectionData, repository);
        initHm(manager, repository);
        initMatchPopulation(manager, repository);
        initSamDefaultGroup(manager, repository);
        createSamRoles(manager, repository);

        return repository;
    }

    /**
     * This method creates an MrmRepository with Hub Management disabled.
     */
    private static MrmRepository createNonHmEmptyRepository(ConnectionData connectionData) throws DataAccessException {
        DataAccessManager manager = new DataAccessManager();
        MrmRepository repository = new MrmRepository();
        repository.setDatabaseType(connectionData.getDatabaseType());

        initSystems(manager, repository);
        initSystemObjects(connectionData, repository);

        initMatchPopulation(manager, repository);
        initSamDefaultGroup(manager, repository);
        createSamRoles(manager, repository);

        return repository;
    }

    /**
     * Initializes all system objects.
     */
    private static void initSystemObjects(ConnectionData connectionData, MrmRepository repository) {
        try {
            URL url = EmptyRepositoryFactory.class.getResource(CHANGE_LIST);
            // The change list comes from the CHANGE_LIST resource on this class's classpath.
            ChangeList changeList = MetManagerXmlUtil.toChangeList(url);

            ChangeListRunner runner = new ChangeListRunner();

            //Remove(!!MRMQueryGroup)
            for (Change change : changeList.getChanges()) {
                // Removes only the first AddQueryGroup named "!!MRMQueryGroup", so its change is
                // never applied to this repository.
                if ((change instanceof AddQueryGroup) && (((AddQueryGroup) change).getName()).equals("!!MRMQueryGroup")) {
                    changeList.getChanges().remove(change);
                    // Leaving the loop right after the removal keeps the enhanced for from
                    // advancing over a list it has just modified.
                    break;
                }
            }
            // Apply the change list to the repository in simulation mode.
            AbstractConnectionData acd = (AbstractConnectionData) connectionData.duplicate();
            acd.setProperty("simulationMode", Boolean.TRUE);
            ExecutionResult result = runner.validateChangeList(acd,
                    repository, changeList.getChanges(), false);
            // Validation failures are only logged, one line per error with its source action
            // index, and construction goes on with whatever the runner applied.
            if (!result.isSuccess()) {
                for (ChangeError error : result.getErrors()) {
                    log.error("Error in system object change list (change " + error.getSourceActionIndex() + ": " +
                            MessageUtil.getChangeMessage(error));
                }
            }

            // Adds one sequence whose key type is set to 1 after all the change-list objects.
            MrmSequence seq = new MrmSequence();
            seq.setSequence(new ReposSequenceDataAccessObject());
            seq.getSequence().setKeyType(1);
            repository.getSequences().add(seq);

        } catch (Exception e) {
            log.error("Failed loading system object change list", e);
            // Any exception, including a failure to parse the resource, is rethrown unchecked, so
            // no repository is returned.
            throw new IllegalStateException("Failed loading system object change list", e);
        }

    }

    /**
     * Initializes all Hub Management system objects.
     */
    private static void initHMSystemObjects(ConnectionData connectionData, MrmRepository repository) {
        try {
            URL url = EmptyRepositoryFactory.class.getResource(HM_CHANGE_LIST);
            // Follows the same steps as initSystemObjects with HM_CHANGE_LIST, but removes no
            // query group and adds no sequence.
            ChangeList changeList = MetManagerXmlUtil.toChangeList(url);

            ChangeListRunner runner = new ChangeListRunner();

            // Apply the change list to the repository in simulation mode.
            AbstractConnectionData acd = (AbstractConnectionData) connectionData.duplicate();
            acd.setProperty("simulationMode", Boolean.TRUE);
            ExecutionResult result = runner.validateChangeList(acd,
                    repository, changeList.getChanges(), false);
            // As with the main change list, errors are logged and do not stop construction.
            if (!result.isSuccess()) {
                for (ChangeError error : result.getErrors()) {
                    log.error("Error in HM system object change list (change " +
                            error.getSourceActionIndex() + ": " +
                            MessageUtil.getChangeMessage(error));
                }
            }
        } catch (Exception e) {
            log.error("Failed loading system object change list", e);
            throw new IllegalStateException("Failed loading HM system object change list", e);
        }
    }

    /**
     * Creates the "Master" sandbox and the Hub Management package usage types.
     * 
     * @throws DataAccessException
     */
    private static void initHm(DataAccessManager manager, MrmRepository repository) throws DataAccessException {
        // Add the master profile
        ReposHmSandboxDataObject defaultProfileDataObject = manager.createDataObject(DataObjectType.HM_SANDBOX);
        // The Master sandbox always gets primary key "1".
        defaultProfileDataObject.setName("Master");
        defaultProfileDataObject.setDescription("Master sandbox");
        defaultProfileDataObject.setPrimaryKey("1");
        HmSandbox profile = new HmSandbox();
        profile.setSandbox(defaultProfileDataObject);
        repository.getHmSandboxes().add(profile);

        // Add Usage types
        final String[] hmPackageUsageTypeNames = { "Label", "Tooltip", "Search", "List", "Detail", "Put", "Common", "Add" };
        for (int i = 0; i < hmPackageUsageTypeNames.length; i++) {
            ReposHmPackageUsageTypeDataObject usageType = manager.createDataObject(DataObjectType.HM_PACKAGE_USAGE_TYPE);
            // Keys follow array order starting at 1: Label gets "1", Tooltip gets "2", and Add
            // gets "8".
            usageType.setPrimaryKey(String.valueOf(i + 1));
            usageType.setName(hmPackageUsageTypeNames[i]);
            repository.getHmPackageUsageTypes().add(usageType);
        }

        // Set system indicator on the foreign key constraints of table C_RBO_REL_TYPE
        List<MrmForeignKey> rboFKs = repository.findForeignKeysByTableName("C_RBO_REL_TYPE");
        // Every foreign key that the repository reports for C_RBO_REL_TYPE is marked with
        // BooleanUtil.I_TRUE; if none are found, nothing changes.
        for (MrmForeignKey fk: rboFKs) {
            fk.getKeyConstraint().setSystemIndicator(BooleanUtil.I_TRUE);
        }
    }

    private static void initSystems(DataAccessManager manager, MrmRepository repository) throws DataAccessException {
        // Setup default system
        ReposSystemDataObject defaultSystemObject = manager.createDataObject(DataObjectType.SYSTEM);
        // The Admin system uses the fixed key "SYS0" and is flagged as the default system.
        defaultSystemObject.setPrimaryKey("SYS0");
        defaultSystemObject.setName("Admin");
        defaultSystemObject.setDescription("Administration System");
        defaultSystemObject.setDefaultSystemIndicator(BooleanUtil.I_TRUE);
        MrmSystem defaultSystem = new MrmSystem();
        defaultSystem.setSystem(defaultSystemObject);
        repository.getSystems().add(defaultSystem);
    }

    /**
     * Creates the default match populations.
     * 
     * @param repository MrmRepository
     * @throws DataAccessException
     */
    private static void initMatchPopulation(DataAccessManager manager, MrmRepository repository) throws DataAccessException {
        // Of the eight populations only US is enabled, with indicator 1; the other seven get 0.
        // They are added in the order listed.
        repository.getReposSettings().getMatchPopulations().add(createMatchPopulation(manager, "US", Integer.valueOf(1))); // Enabled
        repository.getReposSettings().getMatchPopulations().add(createMatchPopulation(manager, "Canada", Integer.valueOf(0)));
        repository.getReposSettings().getMatchPopulations().add(createMatchPopulation(manager, "International", Integer.valueOf(0)));
        repository.getReposSettings().getMatchPopulations().add(createMatchPopulation(manager, "Denmark", Integer.valueOf(0)));
        repository.getReposSettings().getMatchPopulations().add(createMatchPopulation(manager, "Sweden", Integer.valueOf(0)));
        repository.getReposSettings().getMatchPopulations().add(createMatchPopulation(manager, "Finland", Integer.valueOf(0)));
        repository.getReposSettings().getMatchPopulations().add(createMatchPopulation(manager, "Norway", Integer.valueOf(0)));
        repository.getReposSettings().getMatchPopulations().add(createMatchPopulation(manager, "Demo", Integer.valueOf(0)));
    }

    private static MrmMatchPopulation createMatchPopulation(DataAccessManager manager,
                                                            String name,
                                                            Integer enableIndicator) throws DataAccessException {
        ReposMatchPopulationDataObject dataObject = manager.createDataObject(DataObjectType.MATCH_POPULATION);
        dataObject.setName(name);
        dataObject.setEnabledIndicator(enableIndicator);
        if (ssaPopulation != null) {
            // The template is used as a format pattern that receives the population name, for
            // example "US", as its only argument.
            dataObject.setSettingsXml(String.format(ssaPopulation, name));
        }

        return new MrmMatchPopulation(dataObject);
    }

    private static void initSamDefaultGroup(DataAccessManager manager, MrmRepository repository) throws DataAccessException {
        // Fourteen resources are wildcard groups with groupInd true. Their rowids run from "1" to
        // "8" and then from "10" to "15". These resources are added in both repository variants.
        MrmSamResource resource = createSamResource(manager, "PACKAGE.*", "ALL_PACKAGES","PACKAGE","1",true);
        repository.getSamResources().add(resource);
        resource = createSamResource(manager, "BASE_OBJECT.*", "ALL_BASE_OBJECTS","BASE_OBJECT","2",true);
        repository.getSamResources().add(resource);
        resource = createSamResource(manager, "MAPPING.*", "ALL_MAPPINGS","MAPPING","3",true);
        repository.getSamResources().add(resource);
        resource = createSamResource(manager, "MATCH_RULE_SET.*", "ALL_MATCH_RULE_SETS","MATCH_RULE_SET","4",true);
        repository.getSamResources().add(resource);
        resource = createSamResource(manager, "CLEANSE_FUNCTION.*", "ALL_CLEANSE_FUNCTIONS","CLEANSE_FUNCTION","5",true);
        repository.getSamResources().add(resource);
        resource = createSamResource(manager, "HM_PROFILE.*", "ALL_HM_PROFILES","HM_PROFILE","6",true);
        repository.getSamResources().add(resource);
        resource = createSamResource(manager, "REMOTE_PACKAGE.*", "ALL_REMOTE_PACKAGES","REMOTE_PACKAGE","7",true);
        repository.getSamResources().add(resource);
        resource = createSamResource(manager, "GROUP.*", "ALL_GLOBAL_RESOURCES","GROUP","8",true);
        repository.getSamResources().add(resource);
        resource = createSamResource(manager, "RAW.*", "ALL_RAW","RAW","10",true);
        repository.getSamResources().add(resource);
        resource = createSamResource(manager, "HISTORY.*", "ALL_HISTORY","HISTORY","11",true);
        repository.getSamResources().add(resource);
        resource = createSamResource(manager, "XREF_HISTORY.*", "ALL_XREF_HISTORY","XREF_HISTORY","12",true);
        repository.getSamResources().add(resource);
        resource = createSamResource(manager, "XREF.*", "ALL_XREF","XREF","13",true);
        repository.getSamResources().add(resource);
        // This uid and the one below nest under GROUP, while their type stays "GROUP" like the
        // ALL_GLOBAL_RESOURCES entry.
        resource = createSamResource(manager, "GROUP.ALL_CONTENT_METADATA.*", "ALL_CONTENT_METADATA","GROUP","14",true);
        repository.getSamResources().add(resource);
        resource = createSamResource(manager, "GROUP.ALL_HM_OBJECTS.*", "ALL_HM_OBJECTS","GROUP","15",true);
        repository.getSamResources().add(resource);
        // The only non-group resource; its rowid comes from batchGrRowid instead of a literal.
        resource = createSamResource(manager, "BATCH_GROUP.BATCH_GROUP", "BATCH_GROUP","BATCH_GROUP",batchGrRowid,false);
        repository.getSamResources().add(resource);

    }

    private static void createSamRoles(DataAccessManager manager, MrmRepository repository) throws DataAccessException {
        // The role's rowid is passed both to createSamRole and to the privileges record, linking
        // the two.
        String roleRowid = "1";
        MrmSamRole mrmSamRole = createSamRole(manager, "ROLE.Proxy Role", Role.PROXY_USER_ROLE, "This is the role for proxy user with no ability to change user schema", roleRowid);
        // Tracing the positional flags gives create false, delete false, design false, execute
        // true, merge false, read true and update false, so the proxy role can only read and
        // execute the batch group resource. The privileges record's own key is "1".
        ReposSamRolePrivsDataObject createReposSamRolePrivs = createReposSamRolePrivs(manager, "1", roleRowid, batchGrRowid, false, false, false, true,false, true, false);
        mrmSamRole.getResources().add(createReposSamRolePrivs);
        repository.getSamRoles().add(mrmSamRole);
    }

    /**
     * The seven booleans are positional and map in order to create, delete, design, execute,
     * merge, read and update, so changing the order at the call site silently changes the
     * privileges.
     */
    private static ReposSamRolePrivsDataObject createReposSamRolePrivs(DataAccessManager manager, String pk, String rolePk, String samResourceRowid,
                                                                       boolean create, boolean delete, boolean design, boolean execute,
                                                                       boolean merge, boolean read, boolean update) throws DataAccessException {
        ReposSamRolePrivsDataObject privsDataObject = manager.createDataObject(DataObjectType.SAM_ROLE_PRIVS);
        privsDataObject.setPrimaryKey(pk);
        privsDataObject.setSamRoleRowId(rolePk);
        privsDataObject.setSamResourceRowId(samResourceRowid);
        privsDataObject.setPrivilegeCreateInd(create);
        privsDataObject.setPrivilegeDeleteInd(delete);
        privsDataObject.setPrivilegeDesignInd(design);
        privsDataObject.setPrivilegeExecuteInd(execute);
        privsDataObject.setPrivilegeMergeInd(merge);
        privsDataObject.setPrivilegeReadInd(read);
        privsDataObject.setPrivilegeUpdateInd(update);
        return privsDataObject;
    }

    private static MrmSamResource createSamResource(DataAccessManager manager, String uid, String name, String type, String rowid, boolean groupInd) throws DataAccessException {
        ReposSamResourceDataObject dataObject = manager.createDataObject(DataObjectType.SAM_RESOURCE);
        dataObject.setUid(uid);
        dataObject.setName(name);
        dataObject.setType(type);
        dataObject.setGroupInd(groupInd);
        // Every resource built here is given status "SECURE".
        dataObject.setStatus("SECURE");
        // The rowid becomes the resource's primary key, and the privileges record refers to that
        // key through its samResourceRowId.
        dataObject.setPrimaryKey(rowid);
        MrmSamResource samResource = new MrmSamResource();
        samResource.setDataObject(dataObject);
        return samResource;
    }
    
    private static MrmSamRole createSamRole(DataAccessManager manager, String uid, String name, String description, String rowid) throws DataAccessException {
        ReposSamRoleDataObject dataObject = manager.createDataObject(DataObjectType.SAM_ROLE);
        // The role sets its key through setRowId, while the other data objects here use
        // setPrimaryKey.
        dataObject.setRowId(rowid);
        dataObject.setName(name);
        dataObject.setDescription(description);
        MrmSamRole mrmSamRole = new MrmSamRole();
        mrmSamRole.setDataObject(dataObject);
        return mrmSamRole;
    }

}
