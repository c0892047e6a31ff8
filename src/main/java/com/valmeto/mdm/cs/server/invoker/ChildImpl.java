package com.valmeto.mdm.cs.server.invoker;

import com.valmeto.mdm.cs.util.ForeignKey;
import com.quanotro.mrm.repository.beans.schema.COChild;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.util.Collection;

/**
 * The element of a child node of a CO. Its constraint's foreign key gives the parent and child
 * tables and columns.
 */
public class ChildImpl extends SimpleImpl<COChild> implements Child {

    public ChildImpl(COChild delegate, MrmRepository mrmRepository) {
        super(delegate, mrmRepository);
    }

    @Override
    public Composite getParent() {
        return RepositoryImpl.createCoElement(getDelegate().getParent(), getMrmRepository());
    }

    @Override
    public Simple getChild() {
        return this;
    }

    @Override
    public boolean isMany() {
        return getDelegate().isMany();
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

    @Override
    public Collection<Constrained> getChildren() {
        return ConstrainedElements.children(getDelegate(), getMrmRepository());
    }

    /**
     * The constraint is read when a table or column of it is asked for.
     */
    private ForeignKey foreignKey() {
        return new ForeignKey(getDelegate().getConstraint());
    }
}
