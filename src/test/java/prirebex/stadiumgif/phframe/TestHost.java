package prirebex.stadiumgif.phframe;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves out: Picasso's provider, the stand-in servers, and
 * waiting for background work that posts back to the main looper; and a cached frame row.
 */
public class TestHost {

    public static void setUp() {
        stubs.StubServers.start();
        Robolectric.setupContentProvider(PicassoProvider.class, "prirebex.stadiumgif.phframe.com.squareup.picasso");
    }

    public static void storeFrame(int frameId, String imageUrl, String hoverUrl) {
        ContentValues row = new ContentValues();
        row.put(DbInfo.LOVE_GIF.FRAME_ID, frameId);
        row.put(DbInfo.LOVE_GIF.IMAGE_URL, imageUrl);
        row.put(DbInfo.LOVE_GIF.HOVER_URL, hoverUrl);
        new DbHelper(RuntimeEnvironment.getApplication()).insertRecord(DbInfo.LOVE_GIF.TABLE_FRAME, row);
    }

    public static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            TimeUnit.MILLISECONDS.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        return false;
    }
}
