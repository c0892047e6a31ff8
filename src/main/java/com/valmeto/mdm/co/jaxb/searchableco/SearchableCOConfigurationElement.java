/*
 * Holds the searchable-CO configuration read from or written to XML through JAXB, which binds its
 * fields directly. The configuration is a list of searchable roots, and each root in turn holds
 * fields and nested children.
 */
package com.valmeto.mdm.co.jaxb.searchableco;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The searchable-CO configuration: its searchable roots. ObjectFactory wraps it as the
 * searchableCoConfiguration root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchableCoConfigurationType", propOrder = { "searchableRoot" })
public class SearchableCOConfigurationElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected List<SearchableRootElement> searchableRoot;

	// Creates the list on first use, so the result is never null. It returns the live list, so
	// callers add roots by changing it.
	public List<SearchableRootElement> getSearchableRoot()
	{
		if (this.searchableRoot == null)
		{
			this.searchableRoot = new ArrayList();
		}
		return this.searchableRoot;
	}
}
