/*
 * Renders a value and its unit as "<formatted value> <unit name>", using the localized resource
 * name when the unit provides one.
 */
package org.velrolia.klara.common;

import android.content.Context;

public final class UnitValueFormatter {

   public float value;

   public UnitConverter.Unit unit;

   public String format(Context payload) {
      String displayUnitName=unit.displayName;
      // A string resource, when present, replaces the plain displayName.
      if (unit.displayStringRes!=null) {
         displayUnitName=payload.getResources().getString(unit.displayStringRes);
      }
      StringBuilder sb = new StringBuilder();
      sb.append(unit.formatValue(value)).append(" ").append(displayUnitName);
      return sb.toString();
   }
}
