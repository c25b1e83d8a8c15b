/*
 * Queries the shipped database through CycleValueDAO and reads the name column of each cursor row.
 * An empty string means no filter: engine types are all or only those carrying a part, models are
 * those of a type optionally narrowed by part, and part numbers are filtered by type, by model or
 * by both.
 */
package com.elrimex.cyclevaluecalculator.dao;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The DAO's filters on the shipped database. */
@RunWith(RobolectricTestRunner.class)
public class CycleValueDAOTest {

    private final CycleValueDAO dao = new CycleValueDAO(RuntimeEnvironment.getApplication());

    private static List<String> rows(Cursor cursor) {
        List<String> rows = new ArrayList<>();
        // The loop starts at the cursor's current position without moving first, so the DAO must
        // return cursors already on the first row.
        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            rows.add(cursor.getString(1));
        }
        return rows;
    }

    @Test
    public void engineTypesAllOrThoseCarryingThePart() {
        assertEquals(List.of("Turbofan", "Turboprop"), rows(dao.getEngineTypes("")));
        assertEquals(List.of("Turboprop"), rows(dao.getEngineTypes("PN-2001")));
    }

    @Test
    public void engineModelsOfTheTypeOptionallyCarryingThePart() {
        assertEquals(List.of("TF-100", "TF-200"), rows(dao.getEngineModels("Turbofan", "")));
        assertEquals(List.of("TF-100"), rows(dao.getEngineModels("Turbofan", "PN-1002")));
    }

    @Test
    public void partNumbersByEitherFilterLeaveOutZeroLimits() {
        assertEquals(List.of("PN-1001", "PN-1002", "PN-2001", "PN-2002"), rows(dao.getPartNumbers("", "")));
        assertEquals(List.of("PN-2001", "PN-2002"), rows(dao.getPartNumbers("Turboprop", "")));
        // A model alone is enough to narrow the part list.
        assertEquals(List.of("PN-1001"), rows(dao.getPartNumbers("", "TF-200")));
        assertEquals(List.of("PN-1001", "PN-1002"), rows(dao.getPartNumbers("Turbofan", "TF-100")));
    }
}
