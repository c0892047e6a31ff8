/*
 * Shared base for change executions that edit the composite-object configuration held by the
 * repository. Subclasses get that configuration through getConfig and call the validators here
 * before applying a change. Each validator returns false and records a ChangeError through the
 * execution context instead of throwing, so callers can join checks with && and still collect
 * messages. validateCoField and validateHubObjectCorrectness end by calling validateName, and
 * because of the short-circuit, name errors appear only once their own checks pass.
 * convertFilterValuesToRowids rewrites a filterable's filter values, and updateLastUpdate stamps a
 * hierarchy after it changes.
 */
package com.quanotro.mrm.repository.change.co;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.FilterElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.FilterableElement;
import com.quanotro.mrm.repository.beans.changes.Change;
import com.quanotro.mrm.repository.beans.changes.ChangeError;
import com.quanotro.mrm.repository.beans.schema.AbstractFilterable;
import com.quanotro.mrm.repository.beans.schema.COChildMany;
import com.quanotro.mrm.repository.beans.schema.COConfig;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.COHierarchy;
import com.quanotro.mrm.repository.beans.schema.COReferenceOne;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.change.BasicChange;
import com.quanotro.mrm.repository.change.ChangeWithProperties;
import com.quanotro.mrm.repository.change.XMLUpsertExecution;
import com.quanotro.mrm.repository.internal.validation.repository.CheckCompositeBase;
import com.quanotro.mrm.repository.internal.validation.repository.CheckEntity;
import com.quanotro.mrm.repository.introspection.AbstractFilterableProxy;
import com.quanotro.mrm.repository.introspection.Property;
import com.quanotro.mrm.repository.introspection.ProxyHelper;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;
import com.quanotro.mrm.repository.util.COUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * COChangeExecution.
 * 
 * Change Execution class for re-usable methods
 * 
 */
public abstract class COChangeExecution<T extends BasicChange> extends XMLUpsertExecution<T, COConfig> {
    /**
     * Every execution of this kind works on the one composite-object configuration owned by the
     * context's repository, whatever the change carries.
     */
    @Override
    protected COConfig getConfig(final ExecutionContext context, final T change) {
        return context.getRepository().getCOConfig();
    }

    /**
     * Sets the modification time to the current clock time; subclasses call it after changing a
     * hierarchy or one of its relationships.
     */
    protected void updateLastUpdate(final COHierarchy object) {
        object.setLastUpdate(new Date());
    }

    /**
     * Overload that unwraps the proxy's filterable and hands it to the package-level variant,
     * which does all the work.
     */
    protected static void convertFilterValuesToRowids(final MrmRepository repository,
            final AbstractFilterableProxy<?, ?> filterableProxy) {
        AbstractFilterable<?, ?> filterable = filterableProxy.getFilterable();

        convertFilterValuesToRowids(repository, filterable);
    }

    /**
     * The filterable's data object must be a FilterableElement, or the cast fails. With no filter
     * element, nothing changes.
     */
    static void convertFilterValuesToRowids(final MrmRepository repository,
            final AbstractFilterable<?, ?> filterable) {
        FilterElement filterElement = ((FilterableElement) filterable.getDataObject()).getFilter();

        if (filterElement != null) {
            String typeAndUid = ProxyHelper.getHmFkToRowidQuanotroUid(filterable, repository);
            // Starts as an empty list, so a blank type-and-uid skips conversion and falls through
            // to the no-change case below.
            List<String> stringValues = Collections.emptyList();

            if (StringUtils.isNotBlank(typeAndUid)) {
                stringValues = ProxyHelper.getConvertedHmFilterValuesToRowids(typeAndUid, repository,
                        filterElement.getValue());
            }

            // An empty conversion result keeps the original values rather than wiping the filter.
            // Otherwise the value list is cleared and refilled through getValue(). Example: values
            // ["A","B"] converted to ["11","12"] end as ["11","12"], while a conversion that
            // yields nothing leaves ["A","B"].
            if (!stringValues.isEmpty()) {
                filterElement.getValue().clear();
                filterElement.getValue().addAll(stringValues);
            }
        }
    }
    
