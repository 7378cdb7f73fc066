/*
 * Serves a read-only Bible text database, copied from the app's assets on first run, and a
 * writable highlights table kept in the same file. prepareDatabase has to run first: it tries to
 * open the target path, and if nothing opens there it lets the helper create the file and then
 * overwrites it with the asset copy. Query methods read through a second, read-only handle held in
 * the database field. Only some of them open that handle themselves. Passage builders take book
 * and chapter from static state in CommentaryFragment and BibleFragment. The highlight methods use
 * the helper's own handles.
 */
package com.talriria.concordance.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;

import com.talriria.concordance.fragments.BibleFragment;
import com.talriria.concordance.fragments.CommentaryFragment;
import com.talriria.concordance.utils.VerseLinker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import models.Highlight;

public class BibleDatabase extends SQLiteOpenHelper {
    /**
     * Static, so every instance shares it and each constructor call rewrites it; for example
     * "/data/user/0/app/files" becomes "/data/user/0/app/databases/" after the replace and the
     * separator.
     */
    private static String databasePath;
    /**
     * The helper opens this name, the asset is copied to it, and openDatabase reads it, so all
     * three refer to one file.
     */
    private static String databaseName = "bible";
    /**
     * Read-only handle set by openDatabase; it stays null until then and is released in close.
     */
    private SQLiteDatabase database;
    private final Context context;
    private final String highlightsTable = "highlights";

    public BibleDatabase(Context context) {
        // onCreate and onUpgrade do nothing, so the helper never builds tables; the schema comes
        // from the copied asset, plus createHighlightsTable.
        super(context,databaseName,null,2);
        this.databasePath = context.getFilesDir().getAbsolutePath().replace("files", "databases")+File.separator;

        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Call before any query method; once a readable database exists at the path, repeat calls copy
     * nothing.
     */
    public void prepareDatabase() throws IOException {
        boolean dbExist = databaseExists();

        if(!dbExist){
            // Makes the helper create a database file at the path, which is then closed so the
            // copy below can overwrite it.
            this.getReadableDatabase();
            this.close();
            try {
                copyDatabaseFromAssets("bible_concordance1.sqlite");
            } catch (IOException e) {
                // The IOException becomes an Error, so a caller catching IOException does not
                // catch a failed copy.
                throw new Error("Error copying database");
            }
        }


    }

    /**
     * The parameter names the asset to read; it shadows the static field, which still names the
     * destination file.
     */
    private void copyDatabaseFromAssets(String databaseName) throws IOException {
        Log.i("Database","New database is being copied to device!");
        byte[] buffer = new byte[1024];
        OutputStream myOutput = null;
        int length;
        // Open your local db as the input stream
        InputStream myInput = null;
        try {
            myInput = context.getAssets().open(databaseName);
            // transfer bytes from the inputfile to the
            // outputfile
            myOutput = new FileOutputStream(databasePath + BibleDatabase.databaseName);
            // read returns -1 at end of stream, which ends the loop; each pass writes up to 1024
            // bytes.
            while((length = myInput.read(buffer))>0){
                myOutput.write(buffer,0,length);
            }
            Log.i("Database","New database has been copied to device!");
        } catch (IOException e) {
            e.printStackTrace();
            // The failure goes on to prepareDatabase, whose error path reports it
            throw e;
        } finally {
            // The streams are closed here on every path, a failed copy included
            if (myOutput != null)
                myOutput.close();
            if (myInput != null)
                myInput.close();
        }

    }

    /**
     * "Exists" means the path opens as an SQLite database in read-only mode; any SQLiteException
     * counts as absent.
     */
    private boolean databaseExists() {
        SQLiteDatabase checkDb = null;

        try{
            String myPath = databasePath + databaseName;
            checkDb = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);
        }catch(SQLiteException e){
            // database doesn't exist yet
        }

        // The probe handle is closed straight away; only whether it opened matters.
        if(checkDb != null){
            checkDb.close();
        }

        return checkDb != null ? true : false;
    }

    /**
     * One entry per row of chapters, in query order; the array is sized from the row count before
     * it is filled.
     */
    public String[] getChapterTitles() {
        if(database == null)
            openDatabase();

        String[] titles;

        Cursor c;

        c = database.rawQuery("SELECT * FROM chapters", null);

        titles = new String[c.getCount()];

        int i = 0;

        while(c.moveToNext()) {
            titles[i] = c.getString(c.getColumnIndex("title"));
            i++;
        }
        c.close();
        return titles;
    }

