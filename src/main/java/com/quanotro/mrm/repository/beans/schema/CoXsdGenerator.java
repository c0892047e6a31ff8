package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.util.database.DataType;
import com.valmeto.mdm.cs.server.CoSdoTypeHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Generates the XML schemas of a repository's business entities from its CO and view configs.
 * <p>
 * The co-ors schema holds, for each CO root and each view root, the entity type named by the root
 * (a CompositeObjectBase holding its root node under the root's name, with a change summary) and
 * the root node type, the name followed by ".Root", extending co-base Root; for each child node a
 * type named by its full name (for example Person.Address) extending co-base BaseObject, and for a
 * many child the pager type of its records, the full name followed by "Pager"; for each lookup and
 * each relationship of the CO config a type named by its full name extending BaseObject. A node
 * type has one element per field, typed by the field's metadata, one per base object system field
 * that no field maps, one per reference (typed by the referenced lookup or root node) and one per
 * child node. The types have no Java interfaces, so EclipseLink creates their data objects as
 * classes of its own extending those of their base types.
 * <p>
 * The cs-ors types, for each CO root, are the requests Read&lt;CO&gt;, Write&lt;CO&gt; and
 * Search&lt;CO&gt;, their parameters (extending those of the generic ReadEntity, WriteEntity and
 * SearchEntity requests, whose properties they are copied into by name) and their returns; for each
 * xml2be mapping of the transformation config, the requests DaaSImport&lt;mapping&gt; (its object a
 * record of the mapping's source) and DaaSUpdate&lt;mapping&gt; (a DaaSChange of two), whose
 * returns hold the written entity of the mapping's beName.
 */
public final class CoXsdGenerator {

    public static final String CO_ORS_URI = "urn:co-ors.informatica.mdm";

    public static final String CO_ORS_LOCATION = "co-ors.xsd";

    /** The Java package of the co-ors types; it holds no interfaces, the types are dynamic. */
    private static final String CO_ORS_PACKAGE = "mdm.informatica.co_ors";

    private static final String SDO_URI = "commonj.sdo";

    private static final String XSD_URI = "http://www.w3.org/2001/XMLSchema";

    /** The properties that co-base BaseObject and Root already give a node type. */
    private static final Set<String> BASE_PROPERTIES = new HashSet<>(
            Arrays.asList(CoSdoTypeHelper.ROWID_OBJECT, "label", "effectivePeriod", "link"));

    /**
     * The data types of the base object system columns, for system fields whose column the
     * repository does not describe.
     */
    private static final Map<String, DataType> SYSTEM_FIELD_TYPES;

    static {
        Map<String, DataType> types = new HashMap<>();
        for (String name : Arrays.asList("createDate", "lastUpdateDate", "deletedDate")) {
            types.put(name, DataType.TIMESTAMP);
        }
        for (String name : Arrays.asList("consolidationInd", "deletedInd", "dirtyInd", "hubStateInd")) {
            types.put(name, DataType.INT);
        }
        types.put("interactionId", DataType.NUMBER);
        SYSTEM_FIELD_TYPES = Collections.unmodifiableMap(types);
    }

    /** The generic requests of the entity requests, by the prefix of the request name. */
    private static final String[] OPERATIONS = {"Read", "Write", "Search"};

    private final MrmRepository repository;

    private final Set<String> definedTypes = new HashSet<>();

    /** Namespaces of field types other than the SDO and XSD ones, with their prefixes. */
    private final Map<String, String> typeNamespaces = new LinkedHashMap<>();

    public CoXsdGenerator(MrmRepository repository) {
        this.repository = repository;
    }

    /**
     * @return the co-ors schema of the repository's CO and view configs
     */
    public String generateCoOrs() {
        StringBuilder types = new StringBuilder();
        COConfig coConfig = repository.getCOConfig();
        if (coConfig != null) {
            for (CORoot root : coConfig.getCoRoots()) {
                String name = getFullName(root);
                appendEntityType(types, name);
                appendNode(types, root, name + CoSdoTypeHelper.ROOT_TYPE_SUFFIX, "co:Root");
                appendSmartSearchPager(types, name);
            }
            for (COLookup lookup : coConfig.getCoLookups()) {
                appendNode(types, lookup, getFullName(lookup), "co:BaseObject");
            }
            for (CORelationship<?> relationship : coConfig.getAllCoRelationships().collect(Collectors.toList())) {
                appendNode(types, relationship, getFullName(relationship), "co:BaseObject");
            }
        }
        ViewConfig viewConfig = repository.getViewConfig();
        if (viewConfig != null) {
            for (ViewRoot root : viewConfig.getViewRoots()) {
                String name = getFullName(root);
                appendEntityType(types, name);
                appendView(types, root, name + CoSdoTypeHelper.ROOT_TYPE_SUFFIX, "co:Root");
                appendSmartSearchPager(types, name);
            }
        }
        StringBuilder schema = new StringBuilder();
        schema.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<xs:schema xmlns:xs=\"").append(XSD_URI).append("\" xmlns:sdoJava=\"commonj.sdo/java\"")
                .append(" xmlns:sdo=\"").append(SDO_URI).append("\" xmlns:cs=\"urn:cs-base.informatica.mdm\"")
                .append(" xmlns:co=\"urn:co-base.informatica.mdm\" xmlns:ors=\"").append(CO_ORS_URI).append('"');
        for (Map.Entry<String, String> namespace : typeNamespaces.entrySet()) {
            schema.append(" xmlns:").append(namespace.getValue()).append("=\"").append(escape(namespace.getKey())).append('"');
        }
        schema.append(" sdoJava:package=\"").append(CO_ORS_PACKAGE).append("\" targetNamespace=\"").append(CO_ORS_URI)
                .append("\" elementFormDefault=\"qualified\">\n")
                .append("    <xs:import namespace=\"urn:cs-base.informatica.mdm\" schemaLocation=\"cs-base.xsd\"/>\n")
                .append("    <xs:import namespace=\"urn:co-base.informatica.mdm\" schemaLocation=\"co-base.xsd\"/>\n");
        for (String namespace : typeNamespaces.keySet()) {
            schema.append("    <xs:import namespace=\"").append(escape(namespace)).append("\"/>\n");
        }
        return schema.append(types).append("</xs:schema>\n").toString();
    }

    /**
     * @param csOrs the base cs-ors schema
     * @return the cs-ors schema with the requests of each CO root and each xml2be mapping added, importing
     *         the co-ors schema
     */
    public String addCsOrsTypes(String csOrs) {
        StringBuilder types = new StringBuilder();
        COConfig coConfig = repository.getCOConfig();
        if (coConfig != null) {
            for (CORoot root : coConfig.getCoRoots()) {
                appendRequests(types, getFullName(root));
            }
        }
        TransformationConfig transformationConfig = repository.getTransformationConfig();
        if (transformationConfig != null) {
            for (XML2BE xml2be : transformationConfig.getXml2BEs()) {
                appendRequest(types, "DaaSImport" + xml2be.getName(), "DaaSImportEntityParameters",
                        "co:CompositeObjectBase", "coors:" + xml2be.getBeName(), true);
                appendRequest(types, "DaaSUpdate" + xml2be.getName(), "DaaSUpdateEntityParameters", "co:DaaSChange",
                        "coors:" + xml2be.getBeName(), true);
            }
        }
        int rootEnd = csOrs.indexOf('>', csOrs.indexOf("<xs:schema"));
        int firstType = csOrs.indexOf("<xs:complexType");
        int end = csOrs.lastIndexOf("</xs:schema>");
        return csOrs.substring(0, rootEnd) + " xmlns:coors=\"" + CO_ORS_URI + "\""
                + csOrs.substring(rootEnd, firstType)
                + "<xs:import namespace=\"" + CO_ORS_URI + "\" schemaLocation=\"" + CO_ORS_LOCATION + "\"/>\n    "
                + csOrs.substring(firstType, end) + types + csOrs.substring(end);
    }

    private void appendRequests(StringBuilder types, String entity) {
        for (String operation : OPERATIONS) {
            appendRequest(types, operation + entity, operation + "EntityParameters",
                    "Write".equals(operation) ? "coors:" + entity : null,
                    "Search".equals(operation) ? "co:Pager" : "coors:" + entity, "Write".equals(operation));
        }
    }

    /**
     * A request extending CsRequest, its parameters extending those of the generic request, its
     * return, and their elements.
     *
     * @param objectType the type of the request's object, null for a request without one
     * @param written whether the request writes its entity, so that its return has the parameters
     *        of WriteEntity's return
     */
    private void appendRequest(StringBuilder types, String request, String genericParameters, String objectType,
            String returnObjectType, boolean written) {
        if (!definedTypes.add("cs-ors:" + request)) {
            return;
        }
        types.append("    <xs:complexType name=\"").append(escape(request)).append("\"><xs:complexContent>")
                .append("<xs:extension base=\"cs:CsRequest\"><xs:sequence>\n");
        appendElement(types, "parameters", "ors:" + request + "Parameters", false);
        if (objectType != null) {
            appendElement(types, "object", objectType, false);
        }
        types.append("    </xs:sequence></xs:extension></xs:complexContent></xs:complexType>\n");
        types.append("    <xs:complexType name=\"").append(escape(request)).append("Parameters\"><xs:complexContent>")
                .append("<xs:extension base=\"ors:").append(genericParameters).append("\"/>")
                .append("</xs:complexContent></xs:complexType>\n");
        types.append("    <xs:complexType name=\"").append(escape(request)).append("Return\"><xs:sequence>\n");
        appendElement(types, "object", returnObjectType, false);
        if (written) {
            appendElement(types, "parameters", "ors:" + request + "ReturnParameters", false);
        }
        types.append("    </xs:sequence></xs:complexType>\n");
        if (written) {
            types.append("    <xs:complexType name=\"").append(escape(request)).append("ReturnParameters\"><xs:complexContent>")
                    .append("<xs:extension base=\"ors:WriteEntityReturnParameters\"/>")
                    .append("</xs:complexContent></xs:complexType>\n");
        }
        String element = StringUtils.uncapitalize(request);
        types.append("    <xs:element name=\"").append(escape(element)).append("\" type=\"ors:").append(escape(request))
                .append("\"/>\n");
        types.append("    <xs:element name=\"").append(escape(element)).append("Return\" type=\"ors:")
                .append(escape(request)).append("Return\"/>\n");
    }

    /**
     * The entity type of a CO or view root: its root node under the root's name, and the change
     * summary that records the changes made to the entity.
     */
    private void appendEntityType(StringBuilder types, String name) {
        if (!definedTypes.add(name)) {
            return;
        }
        types.append("    <xs:complexType name=\"").append(escape(name)).append("\"><xs:complexContent>")
                .append("<xs:extension base=\"co:CompositeObjectBase\"><xs:sequence>\n");
        appendElement(types, name, "ors:" + name + CoSdoTypeHelper.ROOT_TYPE_SUFFIX, false);
        appendElement(types, "changeSummary", "sdo:ChangeSummaryType", false);
        types.append("    </xs:sequence></xs:extension></xs:complexContent></xs:complexType>\n");
    }

    private void appendNode(StringBuilder types, COSimple<?, ?> node, String typeName, String base) {
        if (!definedTypes.add(typeName)) {
            return;
        }
        StringBuilder elements = new StringBuilder();
        Set<String> names = new HashSet<>(BASE_PROPERTIES);
        for (COField field : node.getCoAndSystemFields()) {
            if (names.add(field.getName())) {
                appendElement(elements, field.getName(), getXmlType(field.getName(), field.getMetadata(repository).getXmlType()), false);
            }
        }
        for (Object object : node.getChildObjects()) {
            if (object instanceof COReferenceOne && StringUtils.isNotBlank(((COReferenceOne) object).getName())) {
                COReferenceOne reference = (COReferenceOne) object;
                COSimple<?, ?> referenced = reference.getReferencedObject();
                if (referenced != null && names.add(reference.getName())) {
                    String type = getFullName(referenced) + (referenced instanceof CORoot ? CoSdoTypeHelper.ROOT_TYPE_SUFFIX : "");
                    appendElement(elements, reference.getName(), "ors:" + type, false);
                }
            }
        }
        for (COSimple<?, ?> child : node.getChildNodes()) {
            if (names.add(child.getName())) {
                String childType = getFullName(child);
                appendElement(elements, child.getName(), "ors:" + childType + (child.isMany() ? "Pager" : ""), false);
            }
        }
        appendType(types, typeName, base, elements);
        for (COSimple<?, ?> child : node.getChildNodes()) {
            String childType = getFullName(child);
            appendNode(types, child, childType, "co:BaseObject");
            if (child.isMany()) {
                appendPager(types, childType);
            }
        }
    }

    private void appendView(StringBuilder types, ViewNode<?, ?> node, String typeName, String base) {
        if (!definedTypes.add(typeName)) {
            return;
        }
        StringBuilder elements = new StringBuilder();
        Set<String> names = new HashSet<>(BASE_PROPERTIES);
        for (ViewField field : node.getViewFields()) {
            if (names.add(field.getName())) {
                appendElement(elements, field.getName(), getXmlType(field.getName(), field.getMetadata(repository).getXmlType()), false);
            }
        }
        for (String name : CoSdoTypeHelper.getBoSystemFieldNames(false)) {
            if (names.add(name)) {
                appendElement(elements, name, getXmlType(name, null), false);
            }
        }
        List<ViewChild> children = node.getViewChildren();
        for (ViewChild<?> child : children) {
            if (names.add(child.getName())) {
                appendElement(elements, child.getName(), "ors:" + getFullName(child) + (child.isMany() ? "Pager" : ""), false);
            }
        }
        appendType(types, typeName, base, elements);
        for (ViewChild<?> child : children) {
            String childType = getFullName(child);
            appendView(types, child, childType, "co:BaseObject");
            if (child.isMany()) {
                appendPager(types, childType);
            }
        }
    }

    /**
     * A node type: the base type's properties and the elements; a type extending BaseObject gets
     * the list of links that Root already has.
     */
    private static void appendType(StringBuilder types, String typeName, String base, StringBuilder elements) {
        if ("co:BaseObject".equals(base)) {
            appendElement(elements, "link", "co:Link", true);
        }
        types.append("    <xs:complexType name=\"").append(escape(typeName)).append("\"><xs:complexContent>")
                .append("<xs:extension base=\"").append(base).append("\"><xs:sequence>\n").append(elements)
                .append("    </xs:sequence></xs:extension></xs:complexContent></xs:complexType>\n");
    }

    /**
     * The pager of a many child: its records are its first many-valued property, its links follow.
     */
    private void appendPager(StringBuilder types, String itemType) {
        if (!definedTypes.add(itemType + "Pager")) {
            return;
        }
        types.append("    <xs:complexType name=\"").append(escape(itemType)).append("Pager\"><xs:complexContent>")
                .append("<xs:extension base=\"co:Pager\"><xs:sequence>\n");
        appendElement(types, "item", "ors:" + itemType, true);
        appendElement(types, "link", "co:Link", true);
        types.append("    </xs:sequence></xs:extension></xs:complexContent></xs:complexType>\n");
    }

    private static void appendElement(StringBuilder types, String name, String type, boolean many) {
        types.append("        <xs:element name=\"").append(escape(name)).append("\" type=\"").append(escape(type))
                .append("\" minOccurs=\"0\"").append(many ? " maxOccurs=\"unbounded\"" : "").append("/>\n");
    }

    /**
     * @return the schema type of a field's XML type; a system field without one takes the type of
     *         its system column, any other field is a string
     */
    private String getXmlType(String fieldName, QName xmlType) {
        if (xmlType == null) {
            DataType dataType = SYSTEM_FIELD_TYPES.get(fieldName);
            xmlType = COField.convertType(dataType != null ? dataType : DataType.VARCHAR);
        }
        String uri = xmlType.getNamespaceURI();
        if (SDO_URI.equals(uri)) {
            return "sdo:" + xmlType.getLocalPart();
        }
        if (XSD_URI.equals(uri)) {
            return "xs:" + xmlType.getLocalPart();
        }
        if (CO_ORS_URI.equals(uri)) {
            return "ors:" + xmlType.getLocalPart();
        }
        String prefix = typeNamespaces.computeIfAbsent(uri, u -> "t" + (typeNamespaces.size() + 1));
        return prefix + ":" + xmlType.getLocalPart();
    }

    /**
     * @return the dotted full name of a CO or view object, as its element gives it
     */
    private String getFullName(HubObject object) {
        return object.getQuanotroObjectName(repository).replace('|', '.');
    }

    private static String escape(String text) {
        return StringEscapeUtils.escapeXml(text);
    }

    /**
     * The search pager type of an entity, the name followed by ".SmartSearch.Pager": the entities
     * of the page (item) and the facets of the hits (facet).
     */
    private void appendSmartSearchPager(StringBuilder types, String entity) {
        String typeName = entity + SMART_SEARCH_PAGER_SUFFIX;
        if (!definedTypes.add(typeName)) {
            return;
        }
        types.append("    <xs:complexType name=\"").append(escape(typeName)).append("\"><xs:complexContent>")
                .append("<xs:extension base=\"co:SmartSearchPager\"><xs:sequence>\n");
        appendElement(types, "item", "ors:" + entity, true);
        appendElement(types, "facet", "co:SmartSearchFacet", true);
        types.append("    </xs:sequence></xs:extension></xs:complexContent></xs:complexType>\n");
    }

    /** The suffix of the name of an entity's search pager type. */
    public static final String SMART_SEARCH_PAGER_SUFFIX = ".SmartSearch.Pager";
}
