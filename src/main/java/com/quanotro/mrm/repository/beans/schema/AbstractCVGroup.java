package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CVGroupElement;
import com.torsanor.cmx.server.datalayer.jaxb.transformconfig.CVTransformationElement;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.mrm.repository.util.SystemFieldsTransformation;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A group of a mapping of the transformation config: the transformations from one source node to
 * one target node, and the groups nested in it. Its source and target are relative to the
 * enclosing group; a top-level group's are the paths from the roots.
 *
 * @param <E> the JAXB element of the group
 * @param <P> the type of the holding object, a mapping or a group
 */
public abstract class AbstractCVGroup<E extends CVGroupElement, P extends HubObject> extends XmlObject<E, P>
        implements BENodeGroup {

    private static final long serialVersionUID = 1L;

    private final List<CVTransformation> transformations = new ArrayList<>();

    private final List<CVGroup> groups = new ArrayList<>();

    protected AbstractCVGroup(E dataObject) {
        super(dataObject);
        loadElements(dataObject);
    }

    @Override
    public void setDataObject(E dataObject) {
        super.setDataObject(dataObject);
        loadElements(dataObject);
    }

    private void loadElements(E dataObject) {
        transformations.clear();
        groups.clear();
        for (CVTransformationElement element : dataObject.getTransformation()) {
            CVTransformation transformation = new CVTransformation(element);
            transformation.setParent(this);
            transformations.add(transformation);
        }
        for (CVGroupElement element : dataObject.getGroup()) {
            CVGroup group = new CVGroup(element);
            group.setParent(this);
            groups.add(group);
        }
    }

    /**
     * @return the source and target, joined by an arrow
     */
    @Override
    public String getName() {
        return StringUtils.trimToEmpty(getSource()) + "->" + StringUtils.trimToEmpty(getTarget());
    }

    public String getSource() {
        return getDataObject().getSource();
    }

    public String getTarget() {
        return getDataObject().getTarget();
    }

    @Override
    public String getSource(MrmRepository repository) {
        return getSource();
    }

    @Override
    public String getTarget(MrmRepository repository) {
        return getTarget();
    }

    /**
     * @return the source path from the root: the enclosing groups' sources and this one's
     */
    public String getSourcePath(MrmRepository repository) {
        Object parent = getParent();
        return parent instanceof AbstractCVGroup
                ? COUtil.getChildPath(((AbstractCVGroup<?, ?>) parent).getSourcePath(repository), getSource(repository))
                : getSource(repository);
    }

    /**
     * @return the target path from the root: the enclosing groups' targets and this one's
     */
    public String getTargetPath(MrmRepository repository) {
        Object parent = getParent();
        return parent instanceof AbstractCVGroup
                ? COUtil.getChildPath(((AbstractCVGroup<?, ?>) parent).getTargetPath(repository), getTarget(repository))
                : getTarget(repository);
    }

    /**
     * @return the live list of the group's configured transformations
     */
    public List<CVTransformation> getTransformations() {
        return transformations;
    }

    /**
     * The configured transformations; a group of a CO2View or View2CO mapping also carries the
     * transformation of the base object system fields and the label between CO and view.
     */
    @Override
    public List<BENodeTransformation> getTransformations(MrmRepository repository) {
        List<BENodeTransformation> result = new ArrayList<>(transformations);
        CVMapping<?> mapping = getParentMapping();
        if (mapping instanceof CO2View || mapping instanceof View2CO) {
            result.add(SystemFieldsTransformation.create(repository, this));
        }
        return result;
    }

    /**
     * @return the live list of the groups nested in this one
     */
    public List<CVGroup> getGroups() {
        return groups;
    }

    @Override
    public List<BENodeGroup> getGroups(MrmRepository repository) {
        return new ArrayList<>(groups);
    }

    /**
     * @return the nested group whose own source is the given one, or null
     */
    public CVGroup findGroupBySource(String source) {
        for (CVGroup group : groups) {
            if (StringUtils.equals(group.getSource(), source)) {
                return group;
            }
        }
        return null;
    }

    /**
     * @return the source field that a direct transformation of the group copies into the target
     *         field, both relative to the group, or null when none writes the target field
     */
    public String findInputField(String outputField) {
        for (CVTransformation transformation : transformations) {
            if ("direct".equals(transformation.getType())) {
                CVOutput output = transformation.findOutputByField(outputField);
                if (output != null) {
                    CVInput input = transformation.findInputByName(output.getName());
                    if (input != null) {
                        return input.getField();
                    }
                }
            }
        }
        return null;
    }

    /**
     * @return the mapping that holds the group, through the enclosing groups, or null
     */
    public CVMapping<?> getParentMapping() {
        Object parent = getParent();
        while (parent instanceof AbstractCVGroup) {
            parent = ((AbstractCVGroup<?, ?>) parent).getParent();
        }
        return parent instanceof CVMapping ? (CVMapping<?>) parent : null;
    }

    /**
     * The holder's uid with a Groups segment and the group's name.
     */
    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "Groups", getName());
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.TRANSFORMATION;
    }

    @Override
    public Collection<Object> getChildObjects() {
        List<Object> objects = new ArrayList<>(transformations);
        objects.addAll(groups);
        return objects;
    }
}