    /**
     * GROUP BY collapses the many verse rows of each chapter to one row per chapter_num. An
     * unknown title gives id 0, so only rows with chapter_id 0 can match.
     */
    public String[] getChapterNumberStrings(String title) {
        int id = getChapterId(title);

        String[] chapterNumberStrings;
        Cursor c;

        c = database.rawQuery("SELECT chapter_num FROM texts WHERE chapter_id =" + id + " GROUP BY chapter_num", null);

        chapterNumberStrings = new String[c.getCount()];

        int i = 0;

        while(c.moveToNext()) {
            chapterNumberStrings[i] = c.getString(c.getColumnIndex("chapter_num"));
            i++;
        }
        c.close();
        return chapterNumberStrings;
    }

    /**
     * Same query as getChapterNumberStrings, read with getInt instead of getString.
     */
    public int[] getChapterNumbers(String title) {
        int id = getChapterId(title);

        int[] chapterNumbers;
        Cursor c;

        c = database.rawQuery("SELECT chapter_num FROM texts WHERE chapter_id =" + id + " GROUP BY chapter_num", null);

        chapterNumbers = new int[c.getCount()];

        int i = 0;

        while(c.moveToNext()) {
            chapterNumbers[i] = c.getInt(c.getColumnIndex("chapter_num"));
            i++;
        }
        c.close();
        return chapterNumbers;
    }

    /**
     * Reads through the database field without opening it, so openDatabase or a lazily opening
     * method must have run. When several rows match, the last one wins; when none match, the
     * result is 0.
     */
    public int getChapterId(String title) {
        int id = 0;
        Cursor c;

        c = database.rawQuery("SELECT _id FROM chapters WHERE title = ?", new String[]{String.valueOf(title)});

        if(c != null)
        {
            while (c.moveToNext()){
                id = c.getInt(c.getColumnIndex("_id"));
            }
            c.close();
        }
        return id;
    }

    /**
     * Same lookup as getChapterId but returns the num column; it likewise needs the database field
     * open and gives 0 for an unknown title.
     */
    public int getChapterNum(String title) {
        int id = 0;
        Cursor c;

        c = database.rawQuery("SELECT num FROM chapters WHERE title = ?", new String[]{String.valueOf(title)});

        if(c != null)
        {
            while (c.moveToNext()){
                id = c.getInt(c.getColumnIndex("num"));
            }
            c.close();
        }
        return id;
    }


    /**
     * Result order is description, num, nv, is_hebrew, all as strings; every slot stays null when
     * no row has that number.
     */
    public String[] getStrongsEntry(String number) {
        String[] entry = new String[4];
        Cursor c;

        c = database.rawQuery("SELECT * FROM strongs WHERE number = ? LIMIT 1", new String[]{String.valueOf(number)});

        if(c != null)
        {
            while (c.moveToNext()){
                entry[0] = c.getString(c.getColumnIndex("description"));
                entry[1] = c.getString(c.getColumnIndex("num"));
                entry[2] = c.getString(c.getColumnIndex("nv"));
                entry[3] = c.getString(c.getColumnIndex("is_hebrew"));
            }
            c.close();
        }

        return entry;
    }

    /**
     * Builds one HTML string for the book and chapter in CommentaryFragment.readingState. Heading rows
     * are wrapped in strong tags; verse rows become "16. text" followed by two breaks. On any
     * exception the error is logged and the text built so far is returned.
     */
    public String getCurrentPassageHtml() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Spannable> passage = new ArrayList<>();

        String passageStrings = "";

        // Book and chapter come from the static CommentaryFragment.readingState, so the result
        // follows whatever that state holds at call time.
        String chapterTitle = CommentaryFragment.readingState.getBook();
        int id = getChapterId(chapterTitle);
        String chapterNum = CommentaryFragment.readingState.getChapter();

        // The chapter string is spliced into the SQL as it stands, so it must be a plain number
        // for the query to parse.
        String query = "SELECT * FROM texts  WHERE chapter_id=" + id + " AND chapter_num = " + chapterNum;

