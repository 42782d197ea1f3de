/*
 * Shows one photo of a FlowerPhotoScreen as a clickable image, scaled to fit and centred in the
 * item's area, and holds the bitmaps behind it. Bitmaps come in through the constructor, setPhoto,
 * setCutBitmap and buildMinBitmap, which only set dirty flags; draw, which holds the GL10 context,
 * then turns them into Images. Texture releases from elsewhere are queued with runOnGlThread
 * through the Release* runnables. Two quarter-turn counters, textureIndex for the crop and
 * angleIndex for the thumbnail and full photo, are stepped by rotate. They pick both the draw
 * transform and the angle that sendPhoto, buildMinBitmap and getRotatedBitmap apply. A click on
 * the frame button makes this the owner's selected item and asks the owner to load the large
 * photo.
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
 * Listens to its own frame button; onClick acts only when that button is the child clicked.
 */
class PhotoItem extends Widget implements ClickListener {

    /**
     * The screen whose state, statePart, lists and colours decide what draw shows and what a click
     * loads; it also receives the upload calls.
     */
    final FlowerPhotoScreen owner;

    /**
     * Full photo in RGB_565. setPhoto recycles and replaces it, and buildMinBitmap replaces it
     * with the crop copy. It may be null or recycled, and the send, thumbnail and rotate paths
     * check both.
     */
    Bitmap photoBitmap;
    /**
     * Private RGB_565 copy of the last crop. While it is live, sendPhoto and buildMinBitmap use it
     * and textureIndex in place of photoBitmap and angleIndex.
     */
    private Bitmap cutBitmapCopy;

    boolean selected;
    private String tag;
    /**
     * Quarter turns from 0 to 3 applied to the cropped texture; setCutBitmap and reset set it back
     * to 0.
     */
    private int textureIndex;
    Button2 frame;
    // Draw transform for each quarter turn of the photo
    private int[] indexMap = {0, 5, 3, 6};
    /**
     * Set to this on every draw; onClick stores it as the owner's selected item.
     */
    private PhotoItem self;
    /**
     * When true, sendPhoto sends a new upload instead of replacing a slot. buildMinBitmap clears
     * it, and reset queues a thumbnail release only while it is set.
     */
    boolean uploading;
    String fileName;
    // file name of the thumbnail, kept beside fileName ("123.jpg" and "123s.jpg")
    private String minFileName;
    /**
     * False only for a photo that the server refused; share and edit are then turned away. No reply
     * this client reads refuses a photo, so every photo starts approved.
     */
    boolean approved = true;
    /**
     * Set by setCutBitmap so the next draw rebuilds texture from cutBitmap.
     */
    boolean textureDirty;
    /**
     * When no image is ready, chooses the empty-album text over the waiting or failure text.
     */
    boolean noPhoto = false;
    /**
     * When set, the next draw releases minTexture before any texture is rebuilt.
     */
    boolean minTextureDirty;
    /**
     * False after setLoadOk(false), which swaps the waiting text for the failure text.
     */
    boolean loadOk = true;
    /**
     * Set by buildMinBitmap so the next draw wraps minBitmap in a new minTexture.
     */
    boolean minDirty;
    /**
     * True while the item has no image of its own. Draw then skips the backdrop and outline, and
     * outside crop mode the status text shows only while it is set.
     */
    boolean placeholder;
    Bitmap cutBitmap;
    Image texture;
    Image minTexture;
    Bitmap minBitmap;
    /**
     * Quarter turns from 0 to 3 for the thumbnail and the full photo.
     */
    int angleIndex;
    String photoInfo = "";
    /**
     * Last box computed by layoutTexture: the top-left corner and size of the scaled, turned
     * image.
     */
    float drawX = 0.0f;
    float drawY = 0.0f;
    float drawWidth = 0.0f;
    float drawHeight = 0.0f;
    /**
     * Pixels taken off the area's width and height before fitting, so the image keeps a border.
     */
    int margin = 20;

