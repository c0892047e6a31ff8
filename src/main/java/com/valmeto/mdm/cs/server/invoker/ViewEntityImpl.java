/*
 * Adapts a view to Entity by forwarding name, full name and XML type. Unlike the CO entity, the
 * view's own type is returned unchanged.
 */
package com.valmeto.mdm.cs.server.invoker;

import javax.xml.namespace.QName;

/**
 * A view as an entity.
 */
public class ViewEntityImpl implements Entity {

    private final View view;

    public ViewEntityImpl(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    @Override
    public String getName() {
        return view.getName();
    }

    @Override
    public String getFullName() {
        return view.getFullName();
    }

    @Override
    public QName getXmlType() {
        return view.getXmlType();
    }
}