    /**
     * Returns true for every composite-object change; the resource bundle executions return false
     * for the same flag.
     */
    @Override
    public boolean isToResetCompositeObjectsXSD() {
        return true;
    }
    
    /**
     * Passes only if the parent id resolves through validateCoSimple (null means failure), the
     * "column" property names a column of the parent's hub object, and the "name" property passes
     * validateName. If the hub object itself is not found, the column check is skipped rather than
     * failed.
     */
    protected boolean validateCoField(final ExecutionContext context, final ChangeWithProperties coFieldChange) throws Exception {
        boolean retVal = true;
        COSimple<?, ?> coSimple = validateCoSimple(context, coFieldChange.getParentId());
        
        if (coSimple == null) {
            retVal = false;
        } else {
            MrmRepository repos = context.getRepository();
            MrmBaseObject bo = coSimple.findHubObject(repos);
            String columnName = (String) coFieldChange.getProperty("column");

            if ((bo != null) && (bo.findColumnByName(columnName) == null)) {
                retVal = false;
                // The error parameters are, in order, the missing column name and then the parent
                // id.
                ChangeError error = context.createError("co.column.not.found");
                error.getParameters().add(columnName);
                error.getParameters().add(coFieldChange.getParentId());
            }
        }
        
        return (retVal && validateName(context, coFieldChange));
       
    }
    
    /**
     * The parent id must resolve to a COReferenceOne that has a referenced object, because both
     * are used without null checks. The "field" property must then name a CO field of that
     * referenced object.
     */
    protected boolean validateLookupFilter(final ExecutionContext context, final ChangeWithProperties coLookupFilterChange) throws Exception {
        boolean retVal = true;

        MrmRepository repos = context.getRepository();
        String parentId = coLookupFilterChange.getParentId();
        COReferenceOne coReferenceOne = (COReferenceOne) repos.findObjectByQuanotroObjectUid(parentId);
        COSimple<?, ?> referencedObject = coReferenceOne.getReferencedObject();
        String fieldName = (String) coLookupFilterChange.getProperty("field");
        COField coField = referencedObject.findCoField(fieldName);
        
        if (coField == null) {
            retVal = false;
            // The error parameter is the change id, not the field name.
            createChangeError(context, "validation.field.not.found", new String[] { coLookupFilterChange.getId() });
        }
        
        return retVal;
    }
    
    
    /**
     * A change without a "hubObject" property passes. A property present with a null value fails
     * with co.hubobject.is.null. Any other value goes on to validateHubObjectCorrectness, which
     * also checks the name.
     */
    protected boolean validateHubObjectExistanceAndCorrectnessIfExists(final ExecutionContext context, final ChangeWithProperties changeWithPorperties ) {
        boolean retVal = true;
        
        Property p = changeWithPorperties.getPropertyObject("hubObject");
        
        if ((p != null) && (p.getValue() == null)) {
            retVal = false;
            createChangeError(context, "co.hubobject.is.null", new String[] { changeWithPorperties.getId() });
        } else if (p != null) {
            retVal = validateHubObjectCorrectness(context, changeWithPorperties);
        }
        
        return retVal;
    }
    /*
     * 
     * Checks that the named hubObject exists and that the name is valid.
     * 
     */
    protected boolean validateHubObjectCorrectness(final ExecutionContext context, final ChangeWithProperties changeWithPorperties ) {
        boolean retVal = true;
        MrmRepository repos = context.getRepository();
        String hubObjectName = (String) changeWithPorperties.getProperty("hubObject");
        
        if (repos.findBaseObjectByName(hubObjectName) == null) {
            retVal = false;
            // The error parameters are the hub object name followed by the change id.
            createChangeError(context, "co.hubobject.not.found", new String[] { (String) changeWithPorperties.getProperty("hubObject"), changeWithPorperties.getId() });
        }
        
        // As in validateCoField, the name check runs only after the hub object has been found.
        return (retVal && validateName(context, changeWithPorperties));
        
    }
    
    
    /**
     * The two name rules are applied independently, so a single name can produce two errors. For
     * example, a name that fails the pattern and is also reserved gets both co.invalid.name and
     * co.reserved.word.
     */
    protected boolean validateName(final ExecutionContext context, final ChangeWithProperties changeWithPorperties) {
        boolean retVal = true;
        String name = (String) changeWithPorperties.getProperty("name");
        
        if (!isValidName(name)) {
            retVal = false;
            createChangeError(context, "co.invalid.name", new String[] { name });
        }
        
        if (CheckEntity.isReservedWordOrSystemFieldName(name)) {
            retVal = false;
            createChangeError(context, "co.reserved.word", new String[] { name });
        }
        
        return retVal;
    }
    
