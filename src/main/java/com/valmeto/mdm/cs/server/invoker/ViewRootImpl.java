package com.valmeto.mdm.cs.server.invoker;

import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.ViewRoot;

/**
 * The element of a view root.
 */
public class ViewRootImpl extends ViewImpl<ViewRoot> implements com.valmeto.mdm.cs.server.invoker.ViewRoot {

    public ViewRootImpl(ViewRoot delegate, MrmRepository mrmRepository) {
        super(delegate, mrmRepository);
    }

    /**
     * @return the name of the CO root the view presents
     */
    @Override
    public String getCoRootName() {
        return getDelegate().getCoName();
    }
}