        // The cursor is closed on every path, with rows or none, and on an exception
        try (Cursor cursor = db.rawQuery(query, null)) {
            Log.d("Passage", query);

            if(cursor != null && cursor.moveToFirst()){
                Log.d("Passage", "Cursor is not null");

                do{
                    // Verse references in the stored text go through VerseLinker.linkifyVerseRefs
                    // before the HTML is assembled.
                    String text = VerseLinker.linkifyVerseRefs(cursor.getString(cursor.getColumnIndex("text")));
                    String verseNum = cursor.getString(cursor.getColumnIndex("position"));
                    int isHeading = cursor.getInt(cursor.getColumnIndex("head"));

                    Log.d("Passage", text);

                    SpannableString paragraph;

                    if (isHeading == 1){
                        paragraph = new SpannableString("<br><strong>" + text + "</strong><br>");
                    } else {
                        paragraph = new SpannableString(verseNum + ". " + text + "<br><br>");
                    }
                    paragraph.setSpan(new StyleSpan(Typeface.BOLD),0,verseNum.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    passageStrings += paragraph;

                } while (cursor.moveToNext());
            } else {
                Log.d("Passage", "Cursor is null");
            }
        }
        catch(Exception e) {
            Log.e("TAG", e.getMessage());
        }

        return passageStrings;
    }




    /**
     * Like getCurrentPassageHtml, but for BibleFragment.highlightOptions. It returns one
     * Spannable per row with no trailing line breaks, so callers can handle each verse separately.
     */
    public ArrayList<Spannable> getCurrentPassage() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Spannable> passage = new ArrayList<>();

        // Book and chapter come from the static BibleFragment.highlightOptions instead of the
        // commentary reading state.
        int id = getChapterId(BibleFragment.highlightOptions.getBook());

        String query = "SELECT * FROM texts  WHERE chapter_id=" + id + " AND chapter_num = " + BibleFragment.highlightOptions.getChapter();

        try (Cursor cursor = db.rawQuery(query, null)) {
            Log.d("Passage", query);

            if(cursor != null && cursor.moveToFirst()){
                Log.d("Passage", "Cursor is not null");

                do{
                    // Here references are removed with stripVerseRefs, not turned into links.
                    String text = VerseLinker.stripVerseRefs(cursor.getString(cursor.getColumnIndex("text")));
                    String verseNum = cursor.getString(cursor.getColumnIndex("position"));
                    int isHeading = cursor.getInt(cursor.getColumnIndex("head"));

                    Log.d("Passage", text);

                    SpannableString paragraph;

                    if (isHeading == 1){
                        paragraph = new SpannableString("<br><strong>" + text + "</strong>");
                    } else {
                        paragraph = new SpannableString(verseNum + ". " + text);
                    }
                    paragraph.setSpan(new StyleSpan(Typeface.BOLD),0,verseNum.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // List order is the cursor's row order, one entry per heading or verse.
                    passage.add(paragraph);
                } while (cursor.moveToNext());
            } else {
                Log.d("Passage", "Cursor is null");
            }
        }
        catch(Exception e) {
            Log.e("TAG", e.getMessage());
        }

        return passage;
    }

    /**
     * Expects "Book_chapter_verse": "John_3_16" gives title "John", chapter "3", verse 16 and
     * returns {"John 3:16", text}. A non-numeric verse part throws NumberFormatException; fewer
     * than three parts throws ArrayIndexOutOfBoundsException.
     */
    public String[] getVerseText(String reference) {
        String[] split = reference.split("_");
        String title = split[0];
        int titleId = getChapterId(title);
        String chapterNum = split[1];
        int verseNum = Integer.parseInt(split[2]);

        Cursor c;

        String text = "";

        // Needs the database field open, as getChapterId does; the text stays "" when no row
        // matches, and the last row wins if several do.
        c = database.rawQuery("SELECT text FROM texts WHERE chapter_id =" + titleId + " AND chapter_num = ? AND position = ?",
                new String[]{String.valueOf(chapterNum), String.valueOf(verseNum)});

        if(c != null && c.moveToFirst())
        {
            do {
                text = c.getString(c.getColumnIndex("text"));
            } while (c.moveToNext());
        }
        c.close();

        String[] verseSet = new String[2];
        verseSet[0] = title +" "+chapterNum+":"+verseNum;
        verseSet[1] = text;

        return verseSet;
    }

    /**
     * Releases both the separate read-only handle and the helper's own connection.
     */
    @Override
    public synchronized void close() {

        if(database != null)
            database.close();

        super.close();

    }

