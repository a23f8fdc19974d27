/*
 * Holds static helpers that the rest of the app calls without any instance state. The variant
 * checks compare the fixed VARIANT string. The pro check, the ad switch and the splash frequency
 * are delegated to the payment and online-parameter libraries. The folder getters create their
 * directories under external storage on every call. The lock-screen type is stored as an enum name
 * in the "Config" preferences file, so getLockScreenType reads exactly what setLockScreenType
 * writes.
 */
package com.symezo.app.ledscreen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.util.Locale;

import io.github.pritavio.pay.PaySDK;
import io.github.pritavio.updater.OnlineParams;

/**
 * App-wide settings: the build variant, the purchase check, folders, and the lock-screen display.
 */
public class Constants {
    /**
     * The build variant: "market" (GDT ads, in-app PaySDK purchase), "googleplay_free" or
     * "googleplay_pro". This build is the market variant.
     */
    private static final String VARIANT = "market";

    /**
     * getLockScreenType and setLockScreenType both use this file name and key; changing either one
     * orphans any value already stored.
     */
    private static final String PREF_NAME = "Config";
    private static final String KEY_LOCK_SCREEN_TYPE = "lock_screen_type";

    /**
     * Preset palette of the colour pickers.
     */
    public static int[] colors = {
            Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, 0xFF9C27B0, Color.MAGENTA, Color.WHITE, Color.BLACK
    };

    /**
     * Constants are persisted through name(), so renaming one makes its stored value fail valueOf
     * in getLockScreenType.
     */
    public enum LockScreenType {
        None, LEDText, ArtText
    }

    /**
     * The purchase check: pro only when PaySDK reports the app active.
     */
    public static boolean isPro(Context context) {
        return PaySDK.getInstance(context).isActive();
    }

    /**
     * startsWith matches both googleplay variants, so isGooglePlayFree or isGooglePlayPro implies
     * this one; with "market" all three return false.
     */
    public static boolean isGooglePlayVersion() {
        return VARIANT.startsWith("googleplay");
    }

    public static boolean isGooglePlayPro() {
        return VARIANT.equals("googleplay_pro");
    }

    public static boolean isGooglePlayFree() {
        return VARIANT.equals("googleplay_free");
    }

    /**
     * Looks up the Google Play services package; NameNotFoundException is the not-installed case,
     * and only that exception is turned into false.
     */
    public static boolean hasGooglePlayService(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isShowAd() {
        // Boolean.valueOf is true only for "true" in any letter case, so a fetched "yes" or "1"
        // turns ads off; an absent parameter falls back to "true".
        return Boolean.valueOf(OnlineParams.get("showAd", "true"));
    }

    public static Integer getSplashADPerLaunch() {
        try {
            // Both a value that does not parse and a value of zero or less fall back to 3, for
            // example "abc" gives 3, "0" gives 3 and "5" gives 5.
            int perLaunch = Integer.parseInt(OnlineParams.get("splashADPerLaunch", "3"));
            return perLaunch > 0 ? perLaunch : 3;
        } catch (NumberFormatException e) {
            return 3;
        }
    }

    public static File getAppFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "LEDScreen");
        // The result of mkdirs is ignored; an existing folder is fine, and the File is returned
        // even if it could not be created.
        folder.mkdirs();
        return folder;
    }

    public static File getArtFolder() {
        File folder = new File(getAppFolder(), "arts");
        folder.mkdirs();
        return folder;
    }

    /**
     * Adds the written file to the media store through the media scanner: from Android 10 on the
     * media store refuses an insert that names the file's path (_data).
     */
    public static void insertGifToMedia(Context context, File file) {
        // The MIME type comes from the suffix alone: ".png" gives image/png, and every other name
        // is reported as image/gif. The null callback means nothing is notified when the scan
        // ends.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                new String[]{file.getName().endsWith(".png") ? "image/png" : "image/gif"}, null);
    }

    public static Uri getFileUri(Context context, File file) {
        // The authority string has to equal the one the FileProvider is declared with, or
        // getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static String getFileSize(File file) {
        long size = file.length();
        // Binary units: 1023 bytes gives "1023B", 1536 gives "1.5KB", and 1048576 gives "1.0MB".
        // The default locale can print a comma as the decimal mark.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1fKB", size / 1024f);
        }
        return String.format(Locale.getDefault(), "%.1fMB", size / 1024f / 1024f);
    }

    public static LockScreenType getLockScreenType(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // A missing entry gives None; a stored string that names no constant makes valueOf throw
        // IllegalArgumentException.
        return LockScreenType.valueOf(preferences.getString(KEY_LOCK_SCREEN_TYPE, LockScreenType.None.name()));
    }

    public static void setLockScreenType(Context context, LockScreenType type) {
        // apply() writes asynchronously, but a following getLockScreenType already sees the new
        // value.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_LOCK_SCREEN_TYPE, type.name()).apply();
    }

    /**
     * The lock-screen display draws over other apps, which needs the user's permission.
     */
    public static void showLockScreenPermissionDialog(final Context context) {
        // Below Android 6.0 the overlay permission is granted at install time, so no dialog is
        // needed; the method also returns when the permission is already held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.alert)
                .setMessage(R.string.lock_screen_permission)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system overlay-permission screen scoped to this package; the
                        // user must come back on their own.
                        context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
