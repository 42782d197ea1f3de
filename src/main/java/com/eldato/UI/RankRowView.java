/*
 * Widget that draws one ranking row from a JSON array in the owner's rank paint: index 0 as text,
 * indices 1 and 2 as level plus profession name, and index 3 as combat power.
 */
package com.eldato.UI;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.engine.graphics.Graphics;

class RankRowView extends Widget {

	final FactionWarPanel owner;
	private JSONArray rowData;
	/**
	 * Fixed row height, used only as the widget's bounds height.
	 */
	int rowHeight = 30;

	public RankRowView(FactionWarPanel owner, Context context, JSONArray rowData) {
		super(context);
		this.owner = owner;
		this.rowData = rowData;
		// The width is the owner's rank frame width minus 20, so rankFrame must exist before any
		// row is built.
		setBoundsSize(owner.rankFrame.getWidth()
				- 20, rowHeight);
	}

	@Override
	public void update() {
	}

	@Override
	public void close() {
	}

	@Override
	public void onDraw(GL10 gl) {
		// The columns sit 25, 123 and 215 from the row's left edge. A missing or wrongly typed
		// entry throws JSONException, which is printed and skips the remaining columns for this
		// frame, while any earlier columns stay drawn.
		try {
			Graphics.getInstance(gl).drawString(gl, rowData.getString(0),
					getPosX() + 25, getPosY(), 20, owner.rankPaint);
			Graphics.getInstance(gl).drawString(gl,
					rowData.getInt(1)
							+ "级"
							+ AttributeNames.getProfessionName(rowData
									.getInt(2)),
					getPosX() + 123, getPosY(), 20, owner.rankPaint);
			Graphics.getInstance(gl).drawString(gl, "战力：" + rowData.getInt(3),
					getPosX() + 215, getPosY(), 20, owner.rankPaint);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
