/*
 * Adapts a metadata ViewNode to the View interface. The constructor converts the node's fields
 * into ViewFieldImpl objects and its children, recursively, into nested ViewImpl objects, so the
 * whole subtree is built once. Each field's system flag comes from looking up its metadata in the
 * repository. The full name and XML type are derived from the node's object name.
 */
package com.valmeto.mdm.cs.server.invoker;

import com.quanotro.mrm.repository.beans.schema.BEFieldMeta;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.ViewChild;
import com.quanotro.mrm.repository.beans.schema.ViewChildMany;
import com.quanotro.mrm.repository.beans.schema.ViewNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.namespace.QName;

public class ViewImpl<T extends ViewNode<?, ?>> implements View {

    private MrmRepository mrmRepository;

    private T delegate;

    private Collection<ViewField> fields;

    private Collection<View> views;

    public ViewImpl(T delegate, MrmRepository mrmRepository) {
        this.mrmRepository = mrmRepository;
        this.delegate = delegate;
        // The field conversion must run after mrmRepository is assigned, because it reads that
        // field.
        this.fields = convert(delegate.getViewFields());
        this.views = convert(delegate.getViewChildren(), mrmRepository);
    }

    protected MrmRepository getMrmRepository() {
        return mrmRepository;
    }

    protected T getDelegate() {
        return delegate;
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public boolean isMany() {
        // A view counts as many only when it wraps a ViewChildMany.
        return getDelegate() instanceof ViewChildMany;
    }

    @Override
    public Collection<ViewField> getFields() {
        return fields;
    }

    private Collection<ViewField> convert(List<com.quanotro.mrm.repository.beans.schema.ViewField> vFields) {
        Collection<ViewField> fields = new ArrayList<>();
        for (com.quanotro.mrm.repository.beans.schema.ViewField vField : vFields) {
            BEFieldMeta fieldMetadata = vField.getMetadata(mrmRepository);
            fields.add(new ViewFieldImpl(vField, fieldMetadata.isSystem()));
        }

        return fields;
    }

    @Override
    public Collection<View> getViews() {
        return views;
    }

    /**
     * Recursion stops at nodes whose child list is empty.
     */
    private static Collection<View> convert(List<ViewChild> viewChildren, MrmRepository mrmRepository) {
        List<View> views = new ArrayList<>();
        for (ViewChild viewChild : viewChildren) {
            views.add(new ViewImpl<>(viewChild, mrmRepository));
        }
        return views;
    }

    @Override
    public String getFullName() {
        // Each '|' separator becomes '.'; for example, "A|B" becomes "A.B".
        return delegate.getQuanotroObjectName(mrmRepository).replace('|', '.');
    }

    @Override
    public QName getXmlType() {
        // The full name serves as the local part under a fixed namespace.
        return new QName("urn:co-ors.informatica.mdm", getFullName());
    }
}
