package com.quanotro.sif.message.mrm;

/**
 * The answer to a SearchQueryRequest: the first page of the records found.
 */
public class SearchQueryResponse extends SearchResponseBase {

    private static final long serialVersionUID = 1L;
}
