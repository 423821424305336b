/*
 * Keeps recently used templates in a single SQLite table keyed by template id, through one shared
 * helper instance. init must run before any static method, since they all use that instance. save
 * stamps each row with the current time, so getTemplates lists the most recent first.
 */
package com.belribex.lolicam;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belribex.lolicam.entity.TemplateInfo;

import java.util.ArrayList;
import java.util.List;

/** The template store's history: templates used, newest first, one row per id. */
public final class TemplateDbHelper extends SQLiteOpenHelper {
    private static TemplateDbHelper instance;

    private TemplateDbHelper(Context context) {
        // Version 1; onCreate builds the table the first time the database is opened.
        super(context, "template_history.db", null, 1);
    }

    /** Opens the database once; may throw SQLiteCantOpenDatabaseException. */
    public static synchronized void init(Context context) {
        if (instance == null) {
            // The application context keeps the helper from holding on to an activity.
            instance = new TemplateDbHelper(context.getApplicationContext());
        }
        // Opening here creates the database and table up front, instead of on the first query.
        instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (id TEXT PRIMARY KEY, image TEXT, zipurl TEXT, scale REAL, used INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static List<TemplateInfo.Template> getTemplates() {
        List<TemplateInfo.Template> list = new ArrayList<>();
        try (Cursor c = instance.getReadableDatabase().rawQuery(
                "SELECT id, image, zipurl, scale FROM history ORDER BY used DESC, rowid DESC", null)) {
            while (c.moveToNext()) {
                list.add(new TemplateInfo.Template(c.getString(0), c.getString(1), c.getString(2), c.getFloat(3)));
            }
        }
        return list;
    }

    /** Inserts the template or, when its id is known, moves it to the top. */
    public static void save(TemplateInfo.Template template) {
        ContentValues values = new ContentValues();
        values.put("id", template.getId());
        values.put("image", template.getImage());
        values.put("zipurl", template.getZipurl());
        values.put("scale", template.getScale());
        // This stamp, in milliseconds, is what orders the list.
        values.put("used", System.currentTimeMillis());
        // With id as the primary key, REPLACE removes the old row and inserts a fresh one, so a
        // reused template gets its new values and moves to the top.
        instance.getWritableDatabase().insertWithOnConflict("history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void delete(String id) {
        // An unknown id deletes nothing.
        instance.getWritableDatabase().delete("history", "id = ?", new String[]{id});
    }
}
