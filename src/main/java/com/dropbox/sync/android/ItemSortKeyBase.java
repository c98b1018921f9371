/*
 * Orders items by a pair of strings, comparing the group key first and the photo key only on a
 * tie, with sentinel keys that bound the ordering.
 */
package com.dropbox.sync.android;

class ItemSortKeyBase<E extends ItemSortKeyBase> implements Comparable<E> {
    /**
     * The empty string sorts before any other string, so MIN_KEY compares at or below every key;
     * one and then two spaces sort just above it, in that order.
     */
    public static final String MIN_SORT_KEY = "";
    public static final String MIN_BUT_ONE_SORT_KEY = " ";
    public static final String MIN_BUT_TWO_SORT_KEY = "  ";
    public static final String MAX_SORT_KEY = "~~~~~~~~MAX_KEY";
    public static final ItemSortKey MIN_KEY = new ItemSortKey(MIN_SORT_KEY, MIN_SORT_KEY);
    public static final ItemSortKey MAX_KEY = new ItemSortKey(MAX_SORT_KEY, MAX_SORT_KEY);

    final String mGroupSortKey;
    final String mPhotoSortKey;

    public ItemSortKeyBase(String groupSortKey, String photoSortKey) {
        mGroupSortKey = groupSortKey;
        mPhotoSortKey = photoSortKey;
    }

    /** @return the group sort key. */
    public String getGroupSortKey() {
        return mGroupSortKey;
    }

    /** @return the photo sort key. */
    public String getPhotoSortKey() {
        return mPhotoSortKey;
    }

    @Override
    public boolean equals(Object obj) {
        boolean eq = false;
        if (obj instanceof ItemSortKeyBase) {
            ItemSortKeyBase other = (ItemSortKeyBase) obj;
            eq = mGroupSortKey.equals(other.mGroupSortKey) && mPhotoSortKey.equals(other.mPhotoSortKey);
        }
        return eq;
    }

    public int compareTo(E other) {
        // Example: ("a","z") against ("b","a") is negative from the group keys alone. A null key
        // in either object throws NullPointerException here or in equals.
        int tempResult = mGroupSortKey.compareTo(other.mGroupSortKey);

        if (tempResult == 0) {
            tempResult = mPhotoSortKey.compareTo(other.mPhotoSortKey);
        }

        return tempResult;
    }
}
