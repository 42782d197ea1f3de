/*
 * Note view that repeats its first line count times along a row, which moves by 3 on each draw,
 * plus an array append helper.
 */
package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;

import com.eldato.UI.NoteView;

import javax.microedition.khronos.opengles.GL10;

class BigMapMarker extends NoteView {
    byte count;
    int spacing;
    int posX;
    int posY;
    boolean visible;
    final CityScene bigMap;

    public BigMapMarker(CityScene CityScene, Context context, Paint paint, int i) {
        super(context, paint, i);
        spacing = 20;
        count = 1;
        bigMap = CityScene;
    }

    /**
     * Returns a new, one-longer array ending with the marker; null gives a one-element array.
     */
    public BigMapMarker[] appendItem(BigMapMarker[] aBigMapMarker, BigMapMarker bigmapmarker) {
        if (aBigMapMarker == null) {
            return (new BigMapMarker[] { bigmapmarker });
        } else {
            BigMapMarker[] aBigMapMarker1 = new BigMapMarker[aBigMapMarker.length + 1];
            System.arraycopy(aBigMapMarker, 0, aBigMapMarker1, 0, aBigMapMarker.length);
            aBigMapMarker1[aBigMapMarker1.length - 1] = bigmapmarker;
            return aBigMapMarker1;
        }
    }

    public void drawRows(GL10 gl10, int i) {
        // 每次偏移 -3，再按间距重复绘制 count 份
        posY -= 3;
        for (byte index = 0; index < count; index++) {
            // Copy k starts at posY + k × (line width + spacing), e.g. width 40 and spacing 20
            // give 0, 60, 120 past posY; i is passed unchanged as the second coordinate.
            setPosition(posY + ((getLineWidth(0) + spacing) * index), i);
            drawLine(gl10, 0);
        }
    }
}
