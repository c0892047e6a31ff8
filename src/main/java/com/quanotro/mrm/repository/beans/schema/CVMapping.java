package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CVGroupElement;
import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CVMappingElement;
import com.valmeto.mdm.cs.steps.TransformationUtil;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.mrm.repository.util.ViewTransformUtil;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * A mapping of the transformation config: how the data of one object is transformed into another,
 * group by group.
 */
public abstract class CVMapping<E extends CVMappingElement> extends XmlObject<E, TransformationConfig> {

    private static final long serialVersionUID = 1L;

    private final List<CVGroup> groups = new ArrayList<>();

    protected CVMapping(E dataObject) {
        super(dataObject);
        loadGroups(dataObject);
    }

    @Override
    public String getName() {
        return getDataObject().getName();
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "Mappings", StringUtils.trimToEmpty(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.TRANSFORMATION;
    }

    /**
     * Replaces the element and rebuilds the wrappers of its groups.
     */
    @Override
    public void setDataObject(E dataObject) {
        super.setDataObject(dataObject);
        loadGroups(dataObject);
    }

    private void loadGroups(E dataObject) {
        groups.clear();
        for (CVGroupElement element : dataObject.getGroup()) {
            CVGroup group = new CVGroup(element);
            group.setParent(this);
            groups.add(group);
        }
    }

    /**
     * @return the live list of the mapping's top-level groups
     */
    public List<CVGroup> getGroups() {
        return groups;
    }

    @Override
    public Collection<Object> getChildObjects() {
        return new ArrayList<>(groups);
    }

    /**
     * @return the group, at any depth, whose source path is the given one, or null
     */
    public AbstractCVGroup<?, ?> findGroupBySourcePath(MrmRepository repository, String path) {
        return TransformationUtil.groupsBySource(repository, this).get(path);
    }

    /**
     * @return the group, at any depth, whose target path is the given one, or null
     */
    public AbstractCVGroup<?, ?> findGroupByTargetPath(MrmRepository repository, String path) {
        return TransformationUtil.groupsByTarget(repository, this).get(path);
    }

    /**
     * @return the group whose target path is the given node path, or else the first group with an
     *         output written into that node, as a group writes the fields of single children
     *         through their paths; null when there is none
     */
    public AbstractCVGroup<?, ?> findGroupByTargetPathOrOutputField(MrmRepository repository, String path) {
        Map<String, AbstractCVGroup<?, ?>> groupMap = TransformationUtil.groupsByTarget(repository, this);
        AbstractCVGroup<?, ?> group = groupMap.get(path);
        if (group != null) {
            return group;
        }
        for (Map.Entry<String, AbstractCVGroup<?, ?>> entry : groupMap.entrySet()) {
            for (CVTransformation transformation : entry.getValue().getTransformations()) {
                if (holdsNode(entry.getKey(), transformation.getOutputs(), path)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * @return the group whose source path is the given node path, or else the first group with an
     *         input read from that node; null when there is none
     */
    public AbstractCVGroup<?, ?> findGroupBySourcePathOrInputField(MrmRepository repository, String path) {
        Map<String, AbstractCVGroup<?, ?>> groupMap = TransformationUtil.groupsBySource(repository, this);
        AbstractCVGroup<?, ?> group = groupMap.get(path);
        if (group != null) {
            return group;
        }
        for (Map.Entry<String, AbstractCVGroup<?, ?>> entry : groupMap.entrySet()) {
            for (CVTransformation transformation : entry.getValue().getTransformations()) {
                if (holdsNode(entry.getKey(), transformation.getInputs(), path)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * @return true when one of the fields, taken under the group path, lies directly in the node
     */
    private static boolean holdsNode(String groupPath, List<? extends InOut> inOuts, String nodePath) {
        for (InOut inOut : inOuts) {
            if (inOut.getField() != null) {
                String fieldPath = ViewTransformUtil.removeIndex(COUtil.getChildPath(groupPath, inOut.getField()));
                if (StringUtils.equals(COUtil.getParentPath(fieldPath), nodePath)) {
                    return true;
                }
            }
        }
        return false;
    }
}
