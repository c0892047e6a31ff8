package com.valmeto.mdm.sdo.co.base;

/**
 * The pager of a search's hits. The pager type of each business entity (Person.SmartSearch.Pager
 * for Person) extends it with the entities of the page (item) and the facets of the hits (facet).
 */
public interface SmartSearchPager extends Pager {
}
