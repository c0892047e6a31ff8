/*
 * Builds CO roots and CO relationships from the HM entity types and relationship types in an
 * MrmRepository, and writes them into the COConfig that the repository returns. The constructor
 * caches the repository, the connection data and that COConfig. A subclass's generateConfig first
 * looks up or creates the CO roots for the entity types and then passes them to
 * buildCoRelationship, which adds from/to nodes, IN-filter fields for the relationship type and
 * hierarchy, and the columns of the put package. Field and root names come from column or type
 * names through getFieldName and are kept unique by adding or raising a trailing number. The
 * COConfig is changed in place and is read again when names are checked, so the order in which
 * objects are created decides which names they get.
 */
package com.valmeto.mdm.cs.util;

import com.torsanor.cmx.server.datalayer.AbstractConnectionData;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.ReposColumnDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposHmRelationshipDataObject;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.FilterOperatorElement;
import com.torsanor.cmx.server.datalayer.repository.hierarchy.HmUsageTypePackages;
import com.torsanor.cmx.server.datalayer.repository.hierarchy.RelDirection;
import com.google.common.base.CaseFormat;
import com.valmeto.mdm.cs.server.CoSdoTypeHelper;
import com.quanotro.mrm.repository.beans.schema.COComposite;
import com.quanotro.mrm.repository.beans.schema.COConfig;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.COFromNode;
import com.quanotro.mrm.repository.beans.schema.CORelationship;
import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.COToNode;
import com.quanotro.mrm.repository.beans.schema.HmColumnPackage;
import com.quanotro.mrm.repository.beans.schema.HmEntityObject;
import com.quanotro.mrm.repository.beans.schema.HmEntityType;
import com.quanotro.mrm.repository.beans.schema.HmHierarchy;
import com.quanotro.mrm.repository.beans.schema.HmPackage;
import com.quanotro.mrm.repository.beans.schema.HmRelationshipObject;
import com.quanotro.mrm.repository.beans.schema.HmRelationshipType;
import com.quanotro.mrm.repository.beans.schema.HmSandbox;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmForeignKey;
import com.quanotro.mrm.repository.beans.schema.MrmPackage;
import com.quanotro.mrm.repository.beans.schema.MrmQuery;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.change.query.QueryColumnDescriptor;
import com.quanotro.mrm.repository.change.query.QueryUtil;
import com.quanotro.mrm.repository.internal.validation.repository.CheckCompositeBase;
import com.quanotro.mrm.repository.internal.validation.repository.CheckEntity;
import com.quanotro.mrm.repository.introspection.ProxyHelper;
import com.quanotro.mrm.repository.util.UberUtil;
import com.quanotro.mrm.util.HMRelationshipHelper;
import com.quanotro.mrm.util.MetadataFinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public abstract class Hm2COConverterBase {
    private static final Logger LOG = Logger.getLogger(Hm2COConverterBase.class);

    /**
     * Marks word breaks for getFieldName: a run of spaces, hyphens, underscores or slashes counts
     * as one break, so "party_role/type" splits into "party", "role" and "type".
     */
    protected static final Pattern SPACE_REGEXP = Pattern.compile("[ \\-_/]+");

    /**
     * Group 1 is an optional prefix that ends in a non-digit and group 2 is the trailing digits:
     * "field12" gives "field" and "12", and "7" gives null and "7".
     */
    protected static final Pattern UNIQUE_NAME_REGEXP = Pattern.compile("(.*[^\\d])?(\\d+)$");

    /**
     * Matches three letters, five digits, a pipe and any remainder, which is captured as "value";
     * toLabel uses it to strip the leading token from display names.
     */
    protected static final Pattern I18N = Pattern.compile("[a-zA-Z]{3}\\d{5}\\|(?<value>.*)");

    private MrmRepository repository;

    private ConnectionData connectionData;

    private COConfig coConfig;

    /**
     * Constructor.
     *
     * @param repository repository
     * @param connectionData connection data
     */
    public Hm2COConverterBase(MrmRepository repository, ConnectionData connectionData) {
        this.repository = repository;
        this.connectionData = connectionData;
        // Read once here; every root, field and name check below works on this same object, so
        // objects added earlier in a run are visible to later calls.
        this.coConfig = this.repository.getCOConfig();
    }

    /**
     * Generates CO config.
     *
     * @return config
     */
    public abstract COConfig generateConfig() throws DataAccessException;

    protected MrmRepository getRepository() {
        return repository;
    }

    protected COConfig getCoConfig() {
        return coConfig;
    }

    /**
     * Fills in the given relationship in place: its name, label, hub object, state management,
     * direction, from/to nodes and fields. Relationship fields are added in this order: the HM
     * filter fields first, then the put-package columns that are not already covered. The
     * relationship type must resolve to a relationship object and table; otherwise the lookups
     * below fail.
     */
    protected void buildCoRelationship(CORoot fromRoot, HmRelationshipType relationshipType, CORoot toRoot, CORelationship<?> coRelationship) {
        HmRelationshipObject relationshipObject = repository.findHmRelationshipObjectByRelType(relationshipType);
        MrmTable relationshipTable = repository.findTableById(relationshipObject.getTableRowId());

        String relationshipTypeName = relationshipType.getCode();

        // Non-alphanumeric characters in the code become underscores before the lower_underscore
        // to UpperCamel conversion, so roots "Org" and "Person" with code "is_parent_of" give
        // "OrgIsParentOfPerson"; this name is not passed through getUniqueName.
        String relationshipName = fromRoot.getName()
                + CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, relationshipTypeName.replaceAll("[^a-zA-Z0-9_]", "_"))
                + toRoot.getName();

        coRelationship.setName(relationshipName);
        // Unlike the name, the label keeps the raw type code, e.g. "Org is_parent_of Person".
        coRelationship.setLabel(String.format("%s %s %s", fromRoot.getName(), relationshipTypeName, toRoot.getName()));
        coRelationship.setHubObject(relationshipTable.getName());

        MrmBaseObject relationshipBO = repository.findBaseObjectByName(relationshipTable.getName());
        coRelationship.setStateManagementEnabled(relationshipBO.isStateEnabled());

        RelDirection relDirection = RelDirection.getInstance(relationshipType.getRelationshipType().getDirectionIndicator());
        coRelationship.setDirection(HMRelationshipHelper.convert(relDirection));

        // The returned columns already have filter fields, so they are kept out of the put-package
        // loop at the end.
        List<MrmColumn> hmColumns = addHMFields(coRelationship, relationshipTable, relationshipType);
        // Keeps the order of getRelObjectFks, and the branches below rely on that order by reading
        // index 0 and index 1.
        List<MrmForeignKey> foreignKeys = relationshipObject.getRelObjectFks().stream()
                .map(input -> repository.findForeignKeyById(input.getRowidKeyConstraint()))
                .collect(Collectors.toList());

        COFromNode fromNode = new COFromNode();
        COToNode coToNode = new COToNode();

        if (relationshipObject.isFKRelationship()) {
            // relationship from child to parent, so select parent side from the configured side (To)
            fromNode.setObject(toRoot.getName());
            coToNode.setObject(fromRoot.getName());

            // Only the first foreign key is read, and its constraint is set on the to-node alone.
            coToNode.setConstraint(foreignKeys.get(0).getQuanotroObjectName(repository));

        }
        else {
            // relationship table with two foreign keys, from-to is the natural direction
            fromNode.setObject(fromRoot.getName());
            // The first foreign key belongs to the from side and the second to the to side, so
            // this branch needs at least two keys in that order.
            fromNode.setConstraint(foreignKeys.get(0).getQuanotroObjectName(repository));

            coToNode.setObject(toRoot.getName());
            coToNode.setConstraint(foreignKeys.get(1).getQuanotroObjectName(repository));
        }

        coRelationship.setFrom(fromNode);
        coRelationship.setTo(coToNode);

        // Names of the filter columns and of the first column of each foreign key; put-package
        // columns with any of these names are skipped, and the match is by column name only.
        Set<String> addedColumns = new HashSet<>();
        hmColumns.stream().map(MrmColumn::getName).forEach(addedColumns::add);
        foreignKeys.stream()
                .map(input -> repository.findColumnById(input.getFirstColumn().getConstraintColumnRowId()))
                .map(MrmColumn::getName)
                .forEach(addedColumns::add);

        // Each remaining put-package column becomes a plain field with no filter; add can still
        // drop it as a system field or as a copy of an existing field.
        for (MrmColumn column : getRelationshipPutPackageColumns(relationshipType)) {
            if (!addedColumns.contains(column.getName())) {
                COField coField = convertField(column, null);
                add(coRelationship, coField);
            }
        }
    }

    /**
     * Resolves entity object, table and base object, then builds a root whose single filter field
     * pins it to this entity type. The new root is added to the shared config as a side effect.
     */
    protected CORoot createCORootFromHmEntityType(HmEntityType hmEntityType) {
        HmEntityObject hmEntityObject = repository.findHmEntityObjectByEntityType(hmEntityType);
        MrmTable hmEntityTable = repository.findTableById(hmEntityObject.getTableRowId());
        MrmBaseObject entityBo = repository.findBaseObjectByName(hmEntityTable.getName());

        CORoot coRoot = new CORoot();
        coRoot.setStateManagementEnabled(entityBo.isStateEnabled());
        coRoot.setHubObject(entityBo.getName());
        // If "OrgUnit" is already used by any root, lookup, relationship or hierarchy,
        // getUniqueName yields "OrgUnit1"; if that is taken too, it yields "OrgUnit2".
        coRoot.setName(getUniqueName(toRootName(hmEntityType.getCode()), getAllCOConfigNames()));
        coRoot.setLabel(toLabel(hmEntityType.getEntityType().getDisplayName()));

        String rowidKeyConstraint = hmEntityObject.getRowidKeyConstraint();
        MrmForeignKey mrmForeignKey = repository.findForeignKeyById(rowidKeyConstraint);
        // Only the first key column of the rowid key constraint becomes the filter column.
        MrmColumn mrmColumn = repository.findColumnById(mrmForeignKey.getKeyColumnRowids().get(0));

        COField filterField = new COField();
        filterField.setName(toFieldName(mrmColumn));
        filterField.setColumn(mrmColumn.getName());
        filterField.setLabel(toLabel(mrmColumn.getColumn().getDisplayName()));
        filterField.setFilterOperator(FilterOperatorElement.IN);

        if (mrmColumn.getName().equals("ROWID_OBJECT")) {
            // findCORootFromHmEntityType accepts a filter holding either the rowid or the code, so
            // roots built by either branch can be found again.
            filterField.setFilterValues(Collections.singletonList(hmEntityType.getRowid()));
        }
        else {
            // the key column is not ROWID_OBJECT, so filter by the entity type code
            filterField.setFilterValues(Collections.singletonList(hmEntityType.getCode()));
        }

        coRoot.addCoField(filterField);

        // disable generated labels
        coRoot.getLabelFormat().setNoFieldsFormat("{label}");
        coRoot.getLabelFormat().setTaskFormat("{label}");
        coRoot.getLabelFormat().setExistsFormat("{label}");
        // Only the format for new records adds text to the plain label.
        coRoot.getLabelFormat().setNewFormat("New {label}");

        // Registering the root right away lets getAllCOConfigNames see its name when the next root
        // or relationship is named.
        coConfig.addCoRoot(coRoot);
        return coRoot;
    }

    /**
     * Returns true only when the field was actually added. A field is dropped when its column name
     * is a value and its field name a key in the system-field map, or when a field on the same
     * column with a similar filter already exists.
     */
    private boolean add(COSimple<?, ?> coSimple, COField fieldElement) {
        Map<String, String> boSystemFields = CoSdoTypeHelper.getBoSystemFields();
        if (boSystemFields.containsValue(fieldElement.getColumnName()) && boSystemFields.containsKey(fieldElement.getName())) {
            // system fields are not added
            return false;
        }
        if (!fieldExists(fieldElement, coSimple)) {
            addFieldUniqueNamed(coSimple, fieldElement);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Adds the relationship type and hierarchy filter fields of an HM relationship table.
     *
     * @param rel relationship
     * @param relTable relationship table
     * @param hmRelationshipType relationship type
     * @return the columns of the added fields
     */
    private List<MrmColumn> addHMFields(COSimple<?, ?> rel, MrmTable relTable, HmRelationshipType hmRelationshipType) {
        // Only an HM table whose relationship object is not FK-based gets filter fields; every
        // other case returns an empty list, so the caller excludes no extra columns.
        if (relTable != null && relTable.isHmTable()) {
            HmRelationshipObject hmRelationshipObject = repository.findHmRelationshipObjectByTableName(relTable.getName());
            if (hmRelationshipObject != null && !hmRelationshipObject.isFKRelationship()) {
                MrmForeignKey relTypeForeignKey = repository.findForeignKeyById(hmRelationshipObject.getRowidFkRelType());
                MrmColumn relTypeColumn = repository.findColumnById(relTypeForeignKey.getFirstColumn().getConstraintColumnRowId());

                MrmForeignKey hierarchyForeignKey = repository.findForeignKeyById(hmRelationshipObject.getRowidFkHierarchy());
                MrmColumn hierarchyColumn = repository.findColumnById(hierarchyForeignKey.getFirstColumn().getConstraintColumnRowId());

                Collection<String> relTypeColumnValues = new HashSet<>();
                Collection<String> hierarchyColumnValues = new HashSet<>();

                // Each flag decides whether that filter holds rowids or codes, depending on
                // whether the foreign key points at a rowid column.
                boolean relTypeForeignKeyOnRowid = ProxyHelper.isFkToRowid(relTypeForeignKey, relTypeColumn.getName(), repository);
                boolean hierarchyForeignKeyOnRowid = ProxyHelper.isFkToRowid(hierarchyForeignKey, hierarchyColumn.getName(), repository);


                // The rowid is trimmed of surrounding whitespace before it is stored as a filter
                // value.
                relTypeColumnValues.add(relTypeForeignKeyOnRowid ? hmRelationshipType.getRowid().trim() : hmRelationshipType.getCode());

                List<ReposHmRelationshipDataObject> relationships = hmRelationshipType.getRelationships();
                // Adds one hierarchy value per relationship row; the HashSet merges rows that
                // belong to the same hierarchy into a single value.
                for (ReposHmRelationshipDataObject relationship : relationships) {
                    if (hierarchyForeignKeyOnRowid) {
                        hierarchyColumnValues.add(relationship.getRowidHierarchy().trim());
                    }
                    else {
                        HmHierarchy hmHierarchy = repository.findHmHierarchyById(relationship.getRowidHierarchy());
                        hierarchyColumnValues.add(hmHierarchy.getCode());
                    }
                }

                COField relTypeField = convertField(relTypeColumn, relTypeColumnValues);
                COField hierarchyTypeField = convertField(hierarchyColumn, hierarchyColumnValues);

                // Both columns are returned even if add skipped a field because an equal one
                // already existed.
                add(rel, relTypeField);
                add(rel, hierarchyTypeField);

                List<MrmColumn> resultColumns = new ArrayList<>();
                resultColumns.add(relTypeColumn);
                resultColumns.add(hierarchyColumn);
                return resultColumns;
            }
        }
        return Collections.emptyList();
    }


    /**
     * Searches the "Master" sandbox and takes the first package whose usage type is put. Each
     * package column is mapped through the parent package's query by column name, so the result
     * holds the query's columns. When no put package exists, the result is an empty list.
     */
    private List<MrmColumn> getRelationshipPutPackageColumns(HmRelationshipType relationshipType) {
        HmSandbox hmSandbox = repository.findHmSandboxByName("Master");

        List<HmPackage> packages = repository.getHmPackagesForRelationshipType(hmSandbox, relationshipType);

        Optional<HmPackage> putPackage = packages.stream()
                .filter(input -> HmUsageTypePackages.PKG_USG_TYPE_PUT.getUsageTypeRowid().equals(input.getRowidHmPkgUsageType()))
                .findFirst();

        return putPackage.map(input -> {
            MrmPackage mrmPackage = input.getParentPackage(repository);
            MrmQuery query = repository.findQueryById(mrmPackage.getQueryId());
            Map<String, MrmColumn> queryColumns = getQueryColumns(query);

            List<MrmColumn> result = new ArrayList<>();
            for (HmColumnPackage columnPackage : input.getPackageColumns()) {
                MrmColumn columnById = repository.findColumnById(columnPackage.getColumnRowid());
                result.add(queryColumns.get(columnById.getName()));
            }

            return result;
        }).orElse(Collections.emptyList());
    }

    /**
     * Parses the query's SQL with QueryUtil and maps each select alias, or the column name when
     * there is no alias, to its repository column. The connection data must be an
     * AbstractConnectionData for the cast, and if two descriptors share a key the later one wins.
     */
    public Map<String, MrmColumn> getQueryColumns(MrmQuery query) {
        List<QueryColumnDescriptor> descriptors = QueryUtil.getQueryColumnDescriptors((AbstractConnectionData) connectionData, repository, query.getSqlString());

        Map<String, MrmColumn> result = new HashMap<>(descriptors.size());

        for (QueryColumnDescriptor descriptor : descriptors) {
            result.put(descriptor.getSelectColumn().getAliasOrName(), descriptor.getMrmColumn());
        }

        return result;
    }

    /**
     * Finds the relationship types that belong to the specified hierarchy.
     *
     * @param hmHierarchyName hierarchy code
     * @return relationship types
     */
    protected List<HmRelationshipType> findHmRelationshipTypes(String hmHierarchyName) {
        // A type is added once if any of its relationship rows belongs to the hierarchy with this
        // code; the break stops it from being added again for further rows. Results follow the
        // order of getHmRelationshipTypes.
        List<HmRelationshipType> result = new ArrayList<>();

        List<HmRelationshipType> relationshipTypes = repository.getHmRelationshipTypes();
        for (HmRelationshipType hmRelationshipType : relationshipTypes) {
            for (ReposHmRelationshipDataObject relationship : hmRelationshipType.getRelationships()) {
                HmHierarchy hmHierarchy = repository.findHmHierarchyById(relationship.getRowidHierarchy());
                if (hmHierarchyName.equals(hmHierarchy.getCode())) {
                    result.add(hmRelationshipType);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Tries to find an existed CORoot that filters according to the target hmEntityType.
     *
     * @param hmEntityType hmEntityType
     * @return optional CORoot
     */
    protected Optional<CORoot> findCORootFromHmEntityType(HmEntityType hmEntityType) {
        // Scans the roots in config order and checks only those whose hub object is an HM entity
        // table. A filtered field matches when it holds exactly one value equal to the type's code
        // or rowid, and the first match is returned.
        String code = hmEntityType.getCode();
        MetadataFinder finder = new MetadataFinder(repository);
        for (CORoot coRoot : coConfig.getCoRoots()) {
            MrmBaseObject bo = coRoot.findHubObject(repository);
            HmEntityObject hmEntityObject = repository.findHmEntityObjectByTableName(bo.getName());
            if (hmEntityObject != null) {
                List<COField> fieldsWithFilters = finder.findFieldsWithFilters(hmEntityObject, coRoot);
                for (COField field : fieldsWithFilters) {
                    if (field.getFilterValues().size() == 1
                            && (field.getFilterValues().contains(code) || field.getFilterValues().contains(hmEntityType.getRowid()))) {
                        LOG.debug(String.format("Returning the first CORoot [%s] that has a filter that matches the HmEntityType code [%s]",
                                coRoot.getName(), code));
                        return Optional.of(coRoot);
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Converts the specified name to rootName.
     *
     * @param name name
     * @return root name
     */
    protected String toRootName(String name) {
        // Runs the name through the full getFieldName cleanup and reserved-word check before
        // converting the case.
        return UberUtil.toUpperCamelCase(toFieldName(name));
    }

    /**
     * Converts the specified column to field name.
     *
     * @param mrmColumn column
     * @return field name
     */
    protected String toFieldName(MrmColumn mrmColumn) {
        return toFieldName(mrmColumn.getColumn().getColumnName());
    }

    /**
     * Converts the specified name to fieldName.
     *
     * @param name name
     * @return field name
     */
    protected String toFieldName(String name) {
        // The result must match CheckCompositeBase.NAME_PATTERN; any name that does not, including
        // an empty one, throws IllegalStateException instead of returning.
        String fieldName = getFieldName(name);

        if (CheckCompositeBase.NAME_PATTERN.matcher(fieldName).matches()) {
            return fieldName;
        }
        else {
            throw new IllegalStateException("Cannot generate filed name from '" + name + "'");
        }
    }

    /**
     * Converts the specified display name to label.
     *
     * @param displayName displayName
     * @return label
     */
    protected String toLabel(String displayName) {
        Matcher matcher = I18N.matcher(displayName);
        // A display name without the letters-digits-pipe prefix is returned unchanged.
        return matcher.matches() ? matcher.group("value") : displayName;
    }

    /**
     * Field names plus, for a composite, the names of its children, so a new field cannot take a
     * child's name.
     */
    protected Set<String> getAllNames(COSimple<?, ?> co) {
        Set<String> names = new HashSet<>(getFieldNames(co));
        if (co instanceof COComposite) {
            names.addAll(getChildNames((COComposite<?, ?>) co));
        }
        return names;
    }

    private Set<String> getChildNames(COComposite<?, ?> parent) {
        Set<String> childNames = new HashSet<>();
        for (XmlObject<?, ?> coChild : parent.getChildren()) {
            childNames.add(coChild.getName());
        }
        return childNames;
    }

    /**
     * "field12" becomes "field13" and "9" becomes "10"; a name with no trailing digits gets "1"
     * appended, so "code" becomes "code1".
     */
    private String incrementName(String name) {
        Matcher m = UNIQUE_NAME_REGEXP.matcher(name);
        if (m.matches()) {
            String base = m.group(1) == null ? "" : m.group(1);
            return base + (Integer.parseInt(m.group(2)) + 1);
        }
        return name + 1;
    }

    /**
     * A field counts as existing only if it has both the same column name and a similar filter;
     * the same column with a different filter is added as a separate field.
     */
    private boolean fieldExists(COField sample, COSimple<?, ?> coSimple) {
        for (COField coField : coSimple.getCoFields()) {
            if (coField.getColumnName().equals(sample.getColumnName()) && isFieldFilterSimilar(coField, sample)) {
                return true;
            }
        }
        return false;
    }

    private Set<String> getFieldNames(COSimple<?, ?> co) {
        Set<String> fieldNames = new HashSet<>();
        for (COField coField : co.getCoFields()) {
            fieldNames.add(coField.getName());
        }
        return fieldNames;
    }

    /**
     * Collects the names of roots, lookups, relationships and hierarchies, so a new root name
     * avoids clashes with all four kinds.
     */
    private Set<String> getAllCOConfigNames() {
        Set<String> names = new HashSet<>();
        coConfig.getCoRoots().forEach(coRoot -> names.add(coRoot.getName()));
        coConfig.getCoLookups().forEach(coLookup -> names.add(coLookup.getName()));
        coConfig.getAllCoRelationships().forEach(coRelationship -> names.add(coRelationship.getName()));
        coConfig.getCoHierarchies().forEach(coHierarchy -> names.add(coHierarchy.getName()));
        return names;
    }

    /**
     * Keeps raising the trailing number until the name is free, e.g. "Org" with {"Org", "Org1"}
     * taken gives "Org2".
     */
    protected String getUniqueName(String targetName, Set<String> existentNames) {
        while (existentNames.contains(targetName)) {
            targetName = incrementName(targetName);
        }
        return targetName;
    }

    /**
     * Renames the given field in place until its name is unique among the fields and children,
     * then adds it.
     */
    private void addFieldUniqueNamed(COSimple<?, ?> co, COField field) {
        Set<String> names = getAllNames(co);
        while (names.contains(field.getName())) {
            field.setName(incrementName(field.getName()));
        }
        co.addCoField(field);
    }

    /**
     * Null values give a field with no filter operator; any non-null collection, even an empty
     * one, gives an IN filter over those values.
     */
    private COField convertField(MrmColumn mrmColumn, Collection<String> values) {
        ReposColumnDataObject column = mrmColumn.getColumn();
        COField fieldElement = new COField();
        fieldElement.setName(toFieldName(mrmColumn));
        fieldElement.setLabel(toLabel(column.getDisplayName()));
        fieldElement.setColumn(column.getColumnName());
        if (values != null) {
            fieldElement.setFilterOperator(FilterOperatorElement.IN);
            fieldElement.setFilterValues(values);
        }
        return fieldElement;
    }

    /**
     * Two fields with no operator are similar. Two fields with the same operator are similar when
     * their value collections have equal counts of each element, so ["A","B"] and ["B","A"] match
     * but ["A"] and ["A","B"] do not. A null operator on only one side is never similar.
     */
    private boolean isFieldFilterSimilar(COField coField, COField sample) {
        if ((coField.getFilterOperator() == null) && (sample.getFilterOperator() == null)) {
            return true;
        }
        else if ((coField.getFilterOperator() != null) && (sample.getFilterOperator() != null) && (coField.getFilterOperator() == sample.getFilterOperator())
                && CollectionUtils.disjunction(coField.getFilterValues(), sample.getFilterValues()).isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Drops everything up to and including the first pipe, unless the pipe is the first character,
     * then joins the lower-cased words in lowerCamel, e.g. "abc12345|Order Line" gives
     * "orderLine". Empty tokens, such as one from a leading separator, are skipped.
     */
    private String getFieldName(String name) {
        int i = name.indexOf("|");
        if (i > 0) {
            name = name.substring(i + 1);
        }

        String[] split = SPACE_REGEXP.split(name.toLowerCase());
        StringBuilder builder = new StringBuilder();
        for (String s : split) {
            if (s.isEmpty()) {
                continue;
            }
            char[] chars = s.toCharArray();
            chars[0] = builder.length() == 0 ? Character.toLowerCase(chars[0]) : Character.toUpperCase(chars[0]);
            builder.append(chars);
        }

        // A name that CheckEntity reports as reserved gets the prefix "fld" and a capital first
        // letter, so "xyz" would become "fldXyz".
        return avoidReservedWords(builder.toString(), "fld");
    }

    private String avoidReservedWords(String name, String prefix) {
        if (CheckEntity.isReservedWord(name)) {
            name = prefix + StringUtils.capitalize(name);
        }
        return name;
    }
}
