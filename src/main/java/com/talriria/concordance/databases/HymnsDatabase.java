/*
 * Stores user favourites, each a title and message pair, in a helper-managed database named
 * "hymnsDbf". Nothing is copied here. prepareDatabase tries to open the file, and when that fails
 * it calls getWritableDatabase, which makes the helper run onCreate and build the favourites
 * table. A version change drops and rebuilds that table, discarding saved favourites. Writes go
 * through the helper's writable handle, while openDatabase keeps a separate read-only handle that
 * close releases.
 */
package com.talriria.concordance.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class HymnsDatabase extends SQLiteOpenHelper {
    /**
     * Static and shared like BibleDatabase's path, rewritten by every constructor call.
     */
    private static String databasePath;
    private static String databaseName = "hymnsDbf";
    private SQLiteDatabase database;
    private final Context context;

    public HymnsDatabase(Context context) {
        super(context,databaseName,null,2);
        this.databasePath = context.getFilesDir().getAbsolutePath().replace("files", "databases")+ File.separator;
        this.context = context;
    }

    private boolean databaseExists() {
        SQLiteDatabase checkDb = null;

        try{
            String db_path = databasePath + databaseName;
            checkDb = SQLiteDatabase.openDatabase(db_path, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch(SQLiteException e){
            Log.d("DB not exist", "The database does not exist");
        }

        if(checkDb != null){
            checkDb.close();
        }

        return checkDb != null ? true : false;
    }

    public void prepareDatabase() throws IOException {
        boolean dbExist = databaseExists();

        if(!dbExist){
            this.getWritableDatabase();
        }


    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // createTableSql is set when the object is built, and onCreate runs only later on the
        // first getWritableDatabase, so it is ready by then.
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS favourites");
        onCreate(db);
    }

    public void addFavourite(String title, String message){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("message", message);

        try {
            // Insert failures are logged and swallowed, so callers get no sign that a favourite
            // was not saved.
            db.insertOrThrow("favourites", null, values);
        } catch (SQLException exception) {
            Log.d("SQLITE exception", exception.getMessage());
        }
    }

    public void deleteFavourite(String title){
        SQLiteDatabase db = this.getWritableDatabase();

        // Removes every favourite with that exact title; the title is bound as a parameter, not
        // spliced into the SQL.
        db.execSQL("delete from favourites where title=?", new Object[]{String.valueOf(title)});
    }

    @Override
    public synchronized void close() {

        if(database != null)
            database.close();

        super.close();

    }

    String createTableSql = "create table favourites(id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT, message TEXT)";


    public void openDatabase() {

        database = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READONLY);

    }

}
