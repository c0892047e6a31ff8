/*
 * Wraps a SearchableFieldElement and forwards every getter and setter straight to it, covering the
 * name, the search flags, language, analyzer and facet range, so the element is where the field's
 * settings live. The parent must be a SearchableComposite, because the global UID is the parent's
 * UID extended with a "Fields" segment and this field's trimmed name. getCOField uses a path built
 * from this object to find the matching field in the repository's CO configuration.
 */
package com.quanotro.mrm.repository.beans.schema;

import com.valmeto.mdm.co.jaxb.searchableco.SearchableFieldElement;
import com.quanotro.mrm.repository.util.COUtil;
import com.quanotro.sif.message.QuanotroObjectType;

import org.apache.commons.lang.StringUtils;

public class SearchableField extends XmlObject<SearchableFieldElement, SearchableComposite<?, ?>> {

    private static final long serialVersionUID = 353867675664038731L;

    /**
     * The no-argument form gives the wrapper a fresh empty element, so the delegating accessors
     * have an element to work on from the start.
     */
    public SearchableField() {
        this(new SearchableFieldElement());
    }

    public SearchableField(SearchableFieldElement dataObject) {
        super(dataObject);
    }

    @Override
    public String getName() {
        return getDataObject().getName();
    }

    public void setName(String name) {
        getDataObject().setName(name);
    }

    public boolean isSearchable() {
        return getDataObject().isSearchable();
    }

    public boolean isDisplayable() {
        return getDataObject().isDisplayable();
    }

    public boolean isFacet() {
        return getDataObject().isFacet();
    }

    public boolean isFilterable() {
        return getDataObject().isFilterable();
    }

    public boolean isSortable() {
        return getDataObject().isSortable();
    }

    public boolean isFuzzy() {
        return getDataObject().isFuzzy();
    }

    public String getLanguage() {
        return getDataObject().getLanguage();
    }

    public boolean isSuggester() {
        return getDataObject().isSuggester();
    }

    public String getAnalyzer() {
        return getDataObject().getAnalyzer();
    }

    public void setSearchable(boolean searchable) {
        getDataObject().setSearchable(searchable);
    }

    public void setDisplayable(boolean displayable) {
        getDataObject().setDisplayable(displayable);
    }

    public void setFacet(boolean facet) {
        getDataObject().setFacet(facet);
    }

    public void setFilterable(boolean filterable) {
        getDataObject().setFilterable(filterable);
    }

    public void setSortable(boolean sortable) {
        getDataObject().setSortable(sortable);
    }

    public void setFuzzy(boolean fuzzy) {
        getDataObject().setFuzzy(fuzzy);
    }

    public void setSuggester(boolean suggester) {
        getDataObject().setSuggester(suggester);
    }

    public void setLanguage(String language) {
        getDataObject().setLanguage(language);
    }

    public String getFacetRange() {
        return getDataObject().getFacetRange();
    }

    public void setFacetRange(String range) {
        getDataObject().setFacetRange(range);
    }

    public void setAnalyzer(String analyzer) {
        getDataObject().setAnalyzer(analyzer);
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        // A parent must be set before this is called; with a null parent the call on it fails, and
        // a parent of another type fails the cast.
        String[] parentUid = ((SearchableComposite<?, ?>) getParent()).getGlobalUid(repository);
        // trimToEmpty turns a null name into an empty segment and strips surrounding spaces, so "
        // price " and "price" give the same UID.
        return HubObject.appendGlobalUid(parentUid, "Fields", StringUtils.trimToEmpty(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.SEARCHABLE_FIELD;
    }
    
    public COField getCOField(MrmRepository repository) {
        String fieldPath = COUtil.buildPath(this);
        // The node found at the built path is cast to COField, so a node of any other type at that
        // path raises a ClassCastException.
        return (COField) COUtil.getNode(repository.getCOConfig(), fieldPath, true);
    }

}
