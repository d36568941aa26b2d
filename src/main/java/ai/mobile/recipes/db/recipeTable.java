/*
 * Stores saved recipes in one local SQLite table and hands them back as Cursors. The nested helper
 * creates or migrates the schema. The outer class opens one writable connection, turns recipeData
 * objects into column values for inserts and updates, and runs the lookups. open() must run before
 * any other instance method, because it is the only place mDb is set. Cursors returned by the get
 * methods are already on their first row, and the caller is responsible for closing them.
 */
package ai.mobile.recipes.db;

import ai.mobile.recipes.App;
import ai.mobile.recipes.objects.recipeData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class recipeTable {

    private static final String DATABASE_NAME = "db_recipes";
    private static final String DATABASE_TABLE = "recipes";
    /**
     * Raising this number makes the helper call onUpgrade on devices whose stored database has a
     * lower version.
     */
    private static final int DATABASE_VERSION = 4;

    private static final String TAG = "RecipeTable";

    /**
     * Local row key. Favs passes a tapped grid item's id to getRecipeID, which matches it against
     * this column.
     */
    public static final String KEY_ROWID = "_id";
    /**
     * Recipe id taken from recipeData.getID(). It is separate from the local row key and is what
     * getRecipeBySiteID and getRecipeExists match on.
     */
    public static final String KEY_SITEID = "rcp_id";
    public static final String KEY_DATE = "rcp_date";
    public static final String KEY_TITLE = "rcp_title";
    public static final String KEY_PRODUCTS = "rcp_products";
    public static final String KEY_MAKING = "rcp_making";
    public static final String KEY_PHOTO = "rcp_photo";
    public static final String KEY_NOTES = "rcp_notes";
    public static final String KEY_PREP_TIME = "rcp_prep_time";
    public static final String KEY_COOK_TIME = "rcp_cook_time";
    public static final String KEY_PORTIONS = "rcp_portions";
    public static final String KEY_SUBTITLE = "rcp_subtitle";
    public static final String KEY_RELATED = "rcp_related";
    public static final String KEY_SUBRECIPE = "rcp_subrecipe";
    public static final String KEY_SUBRECIPE_ID = "rcp_subrecipe_id";

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private final Context mCtx;

    /**
     * Site id, date, title, products and making are NOT NULL. addRecipe and updateRecipe always
     * write these five, so a null from any of their getters makes the write fail.
     */
    private static final String DATABASE_CREATE =
            "create table recipes (" +
                    "_id integer primary key autoincrement, " +
                    "rcp_id integer not null, " +
                    "rcp_date text not null, " +
                    "rcp_title text not null, " +
                    "rcp_products text not null, " +
                    "rcp_making text not null, " +
                    "rcp_photo text, " +
                    "rcp_notes text, " +
                    "rcp_prep_time text, " +
                    "rcp_cook_time text, " +
                    "rcp_portions text, " +
                    "rcp_subtitle text, " +
                    "rcp_related text, " +
                    "rcp_subrecipe text, " +
                    "rcp_subrecipe_id integer" +
                    ");";

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // SQLiteOpenHelper compares DATABASE_VERSION with the stored version on first open. It
            // calls onCreate for a new file and onUpgrade for an older one.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(TAG, "Creating DataBase: " + DATABASE_CREATE);
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Version 3 is migrated in place by adding columns, so its rows survive. Every other
            // older version is dropped and rebuilt empty. For example, a version 2 database loses
            // all saved recipes.
            if (oldVersion == 3) {
                db.execSQL("ALTER TABLE recipes ADD COLUMN rcp_prep_time text;");
                db.execSQL("ALTER TABLE recipes ADD COLUMN rcp_cook_time text;");
                db.execSQL("ALTER TABLE recipes ADD COLUMN rcp_portions text;");
                db.execSQL("ALTER TABLE recipes ADD COLUMN rcp_related text;");
                db.execSQL("ALTER TABLE recipes ADD COLUMN rcp_subtitle text;");
            } else {
                db.execSQL("DROP TABLE IF EXISTS recipes");
                onCreate(db);
            }
        }
    }

    public recipeTable(Context ctx) {
        this.mCtx = ctx;
    }

    public recipeTable open() throws SQLException {
        Log.i(TAG, "Opening DataBase Connection....");
        mDbHelper = new DatabaseHelper(mCtx);
        // The first call here is what actually triggers onCreate or onUpgrade. It can throw if the
        // database cannot be opened for writing.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper's database. Call open() again before using any query or write method.
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * Returns the new row's _id, or -1 when the insert fails.
     */
    public long addRecipe(recipeData tmpRecipe) {
        Log.i(TAG, "Inserting record...");
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_SITEID, tmpRecipe.getID());
        initialValues.put(KEY_DATE, tmpRecipe.getDate());
        initialValues.put(KEY_TITLE, tmpRecipe.getTitle());
        initialValues.put(KEY_PRODUCTS, tmpRecipe.getIngredients());
        initialValues.put(KEY_MAKING, tmpRecipe.getMaking());
        // Optional columns are written only when their getter is non-null. Columns left out of the
        // insert are stored as NULL.
        if (tmpRecipe.getNotes() != null) {
            initialValues.put(KEY_NOTES, tmpRecipe.getNotes());
        }
        if (tmpRecipe.getSubtitle() != null) {
            initialValues.put(KEY_SUBTITLE, tmpRecipe.getSubtitle());
        }
        if (tmpRecipe.getPhotoURL() != null) {
            initialValues.put(KEY_PHOTO, tmpRecipe.getPhotoURL());
        }
        if (tmpRecipe.getSubrecipes() != null) {
            // The subrecipe id is written only together with the subrecipe text, never on its own.
            initialValues.put(KEY_SUBRECIPE, tmpRecipe.getSubrecipes());
            initialValues.put(KEY_SUBRECIPE_ID, tmpRecipe.getSubrecipe_id());
        }
        if (tmpRecipe.getPrepTime() != null) {
            initialValues.put(KEY_PREP_TIME, tmpRecipe.getPrepTime());
        }
        if (tmpRecipe.getCook_time() != null) {
            initialValues.put(KEY_COOK_TIME, tmpRecipe.getCook_time());
        }
        if (tmpRecipe.getPortions() != null) {
            initialValues.put(KEY_PORTIONS, tmpRecipe.getPortions());
        }
        Log.i(App.TAG, "Record added");
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }


    /**
     * Returns true only when a row with this _id was removed. Any exception is logged and reported
     * as false.
     */
    public boolean deleteRecipe(long rowId) {
        boolean ret = false;
        try {
            ret = mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
        } catch (Exception e) {
            Log.e(App.TAG, e.getStackTrace().toString());
        }
        return ret;
    }

    public boolean deleteAll() {
        // The where clause "1" matches every row, which makes delete return the number of rows
        // removed. The method therefore returns false when the table was already empty.
        return mDb.delete(DATABASE_TABLE, "1", null) > 0;
    }

    public Cursor getAllRecipes() {
        // Returns every row, with no filter or ordering, over fifteen columns. Favs binds this
        // cursor to its grid.
        return mDb.query(DATABASE_TABLE, new String[]{KEY_ROWID, KEY_SITEID, KEY_DATE, KEY_TITLE, KEY_PRODUCTS, KEY_MAKING, KEY_PHOTO, KEY_NOTES, KEY_SUBRECIPE, KEY_SUBRECIPE_ID, KEY_PREP_TIME, KEY_COOK_TIME, KEY_PORTIONS, KEY_RELATED, KEY_SUBTITLE},
                null, null, null, null, null);
    }

    public Cursor getRecipe(long rowId) throws SQLException {
        Log.i("Getting recipe ID:", Long.toString(rowId));
        // The distinct flag is set, but the selection is on the unique _id, so at most one row
        // comes back.
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[]{KEY_ROWID, KEY_SITEID, KEY_DATE, KEY_TITLE, KEY_PRODUCTS, KEY_MAKING, KEY_PHOTO, KEY_NOTES, KEY_SUBRECIPE, KEY_SUBRECIPE_ID, KEY_PREP_TIME, KEY_COOK_TIME, KEY_PORTIONS, KEY_RELATED, KEY_SUBTITLE},
                        KEY_ROWID + "=" + rowId, null, null, null, null, null);
        if (mCursor != null) {
            // moveToFirst returns false when nothing matched. A caller reading columns should
            // first check getCount() for an _id that may not exist.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Matches on the site id. The column has no unique constraint, so several rows can match and
     * the cursor starts on the first one.
     */
    public Cursor getRecipeBySiteID(long SiteID) throws SQLException {
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[]{KEY_ROWID, KEY_SITEID, KEY_DATE, KEY_TITLE, KEY_PRODUCTS, KEY_MAKING, KEY_PHOTO, KEY_NOTES, KEY_SUBRECIPE, KEY_SUBRECIPE_ID, KEY_PREP_TIME, KEY_COOK_TIME, KEY_PORTIONS, KEY_RELATED, KEY_SUBTITLE},
                        KEY_SITEID + "=" + SiteID, null, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns only _id and the site id. Favs uses it to turn a tapped row into the site id it
     * sends to the viewer.
     */
    public Cursor getRecipeID(long rowId) throws SQLException {
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[]{KEY_ROWID, KEY_SITEID}, KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Unlike the other lookups, this method closes its own cursor and returns only whether the
     * site id matched at least one row.
     */
    public boolean getRecipeExists(int siteID) throws SQLException {
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[]{KEY_ROWID, KEY_SITEID}, KEY_SITEID + "=" + siteID, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            if (mCursor.getCount() > 0) {
                Log.i("Recipe exists:", new Boolean(true).toString());
                mCursor.close();
                return true;
            } else {
                Log.i("Recipe exists:", new Boolean(false).toString());
            }
            mCursor.close();
            return false;
        } else {
            Log.i("Recipe exists:", new Boolean(false).toString());
        }
        return false;

    }

    /**
     * Returns just _id and the photo column for one row, positioned on that row.
     */
    public Cursor getRecipePhoto(long rowId) throws SQLException {
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[]{KEY_ROWID, KEY_PHOTO}, KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns true when a row with this _id was updated. An optional field that is null in
     * tmpRecipe is left out of args, so the stored value stays as it was rather than being
     * cleared.
     */
    public boolean updateRecipe(int rowId, recipeData tmpRecipe) {
        ContentValues args = new ContentValues();
        args.put(KEY_SITEID, tmpRecipe.getID());
        args.put(KEY_DATE, tmpRecipe.getDate());
        args.put(KEY_TITLE, tmpRecipe.getTitle());
        args.put(KEY_PRODUCTS, tmpRecipe.getIngredients());
        args.put(KEY_MAKING, tmpRecipe.getMaking());
        if (tmpRecipe.getNotes() != null) {
            args.put(KEY_NOTES, tmpRecipe.getNotes());
        }
        if (tmpRecipe.getPhotoURL() != null) {
            args.put(KEY_PHOTO, tmpRecipe.getPhotoURL());
        }
        if (tmpRecipe.getSubrecipes() != null) {
            args.put(KEY_SUBRECIPE, tmpRecipe.getSubrecipes());
            args.put(KEY_SUBRECIPE_ID, tmpRecipe.getSubrecipe_id());
        }
        if (tmpRecipe.getPrepTime() != null) {
            args.put(KEY_PREP_TIME, tmpRecipe.getPrepTime());
        }
        if (tmpRecipe.getCook_time() != null) {
            args.put(KEY_COOK_TIME, tmpRecipe.getCook_time());
        }
        if (tmpRecipe.getPortions() != null) {
            args.put(KEY_PORTIONS, tmpRecipe.getPortions());
        }
        if (tmpRecipe.getSubtitle() != null) {
            args.put(KEY_SUBTITLE, tmpRecipe.getSubtitle());
        }
        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

}
