/*
 * Provides one shared instance through two init overloads, keeping the context from the first
 * call. start has an empty body, so calling it has no effect.
 */
package io.github.pritavio.sqliteonweb;

import android.content.Context;

/**
 * It's a no op, start() does nothing.
 * example:
    SQLiteOnWeb.init(this).start();
 */

public class SQLiteOnWeb {
    private Context mContext;

    private static SQLiteOnWeb mSQLiteOnWeb;

    private SQLiteOnWeb(Context context) {
        this.mContext = context;
    }

    /**
     * The port argument is not stored.
     */
    private SQLiteOnWeb(Context context, int port) {
        this.mContext = context;
    }

    public static SQLiteOnWeb init(Context context) {
        if (mSQLiteOnWeb == null) {
            mSQLiteOnWeb = new SQLiteOnWeb(context);
        }
        return mSQLiteOnWeb;
    }

    /**
     * Once an instance exists, a later call with another port returns that instance unchanged.
     */
    public static SQLiteOnWeb init(Context context, int port) {
        if (mSQLiteOnWeb == null) {
            mSQLiteOnWeb = new SQLiteOnWeb(context, port);
        }
        return mSQLiteOnWeb;
    }

    public void start() {

    }

}
