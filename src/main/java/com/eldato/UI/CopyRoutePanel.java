package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.CopyMap;

/**
 * The route panel of a copy: it names the copy (unit) and the copies it leads through
 * (copyMaps); its route button walks to the copy when it is open (CopyRouteClickListener), its
 * close button closes it (CloseClickListener3). copyRequested is set once a copy battle was asked
 * for from it.
 */
public class CopyRoutePanel extends Widget {
   CopyMap unit;
   CopyMap[] copyMaps;
   boolean copyRequested;

   public CopyRoutePanel(Context context, CopyMap unit, CopyMap[] copyMaps) {
      super(context);
      this.unit = unit;
      this.copyMaps = copyMaps;
   }
}
