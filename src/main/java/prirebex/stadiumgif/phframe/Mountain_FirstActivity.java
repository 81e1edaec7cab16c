/*
 * Lists the PNG files in the frames_1 assets folder, strips their extension, sorts the remaining
 * ids numerically and shows them through GridAdapter. Tapping a cell opens ThirdActivity with that
 * cell's id as the int extra "data".
 */
package prirebex.stadiumgif.phframe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Frame picker: the thumbnails in assets "frames_1/<frame_id>.png", in id order.
 */
public class Mountain_FirstActivity extends Activity {

    String[] names = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mountain_first);

        try {
            // If listing fails, names keeps its empty array and the grid shows no cells.
            names = getAssets().list("frames_1");
        } catch (IOException e) {
        }
        for (int i = 0; i < names.length; i++) {
            names[i] = names[i].replace(".png", "");
        }
        // Numeric order, not string order, so 2 sorts before 10. Every name must parse as an int,
        // or parseInt throws here.
        Arrays.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Integer.parseInt(a) - Integer.parseInt(b);
            }
        });

        GridView gridView = findViewById(R.id.grid_frames);
        gridView.setAdapter(new GridAdapter(this, names, "frames_1"));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Mountain_FirstActivity.this, ThirdActivity.class);
                // The position indexes the same sorted array the adapter was given. For example,
                // with ids 1 to 4, position 1 sends 2.
                intent.putExtra("data", Integer.parseInt(names[position]));
                startActivity(intent);
            }
        });
    }
}
