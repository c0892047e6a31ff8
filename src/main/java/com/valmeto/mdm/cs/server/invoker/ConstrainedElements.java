package com.valmeto.mdm.cs.server.invoker;

import com.quanotro.mrm.repository.beans.schema.COChild;
import com.quanotro.mrm.repository.beans.schema.COReference;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The child elements of a CO node and the uids of the two sides of a constraint.
 */
final class ConstrainedElements {

    private ConstrainedElements() {
    }

    /**
     * @return the child nodes and references among the node's child objects, as elements
     */
    static Collection<Constrained> children(COSimple<?, ?> node, MrmRepository mrmRepository) {
        Collection<Constrained> children = new ArrayList<>();
        for (Object object : node.getChildObjects()) {
            if (object instanceof COChild) {
                children.add(new ChildImpl((COChild) object, mrmRepository));
            } else if (object instanceof COReference) {
                children.add(new ReferenceImpl((COReference<?, ?>) object, mrmRepository));
            }
        }
        return children;
    }

    /**
     * @return the table uid of the side of a constraint
     */
    static QuanotroUID tableUid(String table) {
        return new QuanotroUID(QuanotroObjectType.BASE_OBJECT, table);
    }

    /**
     * @return the column uid of the side of a constraint
     */
    static QuanotroUID columnUid(String table, String column) {
        return new QuanotroUID(QuanotroObjectType.COLUMN, QuanotroObjectType.makeQuanotroObjectName(table, column));
    }
}
