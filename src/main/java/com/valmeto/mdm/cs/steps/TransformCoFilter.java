package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.sdo.cs.base.CoFilter;
import com.valmeto.mdm.sdo.cs.base.CoFilterNode;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.BEField;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.ViewChild;
import com.quanotro.mrm.repository.beans.schema.ViewField;
import com.quanotro.mrm.repository.beans.schema.ViewNode;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.mrm.repository.util.ViewTransformUtil;

import commonj.sdo.DataObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Turns a filter on a view into the filter on its CO: each view node becomes the CO node its
 * CO2View group reads, and the names of its field list become the CO fields they come from. A
 * filter whose root is not a view is returned as it is.
 */
public class TransformCoFilter {

    private final StepContext stepContext;

    public TransformCoFilter(StepContext stepContext) {
        this.stepContext = stepContext;
    }

    /**
     * @return a new CO filter, or the filter itself when its root names no view
     */
    public CoFilter convert(CoFilter filter) throws StepException {
        if (filter == null || filter.getObject() == null) {
            return filter;
        }
        MrmRepository mrmRepository = stepContext.getMrmRepository();
        XmlObject<?, ?> node = COUtil.getNode(mrmRepository.getViewConfig(), filter.getObject().getName());
        if (!(node instanceof ViewRoot)) {
            return filter;
        }
        CoFilter coFilter = (CoFilter) stepContext.getRepository().getHelperContext().getCopyHelper()
                .copy((DataObject) filter);
        convertNode(mrmRepository, (ViewRoot) node, coFilter.getObject());
        return coFilter;
    }

    private void convertNode(MrmRepository mrmRepository, ViewNode<?, ?> viewNode, CoFilterNode filterNode)
            throws StepException {
        XmlObject<?, ?> coNode = ViewTransformUtil.findCOItemForViewNode(mrmRepository, viewNode);
        if (coNode != null) {
            filterNode.setName(coNode.getName());
        } else if (viewNode instanceof ViewRoot) {
            filterNode.setName(((ViewRoot) viewNode).getCoName());
        }
        String fields = filterNode.getFields();
        if (StringUtils.isNotBlank(fields)) {
            List<String> coFields = new ArrayList<>();
            for (String name : fields.split(",")) {
                ViewField viewField = viewNode.getViewFieldByName(name.trim());
                BEField coField = viewField == null ? null
                        : ViewTransformUtil.findBEFieldForViewField(mrmRepository, viewField);
                // a view field that no CO field feeds cannot be read
                if (coField != null && !coFields.contains(coField.getName())) {
                    coFields.add(coField.getName());
                }
            }
            ((DataObject) filterNode).setString("fields", StringUtils.join(coFields, ','));
        }
        for (CoFilterNode child : filterNode.getObject()) {
            ViewChild<?> viewChild = viewNode.getViewChildByName(child.getName());
            if (viewChild == null) {
                throw new StepException("SIP-50103", new Object[]{COUtil.buildPath(viewNode) + "." + child.getName()});
            }
            convertNode(mrmRepository, viewChild, child);
        }
    }
}
