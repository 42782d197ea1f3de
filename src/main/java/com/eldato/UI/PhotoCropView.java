/*
 * Implements an interactive photo cropper. It shows a downscaled copy of a photo centred in the
 * screen area left of two buttons, and lets the user resize a selection frame by its four corner
 * handles or drag the whole frame. Each draw pushes the frame back inside the image and shades the
 * area outside it. On confirm, the screen-space frame is divided by `scale` to cut the matching
 * region from a full-resolution RGB_565 copy, which is handed to the host screen. Confirm and
 * cancel both call `refreshCropRect`, which stores the selection in full-size coordinates;
 * `resetBitmap` needs that stored rectangle, and uses a new bitmap and quarter-turn index to
 * rotate and rescale the frame through `updateCropRect`.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import javax.microedition.khronos.opengles.GL10;

/**
 * Registers itself as the click listener of its confirm and cancel buttons, so both clicks arrive
 * in `onClick`.
 */
class PhotoCropView extends Widget implements ClickListener {
    final FlowerPhotoScreen host;
    Image texture;
    Bitmap bitmap;
    /**
     * Set only by `scaleBitmap` and never above 1; a screen length divided by it gives the length
     * in full-size bitmap pixels, e.g. 400 screen px at 0.5 is 800 px.
     */
    float scale = 1;//数值为压缩比例
    /**
     * The displayed texture's size; `adjustEdge` uses it as the default frame size and `draw` uses
     * it to bound the shaded strips.
     */
    int cropWidth = 0;
    int cropHeight = 0;
    int offsetX = 0;//图片的左上角x坐标（以屏幕左上角为原点)
    int offsetY = 0;//图片的左上角y坐标(以屏幕左上角为原点)
    int viewWidth = 0;
    int viewHeight = 0;
    int bitmapWidth = 0;
    int bitmapHeight = 0;
    /**
     * -1 means no drag has recorded a size yet; `adjustEdge` then falls back to `cropWidth` and
     * `cropHeight`.
     */
    float selectionWidth = -1.0F;
    float selectionHeight = -1.0F;
    /**
     * Anchor of a whole-frame drag; `touchDownX` is reset to 0 on any action other than down or
     * move, which stops later moves.
     */
    float touchDownX;
    float touchDownY;
    float startX;
    float startY;
    /**
     * Codes returned by `getState`, which `draw` and `onClick` compare against.
     */
    int stateTop = 1;
    int stateLeft = 2;
    int stateBottom = 3;
    int stateRight = 4;
    int stateInside = 5;
    /**
     * Holds a centre and a size in full-size pixels, relative to the frame used by
     * `centerOffsetX`/`bitmapX`; the code reads `getLeft`/`getTop` as the centre and
     * `getRight`/`getBottom` as width and height.
     */
    private FloatRect cropRect;//点按实际大小的位置
    /**
     * Null after any touch on a handle or inside the frame, which makes `refreshCropRect` rebuild
     * it from the current corners.
     */
    private FloatRect scaledRect;//经过旋转后的位置
    /**
     * 裁剪边框顶点
     */
    DragPointView pointLeftTop;
    DragPointView pointRightTop;
    DragPointView pointLeftBottom;
    DragPointView pointRightBottom;
    /**
     * Array order is left-top, right-top, right-bottom, left-bottom, matching the id passed to
     * each `DragPointView`, so the diagonal of index i is (i + 2) mod 4.
     */
    DragPointView[] points;
    /**
     * Rotation index at which `cropRect` was last stored; `updateCropRect` counts quarter turns
     * from it.
     */
    private int firstIndex;
    private Button2 confirmButton;//确定按钮
    private Button2 cancelButton;//取消按钮
    private float oldScale;
    /**
     * 图片中心点
     */
    private DragPointView centerPoint;
    /**
     * Screen position where the full-size bitmap's top-left corner would sit if centred on
     * `centerPoint`; only used for the first `cropRect`.
     */
    float centerOffsetX;
    float centerOffsetY;
    /**
     * Same as `centerOffsetX`/`centerOffsetY`, but computed for the bitmap passed to
     * `resetBitmap`, whose size can differ after a rotation.
     */
    float bitmapX;//图片的左上角x坐标（以屏幕的最左侧为坐标原点）
    float bitmapY;//图片的右上角y坐标(以屏幕的最左侧为坐标原点)
    /**
     * Rotation index passed to `resetBitmap`; `refreshCropRect` copies it into `firstIndex`.
     */
    int index;
    boolean loaded;

