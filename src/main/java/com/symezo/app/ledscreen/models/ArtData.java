/*
 * Serializable holder for one art item's id, name, data and thumbnail strings, plus a static slot
 * that lets one part of the app publish the selected item and another read it back.
 */
package com.symezo.app.ledscreen.models;

import java.io.Serializable;

public class ArtData implements Serializable {
    private int mId;
    private String mName, mData, mThumbnail;

    /**
     * Because this slot is static, serializing an ArtData does not write it, and it stays null
     * until setCurrentArtData is called.
     */
    private static ArtData mCurrentArtData;

    public static ArtData getCurrentArtData() {
        return mCurrentArtData;
    }

    public static void setCurrentArtData(ArtData data) {
        mCurrentArtData = data;
    }

    public String getData() {
        return mData;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setData(String data) {
        mData = data;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setThumbnail(String thumbnail) {
        mThumbnail = thumbnail;
    }

}
