/*
 * Decodes the GIF at "/sdcard/", then LoveItem.app_name, then the "name" extra, into the preview.
 * The share button sends that file through a chooser as an image/gif stream. The content URI comes
 * from FileProvider, using the package name plus ".fileprovider" as the authority.
 */
package prirebex.stadiumgif.phframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shows the GIF that saveGIF wrote, named by the "name" extra, and shares it.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);

        final File file = new File("/sdcard/" + LoveItem.app_name + "/", getIntent().getStringExtra("name"));
        ImageView imgShare = findViewById(R.id.imgShare);
        // BitmapFactory gives a single still image of the GIF. If the file can't be decoded it
        // returns null and the preview stays empty.
        imgShare.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The authority must match a provider declared for this package, or getUriForFile
                // fails.
                Uri uri = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/gif");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the app the user picks read the content URI, which it could not open
                // without this grant.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getString(R.string.share)));
            }
        });
    }
}
