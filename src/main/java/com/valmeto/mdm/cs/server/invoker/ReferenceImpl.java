package com.valmeto.mdm.cs.server.invoker;

import com.quanotro.mrm.repository.beans.schema.COReference;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.valmeto.mdm.cs.util.ForeignKey;

import javax.xml.namespace.QName;

/**
 * The element of a reference of a CO node: it reads the hub object and fields of the CO object
 * the reference names, under the reference's own name and path.
 */
public class ReferenceImpl extends SimpleImpl<COSimple<?, ?>> implements Reference {

    private final COReference<?, ?> coReference;

    public ReferenceImpl(COReference<?, ?> coReference, MrmRepository mrmRepository) {
        super(coReference.getReferencedObject(), mrmRepository);
        this.coReference = coReference;
    }

    public COReference<?, ?> getCoReference() {
        return coReference;
    }

    @Override
    public String getName() {
        return coReference.getName();
    }

    @Override
    public String getFullName() {
        return coReference.getQuanotroObjectName(getMrmRepository()).replace('|', '.');
    }

    /**
     * @return the type of the CO object the reference names, the type of its element in the CO node
     */
    @Override
    public QName getXmlType() {
        return RepositoryImpl.createCoElement(coReference.getReferencedObject(), getMrmRepository()).getXmlType();
    }

    /**
     * @return the element of the CO node that holds the reference
     */
    @Override
    public Composite getParent() {
        return RepositoryImpl.createCoElement((XmlObject<?, ?>) ((XmlObject<?, ?>) coReference).getParent(), getMrmRepository());
    }

    @Override
    public Simple getChild() {
        return this;
    }

    /**
     * A reference names one record.
     */
    @Override
    public boolean isMany() {
        return false;
    }

    @Override
    public QuanotroUID getParentTable() {
        return ConstrainedElements.tableUid(foreignKey().getParentTable());
    }

    @Override
    public QuanotroUID getParentColumn() {
        return ConstrainedElements.columnUid(foreignKey().getParentTable(), foreignKey().getParentColumn());
    }

    @Override
    public QuanotroUID getChildTable() {
        return ConstrainedElements.tableUid(foreignKey().getChildTable());
    }

    @Override
    public QuanotroUID getChildColumn() {
        return ConstrainedElements.columnUid(foreignKey().getChildTable(), foreignKey().getChildColumn());
    }

    /**
     * The constraint is read when a table or column of it is asked for.
     */
    private ForeignKey foreignKey() {
        return new ForeignKey(coReference.getConstraint());
    }

    /**
     * A reference is built on the referenced object: its base object and fields are those of it.
     */
    @Override
    public Simple getReferenced() {
        return this;
    }
}
