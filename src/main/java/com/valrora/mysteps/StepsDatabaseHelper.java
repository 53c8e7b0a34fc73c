/*
 * Keeps the app's SQLite store in three tables: log, with one row per day (steps, unique day
 * timestamp, weight, calories); hr_log, with 24 hourly step counters each stamped with a yyyyMMdd
 * date; and a properties key/value table. One helper is shared through getInstance. Every query
 * and write goes through openDatabase, which opens the writable database once into a static field
 * and caches the newest log row in latestRecord. saveDailyRecord and updateWeight build their SQL
 * around that cached row, and saveDailyRecord keeps it in step with the table. Read methods catch
 * and log failures and return what they collected, null, or zeros.
 */
package com.valrora.mysteps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class StepsDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Both are set on first use and never reset afterwards.
     */
    private static StepsDatabaseHelper instance = null;
    private static SQLiteDatabase database = null;
    /**
     * Cached newest log row. getLatestRecord hands out this same object, and saveDailyRecord
     * changes it in place.
     */
    private LogRecord latestRecord = null;
    private Context context = null;

    private StepsDatabaseHelper(Context cxt) {
        // Database name Steps at schema version 7; opening a file at an older version runs
        // onUpgrade with that version.
        super(cxt, "Steps", null, 7);
        context = cxt;
    }

    /**
     * The Context passed on the first call is the one kept; later arguments are ignored.
     */
    public static synchronized StepsDatabaseHelper getInstance(Context cxt) {
        if (instance == null)
            instance = new StepsDatabaseHelper(cxt);

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.execSQL("CREATE TABLE log(steps INTEGER,ts INTEGER UNIQUE,weight REAL,calories REAL)");

            ContentValues values = new ContentValues();

            values.put("steps", 0);
            values.put("ts", UnitTimeUtils.startOfToday().getTimeInMillis());
            values.put("weight", 0);
            values.put("calories", 0);

            db.insert("log", null, values);

            //create empty hr log
            db.execSQL("CREATE TABLE hr_log(hr INTEGER,steps INTEGER, dmy INTEGER)");
            // The yyyyMMdd text goes into an INTEGER column, where SQLite's integer affinity
            // stores it as a number; resetHourlySteps relies on this to compare dates in calendar
            // order.
            String dmy = UnitTimeUtils.formatDate(UnitTimeUtils.startOfToday().getTimeInMillis(), "yyyyMMdd");
            for(int i=0; i<24; i++){
                values.clear();
                values.put("hr", i);
                values.put("steps", 0);
                values.put("dmy", dmy);
                db.insert("hr_log", null, values);
            }

            //create and populate properties table
            db.execSQL("CREATE TABLE properties(prop_key VARCHAR(255) PRIMARY KEY,prop_value VARCHAR(255))");
            String[] props_keys = new String[] {"prop_count_state", "prop_cur_hour"};
            String[] props_values = new String[] {"auto", "0"};
            for(int i=0; i<props_keys.length; i++) {
                values.clear();
                values.put("prop_key", props_keys[i]);
                values.put("prop_value", props_values[i]);
                db.insert("properties", null, values);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("DBHandler", e.getMessage());
        }
        finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int prev_version, int version) {
        try {
            ContentValues values = new ContentValues();

            db.beginTransaction();
            switch(prev_version) {
                case 1:
                case 2:
                    db.execSQL("DROP TABLE IF EXISTS person");
                case 3:
                    db.execSQL("DROP TABLE IF EXISTS hr_log");
                    db.execSQL("CREATE TABLE hr_log(hr INTEGER,steps INTEGER, dmy INTEGER)");
                    String dmy = UnitTimeUtils.formatDate(UnitTimeUtils.startOfToday().getTimeInMillis(), "yyyyMMdd");

                    for(int i=0; i<24; i++){
                        values.clear();
                        values.put("hr", i);
                        values.put("steps", 0);
                        values.put("dmy", dmy);
                        db.insert("hr_log", null, values);
                    }
                case 4:
                    db.execSQL("DROP TABLE IF EXISTS properties");
                    db.execSQL("CREATE TABLE properties(prop_key VARCHAR(255) PRIMARY KEY,prop_value VARCHAR(255))");

                    String[] props_keys = new String[] {"prop_count_state", "prop_cur_hour"};
                    String[] props_values = new String[] {"auto", "0"};
                    for(int i=0; i<props_keys.length; i++) {
                        values.clear();
                        values.put("prop_key", props_keys[i]);
                        values.put("prop_value", props_values[i]);
                        db.insert("properties", null, values);
                    }
                case 5:
                case 6:
                case 7://every update has the same step: just drop the log and recreate it, with today's row as onCreate has
                    db.execSQL("DROP TABLE IF EXISTS log");
                    db.execSQL("CREATE TABLE log(steps INTEGER,ts INTEGER UNIQUE,weight REAL,calories REAL)");
                    values.clear();
                    values.put("steps", 0);
                    values.put("ts", UnitTimeUtils.startOfToday().getTimeInMillis());
                    values.put("weight", 0);
                    values.put("calories", 0);
                    db.insert("log", null, values);
                    break;
                default:
                    return;
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("DBHandler", e.getMessage());
        }
        finally {
            db.endTransaction();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int prev_version, int version) {
    }

    /**
     * Maps each row to a LogRecord by column position, so the query has to select steps, ts,
     * weight, calories in that order. If an exception is thrown partway, it is logged and the rows
     * read so far are returned; the cursor is closed in every case.
     */
    private ArrayList<LogRecord> queryRecords(SQLiteDatabase db, String sqlString) {
        ArrayList<LogRecord> records = new ArrayList<LogRecord>();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sqlString, null);//--> if NULL records.size() == 0
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    LogRecord record;

                    do {
                        record = new LogRecord(cursor.getInt(0), cursor.getLong(1), cursor.getDouble(2), cursor.getDouble(3));
                        records.add(record);

                    }   while (cursor.moveToNext());
                }
            }
        }
        catch(Exception e) {
            Log.d("DBHandler", "!!!!!!!!!!!!AF_CRASH in getLogRecs()!!!!!!!!!!!!");
            Log.d("DBHandler", e.getMessage());
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return records;
    }

    /**
     * Returns [min, max] pairs: index 0 for steps, 1 for calories, 2 for weight. An aggregate
     * without GROUP BY yields a single row, so the list holds three entries unless the query
     * failed.
     */
    private ArrayList<double[]> queryStats(String sqlString) {
        SQLiteDatabase db = openDatabase();
        ArrayList<double[]> summaries = new ArrayList<double[]>();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sqlString, null);//--> if NULL records.size() == 0
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        double[] stepRange = new double[2], calorieRange = new double[2], weightRange = new double[2];

                        // Steps are read with getInt, so their bounds are whole numbers.
                        stepRange[0] = cursor.getInt(0);//entire selection min steps
                        stepRange[1] = cursor.getInt(1);//entire selection max steps

                        calorieRange[0] = cursor.getDouble(2);
                        calorieRange[1] = cursor.getDouble(3);

                        weightRange[0] = cursor.getDouble(4);
                        weightRange[1] = cursor.getDouble(5);

                        summaries.add(0, stepRange);//store step range at position 0
                        summaries.add(1, calorieRange);//store calorie range at position 1
                        summaries.add(2, weightRange);//store weight range at position 2

                    }   while (cursor.moveToNext());
                }
            }
        }
        catch(Exception e) {
            Log.d("DBHandler", "!!!!!!!!!!!!AF_CRASH in getStats()!!!!!!!!!!!!");
            Log.d("DBHandler", e.getMessage());
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return summaries;
    }

    /**
     * The static field is assigned before getLatestRecord runs, so the queryRecord call inside it
     * finds the database already open and does not come back here to open it again.
     */
    private SQLiteDatabase openDatabase() {
        if (database != null)
            return database;

        database = getWritableDatabase();
        latestRecord = getLatestRecord();

        return database;
    }

    public ArrayList<LogRecord> getRecords(long startTimeInMillis, long endTimeInMillis) {
        return getRecordsInRange(startTimeInMillis, endTimeInMillis);
    }

    /**
     * Changes the weight only on the row whose ts matches the cached latest record.
     */
    public void updateWeight( double newWeight) {
        SQLiteDatabase db = openDatabase();

        try{
            db.execSQL("UPDATE log SET weight = " + newWeight + " WHERE ts = " + latestRecord.getTimestamp());
        }
        catch(Exception e) {
            Log.d("DBHandler", e.getMessage());
        }
    }

    /**
     * When hour differs from the stored prop_cur_hour, stale counters are zeroed before the add.
     * If they were zeroed after it, the add would already have restamped this hour's row with
     * today's date, and an earlier day's count would stay in it. The stored hour is parsed before
     * the try, so a non-numeric value propagates to the caller.
     */
    public void updateHourSteps(int hour, String currentDMY, int steps) {
        SQLiteDatabase db = openDatabase();
        int curHour = Integer.parseInt(PrefsStore.getInstance(context).get("prop_cur_hour")); //curHour for reroll
        try{
            if (curHour != hour)//new hour!
                resetHourlySteps(hour, currentDMY, curHour);

            db.execSQL("UPDATE hr_log SET steps = steps + " + steps + ", dmy = " + currentDMY + " WHERE hr = " + hour);
        }
        catch(Exception e) {
            Log.d("DBHandler", e.getMessage());
        }
    }

    /**
     * Zeroes hourly rows dated before currentDMY, stamps them with currentDMY, then stores hour as
     * the new prop_cur_hour. When the previous hour is larger than hour, the day has turned and
     * rows after the previous hour are cleared too. Example: previous 22, new 1 clears row 23,
     * then rows 0 and 1, while rows 2 to 22 keep their values. A null curHour makes it read the
     * stored hour.
     */
    public void resetHourlySteps(int hour, String currentDMY, Integer curHour) {
        SQLiteDatabase db = openDatabase();
        PrefsStore prefs = PrefsStore.getInstance(context);
        Integer currHour = curHour != null ? curHour :Integer.parseInt(prefs.get("prop_cur_hour"));

        if (currHour > hour)//rollover at midnight!
            db.execSQL("UPDATE hr_log SET steps = 0, dmy = " + currentDMY + " WHERE hr > " + currHour + " AND dmy < " + currentDMY);

        db.execSQL("UPDATE hr_log SET steps = 0, dmy = " + currentDMY + " WHERE hr BETWEEN 0 AND " + hour + " AND dmy < " + currentDMY);

        prefs.put("prop_cur_hour", hour+"");
    }

    /**
     * Removes daily rows strictly older than timestamp.
     */
    public void deleteRecordsBefore(long timestamp) {
        SQLiteDatabase db = openDatabase();
        String sql = "DELETE FROM log WHERE ts < " + timestamp;

        try {
            db.execSQL(sql);
        }
        catch(Exception e) {
            Log.d("DBHandler", e.getMessage());
        }
    }

    /**
     * One INSERT OR REPLACE keyed on the unique ts. Steps become the existing count plus
     * dailySteps, or dailySteps for a new day. Weight is kept from the existing row or else taken
     * from preferences. Calories are computed here, from the cached record when it is the same
     * day: 4000 cached steps plus 500 at 0.04 per step give steps 4500 and calories 180. The cache
     * is updated only after the statement succeeds.
     */
    public void saveDailyRecord(PersonalPrefs preferences, long timestamp, int dailySteps) {
        SQLiteDatabase db = openDatabase();
        // Normalised so that every save for the same day targets the same ts.
        timestamp = UnitTimeUtils.startOfDay(timestamp);
        try {//get calories from profile
            db.execSQL("INSERT OR REPLACE INTO log(steps,ts,calories,weight) VALUES " +
                    "(COALESCE((SELECT steps + " + dailySteps + " FROM log WHERE ts = " + timestamp + "), " + dailySteps + "), " + timestamp + ", " +
                    "COALESCE(" + (timestamp == latestRecord.getTimestamp() ? latestRecord.getSteps() + dailySteps : dailySteps) * preferences.getCaloriesPerStep() + ", 0), " +
                    "COALESCE((SELECT weight FROM log WHERE ts = " + timestamp + "), " + preferences.getWeight() + "))");

            //if last timestamp and current timestamp are the same, then update latestRecord else set
            if (timestamp == latestRecord.getTimestamp())
                latestRecord.addSteps(dailySteps);
            else {
                // The change is made in place, so anyone holding the object from getLatestRecord
                // sees it.
                latestRecord.setTimestamp(timestamp);
                latestRecord.setSteps(dailySteps);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * update only changes an existing key; an unknown key matches no row, and nothing is stored.
     */
    public void saveProperty(String key, String value) {
        Log.d("DBHandler", "Saving " + key + "="+value);
        SQLiteDatabase db = openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("prop_value", value);
            db.update("properties", values, "prop_key=?", new String[]{key});
        }
        catch(Exception e) {
            Log.d("DBHandler", e.getMessage());
        }
    }

    /**
     * Slots follow ascending hr, so with the 24 seeded rows the index equals the hour; slots not
     * read stay 0.
     */
    public int[] getHourlySteps() {
        int count = 0;
        int[] steps = new int[24];
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT steps FROM hr_log ORDER BY hr", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        steps[count++] = cursor.getInt(0);
                    }   while (cursor.moveToNext());
                }
            }
        }
        catch(Exception e) {
            Log.d("DBHandler", "!!!!!!!!!!!!AF_CRASH in getHourlyLog()!!!!!!!!!!!!");
            Log.d("DBHandler", e.getMessage());
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return steps;
    }

    /**
     * Both bounds are inclusive; the newest day comes first.
     */
    public ArrayList<LogRecord> getRecordsInRange(long startTimeInMillis, long endTimeInMillis) {
        String sql = "SELECT steps, ts, weight, calories FROM log WHERE ts >= " + startTimeInMillis + " AND ts <= " +
                        endTimeInMillis + " ORDER BY TS DESC";

        return queryRecords(openDatabase(), sql);
    }

    /**
     * Column 0 is the key and column 1 the value, matching the order in which properties is
     * created.
     */
    public HashMap<String, String> getProperties(){
        HashMap<String, String> map = new HashMap<String, String>();
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM properties", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        map.put(cursor.getString(0), cursor.getString(1));
                    }   while (cursor.moveToNext());
                }
            }
        }
        catch(Exception e) {
            Log.d("DBHandler", "!!!!!!!!!!!!AF_CRASH in getPropertiesMap()!!!!!!!!!!!!");
            Log.d("DBHandler", e.getMessage());
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return map;
    }

    /**
     * SELECT * fits queryRecord's positional mapping because log is created as steps, ts, weight,
     * calories.
     */
    public LogRecord getFirstRecord() {
        return queryRecord("SELECT * FROM log ORDER BY TS ASC LIMIT 1");
    }

    /**
     * Both bounds are inclusive; the inner ORDER BY does not change the aggregates.
     */
    public ArrayList<double[]> getStatsRange(long startTimestamp, long endTimestamp) {
        return queryStats("SELECT MIN(steps), MAX(steps), " +
                "MIN(calories), MAX(calories), " +
                "MIN(weight), MAX(weight) " +
                "FROM (SELECT steps, calories, weight, ts " +
                "FROM log " +
                "WHERE ts >= " + startTimestamp + " AND ts <= " + endTimestamp + " " +
                "ORDER BY TS DESC)");
    }

    /**
     * Queries the newest row only while nothing is cached; after that it returns the cached
     * object.
     */
    public LogRecord getLatestRecord() {
        return latestRecord != null ? latestRecord : (latestRecord = queryRecord("SELECT * FROM log ORDER BY TS DESC LIMIT 1"));
    }

    /**
     * Returns the first row as a LogRecord, or null when there is no row or the query fails.
     */
    private LogRecord queryRecord(String sqlString) {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = null;
        LogRecord record = null;

        try {
            cursor = db.rawQuery(sqlString, null);
            if (cursor != null && cursor.moveToFirst()) {
                record = new LogRecord(cursor.getInt(0), cursor.getLong(1), cursor.getDouble(2), cursor.getDouble(3));
            }
        }
        catch(Exception e) {
            Log.d("DBHandler", "!!!!!!!!!!!!AF_CRASH in getRec()!!!!!!!!!!!!");
            Log.d("DBHandler", e.getMessage());
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return record;
    }
}
