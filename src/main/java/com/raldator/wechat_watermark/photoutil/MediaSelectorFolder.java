/*
 * Groups media items into a folder with a name, path, cover path and two flags, and parcels it
 * together with all its MediaSelectorFile entries. Folders compare equal by path.
 */
package com.raldator.wechat_watermark.photoutil;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MediaSelectorFolder implements Parcelable {


    public String name;
    public String path;
    public List<MediaSelectorFile> files = new ArrayList<>();
    public boolean checked;
    public String coverPath;
    public boolean selected;

    @Override
    public boolean equals(Object obj) {
        // A folder with a null path equals nothing, not even itself; with a path set, another
        // folder is equal when the paths match.
        if (obj != null && path != null) {
            if (obj instanceof MediaSelectorFolder) {
                return path.equals(((MediaSelectorFolder) obj).path);
            } else {
                return super.equals(obj);
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.path);
        // Writes the item count followed by each item through MediaSelectorFile.writeToParcel, so
        // the file entries go through the same field-order contract.
        dest.writeTypedList(this.files);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeString(this.coverPath);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    public MediaSelectorFolder() {
    }

    public MediaSelectorFolder(Parcel in) {
        this.name = in.readString();
        this.path = in.readString();
        // Rebuilds the list item by item with MediaSelectorFile.CREATOR and replaces the empty
        // list the field starts with; this read must stay between path and checked to mirror
        // writeToParcel.
        this.files = in.createTypedArrayList(MediaSelectorFile.CREATOR);
        this.checked = in.readByte() != 0;
        this.coverPath = in.readString();
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<MediaSelectorFolder> CREATOR = new Parcelable.Creator<MediaSelectorFolder>() {
        @Override
        public MediaSelectorFolder createFromParcel(Parcel source) {
            return new MediaSelectorFolder(source);
        }

        @Override
        public MediaSelectorFolder[] newArray(int size) {
            return new MediaSelectorFolder[size];
        }
    };
}
