package com.quanotro.sif.message.mrm;

/**
 * The answer to a GetSearchResultsRequest: the page of the search's records, with its token.
 */
public class GetSearchResultsResponse extends SearchResponseBase {

    private static final long serialVersionUID = 1L;
}
