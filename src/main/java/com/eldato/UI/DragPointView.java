/*
 * A square handle at one corner of a PhotoCropView's crop rectangle; dragging it moves that corner
 * and rewrites the owner's shared point array so the rectangle stays axis-aligned. draw picks the
 * pressed or normal arrow image from the owner's host and a frame chosen by corner index. onTouch
 * clamps the finger to the texture before moving points.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

class DragPointView extends Widget {

	/**
	 *             leftTop                   rightTop
	 *                   +                     +
	 *
	 *
	 *
	 *                   +                     +
	 *             leftButtom                rightBottom
	 */
	private int[] frameIndices = new int[]{0, 5, 3, 6};
	float x, y;
	int index;
	boolean pressed;
	int width = 60;
	int height = 60;
	int padding = 20;
	public DragPointView(PhotoCropView owner_, Context context, final float x, final float y, final int index) {
		super(context);
		owner = owner_;
		this.x = x;
		this.y = y;
		this.index = index;
		setSize(width, height);
	}

	private void drawIcon( GL10 gl, Image image , int index )
	{
		if (image == null) {
			DebugLog.print(FlowerPhotoScreen.TAG + "点的图标为空");
			return;
		}
		// frameIndices maps corner index 0..3 to frames 0, 5, 3 and 6, so index must stay in 0..3.
		image.drawRegion( gl, 0, 0, image.getWidth(), image.getHeight(), frameIndices[index], (int)x, (int)y, 3, 255, 1.0, 1.0 );
	}

	@Override
	public void draw(GL10 gl) {
		if (pressed) {
			drawIcon( gl, owner.host.cropArrowPressed, index);
		} else {
			drawIcon( gl, owner.host.cropArrow, index);
		}
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		// Touches outside the crop rectangle grown by half a handle on each side clear pressed and
		// are not consumed.
		if (!GameUtil.intersects( owner.offsetX-width/2, owner.offsetY-height/2, owner.cropWidth+width, owner.cropHeight+height, (int)event.getX(), (int)event.getY(), 1, 1 ))
		{
			pressed = false;
			return false;
		}

		// Inside that area but off this handle: not consumed, and pressed keeps its value.
		if (!GameUtil.intersects( (int)(x-width/2), (int)(y-height/2), width, height, (int)event.getX(), (int)event.getY(), 1, 1 ))
		{
			return false;
		}

		// Once the rectangle is within photoMin+5 of collapsing in width or height, the owner
		// adjusts the edge instead of this handle moving.
		if (owner.pointLeftTop.x > owner.pointRightTop.x-FlowerPhotoScreen.photoMin-5 || owner.pointRightTop.y > owner.pointLeftBottom.y-FlowerPhotoScreen.photoMin-5) {
			owner.adjustEdge(index);
			return true;
		}

		
		if (event.getAction()==MotionEvent.ACTION_UP) {
			DebugLog.print(FlowerPhotoScreen.TAG + "event.getAction() == MotionEvent.ACTION_UP");
			pressed = false;
			return true;
		} else {
			DebugLog.print(FlowerPhotoScreen.TAG + "event.getAction() != MotionEvent.ACTION_UP");
			// The finger is truncated to whole pixels and clamped to the texture drawn at the
			// offsets; e.g. offsetX 100 with a 400-wide texture keeps x in 100..500.
			x = (int) event.getX();
			if (x < owner.offsetX) x = owner.offsetX;
			if (x > owner.offsetX+owner.texture.getWidth()) x = owner.offsetX+owner.texture.getWidth(); 
			y = (int) event.getY();
			if (y < owner.offsetY) y = owner.offsetY;
			if (y > owner.offsetY+owner.texture.getHeight()) y = owner.offsetY+owner.texture.getHeight();
			
			// With four points, neighbours wrap around: index 0 gives previous 3, next 1 and
			// opposite 2; index 3 gives previous 2, next 0 and opposite 1.
			int leftTop = index-1;
			int rightTop = index+1;
			int leftBottom = index+2;
			if (leftTop < 0) leftTop = owner.points.length-1;
			if (rightTop >= owner.points.length) rightTop = 0;
			if (leftBottom >= owner.points.length) leftBottom = leftBottom-4;
			// The corner already further right gets the larger of x and the opposite corner's x,
			// and the other corner gets the smaller, so their left-right order is kept.
			if (owner.points[leftTop].x > owner.points[rightTop].x) {
				if (x > owner.points[leftBottom].x) {
					owner.points[leftTop].x = x;
					owner.points[rightTop].x = owner.points[leftBottom].x;
				} else {
					owner.points[leftTop].x = owner.points[leftBottom].x;
					owner.points[rightTop].x = x;
				}
			} else {
				if (x > owner.points[leftBottom].x) {
					owner.points[leftTop].x = owner.points[leftBottom].x;
					owner.points[rightTop].x = x;
				} else {
					owner.points[leftTop].x = x;
					owner.points[rightTop].x = owner.points[leftBottom].x;
				}
			}
			
			// Same rule for y: the lower corner keeps the larger of y and the opposite corner's y.
			if (owner.points[leftTop].y > owner.points[rightTop].y) {
				if (y > owner.points[leftBottom].y) {
					owner.points[leftTop].y = y;
					owner.points[rightTop].y = owner.points[leftBottom].y;
				} else {
					owner.points[leftTop].y = owner.points[leftBottom].y;
					owner.points[rightTop].y = y;
				}
			} else {
				if (y > owner.points[leftBottom].y) {
					owner.points[leftTop].y = owner.points[leftBottom].y;
					owner.points[rightTop].y = y;
				} else {
					owner.points[leftTop].y = y;
					owner.points[rightTop].y = owner.points[leftBottom].y;
				}
			}
			pressed = true;
			return true;
		}
		
	}

	@Override
	public void onResume() {

	}

	@Override
	public void close() {
	}

	public int getX() {
		return (int) x;
	}

	public int getY() {
		return (int) y;
	}

	final PhotoCropView owner;

}
