/*
 * Tests how GetCardService copies frame rows from the server into the database. An empty table
 * gets every frame, and a table with as many rows is updated in place. A shorter table gains only
 * the missing frames, and an unreachable server leaves the table untouched. Each test runs the
 * service's start command directly, with AsyncTasks run at once on the calling thread, then reads
 * the rows through DbHelper.
 */
package prirebex.stadiumgif.phframe;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FrameSyncTest {
    private static final String FRAMES = "http://service.example/prank_adservice/frames/";
    private DbHelper dbHelper;

    @Before
    public void setUp() {
        TestHost.setUp();
        // Tasks run inline when executed, so the sync has finished by the time onStartCommand
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        dbHelper = new DbHelper(RuntimeEnvironment.getApplication());
    }

    private void store(int frameId, String url) {
        TestHost.storeFrame(frameId, url, url);
    }

    private GetCardService sync(String serverUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetCardService.class);
        GetCardService service = Robolectric.buildService(GetCardService.class, intent).create().get();
        if (serverUrl != null) {
            // hostUrl is the server base the service fetches from; passing null keeps the
            // service's own value.
            service.hostUrl = serverUrl;
        }
        // Calls the start command by hand, as the system would after create.
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    private void assertOneRowPerFrame() {
        // The server offers four frames; each id must have exactly one row, holding the served
        // image and hover addresses.
        assertEquals(4, dbHelper.checkData());
        for (int id = 1; id <= 4; id++) {
            assertEquals(1, dbHelper.getLoveGIF(id).size());
            assertEquals(FRAMES + id + ".png", dbHelper.getLoveGIF(id).get(0).getImage_url());
            assertEquals(FRAMES + id + "_hover.png", dbHelper.getLoveGIF(id).get(0).getHover_url());
        }
    }

    @Test
    public void emptyTableGetsEveryFrame() {
        sync(null);
        assertOneRowPerFrame();
    }

    @Test
    public void equalCountUpdatesRowsInPlace() {
        for (int id = 1; id <= 4; id++) {
            // The same count as the server, but with stale addresses, so the sync must replace
            // them rather than add rows.
            store(id, "old");
        }
        sync(null);
        assertOneRowPerFrame();
    }

    @Test
    public void fewerStoredRowsAppendOnlyTheNewFrames() {
        store(1, FRAMES + "1.png");
        store(2, FRAMES + "2.png");
        sync(null);
        // The second sync must find the counts equal and add nothing, so the total stays at four.
        sync(null);
        assertEquals(4, dbHelper.checkData());
        assertEquals(1, dbHelper.getLoveGIF(3).size());
        assertEquals(FRAMES + "4_hover.png", dbHelper.getLoveGIF(4).get(0).getHover_url());
    }

    @Test
    public void noServerLeavesTableAsItWas() {
        store(1, "kept");
        // Nothing answers at this host, so the fetch fails and the stored row must survive
        // unchanged.
        sync("http://no-server.example/prank_adservice/");
        assertEquals(1, dbHelper.checkData());
        assertEquals("kept", dbHelper.getLoveGIF(1).get(0).getImage_url());
    }
}
