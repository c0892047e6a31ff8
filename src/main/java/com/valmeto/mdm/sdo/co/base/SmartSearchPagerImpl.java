package com.valmeto.mdm.sdo.co.base;

/**
 * The SDO data object of the SmartSearchPager type.
 */
public class SmartSearchPagerImpl extends PagerImpl implements SmartSearchPager {
}
