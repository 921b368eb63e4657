/*
 * Robolectric tests of EventStore over the app's files directory: scanning pending event files,
 * cleaning up events together with their files, inserting, querying and deleting rows by range and
 * status, and clearing everything. setUp initialises analytics, builds a store and clears it, then
 * recreates the event and log folders, so each test counts from an empty store. Files made by the
 * helper carry modified time 1000, below both scan cutoffs used here.
 */
package com.transsion.athena.data.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.transsion.athena.config.data.model.StorageDirs;
import com.transsion.athena.data.Event;
import com.transsion.athena.data.EventQueryResult;
import com.transsion.ga.AthenaAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {
    private EventStore store;
    private File events;
    private File logs;

    @Before
    public void setUp() {
        AthenaAnalytics.init(RuntimeEnvironment.getApplication(), "ch", 3622, true, true);
        store = new EventStore();
        // Starting from a cleared store lets the exact counts asserted below hold whatever the
        // store held before.
        store.clearAll();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        events = new File(files, StorageDirs.EVENT_DIR);
        logs = new File(files, StorageDirs.LOG_DIR);
        events.mkdirs();
        logs.mkdirs();
    }

    private File file(File dir, String name) throws Exception {
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        // A modified time of 1000 ms keeps every test file older than the first scan's cutoff of
        // 2000.
        file.setLastModified(1000);
        return file;
    }

    /**
     * The name is "e" plus the time, so events within a test have distinct names; the data bundle
     * is empty.
     */
    private static Event event(int appId, long time, int reportMode) {
        return new Event(appId, "e" + time, time, new Bundle(), reportMode);
    }

    @Test
    public void scanRenamesEventFilesOnceAndEmptiesTheLogs() throws Exception {
        file(events, "f_1-a");
        file(events, "r_2-b");
        file(events, "f_3-cupload99");
        file(events, "other");
        file(logs, "log1");
        List<String> handed = new ArrayList<>();
        // Expected outcome: files prefixed f_ or r_ are handed on with "upload" and more appended
        // to the name, while an already marked name such as f_3-cupload99 is kept as is. The file
        // named other is neither handed on nor deleted, and the log folder is emptied.
        store.scanPendingFiles(2000, item -> handed.add(item.getFile().getName()));

        // Sorting fixes the order for the assertions: f_1…, then f_3…, then r_2….
        Collections.sort(handed);
        assertEquals(3, handed.size());
        assertTrue(handed.get(0).startsWith("f_1-aupload"));
        assertEquals("f_3-cupload99", handed.get(1));
        assertTrue(handed.get(2).startsWith("r_2-bupload"));
        assertTrue(new File(events, "other").exists());
        assertEquals(0, logs.list().length);

        // Marked files are handed on again at the next scan.
        handed.clear();
        // The three marked files are handed on again, and the count stays three, so no file is
        // lost or doubled by the second pass.
        store.scanPendingFiles(System.currentTimeMillis() + 1000, item -> handed.add(item.getFile().getName()));
        assertEquals(3, handed.size());
    }

    @Test
    public void cleanupDeletesFilesOfTheIdsAndOtherFilesThenTheRows() throws Exception {
        store.insertEvent(event(1, 10, 0));
        store.insertEvent(event(1, 20, 0));
        // As used here, queryEvents takes a start time, an end time, the app id as a string, a
        // limit and a status; ids holds the two new row ids.
        List<Long> ids = store.queryEvents(0, 100, "1", 10, 0).ids;
        // This file's id part matches the first row, so cleanup can tie the file to that row.
        file(events, "f_" + ids.get(0) + "-x");
        file(events, "r_77-y");
        file(events, "other");
        file(logs, "log1");

        // With the flag false, only the listed row is removed: one row remains and all three files
        // stay.
        store.cleanupEvents(Arrays.asList(ids.get(0)), false, null);
        assertEquals(3, events.list().length);
        assertEquals(1, store.queryEvents(0, 100, "1", 10, 0).events.size());

        List<String> results = new ArrayList<>();
        // With the flag true, the file of a listed id, the unrelated file and the logs are
        // deleted, while r_77-y stays because id 77 is not listed. The callback receives the
        // single string "1".
        store.cleanupEvents(ids, true, results::add);
        assertEquals(Arrays.asList("r_77-y"), Arrays.asList(events.list()));
        assertEquals(0, logs.list().length);
        assertEquals(0, store.queryEvents(0, 100, "1", 10, 0).events.size());
        assertEquals(Arrays.asList("1"), results);
    }

    @Test
    public void insertQueryAndDeleteInRange() {
        // The first insert into the empty store returns 1.
        assertEquals(1, store.insertEvent(event(1, 10, 1)));
        store.insertEvent(event(1, 20, 0));
        store.insertEvent(event(1, 30, 0));
        store.insertEvent(event(2, 20, 0));
        List<Object> callbacks = new ArrayList<>();
        // Both events are stored, yet the callback runs once for the whole batch rather than once
        // per event.
        assertEquals(2, store.insertEvents(new ArrayList<>(Arrays.asList(event(1, 40, 0), event(1, 50, 0))), callbacks::add));
        assertEquals(1, callbacks.size());

        // Report modes 1 and 2 are stored as blocking (status 1).
        assertEquals(1, store.queryEvents(0, 100, "1", 10, 1).events.size());
        // Worked case: the status-0 events of app "1" between 15 and 45 are at times 20, 30 and 40
        // (time 10 is status 1), and limit 2 keeps the earliest two, 20 and 30.
        EventQueryResult pending = store.queryEvents(15, 45, "1", 2, 0);
        assertEquals(Arrays.asList(20L, 30L), Arrays.asList(pending.events.get(0).time, pending.events.get(1).time));

        // Removes the app-1 rows at 20 and 30; app 1 keeps 40 and 50 in status 0, and the app-2
        // row at time 20 survives.
        assertEquals(2, store.deleteEventsInRange(20, 30, "1"));
        assertEquals(2, store.queryEvents(0, 100, "1", 10, 0).events.size());
        assertEquals(1, store.queryEvents(0, 100, "2", 10, 0).events.size());

        // Removing type 1 reports true and empties the status-1 query for app "1".
        assertTrue(store.removeEventsOfType(1));
        assertEquals(0, store.queryEvents(0, 100, "1", 10, 1).events.size());
    }

    @Test
    public void clearAllEmptiesRowsAndFolders() throws Exception {
        store.insertEvent(event(1, 10, 0));
        file(events, "f_1-a");
        file(logs, "log1");
        // A query with a null app id then finds nothing, and both folders are left empty.
        store.clearAll();
        assertEquals(0, store.queryEvents(0, 100, null, 10, 0).events.size());
        assertEquals(0, events.list().length);
        assertEquals(0, logs.list().length);
        assertFalse(new File(events, "f_1-a").exists());
    }
}
