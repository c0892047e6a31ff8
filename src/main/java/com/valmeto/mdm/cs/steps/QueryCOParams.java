package com.valmeto.mdm.cs.steps;

/**
 * The parameters of the query step: the CO filter whose root node's filter the records meet, case
 * insensitivity, the effective date and whether system fields are read.
 */
public class QueryCOParams extends ListCOParams {
}
