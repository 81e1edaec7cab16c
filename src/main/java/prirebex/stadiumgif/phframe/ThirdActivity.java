/*
 * Lets the user place a photo into a chosen frame and save the result as a two-frame animated GIF.
 * onCreate reads a frame id from the launching intent, loads the first matching DbHelper item's
 * background and hover images with Picasso, and puts a PhotoSortrView inside the photosortr
 * layout. The gallery and camera buttons each lead through onActivityResult to CropImageActivity,
 * which works on mFileTemp. The cropped bitmap is then handed to the PhotoSortrView. Saving
 * snapshots relMain and relMainHover as the GIF frames in LoadData, then shows a loaded
 * interstitial ad before ShareActivity opens, or opens ShareActivity directly.
 */
package prirebex.stadiumgif.phframe;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.touch.select.PhotoSortrView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The click interface here handles only lin_ad_back. The gallery and camera buttons use their own
 * anonymous listeners, and the remove and save buttons go to onClickbtn.
 */
public class ThirdActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Screen size in pixels from DisplayMetrics, used as the resize target for both Picasso loads.
     */
    int height, width;

    ImageView trans, img_hover, img_old_hover;

    /**
     * Frame number from the "frame" extra. 101 is the default when the extra is absent and is
     * mapped to 1 before it reaches the PhotoSortrView.
     */
    int frame;

    /**
     * Picker buttons. onClickbtn's remove case makes a GONE one visible again.
     */
    ImageView gallery, camera;
    private ProgressDialog progressDialog;
    ImageView imgEf;
    ImageView imgBack;
    public static final String TAG = "MyActivity";

    RelativeLayout relMain, rel, bdv2, bdv3, relMainHover, photoSorter;
    LinearLayout lin_ad_back;
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    /**
     * File that the crop screen edits. It starts as temp_photo.jpg, the gallery branch copies the
     * picked image into it, and the camera branch replaces it with a new timestamped file.
     */
    private File mFileTemp;
    PhotoSortrView ps;
    /**
     * While this is nonzero, onClickbtn refuses to remove the placed image and shows a toast
     * instead.
     */
    int chkEffect = 0;

    /**
     * Set when an interstitial finishes loading, and cleared when it is dismissed, fails to show
     * or fails to load. onPostExecute checks it to choose between showing the ad and opening
     * ShareActivity directly.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Base name of the last saved GIF without its extension. saveGIF writes it on the UI thread,
     * and onPostExecute and the ad callbacks read it. Null marks a failed save.
     */
    String name;
    DbHelper dbHelper;
    ArrayList<LoveItem> gif_frames = new ArrayList<LoveItem>();
    /**
     * Id from the "data" extra, defaulting to 0, used to query DbHelper for the frame images.
     */
    int frameId;
    private ProgressDialog pDialog;

    SharedPreferences sharedPreference;


    /**
     * Requests an interstitial with the ad unit id stored under "stadiumad_inter" in the default
     * shared preferences, so sharedPreference must be set before the first call. Once the ad
     * loads, its callbacks open ShareActivity after the ad closes, in place of onPostExecute doing
     * so.
     */
    public void loadAd(){
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        AdManagerInterstitialAd.load(ThirdActivity.this,sharedPreference.getString("stadiumad_inter",""), adRequest,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // The used ad is dropped and the next one requested at once, so a
                                // later save can show a fresh ad.
                                mInterstitialAd = null;
                                loadAd();
                                Intent intent=new Intent(ThirdActivity.this,ShareActivity.class);
                                intent.putExtra("name", name+".gif");
                                // CLEAR_TOP reuses a ShareActivity already in the task and clears
                                // the activities above it, instead of stacking a new copy.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show; the share screen opens as on dismissal.
                                mInterstitialAd = null;
                                Intent intent=new Intent(ThirdActivity.this,ShareActivity.class);
                                intent.putExtra("name", name+".gif");
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }

                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // No retry is made here. mInterstitialAd stays null, so the next save
                        // opens ShareActivity directly.
                        mInterstitialAd = null;
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.third);

        // This must come before loadAd, which reads the ad unit id from these preferences.
        sharedPreference= PreferenceManager.getDefaultSharedPreferences(this);

        // Ads load only when the constant flag is on. Any exception from loadAd is ignored, so the
        // screen still opens.
        if (PrireBex_Const.isActive_adMob) {
            try {
                loadAd();
            } catch (Exception e) {

            }
        }
        dbHelper = new DbHelper(this);

        Intent intent = getIntent();
        frameId = intent.getIntExtra("data",0);
        frame = intent.getIntExtra("frame", 101);
        // Example: an intent without "frame" gives 101, which becomes frame 1. An explicit 101 is
        // treated the same way.
        if (frame == 101) {
            frame = 1;
        }

        // gif_frames.get(0) throws if getLoveGIF returns an empty list, so frameId must match at
        // least one stored item.
        gif_frames = dbHelper.getLoveGIF(frameId);
        LoveItem gf_item = gif_frames.get(0);

        trans = findViewById(R.id.trans);
        imgBack = findViewById(R.id.imgBack);
        img_hover = findViewById(R.id.imgBackHover);
        img_old_hover = findViewById(R.id.imgBackOldHover);

        lin_ad_back = findViewById(R.id.lin_ad_back);
        lin_ad_back.setOnClickListener(this);

        // The default display's metrics give the full screen size in pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;

        progressDialog = createProgressDialog(ThirdActivity.this);
        progressDialog.show();

        // Images are scaled to the full screen size in pixels. The progress dialog is dismissed
        // when the load ends either way, and the trans overlay is set only after the background has
        // loaded.
        Picasso.get().load(gf_item.getImage_url()).resize(width,height).into(imgBack, new Callback() {
            @Override
            public void onSuccess() {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                trans.setImageResource(R.drawable.trans120);
            }

            @Override
            public void onError(Exception e) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });

        Picasso.get().load(gf_item.getHover_url()).resize(width,height).into(img_hover);
        // The hover image loads now but stays hidden until onClickbtn's save case makes it
        // visible, before LoadData captures the frames.
        img_hover.setVisibility(View.GONE);

        imgEf = findViewById(R.id.imgEf);

        relMain = findViewById(R.id.relMain);
        relMainHover = findViewById(R.id.relMainHover);
        rel = findViewById(R.id.photosortr);
        bdv2 = findViewById(R.id.bdv2);
        bdv3 = findViewById(R.id.bdv3);

        this.photoSorter = findViewById(R.id.photosortr1);
        // PhotoSortrView gets the application context, the photosortr1, bdv2 and bdv3 layouts, and
        // the frame number. rel is emptied first so it holds only this view.
        ps = new PhotoSortrView(getApplicationContext(), null, this.photoSorter, this.bdv2, this.bdv3, this.frame);
        this.rel.removeAllViews();
        this.rel.addView(ps);

        this.gallery = findViewById(R.id.gallery);
        this.camera = findViewById(R.id.gallery1);
        this.gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoveItem.appopen=false;
                openGallery();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoveItem.appopen=false;
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // No output file is passed, so the camera returns only a small bitmap in the
                // "data" extra under REQUEST_CAMERA.
                startActivityForResult(cameraIntent, REQUEST_CAMERA);

            }
        });

        // The temp file goes in the external storage root when it is mounted, otherwise in the
        // app's private files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
    }

    protected static final int REQUEST_CAMERA = 100;

    /**
     * Builds a non-cancelable dialog with the progressdialog layout. show is called before
     * setContentView. If show throws BadTokenException because the window cannot attach, the error
     * is ignored and the dialog is still returned.
     */
    public ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.progressdialog);
        dialog.setMessage("Please wait to load image...");
        return dialog;
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    /**
     * Passes mFileTemp's path. The crop result is decoded from that same file in onActivityResult,
     * so mFileTemp must not change between the two.
     */
    private void startCropImage() {
        Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra(CropImageActivity.IMAGE_PATH, mFileTemp.getPath());
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result for any request returns here, before the super call.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:

                // Copies the picked image into mFileTemp, then opens the crop screen.
                // Try-with-resources closes both streams. Any failure is only logged, and the crop
                // screen is not opened.
                try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                     FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                    copyStream(inputStream, fileOutputStream);
                    startCropImage();

                } catch (Exception e) {
                    Log.e(TAG, "Error while creating temp file", e);
                }

                break;

            case REQUEST_CAMERA:
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The thumbnail is recompressed as JPEG at quality 90 and written to the external
                // storage root, named from the current time in milliseconds plus ".jpg".
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
                File file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");

                try {
                    file.createNewFile();
                    FileOutputStream fo = new FileOutputStream(file);
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // On a write error, the break skips cropping and leaves mFileTemp as it was.
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }

                // mFileTemp points to the new file only after a successful write. The crop screen
                // then edits it in place.
                mFileTemp = file;
                startCropImage();

                break;

            case REQUEST_CODE_CROP_IMAGE:
                // The returned path is only checked for null. The bitmap itself is decoded from
                // mFileTemp.
                String path = data.getStringExtra(CropImageActivity.IMAGE_PATH);
                if (path == null) {
                    return;
                }
                Bitmap cropped = BitmapFactory.decodeFile(mFileTemp.getPath());

                BitmapDrawable d = new BitmapDrawable(getResources(), cropped);
                ps.loadImages1(getApplicationContext(), d);
                // Records that a cropped image has been placed.
                check_gallery = 1;

                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    int check_gallery = 0;

    /**
     * Renders relMain into a new ARGB_8888 bitmap. If the view has no measured height yet, it is
     * measured and laid out at the origin before drawing. Otherwise it keeps its current bounds.
     * On OutOfMemoryError, a bitmap a quarter as wide and high is made instead, for example
     * 1080x1920 becomes 270x480.
     */
    public Bitmap loadBitmapFromView() {
        View v = this.relMain;
        Bitmap b = null;
        if (v.getMeasuredHeight() <= 0) {
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            try {
                b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e1) {
                b = Bitmap.createBitmap(v.getMeasuredWidth() / 4, v.getMeasuredHeight() / 4, Bitmap.Config.ARGB_8888);

            }

            Canvas c = new Canvas(b);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(c);
        } else {
            try {
                b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e1) {
                b = Bitmap.createBitmap(v.getWidth() / 4, v.getHeight() / 4, Bitmap.Config.ARGB_8888);
            }

            Canvas c = new Canvas(b);
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(c);

        }

        return b;
    }

    /**
     * Same snapshot logic as loadBitmapFromView, but of relMainHover. It first clears the canvas
     * and sets the view's background to transparent, so only the drawn content lands in the
     * bitmap. The transparent background stays on the view after the call.
     */
    public Bitmap loadBitmapFromImageView() {
        View v = this.relMainHover;
        Bitmap b = null;
        if (v.getMeasuredHeight() <= 0) {
            v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            try {
                b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e1) {
                b = Bitmap.createBitmap(v.getMeasuredWidth() / 4, v.getMeasuredHeight() / 4, Bitmap.Config.ARGB_8888);
            }
            Canvas c = new Canvas(b);
            c.drawColor(Color.TRANSPARENT);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.setBackgroundColor(Color.TRANSPARENT);
            v.draw(c);
        } else {
            try {
                b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e1) {
                b = Bitmap.createBitmap(v.getWidth() / 4, v.getHeight() / 4, Bitmap.Config.ARGB_8888);
            }
            Canvas c = new Canvas(b);
            c.drawColor(Color.TRANSPARENT);
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.setBackgroundColor(Color.TRANSPARENT);
            v.draw(c);
        }

        return b;
    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1. Neither stream is closed here,
     * so the caller owns both.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int n;
        while ((n = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, n);
        }
    }

    /**
     * Handles the remove and save buttons, dispatched by view id.
     */
    public void onClickbtn(View s) {
        switch (s.getId()) {
            case R.id.btnRemove:
            if (this.chkEffect == 0) {

                this.ps.removeImages1();
                // Only one hidden picker button is restored per removal, and camera is checked
                // first.
                if (this.camera.getVisibility() == View.GONE) {
                    this.camera.setVisibility(View.VISIBLE);
                } else if (this.gallery.getVisibility() == View.GONE) {
                    this.gallery.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(getApplicationContext(), "Effect is set so can't be remove image.", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.btnSave:

            // relMain is captured before the hover image is shown, and the snapshot is placed in
            // img_old_hover. generateGIF later captures relMain again for the first frame.
            Bitmap b_profile = this.loadBitmapFromView();
            this.img_old_hover.setImageBitmap(b_profile);

            this.img_hover.setVisibility(View.VISIBLE);
            // Each save press starts a separate LoadData task.
            new LoadData().execute();
            break;
        }
    }

    /**
     * The dialog is shown and dismissed on the UI thread. saveGIF draws the views, so it runs on the
     * UI thread too while the worker thread waits for it. Afterwards a failed save shows a toast;
     * otherwise exactly one path opens ShareActivity: the interstitial's dismiss or show-failure
     * callback, or the last branch.
     */
    public class LoadData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        super.onPreExecute();
        pDialog = createSaveDialog(ThirdActivity.this);
        pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // saveGIF is wrapped in a FutureTask so the worker thread can block on get until the
            // UI thread has run it. An interruption or a failure thrown out of saveGIF sets name
            // to null, so onPostExecute shows the error toast.
            FutureTask<String> save = new FutureTask<>(ThirdActivity.this::saveGIF);
            runOnUiThread(save);
            try {
                save.get();
            } catch (InterruptedException | ExecutionException e) {
                name = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            if (name == null) {
                Toast.makeText(getApplicationContext(), "Can't save GIF.", Toast.LENGTH_SHORT).show();
            } else if (mInterstitialAd != null) {
                mInterstitialAd.show(ThirdActivity.this);
            } else {
                Intent intent=new Intent(ThirdActivity.this,ShareActivity.class);
                intent.putExtra("name",name+".gif");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // lin_ad_back is the only id handled. It closes this screen.
        switch (v.getId()) {
            case R.id.lin_ad_back:
                finish();
                break;
        }
    }

    /**
     * Captures relMain, then relMainHover, as the two frames. It calls start, setDelay(1000), both
     * addFrame calls and finish in that order on one encoder writing to bos, then returns bos's
     * bytes.
     */
    public byte[] generateGIF() {
        Bitmap bitmapOne = loadBitmapFromView();
        Bitmap bitmapTwo = loadBitmapFromImageView();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        GifEncoder gifEncoder = new GifEncoder();
        gifEncoder.start(bos);
        gifEncoder.setDelay(1000);
        gifEncoder.addFrame(bitmapOne);
        gifEncoder.addFrame(bitmapTwo);
        gifEncoder.finish();

        return bos.toByteArray();
    }

    /**
     * This sets the name field as a side effect. onPostExecute and the ad callbacks build
     * "name.gif" from it, so it must finish before any of them runs. The name has the form
     * yyyyMMdd_HHmmss followed by "_GIF", or is null when the file could not be written.
     */
    private String saveGIF() {
        name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_GIF";

        // The folder sits under /sdcard, named after LoveItem.app_name. mkdirs' result is not
        // checked, so a folder that cannot be made shows up as a write failure that sets name to
        // null.
        File gifDirectory = new File("/sdcard/" + LoveItem.app_name + "/");
        gifDirectory.mkdirs();

        // The file is named in the form yyyyMMdd_HHmmss_GIF.gif.
        File f = new File(gifDirectory, name + ".gif");
        try (FileOutputStream fo = new FileOutputStream(f)) {
            fo.write(generateGIF());
        } catch (Exception e) {
            e.printStackTrace();
            name = null;
        }

        return name;
    }

    /**
     * Built the same way as createProgressDialog, with the save_progressdialog layout and a saving
     * message. LoadData keeps it in pDialog and dismisses it in onPostExecute.
     */
    public ProgressDialog createSaveDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
        dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.save_progressdialog);
        dialog.setMessage("Saving Picture...");
        return dialog;
    }
}
