/*
 * Converts dotted source paths into slash-separated SDO paths. For open sequenced types, every
 * segment but the last is pinned to its first occurrence, and a missing "[1]/value" lookup falls
 * back to the enclosing property.
 */
package com.valmeto.mdm.cs.steps;

import commonj.sdo.DataObject;

import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

public class XMLSourceQuery extends SourceQuery {

	public static final String VALUE_TAIL = "[1]/value";
	private boolean openSequencedType;

	public XMLSourceQuery(boolean openSequencedType) {
		this.openSequencedType = openSequencedType;
		
	}

	@Override
	protected String sourcePathToSdoPath(String sourcePath) {
		// Example: a.b.c becomes a[1]/b[1]/c; a[2].b becomes a[2]/b, because a segment that
		// already contains "[" is left alone.
		if (this.openSequencedType) { 
			// every segment except the last one is addressed by its first occurrence
			String[] split = sourcePath.split("\\.");
			for (int i = 0; i < split.length; i++) {
				String item = split[i];
				if (i < (split.length-1) && !item.contains("[")) {
					item = item + "[1]";
				}
				split[i] =item; 
			}
			return StringUtils.join(Arrays.asList(split),"/"); 
		} else {
			return sourcePath.replaceAll("\\.", "/");
		}
	}

	@Override
	protected Object getValue(DataObject dataObject, String sdoPath) {
		Object value = super.getValue(dataObject, sdoPath);
		if (value == null) {
			// For example, an unset x[1]/value falls back to x, but only when x itself is set.
			if (this.openSequencedType && sdoPath.endsWith(VALUE_TAIL)) {
				String path = sdoPath.substring(0, 
						sdoPath.length() - VALUE_TAIL.length());
				if (dataObject.isSet(path)) {
					value = dataObject.get(path);
				}
			}
		}
		return value;
	}
}
