/*
 * Stores bot-session messages as JSON text in one SQLite table behind a lazily made singleton.
 * Every public method is static and synchronized on the class, so inserts, reads and clears never
 * interleave. Each method first calls getInstance, which returns null while no module context
 * exists; inserts then do nothing and reads return an empty array.
 */
package net.garrimex.db.bot;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.garrimex.config.GarriMexContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the messages of the current bot (Elva) session in SQLite, one JSON object per row in the
 * order they were stored. The session is sent with the MQTT logout (getElvaMsgArray) and then
 * cleared (clearElvaMsg). Without a module context nothing is stored and the array is empty.
 */
public class ConversationDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "garrimex_conversation.db";
    /**
     * Raising this runs onUpgrade, which drops the table and with it any stored session.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_ELVA_MSG = "elva_msg";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_CONTENT = "content";

    /**
     * Made on first use; it stays null while there is no context, so each later call tries again.
     */
    private static ConversationDBHelper sInstance;

    private ConversationDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private static synchronized ConversationDBHelper getInstance() {
        if (sInstance == null) {
            Context context = GarriMexContext.getInstance().getContext();
            if (context == null) {
                return null;
            }
            sInstance = new ConversationDBHelper(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses an id, so ordering by _id gives storage order even after rows
        // were deleted.
        db.execSQL("CREATE TABLE " + TABLE_ELVA_MSG + " (" + COLUMN_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_CONTENT + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration is done: the table is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ELVA_MSG);
        onCreate(db);
    }

    /**
     * Appends one message of the bot session.
     */
    public static synchronized void insertElvaMsg(JSONObject msg) {
        ConversationDBHelper helper = getInstance();
        // A null message or a missing context drops the insert without any signal.
        if (helper == null || msg == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // Only the JSON text is stored; it is parsed again when read.
        values.put(COLUMN_CONTENT, msg.toString());
        // getWritableDatabase opens the database, and on first use it creates it, which runs
        // onCreate.
        helper.getWritableDatabase().insert(TABLE_ELVA_MSG, null, values);
    }

    /**
     * The stored messages of the session, oldest first; never null.
     */
    public static synchronized JSONArray getElvaMsgArray() {
        JSONArray array = new JSONArray();
        ConversationDBHelper helper = getInstance();
        if (helper == null) {
            return array;
        }
        Cursor cursor = helper.getReadableDatabase().query(TABLE_ELVA_MSG, new String[]{COLUMN_CONTENT},
                null, null, null, null, COLUMN_ID + " ASC");
        try {
            while (cursor.moveToNext()) {
                try {
                    // A row that fails to parse is skipped, so the array can hold fewer entries
                    // than the table.
                    array.put(new JSONObject(cursor.getString(0)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading throws.
            cursor.close();
        }
        return array;
    }

    public static synchronized void clearElvaMsg() {
        ConversationDBHelper helper = getInstance();
        if (helper == null) {
            return;
        }
        // A null where-clause deletes every row; because of AUTOINCREMENT, later ids keep counting
        // up.
        helper.getWritableDatabase().delete(TABLE_ELVA_MSG, null, null);
    }
}
