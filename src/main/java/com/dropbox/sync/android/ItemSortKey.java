package com.dropbox.sync.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parcelable pair of group and photo sort keys with comparison operators.
 */
class ItemSortKey extends ItemSortKeyBase<ItemSortKey> implements Parcelable {

    public ItemSortKey(String groupSortKey, String photoSortKey) {
        super(groupSortKey, photoSortKey);
    }

    private String sortKeyString(String str) {
        // Represent the minimum and maximum sentinel keys as "MIN#" and "MAX#" in toString() outputs.
        return (str.equals(MIN_SORT_KEY) ? "MIN#" : (str.equals(MAX_SORT_KEY) ? "MAX#" : str));
    }

    @Override
    public String toString() {
        return String.format("(%s, %s)", sortKeyString(mGroupSortKey), sortKeyString(mPhotoSortKey));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel: group key first, then photo key.
        dest.writeString(mGroupSortKey);
        dest.writeString(mPhotoSortKey);
    }

    public static final Creator<ItemSortKey> CREATOR = new Creator<ItemSortKey>() {
        public ItemSortKey createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString supplies the group
            // key.
            return new ItemSortKey(in.readString(), in.readString());
        }

        public ItemSortKey[] newArray(int size) {
            return new ItemSortKey[size];
        }
    };

}
