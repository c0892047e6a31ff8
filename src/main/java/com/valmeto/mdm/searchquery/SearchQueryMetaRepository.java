package com.valmeto.mdm.searchquery;

/**
 * The search query templates of the business entities: for each match rule set flagged for search,
 * the fields a query may search on and those it must.
 */
public interface SearchQueryMetaRepository {

    /**
     * @return the template of the business entity for the match rule set; a null or "NONE" rule
     *         set gives the fields of all search rule sets, none mandatory
     */
    SearchQueryMetadata queryTemplate(String beName, String matchRuleSet);

    /**
     * @return the templates of all search rule sets of the business entity, then the "NONE" one
     */
    SearchQueryMetadataPager queryTemplates(String beName);
}
