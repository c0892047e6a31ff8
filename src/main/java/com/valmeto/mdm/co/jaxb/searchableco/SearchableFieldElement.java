/*
 * Describes how one field of a CO node is indexed and searched, bound from XML attributes through
 * its fields. The flags say what the search may do with the field, and language, analyzer and
 * facet range refine it. Each getter and setter only reads or writes its field and checks nothing.
 */
package com.valmeto.mdm.co.jaxb.searchableco;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * How one field of a CO node is indexed and searched.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchableFieldType", propOrder = {})
public class SearchableFieldElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "name")
	protected String name;

	// The flags are primitive, so an absent attribute leaves the flag false and is never null. A
	// field with no attributes set is neither searchable, displayable, a facet, filterable,
	// sortable, fuzzy nor a suggester.
	@XmlAttribute(name = "searchable")
	protected boolean searchable;

	@XmlAttribute(name = "displayable")
	protected boolean displayable;

	@XmlAttribute(name = "facet")
	protected boolean facet;

	@XmlAttribute(name = "filterable")
	protected boolean filterable;

	@XmlAttribute(name = "sortable")
	protected boolean sortable;

	@XmlAttribute(name = "fuzzy")
	protected boolean fuzzy;

	@XmlAttribute(name = "suggester")
	protected boolean suggester;

	// Language and analyzer are strings with no default, so they stay null when the attribute is
	// absent.
	@XmlAttribute(name = "language")
	protected String language;

	@XmlAttribute(name = "analyzer")
	protected String analyzer;

	// For example "0,100,10"; only read when facet is set.
	@XmlAttribute(name = "facetRange")
	protected String facetRange;

	public String getName()
	{
		return this.name;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public boolean isSearchable()
	{
		return this.searchable;
	}

	public void setSearchable(boolean value)
	{
		this.searchable = value;
	}

	public boolean isDisplayable()
	{
		return this.displayable;
	}

	public void setDisplayable(boolean value)
	{
		this.displayable = value;
	}

	public boolean isFacet()
	{
		return this.facet;
	}

	public void setFacet(boolean value)
	{
		this.facet = value;
	}

	public boolean isFilterable()
	{
		return this.filterable;
	}

	public void setFilterable(boolean value)
	{
		this.filterable = value;
	}

	public boolean isSortable()
	{
		return this.sortable;
	}

	public void setSortable(boolean value)
	{
		this.sortable = value;
	}

	public boolean isFuzzy()
	{
		return this.fuzzy;
	}

	public void setFuzzy(boolean value)
	{
		this.fuzzy = value;
	}

	public boolean isSuggester()
	{
		return this.suggester;
	}

	public void setSuggester(boolean value)
	{
		this.suggester = value;
	}

	public String getLanguage()
	{
		return this.language;
	}

	public void setLanguage(String value)
	{
		this.language = value;
	}

	public String getAnalyzer()
	{
		return this.analyzer;
	}

	public void setAnalyzer(String value)
	{
		this.analyzer = value;
	}

	// Returns the text exactly as written and does not split or check it; an absent attribute
	// gives null.
	public String getFacetRange()
	{
		return this.facetRange;
	}

	public void setFacetRange(String value)
	{
		this.facetRange = value;
	}
}
