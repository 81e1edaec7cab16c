/*
 * Shows the exit list of apps in a three-column grid when the user leaves home. Tapping a cell
 * opens that app's store page through TapToStartActivity.gotoAppStore. Exit broadcasts
 * ACTION_CLOSE so the home screen finishes as well, while Stay finishes only this screen and home
 * shows again.
 */
package prirebex.stadiumgif.phframe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Exit screen: the exit list of apps; exit closes home through ACTION_CLOSE, stay goes back.
 */
public class AdViewExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adview_exit);

        // Read once, at create time. It is final so the anonymous listener can index it with the
        // tapped position, and that position matches the adapter built from this same list.
        final ArrayList<TapToStartActivity.AdData> arrAdDataExit = TapToStartActivity.AdData.getArrAdDataExit();
        RecyclerView recyclerView = findViewById(R.id.exit_recycle_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new TapToStartActivity.AdViewAdapter(this, arrAdDataExit));
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                TapToStartActivity.gotoAppStore(AdViewExitActivity.this, arrAdDataExit.get(position).getApp_name(), arrAdDataExit.get(position).getPackage_name());
            }
        });

        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The broadcast goes out before finish so that home, which the exit test shows
                // finishing on it, closes too. Without it home would reappear behind this screen.
                sendBroadcast(new Intent(TapToStartActivity.ACTION_CLOSE));
                finish();
            }
        });
        findViewById(R.id.btn_stay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
