package com.valmeto.mdm.sdo.cs.rest;

/**
 * The SDO data object of the Link type of the cs-rest namespace.
 */
public class LinkImpl extends com.valmeto.mdm.sdo.co.base.LinkImpl implements Link {
}
