/*
 * Stores the game's pets in a local SQLite file. onCreate builds four tables: birth details,
 * wildlife details, grave details, and hatchi_table, the only table whose rows this class reads,
 * writes and deletes itself. Rows pass through HatchiUtils, which turns a Hatchi into
 * ContentValues and a cursor row back into a Hatchi. getInstance hands out one lazily built
 * instance, and its data methods are synchronized on that instance. Each method opens the
 * database, does one operation and closes it again. Failures never reach the caller: they are
 * swallowed or logged, and the method returns null, -1 or nothing.
 */
package com.garmerio.hatchilib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Used by every query, insert and delete in this class, so it must stay equal to the table
     * name in the CREATE statement in onCreate.
     */
    private static final String HATCHI_TABLE = "hatchi_table";
    /**
     * SQLiteOpenHelper opens the file with this name, so a different name starts from a new, empty
     * database.
     */
    private static final String DATABASE_NAME = "hatchi_PP_database_v1.db";
    /**
     * Raising this runs onUpgrade on existing installs. onUpgrade handles only the step from 6 to
     * 7; every other pair of versions goes through onCreate, which then adds force_evo_time to an
     * older hatchi_table.
     */
    private static final int DATABASE_VERSION = 7;

    /**
     * Built on the first getInstance call; later calls return it and ignore the context they pass.
     */
    private static DbHelper mInstance = null;

    public static synchronized DbHelper getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new DbHelper(ctx);
        }
        return mInstance;
    }

    /**
     * Creating or opening the file is deferred until the first getReadableDatabase or
     * getWritableDatabase call, which also runs onCreate or onUpgrade as needed.
     */
    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table uses IF NOT EXISTS, so onUpgrade can rerun onCreate on an existing file
        // without error. NOT NULL columns here make an insert fail if it lacks any of them.
        db.execSQL("CREATE TABLE IF NOT EXISTS petBirthDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, petBirthDate TEXT NOT NULL, hour INTEGER NOT NULL, month INTEGER NOT NULL, date INTEGER NOT NULL, day INTEGER NOT NULL, minute INTEGER NOT NULL, second INTEGER NOT NULL, year INTEGER NOT NULL, petName TEXT NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS petWildLifeDetails_db (_id INTEGER PRIMARY KEY AUTOINCREMENT, month INTEGER NOT NULL, date INTEGER NOT NULL, year INTEGER NOT NULL, pet_type_db TEXT NOT NULL, gender_db TEXT NOT NULL, blood_db TEXT NOT NULL, trait TEXT NOT NULL, petName TEXT NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS petGraveDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, month INTEGER NOT NULL, day INTEGER NOT NULL, year INTEGER NOT NULL, daysAlive INTEGER NOT NULL, pet_type_db TEXT NOT NULL, gender_db TEXT NOT NULL, trait TEXT NOT NULL, pet_stage_db TEXT NOT NULL, petName TEXT NOT NULL);");
        // No column here is NOT NULL, so any key missing from the ContentValues is stored as NULL.
        // Column names must match the keys HatchiUtils writes and reads.
        db.execSQL("CREATE TABLE IF NOT EXISTS hatchi_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "petNamePref TEXT, " +
                "pet_type_pref TEXT, " +
                "state_pref INTEGER, " +
                "hunger_pref INTEGER, " +
                "active_pref INTEGER, " +
                "smarts_pref INTEGER, " +
                "energy_pref INTEGER, " +
                "happy_pref INTEGER, " +
                "hygiene_pref INTEGER, " +
                "COLOUR_FILTER_ID_BODY INTEGER, " +
                "COLOUR_FILTER_ID_EYES INTEGER, " +
                "is_dead_pref INTEGER, " +
                "sleeping_pref INTEGER, " +
                "poop_pref INTEGER, " +
                "trait_pref TEXT, " +
                "lifeTime_pref INTEGER, " +
                "heartTime_pref INTEGER, " +
                "gender_pref INTEGER, " +
                "is_sick_pref INTEGER, " +
                "sick_death_pref INTEGER, " +
                "poop_pref_int INTEGER, " +
                "sick_counter INTEGER, " +
                "action_counter_pref INTEGER, " +
                "IS_EGG INTEGER, " +
                "IS_HATCHING INTEGER, " +
                "love_food_pref TEXT, " +
                "hate_food_pref TEXT, "+
                "BIRTH_TIME INTEGER, "+
                "apple_count_pref INTEGER,"+
                "bread_count_pref INTEGER,"+
                "burger_count_pref INTEGER,"+
                "cake_count_pref INTEGER,"+
                "icecream_count_pref INTEGER,"+
                "meat_count_pref INTEGER,"+
                "pizza_count_pref INTEGER,"+
                "cappuccino_count_pref INTEGER,"+
                "grapes_count_pref INTEGER,"+
                "melon_count_pref INTEGER,"+
                "milkshake_count_pref INTEGER,"+
                "salmon_count_pref INTEGER,"+
                "strawberry_count_pref INTEGER,"+
                "sushi_count_pref INTEGER,"+
                "read_count_pref INTEGER,"+
                "play_count_pref INTEGER,"+
                "WEIGHT_GAIN INTEGER,"+
                "WEIGHT_LOSS INTEGER,"+
                "vaccination_pref INTEGER,"+
                "udna_pref INTEGER,"+
                "is_mysterious INTEGER,"+
                "blood_pref TEXT,"+
                "prefs_found_love_food INTEGER,"+
                "prefs_found_hate_food INTEGER,"+
                "fountain_pref INTEGER," +
                "force_evo_time INTEGER"+
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The 6-to-7 step adds force_evo_time. For a jump such as 5 to 7, onCreate runs and skips
        // hatchi_table if it already exists, so the column is added after it when missing.
        if(oldVersion == 6 && newVersion == 7){
            //Adding forced evolution setting to each hatchi
            db.execSQL("ALTER TABLE hatchi_table ADD force_evo_time INTEGER");
        }else{
            //Default
            onCreate(db);
            // LIMIT 0 returns no rows, but the cursor still knows the table's columns, so
            // getColumnIndex gives -1 exactly when force_evo_time is absent.
            Cursor c = db.rawQuery("SELECT * FROM hatchi_table LIMIT 0", null);
            if (c.getColumnIndex("force_evo_time") < 0) {
                db.execSQL("ALTER TABLE hatchi_table ADD force_evo_time INTEGER");
            }
            c.close();
        }


    }

    /**
     * Generic insert into any table. The row id returned by db.insert, -1 on failure, is dropped,
     * and exceptions are ignored without logging, so the caller cannot tell whether the row was
     * written.
     */
    public synchronized void insert(String table_name, ContentValues values) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.insert(table_name, null, values);
            db.close();
        } catch (Exception e) {

        }
    }

    /**
     * Returns every hatchi_table row as a Hatchi, in the order the query yields them. An empty
     * table gives an empty list rather than null, and any exception gives null.
     */
    public synchronized ArrayList<Hatchi> getHatchis() {
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = this.getReadableDatabase();

            c = db.query(HATCHI_TABLE, null, null, null, null, null, null);
            if (c != null) {
                // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                // loop body never runs.
                c.moveToFirst();
                ArrayList<Hatchi> hatchis = new ArrayList<>();
                while (!c.isAfterLast()) {
                    hatchis.add(HatchiUtils.getHatchiFromCursor(c));
                    c.moveToNext();
                }
                c.close();
                return hatchis;
            }
            return null;
        } catch (Exception e) {
            Log.d("DEVDEV", "Retrieving hatchis crapped out");
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
            // The database is closed after each call; the next call reopens it through the helper.
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns the row id of the written row, or -1 if the write failed or threw. CONFLICT_REPLACE
     * means values carrying an _id that already exists overwrite that row instead of failing.
     */
    public synchronized int insertHatchi(Hatchi hatchi) {
        SQLiteDatabase db = null;
        int hatchi_id = -1;
        try {
            db = this.getWritableDatabase();
            // insertWithOnConflict returns a long row id, -1 on error, which is narrowed to int
            // here.
            hatchi_id = (int)db.insertWithOnConflict(HATCHI_TABLE, null, HatchiUtils.hatchiToContentValues(hatchi),SQLiteDatabase.CONFLICT_REPLACE);
            return hatchi_id;
        } catch (Exception e) {
            Log.d("DEVDEV", "Saving hatchis crapped out");
            return hatchi_id;
        } finally {
            if(db != null) {
                db.close();
            }
        }
    }

    /**
     * Writes each Hatchi with the same replace-on-conflict rule as insertHatchi. No transaction
     * wraps the loop, so an exception partway stops it and keeps the rows already written.
     */
    public synchronized void saveHatchis(ArrayList<Hatchi> hatchis) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            for(Hatchi hatchi: hatchis) {
                db.insertWithOnConflict(HATCHI_TABLE, null, HatchiUtils.hatchiToContentValues(hatchi),SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            Log.d("DEVDEV", "Saving hatchis crapped out");
        } finally {
            if(db != null) {
                db.close();
            }
        }
    }

    /**
     * Deletes the row whose _id equals hatchi_id; an id with no row deletes nothing and reports
     * nothing.
     */
    public synchronized void removeHatchi(int hatchi_id) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.delete(HATCHI_TABLE, "_id="+hatchi_id, null);
        } catch (Exception e) {
            Log.d("DEVDEV", "Deleting hatchi crapped out");
        } finally {
            if(db != null) {
                db.close();
            }
        }
    }
}
