package com.quanotro.mrm.repository.beans.schema;

import java.util.List;

/**
 * A group of a mapping: the transformations between one source node and one target node, and the
 * groups nested in it, whose paths are relative to this one.
 */
public interface BENodeGroup {

    /**
     * @return the source path, relative to the enclosing group
     */
    String getSource(MrmRepository repository);

    /**
     * @return the target path, relative to the enclosing group
     */
    String getTarget(MrmRepository repository);

    List<BENodeTransformation> getTransformations(MrmRepository repository);

    List<BENodeGroup> getGroups(MrmRepository repository);
}
