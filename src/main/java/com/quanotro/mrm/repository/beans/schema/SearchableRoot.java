package com.quanotro.mrm.repository.beans.schema;

import com.valmeto.mdm.co.jaxb.searchableco.SearchableRootElement;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * A searchable CO: the root of the CO of its name, with the field that names a record in search
 * results (its display name) and the time it was last changed.
 */
public class SearchableRoot extends SearchableNode<SearchableRootElement, SearchableCOConfig> {

    private static final long serialVersionUID = 1L;

    public SearchableRoot() {
        this(new SearchableRootElement());
    }

    public SearchableRoot(SearchableRootElement dataObject) {
        super(dataObject);
    }

    public String getDisplayName() {
        return getDataObject().getDisplayName();
    }

    public void setDisplayName(String displayName) {
        getDataObject().setDisplayName(displayName);
    }

    /**
     * @return the time of the last change, or the epoch when none is recorded
     */
    public Date getLastUpdate() {
        return getDataObject().getUpdated() != null ? getDataObject().getUpdated() : new Date(0);
    }

    public void setLastUpdate(Date value) {
        getDataObject().setUpdated(value);
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "Searchable Objects",
                StringUtils.trimToEmpty(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.SEARCHABLE_CO;
    }
}
