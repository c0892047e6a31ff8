/*
 * Shared base for changes to the searchable configuration, which it reads from the repository's
 * SearchableCOConfig. It stamps a last-update date on a SearchableRoot, reaching that root from a
 * child or field by walking parent links. Two validators check a change's properties against the
 * CO configuration: one that a root's display name refers to a field of the matching CO root, the
 * other that a field path resolves to a COField with an XML type and that its language, name,
 * facet range and fuzzy settings suit that type. Each failure records a change error and returns
 * false.
 */
package com.quanotro.mrm.repository.change.search;

import com.torsanor.util.BooleanUtil;
import com.quanotro.mrm.repository.beans.schema.BEFieldMeta;
import com.quanotro.mrm.repository.beans.schema.COConfig;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.SearchableCOConfig;
import com.quanotro.mrm.repository.beans.schema.SearchableChild;
import com.quanotro.mrm.repository.beans.schema.SearchableField;
import com.quanotro.mrm.repository.beans.schema.SearchableRoot;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.change.BasicChange;
import com.quanotro.mrm.repository.change.ChangeWithProperties;
import com.quanotro.mrm.repository.change.XMLUpsertExecution;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;

/**
 * This class for applying searchable change.
 *
 */
public abstract class SearchableCOChangeExecution<T extends BasicChange> extends XMLUpsertExecution<T, SearchableCOConfig> {

    /**
     * The given language is upper-cased before the lookup, so "english" is accepted.
     */
    private static final List<String> VALID_LANGUAGES = Arrays.asList(new String[] { "JAPANESE", "KOREAN", "CHINESE", "ENGLISH" });

    /**
     * Three comma-separated non-negative integers, such as "0,100,10".
     */
    private static final String INT_FACET_RANGE_REGEX = "\\d+,\\d+,\\d+";

    /**
     * Same shape with optional decimal parts, such as "0.5,10,2.5".
     */
    private static final String FLOAT_FACET_RANGE_REGEX = "\\d+(\\.\\d+)?,\\d+(\\.\\d+)?,\\d+(\\.\\d+)?";

    /**
     * Two values of the form dd-dd-dddd, then an integer with a Y, M or D suffix such as "3M".
     */
    private static final String DATE_FACET_RANGE_REGEX = "\\d\\d-\\d\\d-\\d\\d\\d\\d,\\d\\d-\\d\\d-\\d\\d\\d\\d,\\d+[YMD]";

    @Override
    protected SearchableCOConfig getConfig(ExecutionContext context, T change) {
        return context.getRepository().getSearchableCOConfig();
    }

    protected void updateLastUpdate(SearchableRoot object) {
        object.setLastUpdate(new Date());
    }

    /**
     * Children and fields have no date of their own; the update is recorded on the root that owns
     * them.
     */
    protected void updateLastUpdate(SearchableChild object) {
        updateRootLastUpdate(object);
    }

    protected void updateLastUpdate(SearchableField object) {
        updateRootLastUpdate(object);
    }

    /**
     * Recurses through parents until it reaches a SearchableRoot, so a field under nested children
     * still updates the top root.
     */
    private void updateRootLastUpdate(XmlObject<?, ?> object) {
        XmlObject<?, ?> parent = (XmlObject<?, ?>) object.getParent();
        if (parent instanceof SearchableRoot) {
            updateLastUpdate((SearchableRoot) parent);
        } else {
            updateRootLastUpdate(parent);
        }
    }

    protected boolean validateSearchableRoot(ExecutionContext context, ChangeWithProperties change) {
        boolean valid = true;
        ChangeWithProperties changeWithPorperties = change;
        String coRootName = (String) changeWithPorperties.getProperty("name");
        // Without a name property, the root name is taken from the change id.
        if (coRootName == null) {
            coRootName = QuanotroObjectType.getQuanotroObjectName(change.getId());
        }
        String displayNameField = (String) changeWithPorperties.getProperty("displayName");
        // A blank or absent displayName skips the lookup and passes.
        if (StringUtils.isNotBlank(displayNameField)) {
            boolean displayNameFieldNotFound = true;
            COConfig coConfig = context.getRepository().getCOConfig();
            if(coConfig != null) {
                // The path is root name and field joined by a dot, so root Order with displayName
                // total gives Order.total. Only a COField counts, so a missing CO config or a
                // non-field node fails.
                XmlObject<?, ?> node = COUtil.getNode(coConfig, coRootName + "." + displayNameField);
                if (node instanceof COField) {
                    displayNameFieldNotFound = false;
                }
            }
            if (displayNameFieldNotFound) {
                createChangeError(context, "searchable.co.displayname.field.not.found", new String[] { displayNameField, coRootName });
                valid = false;
            }
        }
        return valid;
    }

