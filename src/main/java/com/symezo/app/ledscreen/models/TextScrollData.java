/*
 * Persists the scrolling-text settings in the "TextScrollData" preference file. getData builds an
 * instance from stored values, falling back to resource and fixed defaults, and save writes the
 * current fields back under the same keys. The public arrays list the selectable speeds and
 * color-change intervals, and getChangeColorIntervalIndex maps a stored interval back to its array
 * position. Setters take values unchecked, so any range limits must be applied by callers.
 */
package com.symezo.app.ledscreen.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.symezo.app.ledscreen.R;

public class TextScrollData {
    /**
     * LEFT, RIGHT and STATIC are the direction codes. MIN_FONT_SIZE and MAX_FONT_SIZE give a
     * 30..100 range that setFontSize does not clamp to.
     */
    public static final int RIGHT=1, LEFT=0, STATIC=2, MAX_FONT_SIZE=100, MIN_FONT_SIZE = 30;
    /**
     * When no speed is stored, getData falls back to the first entry, 0.005.
     */
    public static final float[] SPEEDS = {0.005f, 0.01f, 0.015f, 0.02f, 0.025f};
    /**
     * The default interval of 500 is the last entry, so a fresh load reports index 4.
     */
    public static final int[] COLOR_INTERVAL={100, 200, 300, 400, 500};
    public static final int BRUSH_NORMAL=0, BRUSH_BLUR=1, BRUSH_NEON=2;

    /**
     * mId is never read from or written to preferences, so it is 0 after getData.
     */
    private int mId, mFontSize, mBrush, mFontColor, mBgColor, mDirection, mChangeColorInterval;
    private String mText;
    private float mSpeed;
    private boolean mFlash, mChangeColorEnable;

    /**
     * Each key falls back on its own. With an empty file the result is the default text resource,
     * LEFT, speed 0.005, the color2Font font color, a black background, the neon brush, size 65,
     * flashing and color change off, and interval 500.
     */
    public static TextScrollData getData(Context context){
        SharedPreferences pref = context.getSharedPreferences("TextScrollData", Context.MODE_PRIVATE);
        TextScrollData data = new TextScrollData();
        data.mText = pref.getString("text", context.getResources().getString(R.string.textDefault));
        data.mDirection = pref.getInt("direction", LEFT);
        data.mSpeed = pref.getFloat("speed", SPEEDS[0]);
        data.mFontColor = pref.getInt("fontColor", context.getResources().getColor(R.color.color2Font));
        data.mBgColor = pref.getInt("bgColor", Color.BLACK);
        data.mBrush = pref.getInt("brush", BRUSH_NEON);
        data.mFlash = pref.getBoolean("flash", false);
        data.mFontSize = pref.getInt("fontSize", 65);
        data.mChangeColorEnable = pref.getBoolean("changeColorEnable", false);
        data.mChangeColorInterval = pref.getInt("changeColorInterval", 500);
        return data;
    }

    public int getBgColor() {
        return mBgColor;
    }

    public int getBrush() {
        return mBrush;
    }

    public int getChangeColorInterval() {
        return mChangeColorInterval;
    }

    /**
     * Trả về index của COLOR_INTERVAL tương ứng với mChangeColorInterval, hoặc 0 nếu không tìm thấy
     */
    public int getChangeColorIntervalIndex(){
        // The scan is linear and returns the first match. A stored 300 returns 2, while an
        // unlisted 250 returns 0, the same index as 100.
        for(int i=0; i<COLOR_INTERVAL.length; i++){
            if(COLOR_INTERVAL[i] == mChangeColorInterval)
                return i;
        }
        return 0;
    }

    public int getDirection() {
        return mDirection;
    }

    public int getFontColor() {
        return mFontColor;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public int getId() {
        return mId;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public String getText() {
        return mText;
    }

    public boolean isChangeColorEnable() {
        return mChangeColorEnable;
    }

    public boolean isFlash() {
        return mFlash;
    }

    /**
     * The keys must stay identical to getData's, or saved values are ignored on load. apply
     * updates memory now and writes to disk asynchronously.
     */
    public void save(Context ctx){
        SharedPreferences pref = ctx.getSharedPreferences("TextScrollData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("text", mText);
        editor.putInt("direction", mDirection);
        editor.putFloat("speed", mSpeed);
        editor.putInt("fontColor", mFontColor);
        editor.putInt("bgColor", mBgColor);
        editor.putInt("brush", mBrush);
        editor.putBoolean("flash", mFlash);
        editor.putInt("fontSize", mFontSize);
        editor.putBoolean("changeColorEnable", mChangeColorEnable);
        editor.putInt("changeColorInterval", mChangeColorInterval);

        editor.apply();
    }

    public void setBgColor(int bgColor) {
        mBgColor = bgColor;
    }

    public void setBrush(int brush) {
        mBrush = brush;
    }

    public void setChangeColorEnable(boolean changeColorEnable) {
        mChangeColorEnable = changeColorEnable;
    }

    public void setChangeColorInterval(int changeColorInterval) {
        mChangeColorInterval = changeColorInterval;
    }

    public void setDirection(int direction) {
        mDirection = direction;
    }

    public void setFlash(boolean flash) {
        mFlash = flash;
    }

    public void setFontColor(int fontColor) {
        mFontColor = fontColor;
    }

    public void setFontSize(int fontSize) {
        mFontSize = fontSize;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    public void setText(String text) {
        mText = text;
    }
}
