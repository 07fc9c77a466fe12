/*
 * Carries one photo's path, tag, date, bitmap and display state (checked flag, rotation,
 * placeholder flag, position, load flag, height, size, tip, ID) between loaders and views. It can
 * travel as Serializable or as a Parcelable. The Parcel form writes every field except the bitmap,
 * so an instance read back from a Parcel has a null bitmap until setBitmap is called. The
 * constructors fill different subsets of fields and leave the rest at their declared defaults.
 */
package com.elranex.minioa.widget.choosephotos;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LoadedImage implements Serializable, Parcelable {
    protected static final long serialVersionUID = 2L;

    private String picPath = "";
    private String tag = "";
    private String date = "";
    private Bitmap mBitmap = null;
    private boolean checked = false;
    private int rotate = 0;
    private boolean emptyImage = false;
    private boolean needLoad = true;
    private int pos;
    private int imageHeight = 40;
    private long size = 0;
    private String tip = "";
    private long ID = 0;

    /**
     * Package-private; every field keeps its declared default.
     */
    LoadedImage() {
    }

    public LoadedImage(Bitmap bitmap,String tag) {
        this.mBitmap = bitmap;
        this.picPath = "";
        this.date = "";
        this.tag = tag;
        this.checked = false;
    }
    LoadedImage(Bitmap bitmap, String path, String tag) {
        this.mBitmap = bitmap;
        this.picPath = path;
        this.date = "";
        this.tag = tag;
        this.checked = false;
    }
    /**
     * Fields not taken here keep their defaults: pos 0, needLoad true and imageHeight 40.
     */
    public LoadedImage(Bitmap bitmap, String path, String date, int rotate,
                       boolean emptyImage, String tag, long size, Bitmap pTipBP,String tip,long ID) {
        this.mBitmap = bitmap;
        this.picPath = path;
        this.date = date;
        this.tag = tag;
        this.checked = false;
        this.rotate = rotate;
        this.emptyImage = emptyImage;
        this.size = size;
        this.mBitmap = pTipBP;
        this.tip = tip;
        this.ID = ID;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with booleans arriving as
     * ints where 1 means true; a change to the order in one method must be made in the other.
     */
    protected LoadedImage(Parcel in) {
        picPath = in.readString();
        tag = in.readString();
        date = in.readString();
        checked = in.readInt() == 1;
        rotate = in.readInt();
        emptyImage = in.readInt() == 1;
        pos = in.readInt();
        needLoad = in.readInt() == 1;
        imageHeight = in.readInt();
        size = in.readLong();
        tip = in.readString();
        ID = in.readLong();
    }

    public Bitmap getBitmap() {return mBitmap;}
    public String getTip(){return tip;}
    public void setBitmap(Bitmap bp) {mBitmap = bp;}
    public String getPicPath() {return picPath;}
    public String getTag () {return tag;}
    public boolean getChecked() {return checked;}
    public void setChecked(boolean c) {checked = c;}
    public boolean getEmptyImage() {return emptyImage;}
    public void setEmptyImage(boolean e) {emptyImage = e;}
    public int getRotate() {return rotate;}
    public void setRotate(int r) {rotate = r;}
    public int getPosition() {return pos;}
    public void setPosition(int p) {pos = p;}
    public boolean getNeedLoad() {return needLoad;}
    public void setNeedLoad(boolean nl) {needLoad = nl;}
    public int getHeight() {return imageHeight;}
    public void setHeight(int h) {imageHeight = h;}
    public String getDate() {return date;}
    public void setDate(String s) {date = s;}
    public long getSize() {return size;}
    /**
     * Takes an int, which is widened into the long size field.
     */
    public void setSize(int w) {size = w;}
    /**
     * Boxes the long ID into a Long.
     */
    public Long getID() {return ID;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picPath);
        dest.writeString(tag);
        dest.writeString(date);
        // Booleans are written as 1 or 0 to match the int reads in the Parcel constructor.
        dest.writeInt(checked ? 1 : 0);
        dest.writeInt(rotate);
        dest.writeInt(emptyImage ? 1 : 0);
        dest.writeInt(pos);
        dest.writeInt(needLoad ? 1 : 0);
        dest.writeInt(imageHeight);
        dest.writeLong(size);
        dest.writeString(tip);
        dest.writeLong(ID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<LoadedImage> CREATOR = new Creator<LoadedImage>() {
        @Override
        public LoadedImage createFromParcel(Parcel in) {
            return new LoadedImage(in);
        }

        @Override
        public LoadedImage[] newArray(int size) {
            return new LoadedImage[size];
        }
    };
}
