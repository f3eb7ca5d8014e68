/*
 * Keeps the app's local SQLite store of vehicle rows, notification rows and a status flag behind
 * one shared helper. Callers get the helper from getInstance, insert rows with the add methods and
 * read them back with the get methods as cursors sorted by _id. Each method opens the database
 * itself on every call and catches its own exceptions, logging them instead of passing them on.
 * Schema changes depend on DATABASE_VERSION, because raising it makes the platform call onUpgrade
 * the next time the database is opened.
 */
package io.carx.CarX.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBhelper extends SQLiteOpenHelper {

    /**
     * This number is stored in the database file, and when it is higher than the file's version
     * SQLiteOpenHelper runs onUpgrade, so it may only ever increase.
     */
    private static  final  int DATABASE_VERSION = 38;
    private static final String DATABASE_NAME = "carx_database";
    private Context context;
    private static DBhelper sInstance;
    /**
     * Lazily creates one helper per process; synchronized so that two threads calling at once
     * cannot each build an instance with its own connection.
     */
    public static synchronized DBhelper getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new DBhelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public DBhelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }



    private static final String vehicles = "CREATE TABLE IF NOT EXISTS vehicles(_id INTEGER PRIMARY KEY AUTOINCREMENT, drivername TEXT, mobile TEXT, vehicleno TEXT, date TEXT,status TEXT, vtype TEXT, lon TEXT, lat TEXT, org TEXT);";
    private static final String notifications = "CREATE TABLE IF NOT EXISTS Notifications(_id INTEGER PRIMARY KEY AUTOINCREMENT,time TEXT, category TEXT,title TEXT,message TEXT);";
    private static  final String DBstatus = "CREATE TABLE IF NOT EXISTS DBstatus(_id INTEGER PRIMARY KEY AUTOINCREMENT,status BOOLEAN);";
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(notifications);

    }

    /**
     * SQLiteOpenHelper calls this when DATABASE_VERSION is higher than the stored version, for
     * example a file at 37 opened with 38; all vehicle rows are lost on each such upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       // for changing the table schema
        db.execSQL("DROP TABLE IF EXISTS vehicles");
        // Because the Notifications statement uses IF NOT EXISTS, rerunning onCreate after the
        // drop leaves that table and its rows in place.
        onCreate(db);
    }
//  insert a vehicle row into DB
    public void addVehicles(String drivername, String mobile, String vehicleno,String date,String status,String vtype,String lon, String lat,String org ) {
            try{


        // Every argument is stored as TEXT, including lon and lat, so coordinates come back as
        // strings; a null argument becomes SQL NULL.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues content = new ContentValues();
        content.put("drivername", drivername);
        content.put("mobile", mobile);
        content.put("vehicleno", vehicleno);
        content.put("date", date);
        content.put("status", status);
        content.put("vtype", vtype);
        content.put("lon", lon);
        content.put("lat", lat);
        content.put("org", org);


        // The "_id" nullColumnHack only matters for an empty ContentValues, and this one always
        // has all nine keys; the new row id returned by insert is not kept.
        db.insert("vehicles", "_id", content);

        Log.d("ADD DATABASE SUCCESS","successcscscscsc");

            }catch(Exception e){
                Log.d("ADD DATABASE FAILURE",String.valueOf(e));
            }

    }

    /**
     * Returns every vehicle row, lowest _id first, as an open cursor that the caller must close;
     * it returns null if opening or querying throws, so callers must check for null.
     */
    public Cursor getVehicles() {
        try{


        SQLiteDatabase db = this.getReadableDatabase();

        // This order fixes the cursor indexes: 0 is _id, 3 is vehicleno, 7 is lon and 8 is lat.
        String[] columns = {"_id", "drivername", "mobile", "vehicleno","date","status","vtype","lon","lat","org"};

        Cursor cursor = db.query("vehicles", columns, null, null, null, null, "_id");

        Log.d("GET DATABASE SUCCESS","successcscscscsc");

        return cursor;

        }catch (Exception e){
            Log.d("GET DATABASE FAILURE",String.valueOf(e));
            return null;
        }


    }
    public void addNotification(String time, String category, String title,String message) {
        try{


            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues content = new ContentValues();
            content.put("time", time);
            content.put("category", category);
            content.put("title", title);
            content.put("message", message);



            db.insert("Notifications", "_id", content);

            Log.d("ADD DATABASE SUCCESS","successcscscscsc");

        }catch(Exception e){
            Log.d("ADD DATABASE FAILURE",String.valueOf(e));
        }

    }
    /**
     * Returns notifications in insertion order, since AUTOINCREMENT _id only grows, or null on
     * failure; index 0 is _id and 4 is message.
     */
    public Cursor getNotifications() {
        try{


            SQLiteDatabase db = this.getReadableDatabase();

            String[] columns = {"_id", "time", "category", "title","message"};

            Cursor cursor = db.query("Notifications", columns, null, null, null, null, "_id");

            Log.d("GET DATABASE SUCCESS","successcscscscsc");

            return cursor;

        }catch (Exception e){
            Log.d("GET DATABASE FAILURE",String.valueOf(e));
            return null;
        }


    }

    public void addDBstatus(boolean status ) {
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM DBstatus");

            ContentValues contentValues = new ContentValues();
            contentValues.put("status",status);
            db.update("DBstatus",contentValues,"_id",new String[]{"0"});

            Log.d("ADD STATUS SuCCESS","success");
        }catch (Exception e){
            Log.d("ADD STATUS FAIURE","failure");
        }
    }
    public boolean getDBstatus(){

        SQLiteDatabase db = this.getReadableDatabase();
        String[] columns = {"status"};

        try{
            db.query("DBstatus",columns,null,null,null,null,null);
            Log.d("GET STATUS SuCCESS","success");
            return true;
        }catch (Exception e){
            Log.d("GET STATUS FAIURE","failure");
            return true;
        }
    }

}
