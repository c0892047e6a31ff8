/*
 * Turns a SIF Record into an SDO data object for the object described by simple. convert creates a
 * new object or reuses the one given to setApplyTo, copies the record fields chosen by
 * getFieldsToSet, runs the subclass's extraProcessing, then sets the label and, for roots, an icon
 * link. The optional CoFilterNode limits which fields are copied through getProjectedFields.
 * Subclasses decide per field in shouldBeAdded and supply system field names through
 * getSystemFieldsNames. The setters store plain state read by each later convert and return this
 * for chaining.
 */
package com.valmeto.mdm.cs.util;

import com.google.common.base.Function;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.valmeto.mdm.cs.server.invoker.CoRootImpl;
import com.valmeto.mdm.cs.server.invoker.Composite;
import com.valmeto.mdm.cs.server.invoker.Constrained;
import com.valmeto.mdm.cs.server.invoker.Field;
import com.valmeto.mdm.cs.server.invoker.Filter;
import com.valmeto.mdm.cs.server.invoker.Repository;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.QuanotroUID;
import com.valmeto.mdm.cs.steps.BesDataHelper;
import com.valmeto.mdm.cs.steps.LabelFormatter;
import com.valmeto.mdm.cs.steps.StepHelper;
import com.valmeto.mdm.sdo.co.base.BaseObject;
import com.valmeto.mdm.sdo.co.base.Root;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sif.message.HubStateIndicator;
import com.quanotro.sif.message.MatchPathField;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.QuanotroObjectType;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.helper.DataHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

@SuppressWarnings({"squid:S1192", "squid:CallToDeprecatedMethod"})
abstract class RecordToCoConverterBase implements RecordTypedToCoConverter {

    // Splits the filter node's field list at each comma; surrounding spaces are trimmed
    // afterwards.
    private static final Pattern COMMA = Pattern.compile(",");

    protected final Repository repository;
    protected final boolean convertSystemFields;
    protected final Simple simple;
    // Suffix appended to the XML type name when a new object is created; when empty, the plain
    // type name is used.
    protected String typePostFix = "";
    // When non-null, convert writes into this object instead of creating one, so its existing
    // values are compared against the record.
    protected DataObject applyTo = null;
    protected CoFilterNode coFilterNode;
    // Computed once in the constructor; when true, getAllFileds and getOneChildrenToSet also take
    // a composite's children into account.
    protected final boolean isComposite;
    // Stays the empty set when setHsiFilter is given null.
    protected Set<HubStateIndicator> hsiFilter = Collections.emptySet();

    public static final Set<String> SYSTEM_ROWID_NAMES = Sets.newHashSet("ROWID_SYSTEM", "LAST_ROWID_SYSTEM");

    protected RecordToCoConverterBase(Repository repository, boolean convertSystemFields, Simple simple) {
        this.repository = repository;
        this.convertSystemFields = convertSystemFields;
        this.simple = simple;
        isComposite = simple instanceof Composite;
    }

    @Override
    public Set<String> getProjectedFields() {
        // Without a filter node nothing is projected; the empty result is passed on to
        // shouldBeAdded, and getOneChildrenToSet treats it as no limit.
        if (coFilterNode == null) {
            return Collections.emptySet();
        }
        final String fields = coFilterNode.getFields();
        if (StringUtils.isNotBlank(fields)) {
            final String[] fieldsBe = COMMA.split(fields);
            final Set<String> fieldsToCheck = new HashSet<>();
            final Collection<String> allFields = getAllFileds().keySet();
            // Names that are neither known fields nor known to
            // DataLoaderHelper.getSystemColumnName are dropped, e.g. with a a field and x unknown,
            // " a , x" gives {a}.
            for (final String filedBe: fieldsBe) {
                final String name = filedBe.trim();
                if (allFields.contains(name)) {
                    fieldsToCheck.add(name);
                } else {
                    String systemColumnName = DataLoaderHelper.getSystemColumnName(name);
                    if (systemColumnName != null) {
                        fieldsToCheck.add(name);
                    }
                }
            }
            return Collections.unmodifiableSet(fieldsToCheck);
        }
        return Collections.emptySet();
    }

    public Set<String> getProjectedColumns() {
        final Set<String> projectedFields = getProjectedFields();
        if (projectedFields.isEmpty()) {
            return Collections.emptySet();
        }
        final Set<String> projectedColumns = new HashSet<>(projectedFields.size());
        final Map<String, Field> allFields = getAllFileds();
        for (String field: projectedFields) {
            // Regular and child fields map to the second segment of their column name; a name
            // missing from getAllFileds was accepted only because it has a system column, so that
            // column name is used instead.
            final Field projected = allFields.get(field);
            projectedColumns.add(projected != null ? projected.getColumn().getNameSegment(1) : DataLoaderHelper.getSystemColumnName(field));
        }
        return Collections.unmodifiableSet(projectedColumns);
    }

