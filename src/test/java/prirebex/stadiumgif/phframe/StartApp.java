package prirebex.stadiumgif.phframe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, not part of the test run: mvn -q test -Dtest=StartApp. Starts the stand-in servers,
 * starts the launcher activity that the manifest names and the service it starts, waits for
 * their background work, saves the screen to target/home.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static void collect(View view, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    @Test
    public void start() throws Exception {
        TestHost.setUp();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GetCardService.class, service).create().startCommand(0, 1);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        final DbHelper dbHelper = new DbHelper(app);
        final View root = home.getWindow().getDecorView();
        TestHost.waitUntil(() -> {
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View view : views) {
                if (view.getId() == R.id.appicon && ((ImageView) view).getDrawable() == null) {
                    return false;
                }
            }
            return ((ViewGroup) home.findViewById(R.id.adView)).getChildCount() > 0
                    && dbHelper.checkData() > 0 && prefs.contains("stadiumad_banner");
        });

        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getSimpleName() + "; screen saved to target/home.png");
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View view : views) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  shows: " + ((TextView) view).getText());
            }
        }
        System.out.println("Frames cached: " + dbHelper.checkData() + "; ad codes: "
                + prefs.getString("stadiumad_banner", "") + ", " + prefs.getString("stadiumad_inter", ""));
    }
}