    /**
     * A null name is invalid; any other name must match NAME_PATTERN over its whole length
     * (matches, not find).
     */
    private static boolean isValidName(final String name) {
        return ((name != null) && (CheckCompositeBase.NAME_PATTERN.matcher(name).matches()));        
    }

    /**
     * Only changes with properties that carry a "uri" or "type" property are checked here, through
     * validateType. Any other change passes. Subclasses call this first and chain their own rules
     * after it.
     */
    @Override
    public boolean validate(final ExecutionContext context, final Change change) throws Exception {
        boolean validation = true;

        if (change instanceof ChangeWithProperties) {
            ChangeWithProperties changeWithProperties = (ChangeWithProperties) change;

            if ((changeWithProperties.getProperty("uri") != null) || (changeWithProperties.getProperty("type") != null)) {
                validation = validateType(context, (ChangeWithProperties) change);
            }
        }

        return validation;
    }

    /**
     * Resolves the "field" path under the parent COSimple. A COField is accepted only when it has
     * no static filter values, and a COReferenceOne is accepted as is. Anything else, including a
     * null result, fails with the path and the parent's built path as parameters.
     */
    protected boolean validateFieldFilter(final ExecutionContext context, final BasicChange change) {
        MrmRepository repository = context.getRepository();
        String parentUid = change.getParentId();
        COSimple<?, ?> coSimple = (COSimple<?, ?>) repository.findObjectByQuanotroObjectUid(parentUid);
        String fieldPath = (String) ((ChangeWithProperties) change).getProperty("field");
        XmlObject<?, ?> node = COUtil.getNode(coSimple, fieldPath);

        if (node instanceof COField) {
            COField coField = (COField) node;

            // A field that already has static filter values cannot also take a data filter; this
            // error carries only the field path.
            if (!(coField.getFilterValues().isEmpty())) {
                ChangeError error = context.createError("data_filter.field_has_static_filters");
                error.getParameters().add(fieldPath);

                return false;
            }
        } else if (!(node instanceof COReferenceOne)) {
            ChangeError error = context.createError("data_filter.invalid_field");
            error.getParameters().add(fieldPath);
            error.getParameters().add(COUtil.buildPath(coSimple));

            return false;
        }

        return true;
    }

    /**
     * The "node" path under the parent COSimple must resolve to a COChildMany. Any other node, or
     * a null result, fails with the path and the parent's built path.
     */
    protected boolean validateNodeFilter(final ExecutionContext context, final BasicChange change) {
        MrmRepository repository = context.getRepository();
        String parentUid = change.getParentId();
        COSimple<?, ?> coSimple = (COSimple<?, ?>) repository.findObjectByQuanotroObjectUid(parentUid);
        String nodePath = (String) ((ChangeWithProperties) change).getProperty("node");
        XmlObject<?, ?> node = COUtil.getNode(coSimple, nodePath);

        if (!(node instanceof COChildMany)) {
            ChangeError error = context.createError("data_filter.invalid_node");
            error.getParameters().add(nodePath);
            error.getParameters().add(COUtil.buildPath(coSimple));

            return false;
        }

        return true;
    }
}