    /**
     * Return all fields, included one-to-one relations
     *
     * @return map of <field name, field>
     */
    public Map<String, Field> getAllFileds() {
        // Built anew on each call from simple; a child with the same name as a regular field
        // replaces it, because children are put afterwards.
        final Map<String, Field> allFields = new HashMap<>();
        for (final Field field: simple.getFields()) {
            allFields.put(field.getName(), field);
        }
        if (isComposite) {
            final Composite composite = (Composite) simple;
            for (final Constrained constrained: composite.getChildren()) {
                final String name = constrained.getName();
                // A child whose parent table is this object's hub object is reached through its
                // parent column; otherwise its child column is used.
                final QuanotroUID childUid = constrained.getParentTable().equals(simple.getHubObject().getUid()) ?
                    constrained.getParentColumn() : constrained.getChildColumn();
                allFields.put(name, createField(name, childUid));
            }
        }
        return Collections.unmodifiableMap(allFields);
    }

    private Field createField(String name, QuanotroUID childUid) {
        return createField(name, childUid, false, false);
    }

    // Wraps a name and column into a Field with no filter, for child relations and system columns
    // that simple does not list.
    private Field createField(final String name, final QuanotroUID childUid, final boolean system, final boolean putable) {
        return new Field() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public QuanotroUID getColumn() {
                return childUid;
            }

            @Override
            public Filter getFilter() {
                return null;
            }

            @Override
            public boolean isSystem() {
                return system;
            }

            @Override
            public boolean isPutable() {
                return putable ;
            }
        };
    }

    @Override
    public RecordTypedToCoConverter setApplyTo(final DataObject applyTo) {
        this.applyTo = applyTo;
        return this;
    }

    @Override
    public RecordTypedToCoConverter setCoFilterNode(CoFilterNode coFilterNode) {
        this.coFilterNode = coFilterNode;
        return this;
    }

    @Override
    public DataObject convert(Record record) throws StepException {
        final DataObject object;
        object = this.createDataObject();
        // The projection is computed once and shared by field copying and extraProcessing.
        final Set<String> projection = getProjectedFields();
        convertFields(record, object, projection);
        extraProcessing(record, projection, object);
        // Labels are built after all fields are set, since the formatter receives the filled
        // object.
        addLabels(object);
        addIconLink(object);
        return object;
    }

    protected abstract void extraProcessing(Record record, Set<String> projection, DataObject object);

    protected void addLabels(final DataObject object) throws StepException {
        if (object instanceof BaseObject) {
            BaseObject baseObject = (BaseObject) object;
            String oldLabel = baseObject.getLabel();
            String newLabel = new LabelFormatter(StepHelper.getMrmRepository(repository)).getExistsLabel(simple, object);
            // The label is written only when it differs from the current one.
            if (!Objects.equals(oldLabel, newLabel)) {
                baseObject.setLabel(newLabel);
            }
        }
    }

    protected void addIconLink(final DataObject object) {
        if (object instanceof Root) {
            MrmRepository mrmRepository = repository.getMrmRepository();
            IconLinkHelper iconLinkHelper = new IconLinkHelper(mrmRepository, ((CoRootImpl) simple).getDelegate());
            Optional<String> path = iconLinkHelper.getIconPath(object);
            // A child named link is created only when the helper finds an icon path, with href set
            // to that path and rel set to icon.
            if (path.isPresent()) {
                DataObject link = object.createDataObject("link");
                link.setString("href", path.get());
                link.setString("rel", "icon");
            }
        }
    }

    protected void convertFields(Record record, DataObject object, final Set<String> projection) {
        final DataHelper dataHelper = repository.getHelperContext().getDataHelper();
        for (Map.Entry<String, com.quanotro.sif.message.Field> entry: getFieldsToSet(record, projection).entrySet()) {
            try {
                Property prop = object.getType().getProperty(entry.getKey());
                Object newValue = BesDataHelper.toPropertyValue(dataHelper, prop, entry.getValue().getValue());
                // A property not yet set counts as null, so equal values, including null on an
                // unset property, are not written and the object is left untouched for them.
                Object oldValue = object.isSet(prop) ? object.get(prop) : null;
                if (!Objects.equals(newValue, oldValue)) {
                    object.set(prop, newValue);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected Map<String, com.quanotro.sif.message.Field> getFieldsToSet(final Record record, final Set<String> projection) {
        final Map<String, com.quanotro.sif.message.Field> fieldsToSet = new HashMap<>();
        // Indexes simple's fields by the second segment of their column name, which is how record
        // fields are named; uniqueIndex throws if two fields share that segment.
        final Map<String, Field> index = Maps.uniqueIndex(simple.getFields(), new Function<Field, String>() {
            @Override
            public String apply(final Field input) {
                return input.getColumn().getNameSegment(1);
            }
        });
        // Type and parent name are taken from one arbitrary field and reused to build column UIDs
        // for system fields.
        Field aField = index.values().iterator().next();
        QuanotroObjectType type = aField.getColumn().getType();
        String parentName = aField.getColumn().getNameSegment(0);
        final Map<String, String> systemFieldsByColumnName = getFiledsByColumnName();
        for (com.quanotro.sif.message.Field recordField: record.getFields()) {
            // match path fields are skipped
            if (recordField instanceof MatchPathField) {
                continue;
            }
            Field coField = index.get(recordField.getName());
            if (coField == null) {
                // not a regular field, try the system fields
                String columnName = systemFieldsByColumnName.get(recordField.getName());
                if (columnName == null) {
                    continue;
                }
                // The synthetic field takes the BE system field name, is marked system and not
                // putable, and its column is built from the parent name and the record field name.
                coField = createField(columnName, createUid(type, parentName, recordField.getName()), true, false);
            }
            // The subclass decides per field; results are keyed by CO field name, so a later
            // record field mapping to the same name replaces an earlier one.
            if (shouldBeAdded(coField, projection)) {
                fieldsToSet.put(coField.getName(), recordField);
            }
        }
        return fieldsToSet;
    }

    /**
     * System fields present in BE and their column names
     *
     * @return Map [field name, column name]
     */
    protected abstract Map<String, String> getSystemFieldsNames();

    // Inverts getSystemFieldsNames so a field name can be looked up by column name; if two fields
    // share a column, only one of them survives.
    private Map<String, String> getFiledsByColumnName() {
        final Map<String, String> filedsByColumnName = new HashMap<>();
        for (final Map.Entry<String, String> entry : getSystemFieldsNames().entrySet()) {
            filedsByColumnName.put(entry.getValue(), entry.getKey());
        }
        return filedsByColumnName;
    }

    private QuanotroUID createUid(QuanotroObjectType type, String parentName, String objectName) {
        String name = QuanotroObjectType.makeQuanotroObjectName(parentName, objectName);
        return new QuanotroUID(type, name);
    }

    public DataObject createDataObject(String typePostFix) {
        // For example, type Foo with postfix Ext creates FooExt; a null or empty postfix gives
        // Foo.
        String typeName = simple.getXmlType().getLocalPart();
        return repository.getCoOrsTypes().createObject(typeName + (StringUtils.isNotEmpty(typePostFix) ? typePostFix : ""));
    }


    protected DataObject createDataObject() {
        final DataObject object;
        if (applyTo != null) {
            object = applyTo;
        } else {
            object = createDataObject(typePostFix);
        }
        return object;
    }

    abstract boolean shouldBeAdded(Field coField, Set<String> projection);



    /**
     * Fields for 1 to 1 children
     */
    protected void setFieldsForOneChildren(final DataObject object, final Record record, Composite composite, final Set<String> projection) {
        // Unlike convertFields, values are set even when equal to the current ones, and conversion
        // errors are not wrapped.
        final DataHelper dataHelper = repository.getHelperContext().getDataHelper();
        for (Map.Entry<String,com.quanotro.sif.message.Field> entry: getOneChildrenToSet(record, projection).entrySet()) {
            Property prop = object.getType().getProperty(entry.getKey());
            Object value = BesDataHelper.toPropertyValue(dataHelper, prop, entry.getValue().getValue());
            object.set(prop, value);
        }
    }

    protected Map<String, com.quanotro.sif.message.Field> getOneChildrenToSet(final Record record, final Set<String> projection) {
        if (!isComposite) {
            return Collections.emptyMap();
        }
        final Composite composite = (Composite) simple;
        Map<String, com.quanotro.sif.message.Field> oneChildrenToSet = new HashMap<>();
        for (final Constrained child: composite.getChildren()) {
            // Only one-to-one children are considered; many children are skipped.
            if (child.isMany()) {
                continue;
            }
            // The record field is looked up by the second segment of the child column; an empty
            // projection includes every such child.
            final String fieldName = child.getChildColumn().getNameSegment(1);
            final com.quanotro.sif.message.Field recordField = record.getField(fieldName);
            if (recordField != null && (projection.isEmpty() || projection.contains(child.getName()))) {
                oneChildrenToSet.put(child.getName(), recordField);
            }
        }
        return oneChildrenToSet;
    }

    public Set<HubStateIndicator> getHsiFilter() {
        return Collections.unmodifiableSet(hsiFilter);
    }

    @Override
    public RecordTypedToCoConverter setHsiFilter(Set<HubStateIndicator> hsiFilter) {
        // A null argument keeps the current filter.
        if (hsiFilter != null) {
            this.hsiFilter = hsiFilter;
        }
        return this;
    }
}
