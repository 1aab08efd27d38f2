/*
 * Holds one media item's file data (path, size in pixels, type, MIME type, thumbnail path, status
 * flags, byte size and duration) and carries it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, and
 * CREATOR rebuilds instances through that constructor. Equality follows the path when both items
 * have one.
 */
package com.raldator.wechat_watermark.photoutil;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaSelectorFile implements Parcelable {

    public String name;
    public String path;
    public int width;
    public int height;
    public int type;
    public String thumbPath;
    public String mimeType;
    public boolean compressed;
    public boolean original;
    public boolean cropped;

    public long size;
    public long duration;


    @Override
    public boolean equals(Object obj) {
        // Two items with the same non-null path are equal whatever their other fields hold; if
        // either path is null, the call falls through to Object's identity comparison.
        if (obj != null && obj instanceof MediaSelectorFile) {
            MediaSelectorFile media = (MediaSelectorFile) obj;
            if (media.path != null && path != null) {
                return media.path.equals(path);
            }
        }
        return super.equals(obj);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.type);
        dest.writeString(this.thumbPath);
        dest.writeString(this.mimeType);
        // Each boolean is packed into one byte, 1 for true and 0 for false; the Parcel constructor
        // reads any nonzero byte back as true.
        dest.writeByte(this.compressed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.original ? (byte) 1 : (byte) 0);
        dest.writeByte(this.cropped ? (byte) 1 : (byte) 0);
        dest.writeLong(this.size);
        dest.writeLong(this.duration);
    }

    public MediaSelectorFile() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, because a Parcel has no
     * field names; a field added to one method must go at the same position in the other, or every
     * later value is misread.
     */
    public MediaSelectorFile(Parcel in) {
        this.name = in.readString();
        this.path = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.type = in.readInt();
        this.thumbPath = in.readString();
        this.mimeType = in.readString();
        this.compressed = in.readByte() != 0;
        this.original = in.readByte() != 0;
        this.cropped = in.readByte() != 0;
        this.size = in.readLong();
        this.duration = in.readLong();
    }

    public static final Parcelable.Creator<MediaSelectorFile> CREATOR = new Parcelable.Creator<MediaSelectorFile>() {
        @Override
        public MediaSelectorFile createFromParcel(Parcel source) {
            return new MediaSelectorFile(source);
        }

        @Override
        public MediaSelectorFile[] newArray(int size) {
            return new MediaSelectorFile[size];
        }
    };
}
