package io.github.pritavio.pay.models;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Pay state kept on the device, in its own SharedPreferences file. A null field is stored as
 * an absent key.
 */
public class LocalModel {
    private static final String PREFS_NAME = "pay_sdk";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_ACTIVE_CODE = "activeCode";
    private static final String KEY_ORDER_ID = "orderId";

    public String deviceId;
    public String activeCode;
    public String orderId;

    public static LocalModel load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        LocalModel model = new LocalModel();
        model.deviceId = prefs.getString(KEY_DEVICE_ID, null);
        model.activeCode = prefs.getString(KEY_ACTIVE_CODE, null);
        model.orderId = prefs.getString(KEY_ORDER_ID, null);
        return model;
    }

    public void save(Context context) {
        // PaySDK calls this from a computation thread, so it must not wait for the disk.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_DEVICE_ID, deviceId)
                .putString(KEY_ACTIVE_CODE, activeCode)
                .putString(KEY_ORDER_ID, orderId)
                .apply();
    }
}
