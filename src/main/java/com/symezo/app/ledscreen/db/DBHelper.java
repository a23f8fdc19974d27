/*
 * Stores LED text presets and drawings (arts) in a SQLite database through a single shared helper.
 * onCreate builds both tables and inserts one default preset. onUpgrade adds columns step by step
 * and then backfills the new fields in old rows. getLEDTextByCursor reads LEDText rows by column
 * position, so the column order from createDB and from the ALTER TABLE steps must match its
 * indexes. Writes map each field by column name, with booleans as 1 or 0. Arts rows are read by
 * column name and returned sorted by name in descending order.
 */
package com.symezo.app.ledscreen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.symezo.app.ledscreen.R;
import com.symezo.app.ledscreen.models.ArtData;
import com.symezo.app.ledscreen.models.LEDText;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBHelper";
    /**
     * Needed by getDefault to load the default text string; it is the context from the first
     * getInstance call.
     */
    private Context mContext;
    private static DBHelper mInstance;

    /**
     * Raising this makes SQLiteOpenHelper run onUpgrade on existing databases. Each new version
     * needs a matching step there and a new column added last in createDB, so positions stay
     * aligned with getLEDTextByCursor.
     */
    private static final int DB_VERSION = 6;
    private static final String DB_NAME = "LEDScreen.db";
    private static final String TABLE_LEDTEXT = "led_text";
    private static final String KEY_ID = "_id";
    private static final String KEY_TEXT = "text";
    private static final String KEY_RESOLUTION = "resolution";
    private static final String KEY_ORIENTATION = "orientation";
    private static final String KEY_SPEED = "speed";
    private static final String KEY_FONT_COLOR = "font_color";
    private static final String KEY_BG_COLOR = "bg_color";
    private static final String KEY_ANTI_ALIAS = "anti_alias";
    private static final String KEY_SHAPE = "shape";
    private static final String KEY_FLASH = "flash";
    private static final String KEY_TEXT_SIZE = "text_size";
    private static final String KEY_BLUR_RADIUS = "blur_radius";
    private static final String KEY_CHANGE_COLOR_ENABLE = "change_color_enable";
    private static final String KEY_CHANGE_COLOR_INTERVAL = "change_color_interval";
    private static final String KEY_NEON_MODE = "neon_mode";

    public static final String KEY_NAME = "name";
    public static final String KEY_DATA = "data";
    public static final String KEY_THUMBNAIL = "thumbnail";
    public static final  String TABLE_ARTS = "arts";
    /**
     * Only the first call's context is used; later calls get the same helper whatever context they
     * pass. synchronized keeps two threads from each building a helper.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBHelper(context);
        }
        return mInstance;
    }

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables must exist before addDefault inserts into led_text.
        createDB(db);
        createArtDB(db);
        addDefault(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step runs for every older version, so a database several versions behind gets all
        // the columns it lacks. Version 1 to 2 adds the shape and flash columns.
        if(oldVersion < 2){
            db.execSQL("ALTER TABLE "+TABLE_LEDTEXT+" ADD COLUMN "+KEY_SHAPE+" INTEGER;");
            db.execSQL("ALTER TABLE "+TABLE_LEDTEXT+" ADD COLUMN "+KEY_FLASH+" INTEGER;");
        }

        // Version 3 brought the arts table, and IF NOT EXISTS in createArtDB makes this step
        // harmless if the table is already there.
        if(oldVersion < 3){
            createArtDB(db);
        }

        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE "+TABLE_LEDTEXT+" ADD COLUMN "+KEY_TEXT_SIZE+" INTEGER;");
        }

        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE "+TABLE_LEDTEXT+" ADD COLUMN "+KEY_BLUR_RADIUS+" INTEGER;");
            db.execSQL("ALTER TABLE "+TABLE_LEDTEXT+" ADD COLUMN "+KEY_CHANGE_COLOR_ENABLE+" INTEGER;");
            db.execSQL("ALTER TABLE "+TABLE_LEDTEXT+" ADD COLUMN "+KEY_CHANGE_COLOR_INTERVAL+" INTEGER;");
        }

        if (oldVersion < 6) {
            db.execSQL("ALTER TABLE "+TABLE_LEDTEXT+" ADD COLUMN "+KEY_NEON_MODE+" INTEGER;");
        }

        // The rows are read and written back with every column, so the backfills wait until all
        // columns exist. Existing rows get their resolution copied as text size, e.g. resolution
        // 16 gives text size 16.
        if (oldVersion < 4) {
            List<LEDText> arr = getAllLEDText(db);
            // getAllLEDText returns null rather than an empty list when the table has no rows, so
            // an empty table skips the backfill.
            if (arr != null) {
                for (LEDText item : arr) {
                    item.setTextSize(item.getResolution());
                    // Uses the db handed to onUpgrade, since SQLiteOpenHelper rejects
                    // getWritableDatabase calls made while it is upgrading.
                    updateLEDText(db, item);
                }
            }
        }

        if (oldVersion < 5) {
            List<LEDText> arr = getAllLEDText(db);
            if (arr != null) {
                for (LEDText ledText : arr) {
                    // These values differ from getDefault, which uses blur radius 2 and interval
                    // 1, so upgraded rows and new rows start with different settings.
                    ledText.setBlurRadius(0);
                    ledText.setChangeColorEnable(false);
                    ledText.setChangeColorInterval(2);
                    updateLEDText(db, ledText);
                }
            }
        }
    }

    private void createDB(SQLiteDatabase db) {
        Log.e(TAG, "createDB");
        // This column order fixes the indexes getLEDTextByCursor reads: _id at 0, text at 1, and
        // so on through neon_mode at 14.
        db.execSQL("CREATE TABLE " + TABLE_LEDTEXT + " (" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                KEY_TEXT + " TEXT," +
                KEY_RESOLUTION + " INTEGER," +
                KEY_ORIENTATION + " INTEGER, " +
                KEY_SPEED + " INTEGER," +
                KEY_FONT_COLOR + " INTEGER," +
                KEY_BG_COLOR + " INTEGER," +
                KEY_ANTI_ALIAS + " INTEGER," +
                KEY_SHAPE + " INTEGER," +
                KEY_FLASH + " INTEGER," +
                KEY_TEXT_SIZE + " INTEGER," +
                KEY_BLUR_RADIUS + " INTEGER," +
                KEY_CHANGE_COLOR_ENABLE + " INTEGER," +
                KEY_CHANGE_COLOR_INTERVAL + " INTEGER," +
                KEY_NEON_MODE + " INTEGER" +
                ")");
    }

    private void createArtDB(SQLiteDatabase db) {
        Log.d(TAG, "create art db");
        // reset() re-runs onCreate while the arts table is kept
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ARTS + " (" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                KEY_DATA + " TEXT," +
                KEY_THUMBNAIL + " TEXT," +
                KEY_NAME + " TEXT" +
                ")");
    }

    private void addDefault(final SQLiteDatabase db) {
        Log.e(TAG, "addDefault");
        // The default's id of -1 is overwritten by the id that the insert assigns.
        insertLEDText(getDefault(),db);
    }

    /**
     * Builds a fresh, unsaved preset on each call; nothing is read from the database.
     */
    public LEDText getDefault() {
        LEDText ledText = new LEDText();
        // -1 marks a text not yet stored (MainActivity.save).
        ledText.setId(-1);
        ledText.setText(mContext.getString(R.string.textDefault));
        ledText.setResolution(16);
        ledText.setOrientation(0);
        // Colors are ARGB ints with alpha 0xff, so they are fully opaque. Because the top bit is
        // set, 0xff69f0ae is a negative int in Java and is stored as a negative INTEGER.
        ledText.setFontColor(0xff69f0ae);
        ledText.setBgColor(0xff163325);
        ledText.setAntiAlias(false);
        ledText.setSpeed(100);
        ledText.setShape(0);
        ledText.setFlash(false);
        ledText.setTextSize(11);
        ledText.setBlurRadius(2);
        ledText.setChangeColorInterval(1);
        ledText.setChangeColorEnable(false);

        return ledText;
    }

    public void insertLEDText(LEDText ledText) {
        SQLiteDatabase db = getWritableDatabase();
        insertLEDText(ledText,db);
    }

    /**
     * Booleans are stored as 1 or 0. The id is left out, so AUTOINCREMENT assigns it, and the
     * assigned id is handed back to ledText.
     */
    private void insertLEDText(LEDText ledText,SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put(KEY_TEXT,ledText.getText());
        values.put(KEY_RESOLUTION,ledText.getResolution());
        values.put(KEY_ORIENTATION,ledText.getOrientation());
        values.put(KEY_SPEED,ledText.getSpeed());
        values.put(KEY_FONT_COLOR,ledText.getFontColor());
        values.put(KEY_BG_COLOR,ledText.getBgColor());
        values.put(KEY_ANTI_ALIAS,ledText.isAntiAlias()?1:0);
        values.put(KEY_SHAPE,ledText.getShape());
        values.put(KEY_FLASH,ledText.isFlash()?1:0);
        values.put(KEY_TEXT_SIZE,ledText.getTextSize());
        values.put(KEY_BLUR_RADIUS,ledText.getBlurRadius());
        values.put(KEY_CHANGE_COLOR_ENABLE,ledText.isChangeColorEnable()?1:0);
        values.put(KEY_CHANGE_COLOR_INTERVAL,ledText.getChangeColorInterval());
        values.put(KEY_NEON_MODE,ledText.isNeonMode() ? 1 : 0);

        // db.insert returns -1 on failure, and a failed insert leaves the id at -1, the same value
        // that marks an unsaved text.
        ledText.setId((int) db.insert(TABLE_LEDTEXT,null,values));
    }

    public void updateLEDText(LEDText ledText) {
        Log.e(TAG,"updateLEDText "+ledText.getText());
        SQLiteDatabase db = getWritableDatabase();
        updateLEDText(db, ledText);
    }

    /**
     * Takes the database as a parameter so onUpgrade can write through the instance it is given.
     */
    public void updateLEDText(SQLiteDatabase db, LEDText ledText) {
        Log.e(TAG,"updateLEDText "+ledText.getText());
        ContentValues values = new ContentValues();
        values.put(KEY_TEXT,ledText.getText());
        values.put(KEY_RESOLUTION,ledText.getResolution());
        values.put(KEY_ORIENTATION,ledText.getOrientation());
        values.put(KEY_SPEED,ledText.getSpeed());
        values.put(KEY_FONT_COLOR,ledText.getFontColor());
        values.put(KEY_BG_COLOR,ledText.getBgColor());
        values.put(KEY_ANTI_ALIAS,ledText.isAntiAlias()?1:0);
        values.put(KEY_SHAPE,ledText.getShape());
        values.put(KEY_FLASH,ledText.isFlash()?1:0);
        values.put(KEY_TEXT_SIZE,ledText.getTextSize());
        values.put(KEY_BLUR_RADIUS,ledText.getBlurRadius());
        values.put(KEY_CHANGE_COLOR_ENABLE,ledText.isChangeColorEnable()?1:0);
        values.put(KEY_CHANGE_COLOR_INTERVAL,ledText.getChangeColorInterval());
        values.put(KEY_NEON_MODE,ledText.isNeonMode()?1:0);

        // Matches on _id, so an id with no row, such as -1, updates nothing.
        db.update(TABLE_LEDTEXT,values,KEY_ID + "=?",new String[]{""+ledText.getId()});
    }

    public List<LEDText> getAllLEDText() {
        Log.e(TAG, "getAllLEDText");
        SQLiteDatabase db = getReadableDatabase();
        return getAllLEDText(db);
    }

    /**
     * Has no ORDER BY, and returns null rather than an empty list when there are no rows, so
     * callers must check for null.
     */
    public List<LEDText> getAllLEDText(SQLiteDatabase db) {
        Log.e(TAG,"getAllLEDText");
        Cursor cursor = db.query(TABLE_LEDTEXT, null, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            List<LEDText> array = new ArrayList<>();
            do {
                LEDText ledText = getLEDTextByCursor(cursor);
                array.add(ledText);
            } while (cursor.moveToNext());
            cursor.close();

            return array;
        } else {
            Log.e(TAG,"LEDText is null!!!");
            if (cursor != null) cursor.close();
            return null;
        }
    }

    public void deleteLEDTextById(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_LEDTEXT,KEY_ID+"=?",new String[]{""+id});
    }

    /**
     * Returns null when no row has that id.
     */
    public LEDText queryLEDTextById(int id) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_LEDTEXT, null,KEY_ID+" = ?",new String[]{""+id},null,null,null);
        if (cursor != null && cursor.moveToFirst()) {
            LEDText ledText = getLEDTextByCursor(cursor);
            cursor.close();
            return ledText;
        } else {
            if (cursor != null) cursor.close();
            return null;
        }
    }

    public LEDText getLEDTextByCursor(Cursor cursor) {
        LEDText ledText = new LEDText();
        ledText.setId(cursor.getInt(0));
        ledText.setText(cursor.getString(1));
        ledText.setResolution(cursor.getInt(2));
        ledText.setOrientation(cursor.getInt(3));
        ledText.setSpeed(cursor.getInt(4));
        ledText.setFontColor(cursor.getInt(5));
        ledText.setBgColor(cursor.getInt(6));
        // Anti-alias counts any nonzero value as true, while the other flags count only values
        // above 0; with the 1 or 0 written by this class, both rules give the same result.
        ledText.setAntiAlias(cursor.getInt(7) != 0);
        ledText.setShape(cursor.getInt(8));
        ledText.setFlash(cursor.getInt(9)>0);
        ledText.setTextSize(cursor.getInt(10));
        ledText.setBlurRadius(cursor.getInt(11));
        ledText.setChangeColorEnable(cursor.getInt(12) > 0);
        ledText.setChangeColorInterval(cursor.getInt(13));
        ledText.setNeonMode(cursor.getInt(14) > 0);

        return ledText;
    }

    /**
     * Only led_text is dropped, so every saved preset is replaced by the single default row that
     * onCreate inserts.
     */
    public void reset() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_LEDTEXT);
        onCreate(db);
    }

    public void insertArt(ArtData art) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_NAME, art.getName());
        contentValues.put(KEY_DATA, art.getData());
        contentValues.put(KEY_THUMBNAIL, art.getThumbnail());
        // The new row id is handed back to art, or -1 if the insert failed.
        art.setId((int) db.insert(TABLE_ARTS, null, contentValues));
    }

    public void deleteArt(ArtData art) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_ARTS,KEY_ID+"=?", new String[]{""+art.getId()});
    }

    public void updateArt(ArtData art) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_NAME, art.getName());
        contentValues.put(KEY_DATA, art.getData());
        contentValues.put(KEY_THUMBNAIL, art.getThumbnail());
        db.update(TABLE_ARTS, contentValues, KEY_ID+"=?", new String[]{""+art.getId()});
    }

    public List<ArtData> queryArt() {
        SQLiteDatabase db = getReadableDatabase();
        // Sorted by name in descending order, so an art named Beta comes before one named Alpha.
        Cursor cursor = db.query(TABLE_ARTS,null,null,null,null,null,KEY_NAME+" desc");

        // Unlike getAllLEDText, this returns an empty list, not null, when no arts are stored.
        List<ArtData> list = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ArtData artData = new ArtData();
                // Columns are looked up by name here, so the arts column order does not matter.
                artData.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                artData.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
                artData.setData(cursor.getString(cursor.getColumnIndex(KEY_DATA)));
                artData.setThumbnail(cursor.getString(cursor.getColumnIndex(KEY_THUMBNAIL)));
                list.add(artData);
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();

        return list;
    }
}