    /**
     * Scales the photo to fit the view area, centres the texture, and places the frame on the
     * texture's four corners, so the initial selection is the whole image.
     */
    public PhotoCropView(FlowerPhotoScreen photoAlbumScreen, Context context, Bitmap bitmap_dst,
                         int num_index) {
        super(context);
        host = photoAlbumScreen;
        // An early return leaves `texture`, `points` and `centerPoint` null, so `notifyChange`
        // does nothing for such a view.
        if (bitmap_dst == null || bitmap_dst.isRecycled()) {
            DebugLog.print(FlowerPhotoScreen.TAG + "CutPhoto 中 bitmap_cut==null||bitmap_cut.isRecycled()");
            return;
        }

        this.firstIndex = num_index;//备份第一次传过来的index
        // Keeps a mutable full-resolution copy; `onClick` cuts from this copy, not from the scaled
        // texture.
        bitmap = bitmap_dst.copy(Bitmap.Config.RGB_565, true);
        // Worked example: on a 1280x720 screen with a 200 px button and a 40 px arrow image, this
        // is 1280-200-32-40 = 1008, and the height below is 720-40 = 680.
        this.viewWidth = Graphics.screenWidth()
                - photoAlbumScreen.btnNormal.getWidth() - Graphics.screenWidth()
                / 40 - photoAlbumScreen.cropArrow.getWidth();//减去右侧按钮和边距的宽度
        this.viewHeight = Graphics.screenHeight()
                - photoAlbumScreen.cropArrow.getWidth();

        // This local shadows the `bitmap` field and holds the scaled image; the call also sets
        // `scale`, which is why `oldScale` is read after it.
        Bitmap bitmap = scaleBitmap(bitmap_dst, viewWidth, viewHeight);

        oldScale = scale;

        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        texture = new Image(bitmap);
        ImageLoader.load(texture, -FlowerPhotoScreen.getImageGroup());

        cropWidth = texture.getWidth();
        cropHeight = texture.getHeight();

        // Centres within the area left of the buttons; for a 1008x510 texture in the example this
        // gives (1008+40-1008)/2 = 20 and (720-510)/2 = 105.
        int num_w = (viewWidth
                + photoAlbumScreen.cropArrow.getWidth() - texture.getWidth()) / 2;//让位图能够在裁剪窗口水平居中显示
        int num_h = (Graphics.screenHeight() - texture.getHeight()) / 2;

        offsetX = num_w;//bitmap在绘制画布时左上角的x坐标是以绘制画布的最左边为x轴正向的
        offsetY = num_h;//同时也是以绘制画布的最上边为y轴正向的

        pointLeftTop = new DragPointView(this, context, num_w, num_h, 0);
        pointRightTop = new DragPointView(this, context, num_w + texture.getWidth(),
                num_h, 1);
        pointLeftBottom = new DragPointView(this, context, num_w, num_h + texture.getHeight(),
                3);
        pointRightBottom = new DragPointView(this, context, num_w + texture.getWidth(),
                num_h + texture.getHeight(), 2);

        points = (new DragPointView[]{
                pointLeftTop, pointRightTop, pointRightBottom, pointLeftBottom
        });
        //图片中心点
        int num_off_w = (Graphics.screenWidth()
                - photoAlbumScreen.btnNormal.getWidth() - Graphics.screenWidth()
                / 40) / 2;
        int num_off_h = Graphics.screenHeight() / 2;
        centerPoint = new DragPointView(this, context, num_off_w, num_off_h, -1);
        // In the example, a 2016x1020 bitmap at centre (524, 360) gives 524-1008 = -484 and
        // 360-510 = -150.
        centerOffsetX = centerPoint.getX()
                - (this.bitmap.getWidth()) / 2;
        centerOffsetY = centerPoint.getY()
                - (this.bitmap.getHeight()) / 2;

        DebugLog.print(FlowerPhotoScreen.TAG + "旧的bitmap的宽bitmap_copy.getWidth():" + this.bitmap.getWidth() + "旧的bitmap的高bitmap_copy.getHeight():" + this.bitmap.getHeight());
        setSize(Graphics.screenWidth(), Graphics.screenHeight());
    }

    /**
     * Checks x before y, so a point outside on both axes is reported as left or right.
     */
    private int getState(float x, float y) {
        if (x < offsetX) {
            return stateLeft;
        }
        if (x > offsetX + texture.getWidth()) {
            return stateRight;
        }
        if (y < offsetY) {
            return stateTop;
        }
        if (y > offsetY + texture.getHeight()) {
            return stateBottom;
        } else {
            return stateInside;
        }
    }

    /**
     * Computes a single factor no greater than 1 that fits both dimensions into the given box,
     * keeping the aspect ratio, and stores it in `scale`. Example: 2016x1020 into 1008x680 gives
     * ratios 2.0 and 1.5, so the factor is 1/2.0 = 0.5 and the result is 1008x510.
     */
    private Bitmap scaleBitmap(Bitmap bitmap_dst, int size_width, int height) {
        /**
         * 缩放后的bitmap
         */
        Bitmap bitmap_get = null;

        DebugLog.print(FlowerPhotoScreen.TAG + "getMinBitmap(Bitmap bitmap_dst, int size_width, int size_height) 压缩在屏幕中 开始");

        if (bitmap_dst == null) {
            DebugLog.print(FlowerPhotoScreen.TAG + "待压缩的bitmap为空!");
            return bitmap_get;
        }

        float xscale = (Float.valueOf(bitmap_dst.getWidth()) / size_width);
        float yscale = (Float.valueOf(bitmap_dst.getHeight()) / height);

        // The larger ratio decides the factor, so the tighter side fits exactly and the other fits
        // with room to spare; images that already fit are never enlarged.
        if (xscale > 1 && yscale > 1) {//图片要压缩
            if (xscale > yscale) {//原图片宽高比大
                xscale = (float) (1.0 / xscale);
                yscale = xscale;
            } else {//原图片高宽比大
                xscale = (float) (1.0 / yscale);
                yscale = xscale;
            }
        } else if (xscale > 1) {
            xscale = (float) (1.0 / xscale);
            yscale = xscale;
        } else if (yscale > 1) {
            yscale = (float) (1.0 / yscale);
            xscale = yscale;
        } else {
            xscale = 1f;
            yscale = 1f;
        }

        // Side effect on shared state: every caller's later screen-to-bitmap conversion uses this
        // value.
        scale = xscale;

        DebugLog.print(FlowerPhotoScreen.TAG + "==bitmap_dst.getWidth():" + bitmap_dst.getWidth()
                + "==size_width:" + size_width + "==bitmap_dst.getHeight():" + bitmap_dst.getHeight() + "==size_height" + height);
        DebugLog.print(FlowerPhotoScreen.TAG + "==xscale:" + xscale + "==yscale" + yscale);
        bitmap_get = GameUtil.scaleBitmap(bitmap_dst,
                (int) (bitmap_dst.getWidth() * xscale),
                (int) (bitmap_dst.getHeight() * yscale));

        DebugLog.print(FlowerPhotoScreen.TAG + "getMinBitmap(Bitmap bitmap_dst, int size_width, int size_height) 压缩在屏幕中 结束");
        return bitmap_get;
    }

