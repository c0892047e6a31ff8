package com.quanotro.mrm.repository.ejbs;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.ReposMetValidResultDataObject;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.mrm.repository.beans.schema.COConfig;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.HubObject;
import com.quanotro.mrm.repository.beans.schema.MrmForeignKey;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;
import com.quanotro.mrm.repository.beans.validation.ValidationError;
import com.quanotro.mrm.repository.util.COUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The metadata validation of an ORS. Each checklet looks at one part of the repository and adds a
 * ValidationError for each fault it finds; the error id gives the level of the fault.
 */
public class AdminRepositoryInternalImpl {

    public static final String FOREIGN_KEY_CHECKLET = "ForeignKeyChecklet";

    public static final String CO_CONFIG_CHECKLET = "COConfigChecklet";

    public static final String VIEW_CONFIG_CHECKLET = "ViewConfigChecklet";

    /**
     * Validates the metadata of the ORS.
     *
     * @param connectionData the ORS
     * @param repository the repository to validate; null loads it from the ORS
     * @param checkletIds the checklets to run; null runs them all
     * @param errors the list the errors are added to; null starts a new one
     * @return the list of errors found
     */
    public List<ValidationError> validateMetaData(ConnectionData connectionData, MrmRepository repository,
            Collection<String> checkletIds, List<ValidationError> errors) throws DataAccessException, ReposException {
        MrmRepository mrmRepository = repository != null ? repository : MetaDataUtils.getMrmRepository(connectionData);
        List<ValidationError> result = errors != null ? errors : new ArrayList<>();
        if (runs(checkletIds, FOREIGN_KEY_CHECKLET)) {
            checkForeignKeys(mrmRepository, result);
        }
        if (runs(checkletIds, CO_CONFIG_CHECKLET)) {
            checkCoNodes(mrmRepository, mrmRepository.getCOConfig(), result);
        }
        if (runs(checkletIds, VIEW_CONFIG_CHECKLET)) {
            checkViews(mrmRepository, result);
        }
        return result;
    }

    /**
     * Counts the errors by level.
     *
     * @param checkletIds the checklets that ran; null for all, otherwise the validation is partial
     */
    public ReposMetValidResultDataObject populateReposResult(List<ValidationError> errors,
            Collection<String> checkletIds) {
        int[] counts = new int[ValidationError.ErrorLevel.values().length];
        for (ValidationError error : errors) {
            counts[error.getLevel().ordinal()]++;
        }
        ReposMetValidResultDataObject result = new ReposMetValidResultDataObject();
        result.setNInfo(counts[ValidationError.ErrorLevel.INFORMATION.ordinal()]);
        result.setNWarning(counts[ValidationError.ErrorLevel.WARNING.ordinal()]);
        result.setNError(counts[ValidationError.ErrorLevel.ERROR.ordinal()]);
        result.setNCritical(counts[ValidationError.ErrorLevel.CRITICAL_ERROR.ordinal()]);
        result.setNFatal(counts[ValidationError.ErrorLevel.FATAL_ERROR.ordinal()]);
        result.setPartialValidationInd(checkletIds != null);
        result.setCreateDate(new Timestamp(System.currentTimeMillis()));
        return result;
    }

    private static boolean runs(Collection<String> checkletIds, String checkletId) {
        return checkletIds == null || checkletIds.contains(checkletId);
    }

    /**
     * A foreign key whose child or parent table is missing.
     */
    private void checkForeignKeys(MrmRepository repository, List<ValidationError> errors) {
        for (MrmForeignKey foreignKey : repository.getForeignKeys()) {
            for (String tableRowid : new String[] {foreignKey.getConstraintTableRowId(), foreignKey.getParentTableRowId()}) {
                if (repository.findTableById(tableRowid) == null) {
                    new ValidationError("FK_TABLE_MISSING", FOREIGN_KEY_CHECKLET,
                            new Object[] {foreignKey.getName(), tableRowid}, errors);
                }
            }
        }
    }

    /**
     * A CO node whose hub object is not a base object, and a field of a node whose base object
     * lacks the field's column; the whole tree of the CO config is walked.
     */
    private void checkCoNodes(MrmRepository repository, HubObject object, List<ValidationError> errors) {
        if (object instanceof COSimple) {
            COSimple<?, ?> node = (COSimple<?, ?>) object;
            if (node.findHubObject(repository) == null) {
                new ValidationError("CO_NODE_TABLE_MISSING", CO_CONFIG_CHECKLET,
                        new Object[] {COUtil.buildPath(node), node.getHubObject()}, errors);
            }
        } else if (object instanceof COField) {
            COField field = (COField) object;
            COSimple<?, ?> node = field.getParent();
            if (node.findHubObject(repository) != null && field.getColumn(repository) == null) {
                new ValidationError("CO_FIELD_COLUMN_MISSING", CO_CONFIG_CHECKLET,
                        new Object[] {field.getName(), COUtil.buildPath(node), field.getColumnName(), node.getHubObject()},
                        errors);
            }
        }
        for (Object child : object.getChildObjects()) {
            if (child instanceof HubObject) {
                checkCoNodes(repository, (HubObject) child, errors);
            }
        }
    }

    /**
     * A view whose CO does not exist.
     */
    private void checkViews(MrmRepository repository, List<ValidationError> errors) {
        COConfig coConfig = repository.getCOConfig();
        for (ViewRoot viewRoot : repository.getViewConfig().getViewRoots()) {
            if (coConfig.findCoRootsByName(viewRoot.getCoName()).isEmpty()) {
                new ValidationError("VIEW_CO_MISSING", VIEW_CONFIG_CHECKLET,
                        new Object[] {viewRoot.getName(), viewRoot.getCoName()}, errors);
            }
        }
    }
}
