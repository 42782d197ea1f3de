package com.eldato.UI;

/**
 * The Class FloatRect.
 * 通用结构，矩形
 */
class FloatRect {

	/**
	 * Instantiates a new float rect.
	 * 
	 * @param left0
	 *            the left
	 * @param top0
	 *            the top
	 * @param right0
	 *            the right
	 * @param bottom0
	 *            the bottom
	 */
	public FloatRect(PhotoCropView owner_, float left0, float top0, float right0, float bottom0) {
		// owner is stored only; no accessor uses it.
		owner = owner_;
		left = left0;
		top = top0;
		right = right0;
		bottom = bottom0;
	}
	
	public float getLeft() {
		return left;
	}
	
	/**
	 * Setters store values as given. Nothing keeps left <= right or top <= bottom, so
	 * DragPointView orders the corners itself.
	 */
	public void setLeft(float left) {
		this.left = left;
	}

	public float getTop() {
		return top;
	}

	public void setTop(float top) {
		this.top = top;
	}
	
	public float getRight() {
		return right;
	}

	public void setRight(float right) {
		this.right = right;
	}

	public float getBottom() {
		return bottom;
	}
	
	public void setBottom(float bottom) {
		this.bottom = bottom;
	}
	/** The left. */
	float left;
	
	/** The top. */
	float top;
	
	/** The right. */
	float right;
	
	/** The bottom. */
	float bottom;

	final PhotoCropView owner;

}