    /**
     * Rotates the stored selection by the quarter turns between `firstIndex` and `index`, then
     * maps it to screen space and rebuilds the four corner handles there. `cropRect` must already
     * exist, so `refreshCropRect` has to run first.
     */
    private void updateCropRect(int index) {
        DebugLog.print(FlowerPhotoScreen.TAG + "000000000000旧的矩形框的宽with:" + cropRect.getRight());
        DebugLog.print(FlowerPhotoScreen.TAG + "000000000000旧的矩形框的高height:" + cropRect.getBottom());
        DebugLog.print(FlowerPhotoScreen.TAG + "000000000000旧的矩形框的中心点x坐标:" + cropRect.getLeft());
        DebugLog.print(FlowerPhotoScreen.TAG + "000000000000旧的矩形框的中心点y坐标:" + cropRect.getTop());

        DebugLog.print(FlowerPhotoScreen.TAG + "7777777777777图片中心点的x坐标：" + centerPoint.getX());
        DebugLog.print(FlowerPhotoScreen.TAG + "7777777777777图片中心点的y坐标:" + centerPoint.getY());

        // Quarter turns since the last stored selection, wrapped into 0..3; e.g. index 0 after
        // firstIndex 1 gives -1 + 4 = 3.
        int num_index = index - firstIndex;
        DebugLog.print(FlowerPhotoScreen.TAG + "旧的num_firIndexnum_firIndex:" + firstIndex + "新的num_index：" + index + "新的num_temp:" + num_index);

        if (num_index < 0) {
            num_index += 4;
        }

        float x = (centerPoint.getX() - cropRect.getLeft());
        float y = (centerPoint.getY() - cropRect.getTop());
        DebugLog.print(FlowerPhotoScreen.TAG + "图片中心与矩形线框水平距离 num_with：" + x + "图片中心与矩形线框竖直距离 num_height:" + y);
        // The turned centre comes from `GameUtil.rotatePoint`, given the image centre, the stored
        // selection centre and 90 degrees per quarter turn.
        double[] point = GameUtil.rotatePoint(
                centerPoint.getX(), centerPoint.getY(),
                cropRect.getLeft(), cropRect.getTop(), 90 * num_index);
        float x_center = (float) point[0];
        float y_center = (float) point[1];
        float width = cropRect.getRight();
        float height = cropRect.getBottom();
        // An odd number of quarter turns swaps the width and height, e.g. 800x600 becomes 600x800
        // after one turn.
        float[] wh = orientCoords(width, height, num_index);
        float with = wh[0];
        float height_new = wh[1];

        scaledRect = new FloatRect(this,
                x_center, y_center, with, height_new);

        // Converts the full-size width and height back to screen pixels at the new bitmap's
        // `scale`.
        float w_scale = scaledRect.getRight() * scale;
        float h_scale = scaledRect.getBottom() * scale;
        float x_new_center;
        float y_new_center;

        DebugLog.print(FlowerPhotoScreen.TAG + "x_bitmap_s:" + bitmapX + "rec_recS_center.getX_center():" + scaledRect.getLeft() + "x_texture:" + offsetX + "xscale:" + scale);
        DebugLog.print(FlowerPhotoScreen.TAG + "y_bitmap_s:" + bitmapY + "rec_recS_center.getY_center():" + scaledRect.getTop() + "y_texture:" + offsetY + "yscale:" + scale);
        DebugLog.print(FlowerPhotoScreen.TAG + "旧的缩放比例scale_f：" + oldScale);
        // Inverse of the mapping in `refreshCropRect`: the offset from the bitmap's origin, times
        // `scale`, plus the texture's screen offset.
        x_new_center = offsetX
                + (scaledRect.getLeft() - bitmapX) * scale;
        y_new_center = offsetY
                + (scaledRect.getTop() - bitmapY) * scale;

        DebugLog.print(FlowerPhotoScreen.TAG + "新的中心点x_new_center" + x_new_center + "新的中心点y_new_center:" + y_new_center);

        float x_new_left = x_new_center - w_scale / 2;
        float y_new_left = y_new_center - h_scale / 2;
        DebugLog.print(FlowerPhotoScreen.TAG + "=======新的矩形框的压缩宽with:" + w_scale);
        DebugLog.print(FlowerPhotoScreen.TAG + "=======新的矩形框的压缩高height:" + h_scale);
        DebugLog.print(FlowerPhotoScreen.TAG + "=======新的矩形框的中心点x坐标:" + scaledRect.getLeft());
        DebugLog.print(FlowerPhotoScreen.TAG + "=======新的矩形框的中心点y坐标:" + scaledRect.getTop());

        DebugLog.print(FlowerPhotoScreen.TAG + "=======新的矩形的左上角X坐标：" + x_new_left + "Y:" + y_new_left);
        DebugLog.print(FlowerPhotoScreen.TAG + "=======新的矩形框的宽rec_recS_center.getWith():" + scaledRect.getRight());
        DebugLog.print(FlowerPhotoScreen.TAG + "=======新的矩形框的高rec_recS_center.getHeight():" + scaledRect.getBottom());
        //更新所有顶点位置
        pointLeftTop = new DragPointView(this, getContext(), x_new_left, y_new_left, 0);
        pointRightTop = new DragPointView(this, getContext(), x_new_left + w_scale,
                y_new_left, 1);
        pointLeftBottom = new DragPointView(this, getContext(), x_new_left, y_new_left + h_scale,
                3);
        pointRightBottom = new DragPointView(this, getContext(), x_new_left + w_scale,
                y_new_left + h_scale, 2);
        points = (new DragPointView[]{
                pointLeftTop, pointRightTop, pointRightBottom, pointLeftBottom
        });


    }

