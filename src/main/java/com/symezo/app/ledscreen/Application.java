/*
 * Initializes the process once: it creates the database helper singleton up front, and debuggable
 * builds also start a web-based SQLite inspector.
 */
package com.symezo.app.ledscreen;

import android.content.pm.ApplicationInfo;
import android.support.multidex.MultiDexApplication;

import com.symezo.app.ledscreen.db.DBHelper;

import io.github.pritavio.sqliteonweb.SQLiteOnWeb;

public class Application extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        DBHelper.getInstance(this);
        // The check reads the build's debuggable flag at run time, so release builds never start
        // the inspector.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            SQLiteOnWeb.init(this).start();
        }
    }

}
