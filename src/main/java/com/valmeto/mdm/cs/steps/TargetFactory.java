/*
 * Locates or creates target data objects along dotted paths, creating any missing child objects
 * and indexed "item" entries on the way. Lookup of existing items by row id is kept separate and
 * never creates anything.
 */
package com.valmeto.mdm.cs.steps;

import com.quanotro.mrm.repository.util.COUtil;

import commonj.sdo.DataObject;

import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class TargetFactory {

  /**
   * Matches a segment such as "lines[2]", giving name "lines" and index "2".
   */
  public static final Pattern INDEXED = Pattern.compile("(?<name>.+)\\[(?<index>\\d+)\\]$");

  private TargetFactory() {}

  /**
   * Row ids are compared after trimming both sides; a null argument, no items or no match all give
   * an empty result.
   */
  public static Optional<DataObject> getItemByRowId(DataObject tgtDo, String rowIdObject) {
    if (tgtDo != null && rowIdObject != null) {
      List<DataObject> items = tgtDo.getList("item");
      if (items != null && !items.isEmpty()) {
        for (DataObject item : items) {
          String tgtRowIdObject = StepHelper.getRowidObject(item);
          if (tgtRowIdObject != null && tgtRowIdObject.trim().equals(rowIdObject.trim())) {
            return Optional.of(item);
          }
        }
        return Optional.empty();
      } else {
        return Optional.empty();
      }
    } else {
      return Optional.empty();
    }
  }

  /**
   * Creates "item" children until the list holds index entries, then returns the item at that
   * index. SDO path indexes start at 1, so index 3 returns the third item.
   */
  public static DataObject getIndexedItem(DataObject tgtDo, int index) {
    List items = tgtDo.getList("item");
    while (items.size() < index) {
      tgtDo.createDataObject("item");
    }
    return tgtDo.getDataObject("item" + "[" + index + "]");
  }

  public static DataObject getIndexedItem(
      DataObject tgtDo, int index, String itemUri, String itemType) {
    List<DataObject> items = tgtDo.getList("item");
    while (items.size() < index) {
      tgtDo.createDataObject("item", itemUri, itemType);
    }
    return tgtDo.getDataObject("item" + "[" + index + "]");
  }

  /**
   * A direct lookup is tried first and used when it yields a data object. Otherwise, leading "../"
   * steps climb containers, an exact ".." returns the container, and the rest is split on dots.
   * Each segment is fetched or created, so "address.lines[2]" gets or creates address, then lines,
   * then ensures lines has two items and returns the second.
   */
  public static DataObject getTarget(DataObject parent, String path) {
    if (StringUtils.equals(".", path)) {
      return parent;
    } else {

      // try resolving the path directly first
      Object queryResult = parent.get(COUtil.coPath2SdoXPath(path));
      if (queryResult instanceof DataObject) {
        return (DataObject) queryResult;
      }

      DataObject tgtDo = parent;
      while (path.startsWith("../") && tgtDo != null) {
        tgtDo = tgtDo.getContainer();
        path = path.substring(3);
      }

      if (StringUtils.equals("..", path)) {
        return tgtDo.getContainer();
      } else {
        String[] pathSegments = StringUtils.split(path, ".");
        for (String pathSegment : pathSegments) {
          Matcher matcher = INDEXED.matcher(pathSegment);
          if (matcher.matches()) {
            int index = Integer.valueOf(matcher.group("index"));
            String name = matcher.group("name");
            tgtDo = getItem(tgtDo, name);
            tgtDo = getIndexedItem(tgtDo, index);
          } else {
            tgtDo = getItem(tgtDo, pathSegment);
          }
        }
        return tgtDo;
      }
    }
  }

  /**
   * Returns the named child if it is set, otherwise creates and returns a new one.
   */
  private static DataObject getItem(DataObject tgtDo, String name) {
    if (tgtDo.isSet(name)) {
      tgtDo = tgtDo.getDataObject(name);
    } else {
      tgtDo = tgtDo.createDataObject(name);
    }
    return tgtDo;
  }
}