    public PhotoItem(FlowerPhotoScreen owner_main2, Context context, Bitmap bimap_temp, String str_textId, String str_photoName, boolean boolean_is_user_himself_photo, boolean boolean_need_update) {
        super(context);
        this.owner = owner_main2;
        // With no bitmap the item starts as a placeholder. Otherwise it keeps an RGB_565 copy as
        // photoBitmap and wraps the bitmap it was given as the thumbnail texture.
        if (bimap_temp == null) {
            this.placeholder = true;
        } else {
            this.photoBitmap = bimap_temp.copy(Bitmap.Config.RGB_565, false);
            this.minTexture = new Image(bimap_temp);
            ImageLoader.bind(this.minTexture, -FlowerPhotoScreen.getImageGroup());
        }
        // The literal text "null" is treated like null and becomes an empty info string.
        if (str_textId == null || str_textId.equals("null")) {
            str_textId = "";
        }
        this.fileName = str_photoName;
        this.photoInfo = str_textId;
        this.noPhoto = boolean_is_user_himself_photo;
        this.uploading = boolean_need_update;
        // Every item takes the screen's shared size.
        setSize(FlowerPhotoScreen.width, FlowerPhotoScreen.height);
    }

    /**
     * Index 2 turns one quarter forward and index 1 one quarter back, wrapping both counters
     * within 0..3; any other index changes nothing. Example: angleIndex 3 with index 2 becomes 0.
     * The two counters can differ, because setCutBitmap resets only textureIndex: with angleIndex
     * 2, a new crop and then a forward turn give textureIndex 1 and angleIndex 3.
     */
    void rotate(int index) {
        if (index == 2) {
            this.textureIndex++;
            if (this.textureIndex >= this.indexMap.length) {
                this.textureIndex = 0;
            }
            this.angleIndex++;
            if (this.angleIndex >= this.indexMap.length) {
                this.angleIndex = 0;
            }
            DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "num_index++num_index++num_index++:" + this.angleIndex);
        } else if (index == 1) {
            this.textureIndex--;
            if (this.textureIndex < 0) {
                this.textureIndex = this.indexMap.length - 1;
            }
            this.angleIndex--;
            if (this.angleIndex < 0) {
                this.angleIndex = this.indexMap.length - 1;
            }
            DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "num_index--;num_index--;num_index--;num_index--;num_index--;:" + this.angleIndex);
        }
    }

    /**
     * Static entry to rotate that takes the item as an argument.
     */
    static void access$200(PhotoItem item, int index) {
        item.rotate(index);
    }

    /**
     * An odd index (one or three quarter turns) swaps width and height, and then the box is
     * centred in the area. Example: a 200x100 texture at scale 1 with index 1 becomes 100 wide and
     * 200 high; in an area at x 0 that is 300 wide, drawX is 150 - 50 = 100.
     */
    private void layoutTexture(Image tex, int rotationIndex, float scale) {
        if (rotationIndex % 2 != 0) {
            this.drawWidth = ((float) tex.getHeight()) * scale;
            this.drawHeight = ((float) tex.getWidth()) * scale;
            this.drawX = ((float) (((float) (((float) (this.getPosX() + (this.getAreaWidth() / 2))) - ((0.0d + ((double) this.drawWidth)) / 2.0d))) + 0.0f)) + 0.0f;
            this.drawY = ((float) (((float) (((float) (this.getPosY() + (this.getAreaHeight() / 2))) - ((0.0d + ((double) this.drawHeight)) / 2.0d))) + 0.0f)) + 0.0f;
            return;
        }
        this.drawWidth = ((float) tex.getWidth()) * scale;
        this.drawHeight = ((float) tex.getHeight()) * scale;
        this.drawX = ((float) (((float) (((float) (this.getPosX() + (this.getAreaWidth() / 2))) - ((0.0d + ((double) this.drawWidth)) / 2.0d))) + 0.0f)) + 0.0f;
        this.drawY = ((float) (((float) (((float) (this.getPosY() + (this.getAreaHeight() / 2))) - ((0.0d + ((double) this.drawHeight)) / 2.0d))) + 0.0f)) + 0.0f;
    }

    /**
     * Fits the texture into the area less margin and never enlarges it. Only a ratio above 1
     * shrinks the image, and the larger ratio wins. Example: a 600x300 texture in a 320x240 area
     * gives ratios 2.0 and about 1.36, so the scale is 0.5. A null texture gives 1.
     */
    private float computeScale(Image tex) {
        float ratio_x;
        float ratio_y;
        float scale = 1.0f;
        if (tex != null) {
            if (tex != null) {
                ratio_x = ((float) tex.getWidth()) / ((float) (this.getAreaWidth() - this.margin));
            } else {
                ratio_x = 0.0f;
            }
            if (tex != null) {
                ratio_y = ((float) tex.getHeight()) / ((float) (this.getAreaHeight() - this.margin));
            } else {
                ratio_y = 0.0f;
            }
            if (ratio_x > 1.0f && ratio_y > 1.0f) {
                if (ratio_x > ratio_y) {
                    scale = 1.0f / ratio_x;
                } else {
                    scale = 1.0f / ratio_y;
                }
            } else if (ratio_x > 1.0f) {
                scale = 1.0f / ratio_x;
            } else if (ratio_y > 1.0f) {
                scale = 1.0f / ratio_y;
            }
        }
        return scale;
    }

    /**
     * Created on first draw. The item listens to it, so a click on the image reaches
     * onClick.
     */
    private void ensureFrame() {
        if (this.frame == null) {
            this.frame = new Button2(getWidgetContext());
            this.frame.setClickListener(this);
        }
    }

    /**
     * Called from draw. It releases the old cropped texture from the image cache before wrapping
     * cutBitmap, then clears the flag so the rebuild happens once per crop.
     */
    private void refreshTexture() {
        if (this.textureDirty) {
            if (this.texture != null) {
                App.getInstance().getImageCache().release(this.texture);
                this.texture = null;
            }
            this.texture = new Image(this.cutBitmap);
            ImageLoader.bind(this.texture, -FlowerPhotoScreen.getImageGroup());
            this.textureDirty = false;
        }
    }

    /**
     * Sends the rotated photo. When uploading is set it goes as a new upload with its info;
     * otherwise it replaces the photo at myPhotoList.pageIndex, followed by its info. Nothing is
     * sent when no bitmap is left or myPhotoList is null.
     */
    final void sendPhoto() {
        Bitmap bitmap_temp;
        Bitmap bitmap_copy;
        // A live crop uses the crop's turns, otherwise the photo's are used; for example,
        // textureIndex 3 gives 270 degrees.
        int angle = (this.cutBitmapCopy != null && !this.cutBitmapCopy.isRecycled() ? this.textureIndex : this.angleIndex) * 90;
        // The crop takes priority over the photo. When both exist the photo is recycled first, so
        // photoBitmap is null afterwards.
        if (this.cutBitmapCopy == null || this.cutBitmapCopy.isRecycled()) {
            if (this.photoBitmap == null || this.photoBitmap.isRecycled()) {
                bitmap_temp = null;
            } else {
                bitmap_temp = this.photoBitmap.copy(Bitmap.Config.RGB_565, false);
            }
        } else if (this.photoBitmap == null || this.photoBitmap.isRecycled()) {
            bitmap_temp = this.cutBitmapCopy.copy(Bitmap.Config.RGB_565, false);
        } else {
            this.photoBitmap.recycle();
            this.photoBitmap = null;
            bitmap_temp = this.cutBitmapCopy.copy(Bitmap.Config.RGB_565, false);
        }
        // bitmap_copy tracks the bitmap that is recycled at the end.
        if (bitmap_temp == null || bitmap_temp.isRecycled()) {
            DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "bitmap_temp==nullbitmap_temp==nullbitmap_temp==nullbitmap_temp==null发送的bitmap为空!");
            bitmap_copy = bitmap_temp;
        } else {
            if (angle > 0) {
                // A collection is requested just before rotateBitmap allocates a second full-size
                // bitmap.
                System.gc();
                Bitmap bitmap_temp2 = GameUtil.rotateBitmap(bitmap_temp, angle);
                if (bitmap_temp != null) {
                    bitmap_temp.recycle();
                    bitmap_temp = null;
                }
                DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "sendNetupdateBitmap()======angle > 0angle > 0angle > 0");
                bitmap_copy = bitmap_temp2;
                bitmap_temp = bitmap_temp2;
            } else {
                bitmap_copy = bitmap_temp;
            }
            // Checked after rotation, so both sides must reach photoMin. A photo that is too small
            // shows an alert and is recycled here, and the final recycle is skipped.
            if (bitmap_temp.getHeight() < FlowerPhotoScreen.photoMin || bitmap_temp.getWidth() < FlowerPhotoScreen.photoMin) {
                MessageBox.showAlert("提示", "上传照片不能小于" + FlowerPhotoScreen.photoMin + "*" + FlowerPhotoScreen.photoMin, null);
                bitmap_temp.recycle();
                return;
            }
            DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "sendNetupdateBitmap()======angleangleangleangle:" + angle);
            // The encoded bytes and their count go to the owner.
            byte[] byte_photoData = GameUtil.compressBitmap(bitmap_temp, 80);
            if (this.uploading) {
                DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "====str_photoInfor:" + this.photoInfo);
                this.owner.uploadPhoto(byte_photoData.length, byte_photoData, this.photoInfo);
                DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "上传相片上传相片上传相片上传相片上传相片");
            } else if (this.owner.myPhotoList != null) {
                DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "====str_photoInfor:" + this.photoInfo);
                // The own album's pageIndex is the slot being replaced; the info follows in a
                // separate call for that same slot.
                int state_struct_photo_persent = this.owner.myPhotoList.pageIndex;
                this.owner.uploadPhotoItem(state_struct_photo_persent, byte_photoData.length, byte_photoData);
                this.owner.sendPhotoDesc(state_struct_photo_persent, this.photoInfo);
                DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "更新图片更新图片更新图片更新图片");
            }
        }
        // After a rotation the unrotated copy is already recycled and this is the rotated bitmap.
        if (bitmap_copy != null) {
            bitmap_copy.recycle();
        }
    }

    /**
     * Builds the thumbnail bitmap after an edit. A live crop replaces photoBitmap, whose old
     * bitmap is recycled. A copy turned by the matching counter then becomes minBitmap, and
     * minDirty is set for the next draw. With no usable photo only a log line is written and
     * minDirty keeps its value. The upload flag is always cleared.
     */
    final void buildMinBitmap() {
        this.uploading = false;
        int angle = this.angleIndex * 90;
        if (this.cutBitmapCopy != null && !this.cutBitmapCopy.isRecycled()) {
            angle = this.textureIndex * 90;
            if (this.photoBitmap != null) {
                this.photoBitmap.recycle();
                this.photoBitmap = null;
            }
            this.photoBitmap = this.cutBitmapCopy;
        }
        if (this.photoBitmap == null || this.photoBitmap.isRecycled()) {
            DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "00000000000000000000000bitmapData_temp == nullbitmapData_temp == null");
        } else {
            Bitmap bitmapData_temp = this.photoBitmap.copy(Bitmap.Config.RGB_565, false);
            if (angle > 0) {
                this.minBitmap = GameUtil.rotateBitmap(bitmapData_temp, angle);
                if (bitmapData_temp != null) {
                    bitmapData_temp.recycle();
                }
            } else {
                this.minBitmap = bitmapData_temp;
            }
            if (this.minBitmap == null || this.minBitmap.isRecycled()) {
                DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "00000000000000000000000bitmap_min_temp==null||bitmap_min_temp.isRecycled()");
            }
            this.minDirty = true;
            DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "000000000000000000000000000000000 texture_min = new Texture2D(bitmap_min_temp);");
        }
    }

    /**
     * On the draw after buildMinBitmap, wraps minBitmap as the thumbnail texture.
     */
    private void refreshMinTexture() {
        if (this.minDirty) {
            this.minTexture = new Image(this.minBitmap);
            ImageLoader.bind(this.minTexture, -FlowerPhotoScreen.getImageGroup());
            this.minDirty = false;
        }
    }

    /**
     * Releases the thumbnail from the image cache when minTextureDirty is set; draw runs this
     * before the rebuild steps.
     */
    private void releaseMinTexture() {
        if (this.minTextureDirty) {
            if (this.minTexture != null) {
                App.getInstance().getImageCache().release(this.minTexture);
                this.minTexture = null;
            }
            this.minTextureDirty = false;
        }
    }

    /**
     * Takes a new crop; null is ignored. The old private copy is recycled, the crop's turn is
     * reset, and an RGB_565 copy is kept for sending. The given bitmap itself is kept for the
     * texture that the next draw builds.
     */
    public void setCutBitmap(Bitmap bitmapData_cutt) {
        if (bitmapData_cutt == null) {
            DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "0000000setBitmapData_cutt(Bitmap bitmapData_cutt)bitmapData_cutt == nullbitmapData_cutt == null");
            return;
        }
        DebugLog.verbose("社交", "bitmapData_cutt != nullbitmapData_cutt != nullbitmapData_cutt != null");
        DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "==bitmapData_cutt.getWidth():" + bitmapData_cutt.getWidth() + "==bitmapData_cutt.getHeight():" + bitmapData_cutt.getHeight());
        if (this.cutBitmapCopy != null) {
            this.cutBitmapCopy.recycle();
            this.cutBitmapCopy = null;
        }
        this.textureIndex = 0;
        this.cutBitmapCopy = bitmapData_cutt.copy(Bitmap.Config.RGB_565, false);
        this.cutBitmap = bitmapData_cutt;
        this.textureDirty = true;
        DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "0000000setBitmapData_cutt(Bitmap bitmapData_cutt)完成");
    }

    /**
     * Replaces the full photo and the file name and recycles the old bitmap; null changes nothing.
     * The bitmap is kept as given, and the item stops being a placeholder.
     */
    public void setPhoto(Bitmap bitmap_photo, String str_fileName) {
        DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "setBitmap(Bitmap bitmap_photo, String str_fileName) 开始");
        if (bitmap_photo == null) {
            DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "setBitmap(Bitmap bitmap_photo, String str_fileName),bimap_photo==null");
            return;
        }
        if (this.photoBitmap != null) {
            this.photoBitmap.recycle();
            this.photoBitmap = null;
        }
        this.photoBitmap = bitmap_photo;
        this.placeholder = false;
        this.fileName = str_fileName;
    }

    /**
     * Takes a ready thumbnail texture as given and clears placeholder; null is ignored.
     */
    public void setMinTexture(Image texture_min) {
        DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "setTexture_min(Texture2D texture_min)setTexture_min(Texture2D texture_min) 开始");
        if (texture_min == null) {
            DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "设置缩略图的时候 texture_min == nulltexture_min == null");
            return;
        }
        this.minTexture = texture_min;
        this.placeholder = false;
        DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "boolean_null = false;boolean_null = false;");
        DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "photoItem setTexture_min(Texture2D texture_min) 结束");
    }

    public void setFileName(String fileName2) {
        this.fileName = fileName2;
    }

    /**
     * Items built from a name list get no thumbnail name of their own; theirs follows the album's
     * rule, "123.jpg" giving "123s.jpg".
     */
    public String getMinFileName() {
        // A name is derived only when none was set and the last dot is not the first character; a
        // name with no dot, or with a leading dot, gives null. The last dot counts: "a.b.jpg"
        // gives "a.bs.jpg".
        if (this.minFileName == null && this.fileName != null && this.fileName.lastIndexOf('.') > 0) {
            return this.fileName.substring(0, this.fileName.lastIndexOf('.')) + "s" + this.fileName.substring(this.fileName.lastIndexOf('.'));
        }
        return this.minFileName;
    }

    public void setMinFileName(String minFileName) {
        this.minFileName = minFileName;
    }

    /**
     * Drops the cropped texture on the GL thread, so the item draws its thumbnail until a new
     * crop is made.
     */
    void clearTexture() {
        if (this.texture != null) {
            App.getInstance().getGameView().runOnGlThread(new ReleaseMainTexture(this));
        }
    }

    /**
     * Each frame first applies pending texture work. In crop mode it then draws the cropped
     * texture, else the thumbnail, else a status text; outside crop mode it draws only the
     * thumbnail or, for a placeholder, the status text. The image is scaled to fit, centred and
     * drawn with the transform for its quarter turn. The frame button is moved and sized over it,
     * so clicks land on the drawn image.
     */
    @Override
    public void draw(GL10 gl) {
        this.self = this;
        ensureFrame();
        // Order matters: a pending thumbnail release runs before the new textures are built, so a
        // thumbnail rebuilt in this frame is not released.
        releaseMinTexture();
        refreshTexture();
        refreshMinTexture();
        if (this.owner.state == this.owner.STATE_CROP) {
            if (this.texture != null) {
                // The crop uses textureIndex, while the thumbnail branches use angleIndex.
                float scale3 = computeScale(this.texture);
                layoutTexture(this.texture, this.textureIndex, scale3);
                if (!this.placeholder) {
                    // A backdrop the size of the image, then a one-pixel outline around it, drawn
                    // only for an item with its own image.
                    Graphics.getInstance(gl).fillRect(gl, this.owner.photoBackground, Math.round(this.drawX), Math.round(this.drawY), Math.round(this.drawWidth), Math.round(this.drawHeight), 5);
                    Graphics.getInstance(gl).drawRect(gl, Math.round(this.drawX - 1.0f), Math.round(this.drawY - 1.0f), Math.round(this.drawWidth + 2.0f), Math.round(this.drawHeight + 2.0f), -1, true);
                }
                this.frame.setAreaHeight(Math.round(this.drawHeight));
                this.frame.setAreaWidth(Math.round(this.drawWidth));
                // The same centring as in layoutTexture, rounded to whole pixels for the draw call
                // and the frame.
                int drawX2 = Math.round(this.getPosX() + (this.getAreaWidth() / 2) - this.drawWidth / 2.0f);
                int drawY2 = Math.round(this.getPosY() + (this.getAreaHeight() / 2) - this.drawHeight / 2.0f);
                this.frame.setPos(drawX2, drawY2);
                // indexMap turns the quarter-turn count into the draw transform, and the scale
                // applies to both axes.
                this.texture.drawRegion(gl, 0, 0, this.texture.getWidth() - 1, this.texture.getHeight() - 1, this.indexMap[this.textureIndex], drawX2, drawY2, 20, 255, scale3, scale3);
                return;
            } else if (this.minTexture != null) {
                float scale = computeScale(this.minTexture);
                layoutTexture(this.minTexture, this.angleIndex, scale);
                if (!this.placeholder) {
                    Graphics.getInstance(gl).fillRect(gl, this.owner.photoBackground, Math.round(this.drawX), Math.round(this.drawY), Math.round(this.drawWidth), Math.round(this.drawHeight), 5);
                    Graphics.getInstance(gl).drawRect(gl, Math.round(this.drawX - 1.0f), Math.round(this.drawY - 1.0f), Math.round(this.drawWidth + 2.0f), Math.round(this.drawHeight + 2.0f), -1, true);
                }
                this.frame.setAreaHeight((int) this.drawHeight);
                this.frame.setAreaWidth((int) this.drawWidth);
                int drawX3 = Math.round(this.getPosX() + (this.getAreaWidth() / 2) - this.drawWidth / 2.0f);
                int drawY3 = Math.round(this.getPosY() + (this.getAreaHeight() / 2) - this.drawHeight / 2.0f);
                this.frame.setPos(drawX3, drawY3);
                this.minTexture.drawRegion(gl, 0, 0, this.minTexture.getWidth() - 1, this.minTexture.getHeight() - 1, this.indexMap[this.angleIndex], drawX3, drawY3, 20, 255, scale, scale);
                return;
            } else {
                // Status text centred in the area: the empty-album text when noPhoto is set,
                // otherwise the waiting text, or the failure text after setLoadOk(false).
                if (!this.noPhoto) {
                    String str = "联网中请稍等！";
                    if (!this.loadOk) {
                        str = "获得图片失败！";
                    }
                    Graphics.getInstance(gl).drawString(gl, str, ((this.getAreaWidth() / 2) + this.getPosX()) - 0, ((this.getAreaHeight() / 2) + this.getPosY()) - 0, 3, this.owner.textColor);
                    return;
                }
                Graphics.getInstance(gl).drawString(gl, "怎么还没有上传相片呢@……@", ((this.getAreaWidth() / 2) + this.getPosX()) - 0, ((this.getAreaHeight() / 2) + this.getPosY()) - 0, 3, this.owner.textColor);
                return;
            }
        } else if (this.minTexture != null) {
            float scale4 = computeScale(this.minTexture);
            layoutTexture(this.minTexture, this.angleIndex, scale4);
            if (!this.placeholder) {
                Graphics.getInstance(gl).fillRect(gl, this.owner.photoBackground, Math.round(this.drawX), Math.round(this.drawY), Math.round(this.drawWidth), Math.round(this.drawHeight), 5);
                Graphics.getInstance(gl).drawRect(gl, Math.round(this.drawX - 1.0f), Math.round(this.drawY - 1.0f), Math.round(this.drawWidth + 2.0f), Math.round(this.drawHeight + 2.0f), -1, true);
            }
            this.frame.setAreaHeight((int) this.drawHeight);
            this.frame.setAreaWidth((int) this.drawWidth);
            int drawX4 = Math.round(this.getPosX() + (this.getAreaWidth() / 2) - this.drawWidth / 2.0f);
            int drawY4 = Math.round(this.getPosY() + (this.getAreaHeight() / 2) - this.drawHeight / 2.0f);
            this.frame.setPos(drawX4, drawY4);
            this.minTexture.drawRegion(gl, 0, 0, this.minTexture.getWidth() - 1, this.minTexture.getHeight() - 1, this.indexMap[this.angleIndex], drawX4, drawY4, 20, 255, scale4, scale4);
        } else if (this.placeholder) {
            if (!this.noPhoto) {
                String str2 = "联网中请稍等！";
                if (!this.loadOk) {
                    str2 = "获得图片失败！";
                }
                Graphics.getInstance(gl).drawString(gl, str2, ((this.getAreaWidth() / 2) + this.getPosX()) - 0, ((this.getAreaHeight() / 2) + this.getPosY()) - 0, 3, this.owner.textColor);
                return;
            }
            Graphics.getInstance(gl).drawString(gl, "怎么还没有上传相片呢@……@", ((this.getAreaWidth() / 2) + this.getPosX()) - 0, ((this.getAreaHeight() / 2) + this.getPosY()) - 0, 3, this.owner.textColor);
        }
    }

    public void setLoadOk(boolean loadOk2) {
        this.loadOk = loadOk2;
    }

    /**
     * Claims every touch inside the item's area and passes it to the frame if one exists. Touches
     * outside return false, leaving them to other widgets.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean hit = GameUtil.hitTest(this.getPosX(), this.getPosY(), this.getAreaWidth(), this.getAreaHeight(), (int) event.getX(), (int) event.getY(), 1, 1);
        if (!hit) {
            return false;
        }
        // The frame only gets the event; its result does not matter here
        if (this.frame == null || !this.frame.onTouchEvent(event)) {
        }
        return true;
    }

    /**
     * Only frame clicks act. The item becomes the owner's selected item and is marked selected,
     * then the loading indicator shows and the owner loads the large photo from the directory and
     * list that match its state, or failing that its statePart. A mode that matches none still
     * selects the item but loads nothing. Every click, from any child, returns true.
     */
    @Override
    public boolean onClick(Widget child) {
        if (child == this.frame) {
            this.owner.selectedPhotoItem = this.self;
            DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "photoItem_select = self;photoItem_select = self;photoItem_select = self;+state_part:" + (int) this.owner.statePart);
            if (this.self == null) {
                DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "self==nullself==nullself==nullself==nullself==null");
                return true;
            }
            this.selected = true;
            if (this.owner.state == this.owner.STATE_BLESS) {
                App.getInstance().getLoadingIndicator().show("加载中");
                this.owner.loadLargePhoto(this.owner.otherPhotoDir, this.owner.otherPhotoList.pageIndex, this.owner.otherPhotoList);
            } else if (this.owner.state == this.owner.STATE_SHOW) {
                App.getInstance().getLoadingIndicator().show("加载中");
                this.owner.loadLargePhoto(this.owner.otherPhotoDir, this.owner.otherPhotoList.pageIndex, this.owner.otherPhotoList);
            } else if (this.owner.statePart == this.owner.STATE_FRIEND || this.owner.statePart == this.owner.STATE_NEARBY) {
                App.getInstance().getLoadingIndicator().show("加载中");
                this.owner.loadLargePhoto(this.owner.otherPhotoDir, this.owner.otherPhotoList.pageIndex, this.owner.otherPhotoList);
                DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "state_part == STATE_FRIEND || state_part == STATE_NEARBY");
            } else if (this.owner.statePart == this.owner.STATE_FLOWER) {
                App.getInstance().getLoadingIndicator().show("加载中");
                // Flower photos come from otherPhotoDir but are paged by flowerPhotoList.
                this.owner.loadLargePhoto(this.owner.otherPhotoDir, this.owner.flowerPhotoList.pageIndex, this.owner.flowerPhotoList);
            } else if (this.owner.statePart == this.owner.STATE_MYPHOTO) {
                App.getInstance().getLoadingIndicator().show("加载中");
                this.owner.loadLargePhoto(this.owner.myPhotoDir, this.owner.myPhotoList.pageIndex, this.owner.myPhotoList);
            }
            DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "点击了glimageview_expend！结束");
        }
        return true;
    }

    public void setTag(String tag2) {
        this.tag = tag2;
    }

    /**
     * Releases both textures at once on the calling thread, whereas clearTexture and clearAll
     * queue the work with runOnGlThread.
     */
    @Override
    public void releaseTextures() {
        if (this.texture != null) {
            App.getInstance().getImageCache().release(this.texture);
            this.texture = null;
        }
        if (this.minTexture != null) {
            App.getInstance().getImageCache().release(this.minTexture);
            this.minTexture = null;
        }
    }

    public void setPhotoInfo(String str_photoInfor) {
        this.photoInfo = str_photoInfor;
    }

    @Override
    public void close() {
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getTag() {
        return this.tag;
    }

    /**
     * Returns a new RGB_565 copy of photoBitmap turned by angleIndex quarter turns (2 gives 180
     * degrees), or null if there is no usable photo. The crop is not used, and the caller owns the
     * result.
     */
    public Bitmap getRotatedBitmap() {
        Bitmap bitmapData_temp;
        int angle = this.angleIndex * 90;
        DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "得到的getBitmapData()：+num_index:" + this.angleIndex);
        if (this.photoBitmap == null || this.photoBitmap.isRecycled()) {
            DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + " getBitmapData() 中bitmapData==null||bitmapData.isRecycle");
            return null;
        }
        Bitmap bitmapData_temp2 = this.photoBitmap.copy(Bitmap.Config.RGB_565, false);
        if (angle != 0) {
            bitmapData_temp = GameUtil.rotateBitmap(bitmapData_temp2, angle);
            if (bitmapData_temp2 != null) {
                bitmapData_temp2.recycle();
            }
        } else {
            bitmapData_temp = bitmapData_temp2;
        }
        return bitmapData_temp;
    }

    /**
     * Drops edits. It zeroes both turns, recycles the crop copy and queues the release of the
     * cropped texture, recycles the photo, and for a pending upload queues the release of the
     * thumbnail. Bitmaps are recycled at once; textures are released later on the GL thread.
     */
    public void reset() {
        this.textureIndex = 0;
        this.angleIndex = 0;
        if (this.cutBitmapCopy != null) {
            this.cutBitmapCopy.recycle();
            this.cutBitmapCopy = null;
            App.getInstance().getGameView().runOnGlThread(new ReleaseMainTexture(this));
        }
        if (this.photoBitmap != null) {
            this.photoBitmap.recycle();
            this.photoBitmap = null;
        }
        if (this.uploading) {
            App.getInstance().getGameView().runOnGlThread(new ReleaseMinTexture(this));
        }
    }

    public String getPhotoInfo() {
        return this.photoInfo;
    }

    /**
     * Empties the item. It recycles the photo, clearing noPhoto only if a photo existed, runs
     * reset, and then queues the release of whichever textures are still set. Because the photo is
     * already gone, reset's own photo branch does nothing.
     */
    public void clearAll() {
        this.angleIndex = 0;
        if (this.photoBitmap != null) {
            this.photoBitmap.recycle();
            this.photoBitmap = null;
            this.noPhoto = false;
        }
        reset();
        if (this.minTexture != null) {
            App.getInstance().getGameView().runOnGlThread(new ReleaseMinTextureOnClean(this));
        }
        if (this.texture != null) {
            App.getInstance().getGameView().runOnGlThread(new ReleaseMainTextureOnClean(this));
        }
    }

    /**
     * Makes the item an empty slot. After clearAll it becomes a placeholder with no info and
     * noPhoto set, so once the releases have run, draw shows the empty-album text.
     */
    public void clearToEmpty() {
        clearAll();
        this.placeholder = true;
        DebugLog.print(String.valueOf(FlowerPhotoScreen.TAG) + "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<cleanToNull  boolean_null = true;<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        this.photoInfo = "";
        this.noPhoto = true;
    }
}
