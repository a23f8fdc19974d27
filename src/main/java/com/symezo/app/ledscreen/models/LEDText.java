/*
 * Plain mutable container for one LED text configuration: the string, integer settings for shape,
 * size, resolution, speed, orientation, colors, blur radius and color-change interval, and flags
 * for anti-aliasing, neon, flashing and color cycling. It has no persistence or defaults of its
 * own, and each setter stores its argument unchanged without any check.
 */
package com.symezo.app.ledscreen.models;

public class LEDText {
    private String mText;
    /**
     * Every int starts at 0 until its setter runs, and no range is enforced, so negative or
     * oversized values are stored as given.
     */
    private int mId, mShape, mTextSize, mResolution, mSpeed, mOrientation, mBgColor, mFontColor, mBlurRadius,
            mChangeColorInterval;
    /**
     * All flags start false, so anti-aliasing, neon mode, flashing and color cycling are off on a
     * new instance.
     */
    private boolean mAntiAlias, mNeonMode, mFlash, mChangeColorEnable;

    public int getBgColor() {
        return mBgColor;
    }

    public int getBlurRadius() {
        return mBlurRadius;
    }

    public int getChangeColorInterval() {
        return mChangeColorInterval;
    }

    public int getFontColor() {
        return mFontColor;
    }

    public int getId() {
        return mId;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public int getResolution() {
        return mResolution;
    }

    public int getShape() {
        return mShape;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public String getText() {
        return mText;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public boolean isAntiAlias() {
        return mAntiAlias;
    }

    public boolean isChangeColorEnable() {
        return mChangeColorEnable;
    }

    public boolean isFlash() {
        return mFlash;
    }

    public boolean isNeonMode() {
        return mNeonMode;
    }

    public void setAntiAlias(boolean antiAlias) {
        mAntiAlias = antiAlias;
    }

    public void setBgColor(int bgColor) {
        mBgColor = bgColor;
    }

    public void setBlurRadius(int blurRadius) {
        mBlurRadius = blurRadius;
    }

    public void setChangeColorEnable(boolean changeColorEnable) {
        mChangeColorEnable = changeColorEnable;
    }

    public void setChangeColorInterval(int changeColorInterval) {
        mChangeColorInterval = changeColorInterval;
    }

    public void setFlash(boolean flash) {
        mFlash = flash;
    }

    public void setFontColor(int fontColor) {
        mFontColor = fontColor;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setNeonMode(boolean neonMode) {
        mNeonMode = neonMode;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public void setResolution(int resolution) {
        mResolution = resolution;
    }

    public void setShape(int shape) {
        mShape = shape;
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    /**
     * Null is accepted and then returned by getText, which is also what getText returns on a new
     * instance.
     */
    public void setText(String text) {
        mText = text;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }
}