    /**
     * Swaps in a new source image, e.g. a rotated one, and redoes the scaling and centring done in
     * the constructor. It then repositions the frame for `num_index`.
     */
    void resetBitmap(Bitmap bitmap, int num_index) {

        Bitmap bitmap_src = bitmap;
        // `bitmap_src` itself is scaled for display, while this copy becomes the source for later
        // crops.
        Bitmap bitmap_dst = bitmap_src.copy(Bitmap.Config.RGB_565, true);
        this.bitmap = bitmap_dst;
        this.index = num_index;

        // Recomputes `scale` for the new dimensions; `updateCropRect` below depends on it.
        Bitmap bitmap2 = scaleBitmap(bitmap_src, viewWidth, viewHeight);

        bitmapWidth = bitmap2.getWidth();
        bitmapHeight = bitmap2.getHeight();

        texture = new Image(bitmap2);
        ImageLoader.load(texture, -FlowerPhotoScreen.getImageGroup());

        cropWidth = texture.getWidth();
        cropHeight = texture.getHeight();

        // Same centring as in the constructor, so a rotated image with swapped sides is re-centred
        // in the view.
        int num_w = (viewWidth
                + host.cropArrow.getWidth() - texture.getWidth())
                / 2;
        int num_h = (Graphics.screenHeight() - texture.getHeight()) / 2;

        offsetX = num_w - 0;
        offsetY = num_h - 0;

        // Uses the existing `centerPoint`, so the constructor must have completed past its early
        // return.
        bitmapX = centerPoint.getX()
                - (this.bitmap.getWidth()) / 2;
        bitmapY = centerPoint.getY()
                - (this.bitmap.getHeight()) / 2;

        loaded = true;
        DebugLog.print(FlowerPhotoScreen.TAG + "新的bitmap的宽bitmap_copy.getWidth():" + this.bitmap.getWidth() + "新的bitmap的高bitmap_copy.getHeight():" + this.bitmap.getHeight());
        DebugLog.print(FlowerPhotoScreen.TAG + "===x_bitmap_s:" + bitmapX + "===y_bitmap_s" + bitmapY);
        // Last, because it needs `scale`, `offsetX`/`offsetY` and `bitmapX`/`bitmapY` set above.
        updateCropRect(num_index);//按旋转后的位置更新顶点
    }

    /**
     * Returns {width, height}, swapped when `num_index` is odd.
     */
    private float[] orientCoords(float width, float height, int num_index) {
        float[] coords = new float[2];
        if (num_index % 2 != 0) {
            coords[0] = height;
            coords[1] = width;
        } else {
            coords[1] = height;
            coords[0] = width;
        }
        return coords;
    }

