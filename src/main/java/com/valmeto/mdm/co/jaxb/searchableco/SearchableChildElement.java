/*
 * Marks a nested node: it adds nothing to the shared name, fields and children, so children can
 * nest to any depth.
 */
package com.valmeto.mdm.co.jaxb.searchableco;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A searchable child node.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "searchableChildType", propOrder = {})
public class SearchableChildElement extends SearchableCompositeElement
{
	private static final long serialVersionUID = 1L;
}
