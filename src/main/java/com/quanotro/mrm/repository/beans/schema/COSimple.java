package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.ChildElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.CompositeElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.FieldElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.ReferenceOneElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.SimpleElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A node of a composite object: it reads and writes one base object, its hub object, through its
 * fields. A node whose element is composite also holds reference-one fields and child nodes.
 *
 * @param <E> the JAXB element of the node
 * @param <P> the type of the holding object
 */
public abstract class COSimple<E extends SimpleElement, P extends HubObject> extends XmlObject<E, P> {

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
                COChild coChild = new COChild();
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
}
