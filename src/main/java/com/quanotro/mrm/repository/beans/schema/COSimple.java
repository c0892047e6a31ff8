package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.ChildElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.CompositeElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.FieldElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.LabelFormatElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.ReferenceOneElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.SimpleElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import com.google.common.base.CaseFormat;
import com.valmeto.mdm.cs.server.CoSdoTypeHelper;

/**
 * A node of a composite object: it reads and writes one base object, its hub object, through its
 * fields. A node whose element is composite also holds reference-one fields and child nodes.
 *
 * @param <E> the JAXB element of the node
 * @param <P> the type of the holding object
 */
public abstract class COSimple<E extends SimpleElement, P extends HubObject> extends XmlObject<E, P> implements BENode {

    private static final long serialVersionUID = 1L;

    private final List<COField> coFields = new ArrayList<>();

    private final List<COReferenceOne> coReferenceOnes = new ArrayList<>();

    private final List<COSimple<?, ?>> childNodes = new ArrayList<>();

    protected COSimple(E dataObject) {
        super(dataObject);
        loadElements(dataObject);
    }

    /**
     * Replaces the element and rebuilds the wrappers of its fields, references and child nodes.
     */
    @Override
    public void setDataObject(E dataObject) {
        super.setDataObject(dataObject);
        loadElements(dataObject);
    }

    private void loadElements(E dataObject) {
        coFields.clear();
        coReferenceOnes.clear();
        childNodes.clear();
        for (FieldElement fieldElement : dataObject.getField()) {
            COField coField = new COField();
            coField.setParent(this);
            coField.setDataObject(fieldElement);
            coFields.add(coField);
        }
        if (dataObject instanceof CompositeElement) {
            CompositeElement composite = (CompositeElement) dataObject;
            for (ReferenceOneElement referenceOneElement : composite.getReferenceOne()) {
                COReferenceOne coReferenceOne = new COReferenceOne(referenceOneElement);
                coReferenceOne.setParent(this);
                coReferenceOnes.add(coReferenceOne);
            }
            for (ChildElement childElement : composite.getChild()) {
                COChild coChild = childElement.isMany() ? new COChildMany() : new COChild();
                coChild.setParent(this);
                coChild.setDataObject(childElement);
                childNodes.add(coChild);
            }
        }
    }

    @Override
    public String getName() {
        return getDataObject().getName();
    }

    /**
     * @return the name of the base object the node is based on
     */
    public String getHubObject() {
        return getDataObject().getHubObject();
    }

    /**
     * @return the base object of the node's hub object, or null when the repository has none
     */
    public MrmBaseObject findHubObject(MrmRepository repository) {
        return repository.findBaseObjectByName(getHubObject());
    }

    /**
     * @return the live list of the node's fields
     */
    public List<COField> getCoFields() {
        return coFields;
    }

    /**
     * @return the live list of the node's child nodes
     */
    public List<COSimple<?, ?>> getChildNodes() {
        return childNodes;
    }

    @Override
    public List<BENode> getChildAndReferenceNodes() {
        List<BENode> nodes = new ArrayList<>(childNodes);
        nodes.addAll(coReferenceOnes);
        return nodes;
    }

    /**
     * A copy holding the fields, then the reference-one fields, then the child nodes.
     */
    @Override
    public Collection<Object> getChildObjects() {
        List<Object> objects = new ArrayList<>(coFields);
        objects.addAll(coReferenceOnes);
        objects.addAll(childNodes);
        return objects;
    }

    @Override
    public String getLabel() {
        return getDataObject().getLabel();
    }

    @Override
    public List<COField> getFields() {
        return coFields;
    }

    /**
     * @return false; only a child node may hold a list of records
     */
    @Override
    public boolean isMany() {
        return false;
    }

    /**
     * @return the node's fields on the column of the name, compared exactly
     */
    public Collection<COField> findCoFieldsByColumnName(String columnName) {
        return findCoFieldsByColumnName(columnName, false);
    }

    /**
     * @return the node's fields on the column of the name, compared ignoring case when asked
     */
    public Collection<COField> findCoFieldsByColumnName(String columnName, boolean ignoreCase) {
        List<COField> fields = new ArrayList<>();
        for (COField coField : coFields) {
            if (ignoreCase ? StringUtils.equalsIgnoreCase(coField.getColumnName(), columnName)
                    : StringUtils.equals(coField.getColumnName(), columnName)) {
                fields.add(coField);
            }
        }
        return fields;
    }

    /**
     * @return the node's field of the name, or null
     */
    public COField findCoField(String name) {
        for (COField coField : coFields) {
            if (StringUtils.equals(coField.getName(), name)) {
                return coField;
            }
        }
        return null;
    }

    public void setName(String name) {
        getDataObject().setName(name);
    }

    public void setLabel(String label) {
        getDataObject().setLabel(label);
    }

    public void setHubObject(String hubObject) {
        getDataObject().setHubObject(hubObject);
    }

    /**
     * Adds the field to the node and its element to the node's element.
     */
    public void addCoField(COField coField) {
        coField.setParent(this);
        coFields.add(coField);
        getDataObject().getField().add(coField.getDataObject());
    }

    /**
     * @return the node's label formats, given an empty one first when it has none
     */
    public LabelFormatElement getLabelFormat() {
        if (getDataObject().getLabelFormat() == null) {
            getDataObject().setLabelFormat(new LabelFormatElement());
        }
        return getDataObject().getLabelFormat();
    }

    /**
     * @return the new-record label format, or null when the node has none
     */
    public String getLabelNewFormat() {
        LabelFormatElement format = getDataObject().getLabelFormat();
        return format != null ? format.getNewFormat() : null;
    }

    /**
     * @return the existing-record label format, or null when the node has none
     */
    public String getLabelExistsFormat() {
        LabelFormatElement format = getDataObject().getLabelFormat();
        return format != null ? format.getExistsFormat() : null;
    }

    /**
     * @return the task label format, or null when the node has none
     */
    public String getLabelTaskFormat() {
        LabelFormatElement format = getDataObject().getLabelFormat();
        return format != null ? format.getTaskFormat() : null;
    }

    /**
     * @return the label format for a record without field values, or null when the node has none
     */
    public String getLabelNoFieldsFormat() {
        LabelFormatElement format = getDataObject().getLabelFormat();
        return format != null ? format.getNoFieldsFormat() : null;
    }

    /**
     * @return a new list of the node's fields followed by one field for each base object system
     *         field that no field of the node maps, on the column of the field's name in upper
     *         case with underscores (rowidObject is on ROWID_OBJECT)
     */
    public List<COField> getCoAndSystemFields() {
        List<COField> fields = new ArrayList<>(coFields);
        for (String name : CoSdoTypeHelper.getBoSystemFieldNames(true)) {
            String column = CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, name);
            if (findCoField(name) == null && findCoFieldsByColumnName(column, true).isEmpty()) {
                FieldElement element = new FieldElement();
                element.setName(name);
                element.setColumn(column);
                COField systemField = new COField();
                systemField.setParent(this);
                systemField.setDataObject(element);
                fields.add(systemField);
            }
        }
        return fields;
    }
}
