/*
 * Source query for business entities: it turns source paths into SDO XPaths with COUtil and
 * unwraps Pager values into their items.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.sdo.co.base.Pager;
import com.quanotro.mrm.repository.util.COUtil;

import commonj.sdo.DataObject;

public class BESourceQuery extends SourceQuery {

   public BESourceQuery() {
      super();
   }

   @Override
   public String sourcePathToSdoPath(String sourcepath) {
      return COUtil.coPath2SdoXPath(sourcepath);
   }

   /**
    * For a Pager, this returns the whole "item" list when many is true, otherwise only "item[1]".
    * Other values are passed to the superclass.
    */
   @Override
   protected Object provideMultiplicity(Object value, boolean many) {
      if (value instanceof Pager) {
         if (many) {
            return ((DataObject)value).getList("item");
         } else {
            return ((DataObject)value).get("item[1]");
         }
      }
      else
      {
         return super.provideMultiplicity(value, many);
      }
   }
}