    /**
     * Returns the first other handle whose x (x_y 0) or y (x_y 1) exactly equals that of handle
     * `index`, or -1. In an axis-aligned frame, left-top pairs with left-bottom on x and with
     * right-top on y.
     */
    private int findAlignedPoint(int index, int x_y) {
        for (int i = 0; points != null && i < points.length; i++) {
            if (index < points.length && i < points.length) {
                if (x_y == 0 && i != index) {
                    if (points[i].x == points[index].x) {
                        return i;
                    }
                } else if (x_y == 1 && i != index) {
                    if (points[i].y == points[index].y) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Pushes the whole rectangle back inside the given texture edge and keeps its width or height.
     * It uses the size recorded at the last touch-down or corner drag, or the full texture size if
     * no drag has happened.
     */
    void adjustEdge(int n) {
        // Example for the left edge: with `offsetX` 20 and a 300 px selection, the left handles go
        // to x 20 and the right ones to 320.
        if (n == stateLeft) {
            pointLeftTop.x = offsetX;
            pointLeftBottom.x = offsetX;

            float width = selectionWidth == -1 ? cropWidth : selectionWidth;

            pointRightTop.x = pointLeftTop.x + width;
            pointRightBottom.x = pointLeftTop.x + width;
        } else if (n == stateRight) {
            pointRightBottom.x = offsetX + texture.getWidth();
            pointRightTop.x = pointRightBottom.x;

            float width = selectionWidth == -1 ? cropWidth : selectionWidth;
            pointLeftBottom.x = pointRightBottom.x - width;
            pointLeftTop.x = pointRightBottom.x - width;
        } else if (n == stateTop) {
            pointLeftTop.y = offsetY;
            pointRightTop.y = pointLeftTop.y;

            float height = selectionHeight == -1 ? cropHeight : selectionHeight;
            pointLeftBottom.y = pointLeftTop.y + height;
            pointRightBottom.y = pointLeftTop.y + height;
        } else if (n == stateBottom) {
            pointLeftBottom.y = offsetY + texture.getHeight();
            pointRightBottom.y = pointLeftBottom.y;

            float height = selectionHeight == -1 ? cropHeight : selectionHeight;
            pointLeftTop.y = pointLeftBottom.y - height;
            pointRightTop.y = pointLeftBottom.y - height;
        }
    }

    /**
     * Moves the frame so the left edge follows the finger by the distance from the touch-down
     * point; e.g. startX 100, touchDownX 150, x 180 gives 130. The width stays at
     * `selectionWidth`, which ACTION_DOWN records.
     */
    private void moveHorizontally(int x) {
        pointLeftTop.x = (startX + x - touchDownX);
        pointRightTop.x = pointLeftTop.x + selectionWidth;
        pointRightBottom.x = pointLeftTop.x + selectionWidth;
        pointLeftBottom.x = pointLeftTop.x;
    }

    /**
     * Creates each button once, on the first draw; later calls keep the existing buttons.
     */
    private void initButtons() {
        if (confirmButton == null) {
            confirmButton = new Button2(getContext());
            confirmButton.setPressedImage(host.btnPressed);
            confirmButton.setImage(host.btnNormal);
            confirmButton.setText("裁剪");
            confirmButton.setClickListener(this);
        }

        if (cancelButton == null) {
            cancelButton = new Button2(getContext());
            cancelButton.setPressedImage(host.btnPressed);
            cancelButton.setImage(host.btnNormal);
            cancelButton.setText("取消");
            cancelButton.setClickListener(this);
        }
    }

    /**
     * Vertical counterpart of `moveHorizontally`, keeping `selectionHeight`.
     */
    private void moveVertically(int y) {
        pointLeftTop.y = (startY + y - touchDownY);
        pointRightTop.y = pointLeftTop.y;
        pointRightBottom.y = pointLeftTop.y + selectionHeight;
        pointLeftBottom.y = pointLeftTop.y + selectionHeight;
    }

    /**
     * Stores the current screen frame as a centre and size in full-size pixels in `cropRect`. It
     * also sets `firstIndex` to `index`, so later rotations are counted from here.
     */
    private void refreshCropRect() {
        DebugLog.print(FlowerPhotoScreen.TAG + "refleshRecFCenter()refleshRecFCenter()refleshRecFCenter()refleshRecFCenter()");
        float with;
        float height;
        // First call: the origin is `centerOffsetX`/`centerOffsetY` from the constructor. Example:
        // corners (120,155)-(520,455) give centre (320,305), which maps to -484 + (320-20)/0.5 =
        // 116 and -150 + (305-105)/0.5 = 250, with a size of 800x600.
        if (cropRect == null) {
            DebugLog.print(FlowerPhotoScreen.TAG + "rec_recF_center == null || num_temp == 0rec_recF_center == null || num_temp == 0");
            with = pointRightBottom.getX() - pointLeftTop.getX();
            height = pointRightBottom.getY() - pointLeftTop.getY();
            DebugLog.print(FlowerPhotoScreen.TAG + "==width:" + with + "==height:" + height);
            float x_start = pointLeftTop.getX()
                    + with / 2;
            float y_start = pointLeftTop.getY()
                    + height / 2;
            float x_start_s = centerOffsetX
                    + (x_start - offsetX) / scale;
            float y_start_s = centerOffsetY
                    + (y_start - offsetY) / scale;

            cropRect = new FloatRect(this, x_start_s,
                    y_start_s,
                    with / scale, height / scale);

            DebugLog.print(FlowerPhotoScreen.TAG + "point_lefttop.getX_start():" + pointLeftTop.getX()
                            + "point_lefttop.getY_start()" + pointLeftTop.getY()
            );
            DebugLog.print(FlowerPhotoScreen.TAG + " point_rightbottom.getX_start():" + pointRightBottom.getX()
                            + "point_rightbottom.getY_start()" + pointRightBottom.getY()
            );
            DebugLog.print(FlowerPhotoScreen.TAG + "第一个rec_recF_center：x_start_s：" + x_start_s + "==x_start:" + x_start + "==y_start:"

                            + y_start + "==y_start_s：" + y_start_s
                            + "== (width / xscale):" + with / scale
                            + "scale:" + scale + "== (height / scale):"
                            + height / scale
            );
        } else {
            // `scaledRect` is null after the user touched the frame; otherwise it still holds the
            // rotated rectangle from `updateCropRect`, and that rectangle is kept as is.
            if (scaledRect == null) {
                with = pointRightBottom.getX() - pointLeftTop.getX();
                height = pointRightBottom.getY() - pointLeftTop.getY();
                DebugLog.print(FlowerPhotoScreen.TAG + "==width:" + with + "==height:" + height);
                float x_start = pointLeftTop.getX()
                        + with / 2;
                float y_start = pointLeftTop.getY()
                        + height / 2;

                // Later calls measure from `bitmapX`/`bitmapY`, set by `resetBitmap` for the
                // current bitmap.
                float x_start_s = bitmapX
                        + (x_start - offsetX) / scale;
                float y_start_s = bitmapY
                        + (y_start - offsetY) / scale;

                scaledRect = new FloatRect(this, x_start_s,
                        y_start_s,
                        with / scale, height / scale);
                DebugLog.print(FlowerPhotoScreen.TAG + "point_lefttop.getX_start():" + pointLeftTop.getX()
                                + "point_lefttop.getY_start()" + pointLeftTop.getY()
                );
                DebugLog.print(FlowerPhotoScreen.TAG + " point_rightbottom.getX_start():" + pointRightBottom.getX()
                                + "point_rightbottom.getY_start()" + pointRightBottom.getY()
                );
                DebugLog.print(FlowerPhotoScreen.TAG + "第一个rec_recS_center：x_start_s：" + x_start_s + "==x_start:" + x_start + "==y_start:"

                                + y_start + "==y_start_s：" + y_start_s
                                + "== (width / xscale):" + with / scale
                                + "scale:" + scale + "== (height / scale):"
                                + height / scale
                );
            }
            if (scaledRect != null) {
                DebugLog.print(FlowerPhotoScreen.TAG + "rec_recF_center!=null&&rec_recS_center != null");
                // Copies field by field, so `cropRect` stays a separate object from `scaledRect`.
                cropRect.setLeft(scaledRect.getLeft());
                cropRect.setTop(scaledRect.getTop());
                cropRect.setRight(scaledRect.getRight());
                cropRect.setBottom(scaledRect.getBottom());
                oldScale = scale;
                int num_temp = index;
                // Resets the turn count base, so the next `resetBitmap` only applies turns made
                // after this point.
                firstIndex = num_temp;
                DebugLog.print(FlowerPhotoScreen.TAG + "更新后的scale_f：" + oldScale);
                DebugLog.print(FlowerPhotoScreen.TAG + "矩形框中心点x：" + scaledRect.getLeft() + "中心点y：" + scaledRect.getTop());
                DebugLog.print(FlowerPhotoScreen.TAG + "宽with：" + scaledRect.getRight() + "高 height:" + scaledRect.getBottom());

            }
        }
    }

    /**
     * Keeps the frame at least `photoMin` + 5 px wide and tall by pushing the handle at
     * `index_press` away from its diagonal. The handle that shares its x or y moves with it, so
     * the frame stays a rectangle.
     */
    void adjustPointToOther(int index_press) {
        // Diagonal opposite in the array order, e.g. 0 pairs with 2 and 3 pairs with 1.
        int num_index_pair = index_press + 2;
        if (num_index_pair > 3) {
            num_index_pair -= 4;
            num_index_pair = Math.abs(num_index_pair);
        }
        if (points == null || index_press >= points.length
                || points[index_press] == null || num_index_pair >= points.length || points[num_index_pair] == null) {
            DebugLog.verbose(FlowerPhotoScreen.TAG,
                    "OperateopintToOther(int index)" +
                            "arr_point == null || index >= arr_point.length" +
                            " || arr_point[index] == null || num_index >= arr_point.length || arr_point[num_index] == null"
            );
            return;
        }
        DebugLog.verbose(FlowerPhotoScreen.TAG,
                "OperateopintToOther(int index)点击的index:" + index_press + "对角线num_index" + num_index_pair);
        DragPointView pointPress = points[index_press];
        // Partners are looked up before any coordinate changes, while the handles' x and y values
        // still match exactly.
        DragPointView pointXPair = points[findAlignedPoint(index_press, 0)];
        DragPointView pointYPair = points[findAlignedPoint(index_press, 1)];
        DragPointView pointPair = points[num_index_pair];

        // Example with `photoMin` 100: a diagonal at x 500 and a pressed handle at x 450 give
        // width 50, which is below 105, so the handle and its x partner move to 500-105 = 395.
        float width = Math.abs(pointPair.x - pointPress.x);
        if (width < FlowerPhotoScreen.photoMin + 5) {
            // Only the width check releases the pressed handle.
            pointPress.pressed = false;

            if (pointPair.x - pointPress.x > 0) {
                pointPress.x = pointPair.x - FlowerPhotoScreen.photoMin - 5;
                pointXPair.x = pointPair.x - FlowerPhotoScreen.photoMin - 5;
            } else {
                pointPress.x = pointPair.x + FlowerPhotoScreen.photoMin + 5;
                pointXPair.x = pointPair.x + FlowerPhotoScreen.photoMin + 5;
            }
            MessageBox.show("提示", "照片不能小于" + FlowerPhotoScreen.photoMin + "*" + FlowerPhotoScreen.photoMin, null);
        }

        float height = Math.abs(pointPair.y - pointPress.y);
        // The same rule applied to y; both messages can appear when a single move is too small in
        // both directions.
        if (height < FlowerPhotoScreen.photoMin + 5) {

            if (pointPair.y - pointPress.y > 0) {
                pointPress.y = pointPair.y - FlowerPhotoScreen.photoMin - 5;
                pointYPair.y = pointPair.y - FlowerPhotoScreen.photoMin - 5;
            } else {
                pointPress.y = pointPair.y + FlowerPhotoScreen.photoMin + 5;
                pointYPair.y = pointPair.y + FlowerPhotoScreen.photoMin + 5;
            }
            MessageBox.show("提示", "照片不能小于" + FlowerPhotoScreen.photoMin + "*" + FlowerPhotoScreen.photoMin, null);
        }
    }

    /**
     * Before drawing, clamps any corner that left the texture, so the frame shown never extends
     * past the image. The order is: full-screen mask, image, buttons, frame outline, then four
     * darker strips around the frame.
     */
    @Override
    public void draw(GL10 gl) {
        // A corner outside on both axes is corrected horizontally first; its vertical correction
        // happens when a later corner, or the next frame, is checked.
        for (int i = 0; points != null && i < points.length; i++) {
            DragPointView pointF = points[i];
            int state = getState(pointF.x, pointF.y);
            if (state == stateRight) {
                adjustEdge(stateRight);
                DebugLog.print(FlowerPhotoScreen.TAG + "出界了STATE_RIGHT");
            } else if (state == stateLeft) {
                adjustEdge(stateLeft);
                DebugLog.print(FlowerPhotoScreen.TAG + "出界了STATE_LEFT");
            } else if (state == stateTop) {
                adjustEdge(stateTop);
                DebugLog.print(FlowerPhotoScreen.TAG + "上边界出界了STATE_TOP");
            } else if (state == stateBottom) {
                adjustEdge(stateBottom);
                DebugLog.print(FlowerPhotoScreen.TAG + "出界了STATE_BOTTOM");
            }
        }
        initButtons();
        Graphics.get(gl).drawRect(gl, getLeft(), getTop(), getWidth(), getHeight(),
                0xCC000000, true);//画半透明遮罩

        int num_off_w3 = (Graphics.screenWidth()
                - host.btnNormal.getWidth() - Graphics
                .screenWidth() / 40) / 2;
        int num_off_h3 = Graphics.screenHeight() / 2;

        // Drawn at the same screen point as `centerPoint`, so the texture lines up with
        // `offsetX`/`offsetY`.
        texture.draw(gl, num_off_w3, num_off_h3, 3);


        float w = pointRightBottom.x - pointLeftTop.x;
        float h = pointRightBottom.y - pointLeftTop.y;

        int num_color_drag;
        int num_color = host.maskColor;

        // The outline uses one colour while any handle is pressed and another otherwise.
        boolean bool = false;

        for (int i = 0; points != null && i < points.length; i++) {
            if (points[i].pressed) {
                bool = true;
                break;
            }
        }
        if (bool) {
            num_color_drag = 0xFFBBA31D;
        } else {
            num_color_drag = 0xFF2493C1;
        }


        //按钮位置
        int num_buttonOffsetX = Graphics.screenWidth()
                - confirmButton.getWidth();
        // Confirm sits above the vertical middle of the screen and cancel below it, each separated
        // from the middle by a twentieth of the screen height, with both flush to the right edge.
        int num_buttonOffsetY = Graphics.screenHeight() / 2 - confirmButton.getHeight() - Graphics.screenHeight() / 20;

        confirmButton.setPosition(num_buttonOffsetX,
                num_buttonOffsetY);//设置按钮位置
        confirmButton.draw(gl);//绘制按钮

        //按钮位置
        num_buttonOffsetX = Graphics.screenWidth()
                - cancelButton.getWidth();
        num_buttonOffsetY = Graphics.screenHeight() / 2 + Graphics.screenHeight() / 20;
        cancelButton.setPosition(num_buttonOffsetX,
                num_buttonOffsetY);//设置按钮位置
        cancelButton.draw(gl);//绘制按钮

        // Width and height are truncated to whole pixels for the outline.
        Graphics.get(gl).drawRect(gl, (int) pointLeftTop.x, (int) pointLeftTop.y, (int) w, (int) h,
                num_color_drag, false);
        //矩形框上方
        Graphics.get(gl).drawRect(gl, offsetX, offsetY, (int) (cropWidth + 20), (int) pointLeftTop.y - offsetY, 0xAA000000, true);

        //矩形框下方
        Graphics.get(gl).drawRect(gl, offsetX, (int) pointLeftBottom.y, (int) (cropWidth + 20), (int) (offsetY + cropHeight - pointLeftBottom.y) + 20, 0xAA000000, true);

        // The left strip spans from the texture's left edge to the frame, and the right strip
        // below runs from the frame to 20 px past the texture's right edge.
        Graphics.get(gl).drawRect(gl, offsetX, (int) pointLeftTop.y, (int) pointLeftTop.x - offsetX, (int) pointLeftBottom.y - (int) pointLeftTop.y, 0xAA000000, true);

        Graphics.get(gl).drawRect(gl, (int) pointRightTop.x, (int) pointRightTop.y, (int) (offsetX + cropWidth - pointRightTop.x) + 20, (int) pointLeftBottom.y - (int) pointLeftTop.y, 0xAA000000, true);

        // Handles are drawn last so they sit on top of the outline and the shading.
        for (int i = 0; (points != null && i < points.length); i++) {
            if (points[i] != null) {
                points[i].draw(gl);
            } else {
                DebugLog.print(FlowerPhotoScreen.TAG + "arr_point[i]为空!");
            }
        }
    }

    /**
     * Gives the event first to the corner handles, then to the buttons, and only then to
     * whole-frame dragging. Touches outside the frame are consumed without effect.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Measured before dispatch, so these values are the size before any handle changes it
        // during this event.
        float w = pointRightBottom.x - pointLeftTop.x;
        float h = pointRightBottom.y - pointLeftTop.y;
        for (int i = 0; points != null && i < points.length; i++) {
            if (points[i].onTouch(event)) {
                // A handle drag invalidates the rotated rectangle and records the current size for
                // `adjustEdge`.
                scaledRect = null;
                selectionWidth = w;
                selectionHeight = h;
                return true;
            }
            // Only handles before the one that consumes the event are released here.
            points[i].pressed = false;
        }
        if (cancelButton != null) {
            if (cancelButton.onTouchEvent(event)) {
                return true;
            }
        }
        if (confirmButton != null) {
            if (confirmButton.onTouchEvent(event)) {
                return true;
            }
        }

        // The hit area is the frame inset by half a handle's width and height on each side, so
        // touches on a handle edge do not start a whole-frame drag.
        if (!GameUtil.rectsIntersect((int) (pointLeftTop.x + pointLeftTop.width / 2),
                (int) (pointLeftTop.y + pointLeftTop.height / 2),
                (int) (w - pointLeftTop.width),
                (int) (h - pointLeftTop.height),
                (int) event.getX(), (int) event.getY(), 1, 1)) {
            return true;
        }
        scaledRect = null;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Moves only after a touch-down has set `touchDownX`; other actions reset it to 0,
                // so a stray move after release does nothing.
                if (touchDownX > 0) {
                    moveHorizontally(x);
                    moveVertically(y);
                }
                break;
            }
            // Records where the finger and the frame started, plus the frame size that the move
            // helpers keep.
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                startX = pointLeftTop.x;
                startY = pointLeftTop.y;
                selectionWidth = pointRightBottom.x - pointLeftTop.x;
                selectionHeight = pointRightBottom.y - pointLeftTop.y;
                break;
            default:
                touchDownX = 0;
        }
        return true;
    }

    /**
     * Confirm cuts the selected region from the full-size bitmap and hands it to `host`; cancel
     * recycles that bitmap. Both set `host.state` to 1 and store the selection through
     * `refreshCropRect`.
     */
    @Override
    public boolean onClick(Widget widget) {
        Bitmap bitmap_temp = null;

        if (widget == confirmButton) {
            DebugLog.print(FlowerPhotoScreen.TAG + "保存裁剪 glimageview_save"
                            + "glimageview_save"
                            + "glimageview_save"
            );
            float w = (pointRightBottom.x - pointLeftTop.x);
            float h = (pointRightBottom.y - pointLeftTop.y);

            // Refuses to crop while any corner lies outside the displayed image, which keeps the
            // `createBitmap` region inside the source.
            for (int i = 0; points != null && i < points.length; i++) {
                DragPointView pointF = points[i];
                int state = getState(pointF.x, pointF.y);

                if (state != stateInside) {
                    MessageBox.show("提示", "不能超过图片的范围！", null);
                    return true;
                }
            }

            // Example: with a 400x300 frame at (120,155), offsets (20,105) and scale 0.5, the
            // source region starts at (200,100) and is 800x600.
            float w_prim = w / scale;
            float h_prim = h / scale;

            float x_start = (pointLeftTop.x - offsetX) / scale;
            float y_start = (pointLeftTop.y - offsetY) / scale;
            DebugLog.print(FlowerPhotoScreen.TAG + "坐标点point_lefttop.x_start:" + pointLeftTop.x + "==point_lefttop.y_start:" + pointLeftTop.y);
            DebugLog.print(FlowerPhotoScreen.TAG + "==x_texture:" + offsetX + "==y_texture" + offsetY);
            DebugLog.print(FlowerPhotoScreen.TAG + "裁剪后的==x_start:" + x_start + "==y_start:" + y_start + "==width_prim:" + w_prim + "==height_prim" + h_prim);
            DebugLog.print(FlowerPhotoScreen.TAG + "原图的==width_bit:" + bitmapWidth + "==height_bit:" + bitmapHeight);
            // The float values are truncated to int, so the region can be up to one pixel smaller
            // than the exact scaled frame.
            bitmap_temp = Bitmap.createBitmap(bitmap, (int) x_start, (int) y_start,
                    (int) w_prim,
                    (int) h_prim);//按相同比例裁剪原图
            DebugLog.print(FlowerPhotoScreen.TAG + "裁剪后的bitmap的宽 高==宽bitmap_temp.getWidth():" + bitmap_temp.getWidth() + "==高bitmap_temp.getHeight()" + bitmap_temp.getHeight());
            host.setPhotoBitmap(bitmap_temp);

            host.state = 1;
            notifyChange();
            // Runs after the crop, so the stored selection matches the crop just made.
            refreshCropRect();
            return true;
        }

        if (widget == cancelButton) {
            DebugLog.print(FlowerPhotoScreen.TAG + "取消裁剪相片glimageview_cancle"
                            + "glimageview_cancle"
            );
            // Runs before the recycle, because `refreshCropRect` only reads the handles and
            // fields, not the bitmap.
            refreshCropRect();
            if (bitmap != null) {
                // After this, `bitmap` is null until `resetBitmap` supplies a new one; a confirm
                // before that would pass null to `createBitmap`.
                bitmap.recycle();
                bitmap = null;
            }
            host.state = 1;
            notifyChange();
        }
        return true;
    }

    /**
     * Posts a `DeferredCallRunnable` for this view to the GL thread, but only once a texture
     * exists.
     */
    @Override
    public void notifyChange() {
        if (texture != null) {
            App.getInstance().getGameView()
                    .runOnGlThread(new DeferredCallRunnable(this));
        }
    }

    /**
     * Releases nothing; the cancel path in `onClick` is the only place here that recycles
     * `bitmap`.
     */
    @Override
    public void close() {
    }
}
