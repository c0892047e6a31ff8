/*
 * Resolves a path against a source data object and returns either one value or a list, with
 * subclasses deciding how a plain name becomes an SDO path. Both getList and getObject go through
 * querySource, which handles root and parent navigation and then applies provideMultiplicity to
 * shape the result.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.sdo.cs.base.CsRequest;

import commonj.sdo.DataObject;
import commonj.sdo.Sequence;

import java.util.Collections;
import java.util.List;

public abstract class SourceQuery {

  protected abstract String sourcePathToSdoPath(String path);

  public <T> List<T> getList(DataObject source, String path) {
    return (List<T>) querySource(source, path, true);
  }

  public <T> T getObject(DataObject source, String path) {
    return (T) querySource(source, path, false);
  }

  private Object querySource(DataObject source, String path, boolean many) {
    Object value;
    // "." returns the source itself; a path holding "/" is used as an SDO path unchanged, and any
    // other path is converted by the subclass.
    if (path.equals(".")) {
      value = source;
    } else {
      String sdoPath;
      if (path.contains("/")) {
        sdoPath = path;
      } else {
        sdoPath = sourcePathToSdoPath(path);
      }

      DataObject local = source;

      // A leading "/" restarts from the root object; when that root is a request wrapper, its
      // "object" child is used as the root instead.
      if (sdoPath.startsWith("/") && sdoPath.length() > 1) {
        local = local.getRootObject();
        if (local instanceof CsRequest) {
          local = local.getDataObject("object");
        }
        sdoPath = sdoPath.substring(1);
      }
      // Each leading "../" moves up one container, so "../../code" on an item reads "code" on its
      // grandparent. Walking past the top gives null.
      while (sdoPath.startsWith("../") && local != null) {
        local = local.getContainer();
        sdoPath = sdoPath.substring(3);
      }

      value = getValue(local, sdoPath);
    }
    return provideMultiplicity(value, many);
  }

  protected Object getValue(DataObject dataObject, String sdoPath) {
    // Unset properties and a missing object both give null instead of a default value.
    if (dataObject != null && dataObject.isSet(sdoPath)) {
      return dataObject.get(sdoPath);
    } else {
      return null;
    }
  }

  /**
   * When a list is wanted, a single value is wrapped in a one-element list. When one value is
   * wanted, a list gives its first element, or null if it is empty. A data object whose sequence
   * holds only one entry without a property, such as text content, gives that text instead.
   */
  protected Object provideMultiplicity(Object value, boolean many) {
    if (value != null) {
      if (many && !(value instanceof List)) {
        value = Collections.singletonList(value);
      }

      if (!many && value instanceof List) {
        List list = (List) value;
        value = list.isEmpty() ? null : list.get(0);
      }

      if (!many && value instanceof DataObject) {
        DataObject dataObject = (DataObject) value;
        final Sequence sequence = dataObject.getSequence();
        if (sequence != null
            && sequence.size() == 1
            && sequence.getProperty(0) == null) { // dummy entry
          value = sequence.getValue(0);
        }
      }
      return value;
    }
    return null;
  }
}
