/*
 * Turns repository schema definitions (entity, lookup and relationship trees, hierarchies) into
 * the metadata objects sent to clients, with field types, lookups, labels, colors, icon links and
 * permitted operations. The public entry point walks a node tree depth-first: each node gets a
 * NodeMetadata, each field a FieldMetadata, BE lookup or code lookup, and child nodes are handled
 * by recursion. A ParentsAndDependents collector is shared across the whole walk and resolved only
 * after it ends, so lookup dependencies can link fields in different nodes. Separate public
 * methods build hierarchy metadata and filter relationships or hierarchies by the entity names at
 * their ends.
 */
package com.valmeto.mdm.cs.steps.meta;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.ReferenceOneElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.SimpleElement;
import com.torsanor.util.StringUtil;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.valmeto.mdm.cs.server.invoker.CoRootImpl;
import com.valmeto.mdm.cs.server.invoker.Field;
import com.valmeto.mdm.cs.server.invoker.FieldImpl;
import com.valmeto.mdm.cs.server.invoker.RelationshipImpl;
import com.valmeto.mdm.cs.server.invoker.SdoTypes;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.cs.server.invoker.ViewRootImpl;
import com.valmeto.mdm.cs.util.DefaultValuesUtil;
import com.valmeto.mdm.cs.util.IconLinkHelper;
import com.valmeto.mdm.sdo.co.meta.BELookupMetadata;
import com.valmeto.mdm.sdo.co.meta.CodeLookupMetadata;
import com.valmeto.mdm.sdo.co.meta.FieldMetadata;
import com.valmeto.mdm.sdo.co.meta.FieldOperations;
import com.valmeto.mdm.sdo.co.meta.HierarchyMetadata;
import com.valmeto.mdm.sdo.co.meta.HierarchyOperations;
import com.valmeto.mdm.sdo.co.meta.LookupMetadata;
import com.valmeto.mdm.sdo.co.meta.NodeMetadata;
import com.valmeto.mdm.sdo.co.meta.NodeOperations;
import com.valmeto.mdm.sdo.co.meta.ObjectMetadata;
import com.valmeto.mdm.sdo.co.meta.ObjectOperations;
import com.valmeto.mdm.sdo.co.meta.RelationshipMetadata;
import com.valmeto.mdm.sdo.co.meta.Searchable;
import com.valmeto.mdm.sdo.cs.rest.Link;
import com.quanotro.common.xml.XmlSchemaModel;
import com.quanotro.common.xml.sdo.SDOFactory;
import com.quanotro.mrm.repository.beans.schema.BEField;
import com.quanotro.mrm.repository.beans.schema.BEFieldMeta;
import com.quanotro.mrm.repository.beans.schema.BENode;
import com.quanotro.mrm.repository.beans.schema.COComposite;
import com.quanotro.mrm.repository.beans.schema.COField;
import com.quanotro.mrm.repository.beans.schema.COFromNode;
import com.quanotro.mrm.repository.beans.schema.COHierarchy;
import com.quanotro.mrm.repository.beans.schema.COHierarchyRelationship;
import com.quanotro.mrm.repository.beans.schema.COIcon;
import com.quanotro.mrm.repository.beans.schema.COLookupField;
import com.quanotro.mrm.repository.beans.schema.COReferenceOne;
import com.quanotro.mrm.repository.beans.schema.CORelationship;
import com.quanotro.mrm.repository.beans.schema.CORelationshipNode;
import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.COToNode;
import com.quanotro.mrm.repository.beans.schema.HmEntityObject;
import com.quanotro.mrm.repository.beans.schema.HmEntityType;
import com.quanotro.mrm.repository.beans.schema.HmRelationshipType;
import com.quanotro.mrm.repository.beans.schema.LookupInfo;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.SearchableCOConfig;
import com.quanotro.mrm.repository.beans.schema.SearchableChild;
import com.quanotro.mrm.repository.beans.schema.SearchableField;
import com.quanotro.mrm.repository.beans.schema.StartWorkflow;
import com.quanotro.mrm.repository.beans.schema.ViewNode;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.BEViewNodeSystemFields;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.mrm.repository.util.ViewTransformUtil;
import com.quanotro.mrm.repository.util.XsdUtil;
import com.quanotro.mrm.util.MetadataFinder;
import com.quanotro.sam.SecureResource;
import com.quanotro.sam.common.SAManager;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sif.message.QuanotroObjectType;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.namespace.QName;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class MetadataHelper {

    /**
     * Values written into a field's dataType: "lookup" for code lookups, "beLookup" for lookups
     * whose target is a CO root, and "BusinessEntity" for the from/to ends of a relationship.
     */
    protected static final String LOOKUP_DATA_TYPE = "lookup";
    protected static final String BE_LOOKUP_DATA_TYPE = "beLookup";
    protected static final String BE_DATA_TYPE = "BusinessEntity";

    /**
     * A field counts as writable when the user holds at least one of these two privileges on its
     * uid column; see isReadOnly.
     */
    public static final Set<PrivilegeType> PRIVILEDGES_FOR_UPDATE = Collections
            .unmodifiableSet(new HashSet(Arrays.asList(new PrivilegeType[] {PrivilegeType.CREATE, PrivilegeType.UPDATE})));

    /**
     * Object defines properties which are applicable for every underlying data type.
     */
    private final ValidProperties VALID_PROPERTIES = new ValidProperties();

    /**
     * Matched case-sensitively against the field's own declared type name in getNormalizedLength,
     * and lower-cased as a key in ValidProperties.
     */
    protected static final String INTEGER_TYPE_NAME = "Integer";

    /**
     * Key used in ValidProperties exactly as written, not lower-cased, so it must match the local
     * part of the XML base type.
     */
    public static final String DATE_TIME_TYPE = "dateTime";
    public static final int BASE_TYPE_COUNT = 4;

    /**
     * All collaborators are built once in the constructor from the same StepContext and its
     * repository, so one helper serves one request context.
     */
    private final SDOFactory sdoFactory;
    private StepContext stepContext;
    private MrmRepository mrmRepository;
    private XmlSchemaModel schemaModel;
    private LocalizationHelper localizationHelper;
    private OperationsHelper operationsHelper;
    private OperationsBuilderXref builderXref;

    /**
     * Length reported for an Integer field without a stored length (maximum number of digits).
     */
    private final static int MAX_INTEGER_LENGTH = 38;

    /**
     * Only RELATIONSHIP, ENTITY and LOOKUP are handled by createNodeMetadata; VIEW and HIERARCHY
     * reach its default branch and throw IllegalStateException.
     */
    public static enum ObjectType {
        ENTITY, LOOKUP, RELATIONSHIP,

        VIEW, HIERARCHY
    }

    public MetadataHelper(StepContext stepContext) {
        this.stepContext = stepContext;
        this.mrmRepository = stepContext.getMrmRepository();
        // The schema model is built once here and reused by getBaseDataType for every field's
        // base-type resolution.
        this.schemaModel = XsdUtil.createSchemaModel(mrmRepository);
        // Create localisation utility
        this.localizationHelper = new LocalizationHelper(stepContext.getLocale(), mrmRepository);
        this.operationsHelper = new OperationsHelper(stepContext, mrmRepository);
        this.builderXref = new OperationsBuilderXref(stepContext, mrmRepository);

        sdoFactory = new SDOFactory(stepContext.getHelperContext());
    }

    /**
     * Walks through a CO tree
     * 
     * @param beRoot  a root of entity, lookup or view step tree
     * @param type    object's type
     * 
     * @return metadata of the object
     */
    public ObjectMetadata buildObjectMetadata(BENode beRoot, ObjectType type) {
        // Uses the full form: children are included and operations are built for every node and
        // field.
        return buildObjectMetadata(beRoot, type, true, true);
    }

    /**
     * Walks through a CO tree
     * 
     * @param beRoot  a root of entity, lookup or view step tree
     * @param type    object's type
     * @param isAddChildren add all filed of children (nested objects);
     * @param isAddAllOperationMetadata add details about operations for all nested objects.
     * 
     * @return metadata of the object
     */
    public ObjectMetadata buildObjectMetadata(BENode beRoot, ObjectType type, boolean isAddChildren, boolean isAddAllOperationMetadata) {
        // build step capabilities
        ObjectOperations objectOperations = operationsHelper.buildObjectOperations(beRoot);

        // here we collect all fields which will have dependen as follow:
        //   [ code    ] <- depends on [ parent ]
        //   [ subcode ] <- depends on [ code, parent]
        ParentsAndDependents pnd = new ParentsAndDependents();

        // build root node with all children
        NodeMetadata nodeMetadata = buildNodeMetadata(pnd, beRoot, type, isAddChildren, isAddAllOperationMetadata);

        // set 'dependends' attribute
        for (Map.Entry<String, List<String>> entry : pnd.dep.entrySet()) {
            // This runs only after the whole tree has been walked, because a parent field may be
            // registered in a node visited after its dependent; resolving earlier would miss such
            // parents.
            String parent = entry.getKey();
            // The dependents map is keyed by the dependsOn string, while the all map is keyed by
            // nodePath.field, so a link is made only when the dependsOn value is spelled as that
            // same path.
            FieldMetadata fieldMetadata = pnd.all.get(parent);
            // if fieldMetadata is null, the parent field is not part of this object
            if (fieldMetadata != null) {
                fieldMetadata.setDependents(entry.getValue());
            }
        }

        // create the ObjectMetadata object
        ObjectMetadata objectMetadata = sdoFactory.create(ObjectMetadata.class);
        objectMetadata.setOperations(objectOperations);
        objectMetadata.setObject(nodeMetadata);
        // The enum name (for example "ENTITY") is what clients receive as the object type.
        objectMetadata.setObjectType(type.name());
        // Timeline support depends on the hub base object, and only COSimple roots have one.
        objectMetadata.setTimeline(isVersionEnabled(beRoot));

        return objectMetadata;
    }

    /**
     * Returns false for non-COSimple roots and when no hub object is found, so a missing hub
     * object never throws here.
     */
    private boolean isVersionEnabled(BENode beRoot) {
        if (beRoot instanceof COSimple) {
            COSimple coSimple = (COSimple) beRoot;
            MrmBaseObject hubObject = coSimple.findHubObject(mrmRepository);
            return hubObject != null ? hubObject.isVersionEnabled() : false;
        }
        return false;
    }

    /**
     * True for a lookup field made from a relationship's from or to node; buildNodeMetadata skips
     * such fields for relationships because createRelationshipMetadata already shows those ends as
     * from/to.
     */
    public static boolean isCoRelationshipField(BEField beField) {
        return beField instanceof COLookupField && (((COLookupField) beField).getCoReferenceOne() instanceof CORelationshipNode);
    }

    public NodeMetadata buildNodeMetadata(BENode beNode, ObjectType type, boolean isAddChildren, boolean isAddAllOperationMetadata) {
        // Uses a fresh collector, so dependencies found while building this node alone are never
        // copied into dependents.
        return buildNodeMetadata(new ParentsAndDependents(), beNode, type, isAddChildren, isAddAllOperationMetadata);
    }

    /**
     * Builds metadata for a node.
     * 
     * @param pnd implementation of class ParentsAndDependents
     * @param beNode node for which you need to build metadata
     * @param type object's type
     * @param isAddChildren true - add metadata for child objects
     * @param isAddAllOperationMetadata true - add operation metadata for all objects and children.
     * 
     * @return object which is an instance of NodeMetadata
     */
    private NodeMetadata buildNodeMetadata(ParentsAndDependents pnd, BENode beNode, ObjectType type, boolean isAddChildren, boolean isAddAllOperationMetadata) {
        // For a RELATIONSHIP type, beNode must be a CORelationship or the cast in
        // createNodeMetadata fails.
        NodeMetadata nodeMetadata = createNodeMetadata(beNode, type);
        if (isAddAllOperationMetadata) {
            NodeOperations nodeOperations = operationsHelper.buildNodeOperations(beNode);
            nodeMetadata.setOperations(nodeOperations);
        }

        // Reference-one children are moved from childNodes into fields next, so they are emitted
        // as lookup fields and not recursed into as child nodes.
        List<? extends BEField> fields = beNode.getFields(mrmRepository);
        List<? extends BENode> childNodes = beNode.getChildAndReferenceNodes();
        convertRefsToFields(fields, childNodes);

        // nodePath prefixes every field path below; it is the key for localized labels, searchable
        // config lookups and the dependency collector.
        String nodePath = COUtil.buildPath((XmlObject<?, ?>) beNode);

        SearchableCOConfig searchableCOConfig = mrmRepository.getSearchableCOConfig();

        for (BEField beField : fields) {
            // Relationship end fields are left out because they appear as the from/to entries of
            // RelationshipMetadata.
            if (type.equals(ObjectType.RELATIONSHIP) && isCoRelationshipField(beField)) {
                continue;
            }

            BEFieldMeta beFieldMeta = beField.getMetadata(mrmRepository);
            LookupInfo lookupInfo = beFieldMeta.getLookupInfo();
            FieldMetadata fieldMetadata;
            // Lookup kind is chosen by the target: a target that resolves to a CO root gives a BE
            // lookup, any other target a code lookup, and no lookup info gives a plain field.
            if (lookupInfo != null) {
                if (isBELookupInfo(lookupInfo)) {
                    fieldMetadata = createBELookupMetadata(pnd, beField, lookupInfo, beFieldMeta);
                } else {
                    fieldMetadata = createCodeLookupMetadata(pnd, beField, lookupInfo, beFieldMeta);
                    // A virtual lookup keeps its lookup structure but has its "lookup" data type
                    // replaced by the real XML type, which also adds length and digit attributes.
                    if (lookupInfo.isVirtualLookup()) {
                        setDataType(beFieldMeta, fieldMetadata);
                    }
                }
            } else {
                fieldMetadata = createFieldMetadata(beField, beFieldMeta);
            }

            fieldMetadata.setFilterable(beFieldMeta.isFilterable());
            fieldMetadata.setSortable(beFieldMeta.isSortable());
            fieldMetadata.setDisplayFormat(beFieldMeta.getDisplayFormat());
            // Default values depend on the caller's roles, and the list is copied before it is
            // stored on the metadata.
            List<String> defaultValues = DefaultValuesUtil.getBEFieldDefaultValuesForRoles(stepContext, beField);
            fieldMetadata.setDefaultValue(new ArrayList<>(defaultValues));
            fieldMetadata.setAllowedValues(beFieldMeta.getAllowedValues());

            // create operations for a field
            if (isAddAllOperationMetadata) {
                FieldOperations fieldOperations = operationsHelper.buildFieldOperations(beField);
                fieldMetadata.setOperations(fieldOperations);
            }

            // The path has the form nodePath.fieldName; for node path "Person" and field "name" it
            // is "Person.name".
            String fieldPath = nodePath + '.' + beField.getName();

            // The label set by the create methods is the fallback when no localized value exists
            // for this path.
            fieldMetadata.setLabel(localizationHelper.getValue(fieldPath, fieldMetadata.getLabel()));

            if (searchableCOConfig != null) {
                XmlObject<?, ?> node = COUtil.getNode(searchableCOConfig, fieldPath);
                // A plain searchable field gets a "searchable" child object only when it is marked
                // searchable; otherwise no searchable data is attached.
                if (node instanceof SearchableField) {
                    SearchableField searchableField = (SearchableField) node;
                    if (searchableField.isSearchable()) {
                        Searchable searchable = (Searchable) ((DataObject) fieldMetadata).createDataObject("searchable");
                        searchable.setFilterable(searchableField.isFilterable());
                        searchable.setFacet(searchableField.isFacet());
                    }
                } else if (node instanceof SearchableChild && (fieldMetadata instanceof CodeLookupMetadata) && lookupInfo != null) {
                    SearchableChild searchableChild = (SearchableChild) node;
                    CodeLookupMetadata codeLookupMetadata = (CodeLookupMetadata) fieldMetadata;
                    XmlObject<?, ?> lookupObject = COUtil.getNode(mrmRepository.getCOConfig(), lookupInfo.getLookupObject());
                    // Only a COSimple target can supply field definitions; any other target adds
                    // no nested fields.
                    if (lookupObject instanceof COSimple) {
                        COSimple coSimple = (COSimple) lookupObject;
                        boolean facet = false;
                        boolean filterable = false;
                        List<SearchableField> searchableFields = searchableChild.getSearchableFields();
                        for (SearchableField searchableField : searchableFields) {
                            FieldMetadata refField = sdoFactory.create(FieldMetadata.class);
                            refField.setName(searchableField.getName());

                            COField coField = coSimple.findCoField(searchableField.getName());

                            if (coField != null) {
                                BEFieldMeta meta = coField.getMetadata(mrmRepository);
                                // The nested label is localized by the target field's own path,
                                // with its schema label as fallback.
                                refField.setLabel(localizationHelper.getValue(COUtil.buildPath(coField), meta.getLabel()));
                            }

                            Searchable searchable = (Searchable) ((DataObject) refField).createDataObject("searchable");
                            searchable.setFilterable(searchableField.isFilterable());
                            searchable.setFacet(searchableField.isFacet());
                            // The parent's flags are the OR of all nested flags: with one child
                            // facet-only and another filterable-only, the parent ends up
                            // facet=true and filterable=true.
                            facet |= searchableField.isFacet();
                            filterable |= searchableField.isFilterable();
                            codeLookupMetadata.getLookup().getField().add(refField);
                        }
                        // With no facet or filterable child, the lookup field gets no searchable
                        // object at all.
                        if (facet || filterable) {
                            Searchable searchable = (Searchable) ((DataObject) fieldMetadata).createDataObject("searchable");
                            searchable.setFilterable(filterable);
                            searchable.setFacet(facet);
                        }
                    }
                }
            }

            // Fields registered under a path already in the map replace the earlier entry.
            pnd.addToAll(fieldPath, fieldMetadata);
            nodeMetadata.getField().add(fieldMetadata);
        }

        // Every COSimple node gets an extra content entry named "XREF" whose operations come from
        // the cross-reference builder.
        if (beNode instanceof COSimple) {
            NodeMetadata xrefMetadata = sdoFactory.create(NodeMetadata.class);
            xrefMetadata.setName("XREF");
            xrefMetadata.setOperations(builderXref.buildNodeOperations(beNode));
            nodeMetadata.getContentMetadata().add(xrefMetadata);
        }

        // Only view roots (through their CO name) and CO roots get icon links; other nodes keep an
        // empty link list.
        String coName = null;
        if (beNode instanceof ViewRoot) {
            coName = ((ViewRoot) beNode).getCoName();
        } else if (beNode instanceof CORoot) {
            coName = beNode.getName();
        }

        List<Link> links = new ArrayList<>();

        if (coName != null) {
            // Add the link to icon image.
            mrmRepository.getCOConfig().findCoRootsByName(coName)
                .stream()
                .findFirst()
                .ifPresent(coRoot -> {
                    IconLinkHelper iconLinkHelper = new IconLinkHelper(mrmRepository, coRoot);

                    Optional<COIcon> entityIcon = coRoot.getEntityIcon();

                    // An explicit entity icon is preferred; without one, the link comes from the
                    // hierarchy-manager data, and if that is empty too no link is added.
                    Optional<String> link = entityIcon.map(iconLinkHelper::getPathForEntityIcon).orElseGet(iconLinkHelper::getIconLinkFromHM);

                    link.ifPresent(iconPath -> {
                        Link newLink = stepContext.getRepository().getCsRestTypes().create(Link.class);
                        newLink.setHref(iconPath);
                        newLink.setRel("icon");
                        links.add(newLink);
                    });
                });
        }
        // The list is set even when empty, so clients always see a link collection on the node.
        nodeMetadata.setLink(links);

        if (isAddChildren) {
            List<NodeMetadata> nodeMetadataChilds = nodeMetadata.getChild();
            for (BENode childNode : childNodes) {
                // The same collector is passed down so dependencies can span parent and child
                // nodes.
                NodeMetadata childNodeMetadata = buildNodeMetadata(pnd, childNode, type, isAddChildren, isAddAllOperationMetadata);
                // View child nodes may carry their own label, or take it from the matching CO
                // item, and override the one from getLabel.
                if (childNode instanceof ViewNode) {
                    setChildLabel(childNodeMetadata, (ViewNode<?, ?>) childNode, nodePath);
                }
                nodeMetadataChilds.add(childNodeMetadata);
            }
        }

        return nodeMetadata;
    }

    /**
     * Resolves the lookup target path in the CO config; only a CORoot target counts as a business
     * entity lookup.
     */
    private boolean isBELookupInfo(LookupInfo lookupInfo) {
        XmlObject<?, ?> node = COUtil.getNode(mrmRepository.getCOConfig(), lookupInfo.getLookupObject());
        return node != null && (node instanceof CORoot);
    }

    /**
     * Mutates both lists in place: each COReferenceOne is removed from childNodes and appended to
     * fields wrapped as a COLookupField, so both lists must allow add and remove.
     */
    public static void convertRefsToFields(List fields, List<? extends BENode> childNodes) {
        for (Iterator<? extends BENode> i = childNodes.iterator(); i.hasNext();) {
            BENode childNode = i.next();
            if (childNode instanceof COReferenceOne) {
                fields.add(new COLookupField((COReferenceOne) childNode));
                i.remove();
            }
        }
    }

    /**
     * The label comes from the view node, or else from the CO item it maps to; a blank result
     * leaves the label from createNodeMetadata unchanged.
     */
    private void setChildLabel(NodeMetadata childNodeMetadata, ViewNode<?, ?> childNode, String nodePath) {
        String labelValue = childNode.getLabel();
        if (labelValue == null) {
            // get label from corresponding co node
            XmlObject<?, ?> xmlObject = ViewTransformUtil.findCOItemForViewNode(mrmRepository, childNode);
            if (xmlObject != null) {
                labelValue = ((SimpleElement) xmlObject.getDataObject()).getLabel();
            }
        }

        if (!StringUtils.isBlank(labelValue)) {
            // Localized by the child's path (parent path plus child name), with the found label as
            // fallback.
            childNodeMetadata.setLabel(localizationHelper.getRootLabel(nodePath + '.' + childNode.getName(), labelValue));
        }
    }

    /**
     * Dispatches on the declared type; ENTITY and LOOKUP share the plain node builder.
     */
    private NodeMetadata createNodeMetadata(BENode beNode, ObjectType type) {
        switch (type) {
            case RELATIONSHIP:
                return createRelationshipMetadata((CORelationship<?>) beNode);

            case ENTITY:
                return createNodeMetadata(beNode);

            case LOOKUP:
                return createNodeMetadata(beNode);

            default:
                throw new IllegalStateException("Unknown metadata type: " + type);
        }
    }

    /**
     * With detailed=false only header data and operations are filled; the relationship list stays
     * unset.
     */
    public HierarchyMetadata buildHierarchyMetadata(COHierarchy coHierarchy, boolean detailed) {
        HierarchyMetadata meta = sdoFactory.create(HierarchyMetadata.class);
        if (detailed) {
            // Each relationship is built with children but without per-node and per-field
            // operations, and the cast holds because the RELATIONSHIP type goes through
            // createRelationshipMetadata.
            List<RelationshipMetadata> metas = coHierarchy.getCoHierarchyRelationships().stream()
                // don't build object metadata for CoHierarchyRelationships
                // building object metadata for relationship is enough here
                    .map(r -> (RelationshipMetadata) buildNodeMetadata(r, ObjectType.RELATIONSHIP, true, false))
                    .collect(Collectors.toList());
            meta.setRelationship(metas);
        }
        meta.setRoot(coHierarchy.getDataObject().getRoot());
        meta.setName(coHierarchy.getName());
        meta.setLabel(coHierarchy.getLabel());
        meta.setDescription(coHierarchy.getDescription());
        // getLastUpdate must be non-null here, since toString is called on it directly.
        meta.setUpdated(coHierarchy.getLastUpdate().toString());
        meta.setUpdatedBy(coHierarchy.getUpdatedBy());

        HierarchyOperations hierarchyOperations = sdoFactory.create(HierarchyOperations.class);
        hierarchyOperations
                .setRead(OperationsUtil.createOperationMetadata(sdoFactory, isAllowed(coHierarchy, PrivilegeType.READ)));
        // The update operation is linked to a "ModifyHierarchy" workflow when one is configured;
        // otherwise null is passed and the operation carries no trigger.
        StartWorkflow startWorkflow = COUtil.getOptionalStartWorkflow(stepContext, coHierarchy, "ModifyHierarchy")
                .orElse(null);
        hierarchyOperations.setUpdate(OperationsUtil.createTriggerOperationMetadata(mrmRepository, sdoFactory, isAllowed(coHierarchy, PrivilegeType.UPDATE), startWorkflow));
        meta.setOperations(hierarchyOperations);

        return meta;
    }

    private boolean isAllowed(COHierarchy coHierarchy, PrivilegeType privilegeType) {
        // Builds the secured-resource uid from the ORS id and the hierarchy's uid, then asks the
        // step context for a decision on that privilege.
        String resourceUid = SAManager.SamUtilities.makeResourceUid(stepContext.getOrsId(), QuanotroObjectType.CO_HIERARCHY.makeUid(coHierarchy.getName()));
        return stepContext.getAuthorizationDecision(new SecureResource(resourceUid), privilegeType).isAllowed();
    }

    /**
     * Field and child lists are made new and empty here; buildNodeMetadata fills them afterwards.
     */
    private NodeMetadata createNodeMetadata(BENode beNode) {
        NodeMetadata nodeMetadata = sdoFactory.create(NodeMetadata.class);
        nodeMetadata.setLabel(getLabel(beNode));
        nodeMetadata.setName(beNode.getName());
        nodeMetadata.setMany(beNode.isMany());
        nodeMetadata.setExistsFormat(getExistsLabelFormat(beNode));
        List<FieldMetadata> fieldsMetadata = new ArrayList<>();
        nodeMetadata.setField(fieldsMetadata);
        List<NodeMetadata> childrenMetadata = new ArrayList<>();
        nodeMetadata.setChild(childrenMetadata);
        setColor(nodeMetadata, beNode);

        return nodeMetadata;
    }

    /**
     * From and to ends become code lookups with data type "BusinessEntity" that are always
     * required; the field list starts empty for buildNodeMetadata to fill.
     */
    public RelationshipMetadata createRelationshipMetadata(CORelationship<?> rel) {
        RelationshipMetadata relationshipMetadata = sdoFactory.create(RelationshipMetadata.class);
        relationshipMetadata.setLabel(getLabel(rel));
        relationshipMetadata.setName(rel.getName());
        relationshipMetadata.setBidirectional(rel.isBidirectional());
        relationshipMetadata.setDirection(rel.getDirection().value());

        COFromNode from = rel.getFrom();
        relationshipMetadata.setFrom(createCodeLookupMetadata(from));

        COToNode to = rel.getTo();
        relationshipMetadata.setTo(createCodeLookupMetadata(to));

        List<FieldMetadata> fieldsMetadata = new ArrayList<>();
        relationshipMetadata.setField(fieldsMetadata);

        setColor(relationshipMetadata, rel);

        relationshipMetadata.setRelTypeField(rel.getDataObject().getRelTypeField());
        // The hierarchy name is set only when the relationship sits directly inside a COHierarchy.
        Object parent = rel.getParent();
        if (parent != null && parent instanceof COHierarchy) {
            relationshipMetadata.setHierarchy(((COHierarchy) parent).getName());
        }

        return relationshipMetadata;
    }

    /**
     * The color comes from the CO root or relationship definition; when that is null it falls back
     * to hierarchy-manager settings, and for other element kinds no color is set.
     */
    private void setColor(NodeMetadata nodeMetadata, BENode beNode) {
        String coRootName = beNode.getName();
        // A view root has no color of its own, so the name of the CO root behind the view is used
        // for the lookup.
        if (beNode instanceof ViewRootImpl) {
            ViewRootImpl viewRoot = (ViewRootImpl) stepContext.getRepository().getViewElement(beNode.getName());
            coRootName = viewRoot.getCoRootName();
        }
        Simple simple = (Simple) stepContext.getRepository().getCoElement(coRootName);
        if (simple instanceof CoRootImpl) {
            nodeMetadata.setColor(((CoRootImpl) simple).getDelegate().getColor());
        } else if (simple instanceof RelationshipImpl) {
            nodeMetadata.setColor(((CORelationship<?>) (((RelationshipImpl) simple).getDelegate())).getColor());
        } else {
            return;
        }

        if (nodeMetadata.getColor() == null) {
            nodeMetadata.setColor(getColorFromHM(simple));
        }
    }

    /**
     * Reads the "Color" key from the settings string of the matching hierarchy-manager type;
     * returns null when the hub base object is not HM-enabled or no type matches.
     */
    private String getColorFromHM(Simple simple) {
        if ((simple instanceof CoRootImpl)) {
            CoRootImpl coRoot = (CoRootImpl) simple;
            MetadataFinder finder = new MetadataFinder(this.mrmRepository);
            MrmBaseObject bo = this.mrmRepository.findBaseObjectByName(coRoot.getDelegate().getDataObject().getHubObject());
            // Only base objects whose table has the HM indicator take part in hierarchy
            // management.
            if (bo != null && bo.getTable().getHmIndicator()) {
                HmEntityObject hmEntityObject = this.mrmRepository.findHmEntityObjectByTableName(bo.getName());
                Collection<HmEntityType> entityTypes = finder.findEntityTypes(hmEntityObject, coRoot.getDelegate());

                // Each field with filters is checked in order; the first entity type whose code is
                // among that field's filter values decides the color.
                List<COField> fieldsWithFilters = finder.findFieldsWithFilters(hmEntityObject, coRoot.getDelegate());
                for (COField field : fieldsWithFilters) {
                    String fieldName = field.getName();
                    Optional<Field> coRootField = coRoot.getFields().stream().filter(e -> e.getName().equals(fieldName)).findFirst();
                    if (coRootField.isPresent()) {
                        List<String> values = ((FieldImpl) coRootField.get()).getCoField().getFilterValues();
                        Optional<HmEntityType> entityType = entityTypes.stream().filter(e -> values.contains(e.getCode())).findAny();
                        if (entityType.isPresent()) {
                            Properties props = StringUtil.propertiesFromString(entityType.get().getEntityType().getSettings());
                            return props.getProperty("Color");
                        }
                    }
                }
            }
        }

        if ((simple instanceof RelationshipImpl)) {
            RelationshipImpl coRoot = (RelationshipImpl) simple;
            MetadataFinder finder = new MetadataFinder(this.mrmRepository);
            MrmBaseObject bo = this.mrmRepository.findBaseObjectByName(((CORelationship<?>) coRoot.getDelegate()).getDataObject().getHubObject());
            if (bo != null && bo.getTable().getHmIndicator()) {
                Collection<HmRelationshipType> entityTypes = finder.find((CORelationship<?>) coRoot.getDelegate());
                // For relationships the first HM relationship type found is used, with no
                // filtering.
                if (entityTypes.size() > 0) {
                    HmRelationshipType entityType = entityTypes.iterator().next();
                    Properties props = StringUtil.propertiesFromString(entityType.getRelationshipType().getSettings());
                    return props.getProperty("Color");
                }
            }
        }
        return null;
    }

    /**
     * A blank schema label falls back to the node name, and the result is localized under the key
     * path + ".label"; nodes without an XML path skip localization.
     */
    public String getLabel(BENode beNode) {
        String defaultLabel = StringUtils.isBlank(beNode.getLabel()) ? beNode.getName() : beNode.getLabel();
        String path = buildPath(beNode);
        if (path != null) {
            defaultLabel = localizationHelper.getValue(path + ".label", defaultLabel);
        }
        return defaultLabel;
    }

    /**
     * Only composite nodes define an exists-label format; any other node yields null.
     */
    private String getExistsLabelFormat(BENode beNode) {
        if (beNode instanceof COComposite) {
            return ((COComposite) beNode).getLabelExistsFormat();
        } else {
            return null;
        }
    }

    /**
     * Example: a field not flagged read-only is still read-only for a user who holds neither
     * CREATE nor UPDATE on its uid column.
     */
    private boolean isReadOnly(BEFieldMeta beFieldMeta) {
        // default to supplied read-only status, or read-only for a absent write (update/create) privileges
        return (Boolean) ObjectUtils.defaultIfNull(beFieldMeta.isReadOnly(), Boolean.FALSE)
                ||
                !stepContext.hasAnyOfPrivilege(beFieldMeta.getUidColumn(), PRIVILEDGES_FOR_UPDATE);
    }

    /**
     * The ordinal of each constant is the column index in ValidProperties' boolean arrays, so the
     * order here must match those arrays.
     */
    private static enum FieldProperties {
        LENGTH, TOTAL_DIGITS, FRACTION_DIGITS
    }

    /**
     * Maps a lower-case base type name to {length, totalDigits, fractionDigits} flags, so string
     * gets length only, decimal gets all three, dateTime none.
     */
    private static class ValidProperties {
        final private Map<String, boolean[]> map = new HashMap<>(4);

        ValidProperties() {
            map.put("String".toLowerCase(), new boolean[] { true, false, false });
            map.put(DATE_TIME_TYPE, new boolean[] { false, false, false });
            map.put("Decimal".toLowerCase(), new boolean[] { true, true, true });
            // In DB we store precision attribute - the number of digits.
            // 38 digits is max for Integer.
            // This is a special case. We consider Integer to be a type with max length
            map.put(INTEGER_TYPE_NAME.toLowerCase(), new boolean[] { true, false, false });
        }

        /**
         * Returns applicability of certain data type.
         * Some property might not be applicable for certain data type.
         * 
         * @param dataType can be one of "integer", "decimal" and others ...
         * @param property attribute of data type (like total digits or length)
         * @return true if the property applies to the data type or the data type is unknown
         */
        boolean isValid(String dataType, FieldProperties property) {
            // Unknown types return true for every property, so a field with an unrecognised base
            // type gets length, total digits and fraction digits.
            boolean[] set = map.get(dataType);
            return set == null || set[property.ordinal()];
        }

        /**
         * Used by getBaseDataType to pick the first base type that has a known property set.
         */
        boolean hasType(String dataType) {
            return map.containsKey(dataType);
        }
    }

    /**
     * Checks if field attribute is applicable.
     * 
     * @param dataType base data type of a field
     * @param prop field definition attribute
     * @return true if the attribute applies to the data type
     */
    private boolean isApplicableProperty(String dataType, FieldProperties prop) {
        return VALID_PROPERTIES.isValid(dataType, prop);
    }

    /**
     * Builds a plain, non-lookup field: type attributes first, then name, label, flags and value
     * constraints.
     */
    private FieldMetadata createFieldMetadata(BEField beField, BEFieldMeta beFieldMeta) {
        FieldMetadata fieldMetadata = sdoFactory.create(FieldMetadata.class);

        setDataType(beFieldMeta, fieldMetadata);
        fieldMetadata.setName(beField.getName());
        String label = beFieldMeta.getLabel();
        // Implicit row-id fields are prefixed with their parent's label; parent "Address" and
        // label "Row Id" give "Address.Row Id".
        if (beField instanceof BEViewNodeSystemFields.ImplicitRowIdField) {
            BEViewNodeSystemFields.ImplicitRowIdField systemField = (BEViewNodeSystemFields.ImplicitRowIdField) beField;
            BENode parent = systemField.getParent();
            if (parent != null) {
                label = getLabel(parent) + '.' + label;
            }
        }
        fieldMetadata.setLabel(label);

        // readOnly, required and system are written only when true or present, so otherwise the
        // metadata keeps its own default.
        boolean value = isReadOnly(beFieldMeta) || beFieldMeta.isSystem();
        if (value) {
            fieldMetadata.setReadOnly(value);
        }
        if (null != beFieldMeta.isRequired()) {
            fieldMetadata.setRequired(beFieldMeta.isRequired());
        }

        if (beFieldMeta.isSystem()) {
            fieldMetadata.setSystem(beFieldMeta.isSystem());
        }

        fieldMetadata.setForbiddenValues(beFieldMeta.getForbiddenValues());
        fieldMetadata.setApplyNullValues(beFieldMeta.isApplyNullValues());
        fieldMetadata.setTrust(beFieldMeta.isTrust());
        return fieldMetadata;
    }

    /**
     * dataType holds the declared type's local part, while attribute applicability is decided by
     * its resolved base type.
     */
    private void setDataType(BEFieldMeta beFieldMeta, FieldMetadata fieldMetadata) {
        QName xmlType = beFieldMeta.getXmlType();
        String dataTypeName = xmlType.getLocalPart();
        fieldMetadata.setDataType(xmlType.getLocalPart());

        // Set additional attributes which are applicable for several data types.
        dataTypeName = getBaseDataType(schemaModel, xmlType, dataTypeName);
        if (isApplicableProperty(dataTypeName, FieldProperties.LENGTH)) {
            // A missing length counts as 0, and an "Integer" field of length 0 reports 38.
            fieldMetadata.setLength(getNormalizedLength(fieldMetadata.getDataType(), (Integer) ObjectUtils.defaultIfNull(beFieldMeta.getLength(), 0)));
        }
        if (isApplicableProperty(dataTypeName, FieldProperties.TOTAL_DIGITS)) {
            fieldMetadata.setTotalDigits((Integer) ObjectUtils.defaultIfNull(beFieldMeta.getTotalDigits(), 0));
        }

        if (isApplicableProperty(dataTypeName, FieldProperties.FRACTION_DIGITS)) {
            fieldMetadata.setFractionDigits((Integer) ObjectUtils.defaultIfNull(beFieldMeta.getFractionDigits(), 0));
        }
    }

    /**
     * Returns the first base type in the schema model's list that ValidProperties knows; if none
     * matches, the original local part is returned.
     */
    private String getBaseDataType(XmlSchemaModel schemaModel, QName xmlType, String dataTypeName) {
        List<QName> baseTypes = schemaModel.getBaseTypes(xmlType);
        for (QName type : baseTypes) {
            if (VALID_PROPERTIES.hasType(type.getLocalPart())) {
                return type.getLocalPart();
            }
        }
        return dataTypeName;
    }

    /**
     * Example: type "Integer" with stored length 0 gives 38; "Integer" with 10 gives 10; any other
     * type keeps its value.
     */
    private static int getNormalizedLength(String dataType, Integer initialLength) {
        if (INTEGER_TYPE_NAME.equals(dataType) && initialLength.intValue() == 0) {
            return MAX_INTEGER_LENGTH;
        }
        return initialLength.intValue();
    }

    /**
     * Used for relationship from/to ends; no name is set, only label, required flag, data type and
     * target object.
     */
    private CodeLookupMetadata createCodeLookupMetadata(CORelationshipNode<? extends ReferenceOneElement> relNode) {
        CodeLookupMetadata codeLookupMetadata = sdoFactory.create(CodeLookupMetadata.class);

        LookupMetadata lookupMetadata = sdoFactory.create(LookupMetadata.class);
        codeLookupMetadata.setLookup(lookupMetadata);

        codeLookupMetadata.setLabel(relNode.getLabel());
        codeLookupMetadata.setDataType(BE_DATA_TYPE);
        codeLookupMetadata.setRequired(true);
        lookupMetadata.setObject(relNode.getObject());

        return codeLookupMetadata;
    }

    /**
     * Builds a code lookup with key/value field names, optional parent dependency and two client
     * links sharing that parent list.
     */
    private CodeLookupMetadata createCodeLookupMetadata(ParentsAndDependents pnd, BEField beField, LookupInfo lookupInfo, BEFieldMeta beFieldMeta) {
        CodeLookupMetadata codeLookupMetadata = sdoFactory.create(CodeLookupMetadata.class);

        LookupMetadata lookupMetadata = sdoFactory.create(LookupMetadata.class);
        codeLookupMetadata.setLookup(lookupMetadata);

        codeLookupMetadata.setName(beField.getName());
        codeLookupMetadata.setLabel(beFieldMeta.getLabel());
        codeLookupMetadata.setDataType(LOOKUP_DATA_TYPE);
        codeLookupMetadata.setReadOnly(isReadOnly(beFieldMeta) || beFieldMeta.isSystem());
        codeLookupMetadata.setRequired(BooleanUtils.toBooleanDefaultIfNull(beFieldMeta.isRequired(), false));
        codeLookupMetadata.setSystem(beFieldMeta.isSystem());
        codeLookupMetadata.setApplyNullValues(beFieldMeta.isApplyNullValues());
        codeLookupMetadata.setTrust(beFieldMeta.isTrust());
        lookupMetadata.setObject(lookupInfo.getLookupObject());
        lookupMetadata.setKey(lookupInfo.getIdField());
        lookupMetadata.setValue(lookupInfo.getLabelField());

        List<String> parents = new ArrayList<>();
        String dependsOn = beFieldMeta.getDependsOn();
        // A dependsOn value is recorded in three places: the field's parents, the shared collector
        // (keyed by that value, with this field's path as dependent), and the query string of both
        // links.
        if (StringUtils.isNotBlank(dependsOn)) {
            codeLookupMetadata.setParents(Collections.singletonList(dependsOn));
            pnd.addToDep(dependsOn, buildPath(beField));
            parents.add(dependsOn);
        }

        lookupMetadata.setLink(Arrays.asList(
                // Create the client link to get id-label pairs of this lookup
                createLink(beField, "lookup", "id-label", parents),
                // Create the client link to get objects of this lookup
                createLink(beField, "list", "object", parents)));

        return codeLookupMetadata;
    }

    private Link createLink(BEField beField, String rel, String type, List<String> parents) {
        SdoTypes csRestTypes = stepContext.getRepository().getCsRestTypes();
        Link link = csRestTypes.create(Link.class);

        // The path's dots become slashes and {ors} stays a literal placeholder; path
        // "Person.country" with parent "region" gives
        // "/lookup/{ors}/id-label/Person/country?parents=region={region}".
        String href = String.format("/lookup/{ors}/%s/%s", type, buildPath(beField).replace('.', '/'));
        if (!parents.isEmpty()) {
            href += "?parents=" //
                    + parents.stream() //
                            .map(e -> String.format("%s={%s}", e, e)) //
                            .collect(Collectors.joining(","));
        }

        link.setHref(href);
        link.setRel(rel);

        return link;
    }

    /**
     * Same as the code lookup builder, but sets the beLookup data type and adds no client links.
     */
    private BELookupMetadata createBELookupMetadata(ParentsAndDependents pnd, BEField beField, LookupInfo lookupInfo, BEFieldMeta beFieldMeta) {
        BELookupMetadata beLookupMetadata = sdoFactory.create(BELookupMetadata.class);
        LookupMetadata lookupMetadata = sdoFactory.create(LookupMetadata.class);
        beLookupMetadata.setLookup(lookupMetadata);

        beLookupMetadata.setName(beField.getName());
        beLookupMetadata.setLabel(beFieldMeta.getLabel());
        beLookupMetadata.setDataType(BE_LOOKUP_DATA_TYPE);
        beLookupMetadata.setReadOnly(isReadOnly(beFieldMeta) || beFieldMeta.isSystem());
        beLookupMetadata.setRequired(BooleanUtils.toBooleanDefaultIfNull(beFieldMeta.isRequired(), false));
        beLookupMetadata.setSystem(beFieldMeta.isSystem());
        beLookupMetadata.setApplyNullValues(beFieldMeta.isApplyNullValues());
        beLookupMetadata.setTrust(beFieldMeta.isTrust());

        lookupMetadata.setObject(lookupInfo.getLookupObject());
        lookupMetadata.setKey(lookupInfo.getIdField());
        lookupMetadata.setValue(lookupInfo.getLabelField());
        String dependsOn = beFieldMeta.getDependsOn();
        if (StringUtils.isNotBlank(dependsOn)) {
            beLookupMetadata.setParents(new ArrayList<>(Collections.singletonList(dependsOn)));
            pnd.addToDep(dependsOn, buildPath(beField));
        }
        return beLookupMetadata;
    }

    /**
     * Lookup fields made from reference-one nodes use the reference node's path; other fields use
     * their own XML path, or null if they are not XML objects.
     */
    private String buildPath(BEField beField) {
        if (beField instanceof COLookupField) {
            return COUtil.buildPath(((COLookupField) beField).getCoReferenceOne());
        } else {
            if (beField instanceof XmlObject) {
                XmlObject<?, ?> xo = (XmlObject<?, ?>) beField;
                return COUtil.buildPath(xo);
            }
            return null;
        }
    }

    /**
     * Returns null for nodes that are not XML objects; getLabel then skips localization.
     */
    private String buildPath(BENode beNode) {
        if (beNode instanceof XmlObject) {
            XmlObject<?, ?> xo = (XmlObject<?, ?>) beNode;
            return COUtil.buildPath(xo);
        }
        return null;
    }

    /**
     * Selects relationships by end entity: with both names set, each end must match, in either
     * direction unless the two names are equal.
     */
    private static class FilterRelationships<T extends CORelationship> implements Predicate<T> {

        private final String start;

        private final String finish;

        public FilterRelationships(String start, String finish) {
            this.start = start;
            this.finish = finish;
        }

        @Override
        public boolean apply(CORelationship rel) {
            String from = rel.getFrom().getObject();
            String to = rel.getTo().getObject();
            // Example: start "A", finish "B" accepts A→B and B→A; start and finish both "A" accept
            // only A→A; only start "A" accepts any relationship with A at either end.
            if (StringUtils.isNotEmpty(start) && StringUtils.isNotEmpty(finish)) {
                boolean isStartFinishSame = start.equals(finish);
                return startApplies(from, to, isStartFinishSame) && finishApplies(from, to, isStartFinishSame);
            } else if (StringUtils.isNotEmpty(start)) {
                return startApplies(from, to, false);
            } else if (StringUtils.isNotEmpty(finish)) {
                return finishApplies(from, to, false);
            }
            // With neither name set nothing matches; getFilteredRels returns all relationships
            // before this filter is used.
            return false;
        }

        private boolean startApplies(String from, String to, boolean isStartFinishSame) {
            return from.equals(start) || (!isStartFinishSame && to.equals(start));
        }

        private boolean finishApplies(String from, String to, boolean isStartFinishSame) {
            return to.equals(finish) || (!isStartFinishSame && from.equals(finish));
        }
    }

    /**
     * Collects, over one tree walk, every field keyed by its node path (all) and every dependsOn
     * value with the paths of fields that depend on it (dep).
     */
    private static class ParentsAndDependents {
        Map<String, FieldMetadata> all = new HashMap<>();
        Map<String, List<String>> dep = new HashMap<>();

        void addToAll(String path, FieldMetadata fieldMetadata) {
            all.put(path, fieldMetadata);
        }

        void addToDep(String parent, String dependent) {
            List<String> list = dep.get(parent);
            if (list == null) {
                list = new ArrayList<>();
                dep.put(parent, list);
            }
            list.add(dependent);
        }

    }

    /**
     * The returned iterable is a lazy filtered view over a list built on each call.
     */
    public Iterable<CORelationship> getFilteredRels(String start, String finish) {

        List<CORelationship> result = mrmRepository.getCOConfig().getAllCoRelationships().collect(Collectors.toList());

        if (StringUtils.isEmpty(start) && StringUtils.isEmpty(finish)) {
            return result;
        }
        return Iterables.filter(result, new FilterRelationships(start, finish));
    }

    /**
     * An empty or null entity name keeps every hierarchy; otherwise only hierarchies with a
     * relationship that has that entity at either end.
     */
    public Stream<COHierarchy> filter(String entity) {
        FilterHierarchy predicate = new FilterHierarchy(entity);
        return mrmRepository.getCOConfig().getCoHierarchies().stream()
                .filter(predicate);
    }

    private static class FilterHierarchy implements java.util.function.Predicate<COHierarchy> {

        private final String entityName;

        private FilterHierarchy(String entityName) {
            this.entityName = entityName;
        }

        @Override
        public boolean test(COHierarchy coHierarchy) {
            // Empty or null name keeps every hierarchy, unlike FilterRelationships, which then
            // matches nothing.
            if (StringUtils.isEmpty(entityName)) {
                return true;
            }

            return coHierarchy.getCoHierarchyRelationships().stream()
                    .anyMatch(r -> entityName.equals(r.getFrom().getObject())
                            || entityName.equals(r.getTo().getObject()));
        }
    }
}
