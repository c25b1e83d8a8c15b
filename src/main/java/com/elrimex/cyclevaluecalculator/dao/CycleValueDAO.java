/*
 * Opens a SQLite database shipped in the app's assets through SQLiteAssetHelper and runs lookup
 * queries over engine types, engine models and part numbers. Each query method builds its SQL from
 * fixed fragments, adding joins through CycleLifeLimit and PartNumber and extra WHERE clauses only
 * for non-empty filter values. It binds the filters to ? placeholders in the order they appear,
 * moves the cursor to its first row and returns it. An empty string means "no filter"; a null
 * filter throws on equals.
 */
package com.elrimex.cyclevaluecalculator.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

/*
 * Handles connection to/from sqlite database
 * */
public class CycleValueDAO extends SQLiteAssetHelper
{   private static final String DATABASE_NAME = "cycle_value.db";
    private static final Integer DATABASE_VERSION = 1;

    public CycleValueDAO(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // With the file deleted, the first getReadableDatabase call finds no database, so the
        // asset helper copies it again from assets; local changes to the database do not survive a
        // new instance.
        context.deleteDatabase(DATABASE_NAME);        //Fresh database to copy over from assets folder
    }

    /**
     * Lists distinct engine types by name; a non-empty partNumber keeps only types with a model
     * that has a cycle life limit for that part.
     */
    public Cursor getEngineTypes(String partNumber) {
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery;                                         //Contains part number?

        // Aliasing the id column as _id gives the cursor the column name that Android's
        // CursorAdapter requires; the trailing space in both branches keeps the appended ORDER BY
        // separate.
        selectQuery = (!partNumber.equals(""))
                ? "SELECT DISTINCT et.EngineTypeId _id, et.Type FROM EngineType AS et JOIN EngineModel AS em ON et.EngineTypeId = em.EngineTypeId JOIN CycleLifeLimit AS cll ON em.EngineModelId = cll.EngineModelId JOIN PartNumber AS pn ON cll.PartNumberId = pn.PartNumberId WHERE pn.Number = ? "
                : "SELECT DISTINCT et.EngineTypeId _id, et.Type FROM EngineType AS et ";
        selectQuery += "ORDER BY et.Type ASC;";
        // The argument count must match the placeholders: one when filtering by part number, none
        // otherwise.
        String[] selectionArgs = (!partNumber.equals("")) ? new String[]{partNumber} : new String[]{};

        Cursor mCursor = db.rawQuery(selectQuery, selectionArgs);
        // Moving to the first row also makes the cursor run the query now, before db.close()
        // below.
        mCursor.moveToFirst();

        db.close();

        return mCursor;
    }

    /**
     * Always filters by engine type; a non-empty partNumber adds the CycleLifeLimit and PartNumber
     * joins and a second condition. For engineType "X" and partNumber "", the SQL has one
     * placeholder and the args are {"X"}.
     */
    public Cursor getEngineModels(String engineType, String partNumber) {
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery;                 //Contains part number?

        selectQuery = (!partNumber.equals(""))
                ? "SELECT DISTINCT em.EngineModelId _id, em.Model FROM EngineModel AS em JOIN EngineType AS et ON em.EngineTypeId = et.EngineTypeId JOIN CycleLifeLimit AS cll ON em.EngineModelId = cll.EngineModelId JOIN PartNumber AS pn ON cll.PartNumberId = pn.PartNumberId "
                : "SELECT DISTINCT em.EngineModelId _id, em.Model FROM EngineModel AS em JOIN EngineType AS et ON em.EngineTypeId = et.EngineTypeId ";
        selectQuery += "WHERE et.Type=? ";
        // This clause follows "WHERE et.Type=?", so the args must list engineType before
        // partNumber.
        selectQuery += (!partNumber.equals("")) ? "AND pn.Number=? " : "";
        selectQuery += "ORDER BY em.Model;";
        String[] selectionArgs = (!partNumber.equals(""))
                ? new String[]{engineType, partNumber}
                : new String[]{engineType};

        Cursor mCursor = db.rawQuery(selectQuery, selectionArgs);
        mCursor.moveToFirst();

        db.close();

        return mCursor;
    }

    /**
     * Returns one row per part number with its cycle limit, list price, repair cost, description
     * and catalog date. The engine joins are added when either filter is set, so both tables are
     * available to the type and model conditions.
     */
    public Cursor getPartNumbers(String engineType, String engineModel) {
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = (!engineType.equals("") || !engineModel.equals(""))
                ? "SELECT DISTINCT pn.PartNumberId _id, pn.Number, cll.CycleLimit, pn.CurrentListPrice, pn.RepairCost, pn.Description, pn.CatalogDate FROM PartNumber AS pn JOIN CycleLifeLimit AS cll ON pn.PartNumberID = cll.PartNumberId JOIN EngineModel AS em ON cll.EngineModelId = em.EngineModelId JOIN EngineType AS et ON em.EngineTypeId = et.EngineTypeId "
                : "SELECT DISTINCT pn.PartNumberId _id, pn.Number, cll.CycleLimit, pn.CurrentListPrice, pn.RepairCost, pn.Description, pn.CatalogDate FROM PartNumber AS pn JOIN CycleLifeLimit AS cll ON pn.PartNumberID = cll.PartNumberId ";
        List<String> selectionArgs = new ArrayList<>();
        // The WHERE clause is always present, so each optional filter below can start with AND.
        selectQuery += "WHERE cll.CycleLimit != 0 ";        //Exclude part numbers with no cycle limit
        if (!engineType.equals("")) {
            selectQuery += "AND et.Type = ? ";
            selectionArgs.add(engineType);
        }
        if (!engineModel.equals("")) {
            selectQuery += "AND em.Model = ? ";
            selectionArgs.add(engineModel);
        }
        // A part listed for several models yields one row; SQLite takes its CycleLimit and other
        // columns from one row of that group.
        selectQuery += "GROUP BY pn.Number ";       //Eliminate duplicate records
        selectQuery += "ORDER BY pn.Number ASC;";

        // The array is sized to the filters added, so it is empty when neither filter is set.
        Cursor mCursor = db.rawQuery(selectQuery, selectionArgs.toArray(new String[0]));
        mCursor.moveToFirst();

        db.close();

        return mCursor;
    }
}
