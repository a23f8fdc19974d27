/*
 * Loads and stores border-marquee settings (on/off, radius and width ratios, speed, two colors) in
 * SharedPreferences, keeping separate copies for art scrolling and text scrolling under two
 * preference file names. Callers read through getArtScrollData or getTextScrollData, change fields
 * with the setters, then write back with the matching save method. Each load returns a fresh
 * object, so edits stay local until saved and reloaded.
 */
package com.symezo.app.ledscreen.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class BorderMarqueeData {
    /**
     * getData and save share these keys, so renaming one leaves values stored under the old key
     * unread.
     */
    private static final String ACCENT_COLOR = "accent_color",
            ENABLE = "enable",
            PRIMARY_COLOR = "primary_color",
            RADIUS_RATIO = "radius_ratio",
            SPEED = "speed",
            WIDTH_RATIO = "width_ratio";

    private int mAccentColor, mPrimaryColor;
    private boolean mEnable;
    private float mSpeed, mRadiusRatio, mWidthRatio;

    /**
     * These defaults apply only to objects built directly. A load from an empty preference file
     * uses getData's fallbacks instead, so speed becomes 3 rather than 4 and the two colors
     * differ; enable stays false either way.
     */
    public BorderMarqueeData() {
        mRadiusRatio = 0.05f;
        mWidthRatio = 0.01f;
        mSpeed = 4f;
        mPrimaryColor = Color.RED;
        mAccentColor = Color.BLUE;
    }

    public static BorderMarqueeData getArtScrollData(Context ctx) {
        return getData(ctx, "BorderMarqueeData_ArtScroll");
    }

    /**
     * The name picks the preference file, so the two scroll modes never share values. Each key
     * falls back on its own: a file holding only speed 5 yields speed 5, with every other field at
     * the fallbacks below.
     */
    private static BorderMarqueeData getData(Context ctx, String name) {
        SharedPreferences pref = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        BorderMarqueeData data = new BorderMarqueeData();

        data.mEnable = pref.getBoolean(ENABLE, false);
        data.mRadiusRatio = pref.getFloat(RADIUS_RATIO, 0.05f);
        data.mWidthRatio = pref.getFloat(WIDTH_RATIO, 0.01f);
        data.mSpeed = pref.getFloat(SPEED, 3f);
        data.mPrimaryColor = pref.getInt(PRIMARY_COLOR, Color.parseColor("#9C27B0"));
        data.mAccentColor = pref.getInt(ACCENT_COLOR, Color.parseColor("#00ccae"));

        return data;
    }

    public static BorderMarqueeData getTextScrollData(Context ctx) {
        return getData(ctx, "BorderMarqueeData_TextScroll");
    }

    private static void save(Context ctx, BorderMarqueeData data, String key) {
        SharedPreferences pref = ctx.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(ENABLE, data.mEnable);
        editor.putFloat(RADIUS_RATIO, data.mRadiusRatio);
        editor.putFloat(WIDTH_RATIO, data.mWidthRatio);
        editor.putFloat(SPEED, data.mSpeed);
        editor.putInt(PRIMARY_COLOR, data.mPrimaryColor);
        editor.putInt(ACCENT_COLOR, data.mAccentColor);

        // apply updates the in-memory preferences at once and queues the disk write, returning
        // without waiting for it.
        editor.apply();
    }

    public static void saveArtScrollData(Context ctx, BorderMarqueeData data) {
        save(ctx, data, "BorderMarqueeData_ArtScroll");
    }

    public static void saveTextScrollData(Context ctx, BorderMarqueeData data) {
        save(ctx, data, "BorderMarqueeData_TextScroll");
    }

    public int getAccentColor() {
        return mAccentColor;
    }

    public int getPrimaryColor() {
        return mPrimaryColor;
    }

    public float getRadiusRatio() {
        return mRadiusRatio;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public float getWidthRatio() {
        return mWidthRatio;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setAccentColor(int accentColor) {
        mAccentColor = accentColor;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public void setPrimaryColor(int primaryColor) {
        mPrimaryColor = primaryColor;
    }

    public void setRadiusRatio(float radiusRatio) {
        mRadiusRatio = radiusRatio;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    public void setWidthRatio(float widthRatio) {
        mWidthRatio = widthRatio;
    }
}
