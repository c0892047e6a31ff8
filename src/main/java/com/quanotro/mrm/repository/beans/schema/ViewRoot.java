package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.viewconfig.ViewRootElement;

import org.apache.commons.lang.StringUtils;

/**
 * The root of a view, which presents the data of one CO.
 */
public class ViewRoot extends ViewNode<ViewRootElement, ViewConfig> {

    private static final long serialVersionUID = 1L;

    public ViewRoot() {
        super(new ViewRootElement());
    }

    /**
     * @return the name of the CO the view is based on
     */
    public String getCoName() {
        return getDataObject().getCoName();
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "Views", StringUtils.trimToEmpty(getName()));
    }
}
