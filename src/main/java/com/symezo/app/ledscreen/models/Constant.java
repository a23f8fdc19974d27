package com.symezo.app.ledscreen.models;

public class Constant {
    /**
     * Brightness modes are plain ints 0 and 1, with no type limiting them.
     */
    public final static String PREF_NAME = "Config";
    public static final String KEY_BRIGHTNESS = "brightness";
    // Ánh sáng max của thiết bị
    public final static int BRIGHTNESS_MAX = 0;
    // Ánh sáng của điện thoại
    public final static int BRIGHTNESS_PHONE = 1;
}