    protected boolean validateSearchableField(ExecutionContext context, ChangeWithProperties change, SearchableField currentField) {
        // The id's object name separates segments with "|"; replacing them with dots gives the CO
        // path, so Order|total becomes Order.total.
        String fieldPath = QuanotroObjectType.getQuanotroObjectName(change.getId());
        fieldPath = fieldPath.replace("|", ".");
        COConfig coConfig = context.getRepository().getCOConfig();
        QName xmlType = null;
        if (coConfig != null) {
            XmlObject<?, ?> node = COUtil.getNode(coConfig, fieldPath, true);
            if (node instanceof COField) {
                BEFieldMeta fieldMetadata = ((COField) node).getMetadata(context.getRepository());
                xmlType = fieldMetadata.getXmlType();
            }
        }
        // An unresolved path, a missing CO config or a node that is not a field all end here.
        if (xmlType == null) {
            createChangeError(context, "searchable.co.field.path.not.found", new String[] { fieldPath });
            return false;
        }
        String language = (String) change.getProperty("language");
        // A new field (no currentField) must give a language, while an existing one may omit it;
        // any value that is given must be in VALID_LANGUAGES.
        if ((currentField == null && language == null) || (language != null && !VALID_LANGUAGES.contains(language.toUpperCase()))) {
            createChangeError(context, "searchable.co.field.language.not.valid", new String[] { language });
            return false;
        }
        String name = (String) change.getProperty("name");
        if (null == currentField && null == name) {
            createChangeError(context, "searchable.co.field.name.not.specified", new String[] {});
            return false;
        }
        String[] path = fieldPath.split("[.]");
        // Only for new fields, the name must equal the last path segment: path Order.total
        // requires the name total.
        if (null == currentField && !name.equals(path[path.length - 1])) {
            createChangeError(context, "searchable.co.field.name.not.valid", new String[] { name });
            return false;
        }
        // An unset facet or facetRange falls back to the current field's value, so an update that
        // changes only one of them is checked against the stored other.
        boolean facet = change.getProperty("facet") != null ? BooleanUtil.isTrue((Boolean) change.getProperty("facet"))
                : (currentField != null && currentField.isFacet());
        String facetRange = change.getProperty("facetRange") != null ? (String) change.getProperty("facetRange")
                : (currentField != null ? currentField.getFacetRange() : null);
        // A range is checked only when faceting is on. The type must be in commonj.sdo and the
        // range must match the regex for Date, Integer or Decimal; any other type is rejected.
        if (facet && facetRange != null) {
            if (!xmlType.getNamespaceURI().equals("commonj.sdo")) {
                createChangeError(context, "searchable.co.field.facetRange.not.applicable", new String[] { facetRange, xmlType.getLocalPart() });
                return false;
            }
            if (xmlType.getLocalPart().equals("Date")) {
                if (!facetRange.matches(DATE_FACET_RANGE_REGEX)) {
                    createChangeError(context, "searchable.co.field.facetRange.not.valid", new String[] { facetRange, xmlType.getLocalPart(),
                            DATE_FACET_RANGE_REGEX });
                    return false;
                }
            } else if (xmlType.getLocalPart().equals("Integer")) {
                if (!facetRange.matches(INT_FACET_RANGE_REGEX)) {
                    createChangeError(context, "searchable.co.field.facetRange.not.valid", new String[] { facetRange, xmlType.getLocalPart(),
                            INT_FACET_RANGE_REGEX });
                    return false;
                }
            } else if (xmlType.getLocalPart().equals("Decimal")) {
                if (!facetRange.matches(FLOAT_FACET_RANGE_REGEX)) {
                    createChangeError(context, "searchable.co.field.facetRange.not.valid", new String[] { facetRange, xmlType.getLocalPart(),
                            FLOAT_FACET_RANGE_REGEX });
                    return false;
                }
            } else {
                createChangeError(context, "searchable.co.field.facetRange.not.applicable", new String[] { facetRange, xmlType.getLocalPart() });
                return false;
            }
        }
        // fuzzy falls back to the stored value in the same way and is allowed only for a
        // commonj.sdo String field.
        boolean fuzzy = change.getProperty("fuzzy") != null ? BooleanUtil.isTrue((Boolean) change.getProperty("fuzzy"))
                : (currentField != null && currentField.isFuzzy());
        if (fuzzy && (!xmlType.getNamespaceURI().equals("commonj.sdo") || !xmlType.getLocalPart().equals("String"))) {
            createChangeError(context, "searchable.co.field.fuzzy.not.applicable", new String[] { xmlType.getLocalPart() });
            return false;
        }
        return true;
    }
}
