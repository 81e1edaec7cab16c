package prirebex.stadiumgif.phframe;

import android.app.Activity;

/**
 * Base screen of the crop flow.
 */
public class MonitoredActivity extends Activity {
}
