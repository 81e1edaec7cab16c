package prirebex.stadiumgif.phframe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves out: Picasso's provider, the stand-in servers, and
 * waiting for background work that posts back to the main looper.
 */
public class TestHost {

    public static void setUp() {
        stubs.StubServers.start();
        Robolectric.setupContentProvider(PicassoProvider.class, "prirebex.stadiumgif.phframe.com.squareup.picasso");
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