    /**
     * Opens the copied file read-only and replaces whatever handle the field held.
     */
    public void openDatabase() {

        database = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READONLY);

    }

    //User functions
    public void createHighlightsTable()
    {
        // Probing by query: any exception is taken to mean the table is missing, and it is created
        // in the helper's writable database.
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.query(highlightsTable, null, null, null, null, null, null).close();
        } catch (Exception e) {

            Log.i("DEBUG", "table doesnt exist, creating...");
            // An INTEGER PRIMARY KEY column takes its value from SQLite when an insert leaves it
            // out.
            String CREATE_HIGHLIGHTS_TABLE = "CREATE TABLE "+highlightsTable+"("
                    + "id INTEGER PRIMARY KEY,"
                    + "book TEXT,"
                    + "chapter INTEGER,"
                    + "verse INTEGER,"
                    + "passage TEXT,"
                    + "highlight INTEGER"
                    + ")";

            db.execSQL(CREATE_HIGHLIGHTS_TABLE);
        }

    }

    // Adding new highlight
    public void insertHighlight(Highlight highlight) {
        // The id is not put, so SQLite assigns it; the row id that insert returns is not kept.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("book", highlight.getBook());
        values.put("chapter", highlight.getChapter());
        values.put("verse", highlight.getVerse());
        values.put("passage", highlight.getPassage());
        values.put("highlight", highlight.getHighlighted());

        // Inserting Row
        db.insert(highlightsTable, null, values);
    }

    // Getting single highlight
    public Highlight getHighlight(Highlight highlight) {
        // Book is bound as a parameter, while chapter and verse are spliced in as numbers.
        SQLiteDatabase db = this.getReadableDatabase();

        // build query
        Cursor cursor =
                db.rawQuery("SELECT  * FROM "+highlightsTable+" WHERE book = ? AND chapter = "+highlight.getChapter()+" AND verse = "+highlight.getVerse(),
                        new String[]{String.valueOf(highlight.getBook())});


        // if we got results get the first one
        Highlight newHighlight = null;

        if (cursor.moveToFirst()) {
            // Columns are read by position: 0 id, 1 book, 2 chapter, 3 verse, 5 highlight. The
            // passage column at 4 is not passed on, and only the first matching row is used.
            newHighlight = new Highlight(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1),
                    Integer.parseInt(cursor.getString(2)),
                    Integer.parseInt(cursor.getString(3)),
                    Integer.parseInt(cursor.getString(5)));
            cursor.close();
            return newHighlight;
        }

        cursor.close();
        return null;
    }

    // Updating Highlight
    public int updateHighlight(Highlight highlight) {
        // Overwrites every column of the row whose id equals highlight.getId(); returns the number
        // of rows changed, 0 when no row has that id.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("book", highlight.getBook());
        values.put("chapter", highlight.getChapter());
        values.put("verse", highlight.getVerse());
        values.put("passage", highlight.getPassage());
        values.put("highlight", highlight.getHighlighted());

        // updating row
        return db.update(highlightsTable, values, "id = ?",
                new String[] { String.valueOf(highlight.getId()) });
    }

    /**
     * True as soon as any row for that book, chapter and verse has highlight = 1; rows with other
     * values are ignored.
     */
    public boolean isHighlighted(Highlight highlight) {
        boolean highlighted = false;

        String selectQuery = "SELECT  * FROM "+ highlightsTable
                       +" WHERE book = ? AND chapter = "+highlight.getChapter()+" AND verse = "+highlight.getVerse()+" AND highlight = 1";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(highlight.getBook())});

        if (cursor.moveToFirst()) {
            highlighted = true;
        }

        cursor.close();
        return highlighted;
    }

    
    /**
     * The verses whose text holds the query, in any case, with the columns chapter_id, chapter_num
     * and position first.
     */
    public Cursor searchTexts(String query) {
        // SQLite's LIKE ignores case only for ASCII letters by default, and any % or _ in the
        // query acts as a wildcard. The caller owns the returned cursor and must close it.
        if(database == null)
            openDatabase();

        return database.rawQuery("SELECT chapter_id, chapter_num, position, text FROM texts WHERE text LIKE ?",
                new String[]{"%" + query + "%"});
    }

    /**
     * Opens the read-only handle if needed; returns "" when no chapters row has that _id, and the
     * last row's title if several match.
     */
    public String getBookTitle(int id) {
        String title = "";
        Cursor c;

        if(database == null)
            openDatabase();
        Log.d("Book", String.valueOf(id));
        c = database.rawQuery("SELECT * FROM chapters WHERE _id =" + id, null);

        if(c != null)
        {
            while (c.moveToNext()){
                title = c.getString(c.getColumnIndex("title"));
            }
        }

        c.close();

        return title;
    }
}
