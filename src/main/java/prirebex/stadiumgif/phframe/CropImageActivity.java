/*
 * Lets the user crop one image file, given by path in the IMAGE_PATH extra, and writes the crop
 * back over that same file. onCreate reads the path, loads the image into the crop view and routes
 * every button to onClick, which changes the crop shape, rotates, goes back or starts the crop.
 * The crop result arrives in mCropCallback, which shrinks it to fit the screen and hands it to
 * saveOutput. saveOutput compresses it into the file, returns the path and the screen rotation in
 * the result intent, and finishes the activity.
 */
package prirebex.stadiumgif.phframe;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class CropImageActivity extends MonitoredActivity implements View.OnClickListener {

    /**
     * Extra key used both for the incoming source path and for the path returned in the result
     * intent.
     */
    public static final String IMAGE_PATH = "image-path";
    public static final String ORIENTATION_IN_DEGREES = "orientation_in_degrees";
    private static final String TAG = "CropImageActivity";
    /**
     * Static, so the path is shared by every instance of this activity in the process.
     */
    private static String mImagePath;
    Bitmap scaledBitmap;
    Bitmap croped_images;
    private ImageButton buttonBack;
    private ImageButton buttonPickImage;
    private ImageButton buttonRotateLeft;
    private ImageButton buttonRotateRight;
    private Button buttonCustom;
    private Button buttonFree;
    private Button button1_1;
    private Button button3_4;
    private Button button4_3;
    private Button button9_16;
    private Button button16_9;
    private Button buttonCircle;
    private Button buttonShowCircleButCropAsSquare;
    /**
     * Nothing in this class changes it, so the file is written as JPEG whatever its extension.
     */
    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG; // default
    // save file
    private Uri mSaveUri = null;
    /**
     * Source and save URIs are built from the same path in onCreate, so saving overwrites the
     * image that was loaded.
     */
    private Uri mSourceUri = null;
    private ImageButton buttonDone;
    private Button buttonFitImage;
    /**
     * Scales the crop to fit the screen by its tighter limit. Example: a 2000x1000 crop on a
     * 1080x1920 screen gives scale 0.54 and a 1080x540 result. Height decides when it is the
     * tighter limit, or when the width already fits.
     */
    private final CropCallback mCropCallback = new CropCallback() {
        @Override
        public void onSuccess(Bitmap cropped) {
            // Frees the bitmap from an earlier crop, if it is still alive, before a new one
            // replaces it.
            if (croped_images != null) {
                if (!croped_images.isRecycled()) {
                    croped_images.recycle();
                    croped_images = null;
                }
            }
            final int image_width, image_height, screen_width, screen_height;
            image_width = cropped.getWidth();
            image_height = cropped.getHeight();

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            float scale;
            // The width branch runs only when the image is wider than the screen and its width
            // overshoots by at least as much as its height. Example: 2000x4000 on 1080x1920 gives
            // ratios 1.85 and 2.08, so the height branch scales by 0.48 to 960x1920.
            if (image_width > width && (float) image_width / width >= (float) image_height / height) {
                scale = (float) width / cropped.getWidth();
                // The cast truncates, so a fractional height rounds down.
                scaledBitmap = Bitmap.createScaledBitmap(cropped, width,
                        (int) (cropped.getHeight() * scale), true);
            } else if (image_height > height) {
                scale = (float) height / cropped.getHeight();
                scaledBitmap = Bitmap.createScaledBitmap(cropped,
                        (int) (cropped.getWidth() * scale), height, true);
            } else {
                // The image already fits, so it is copied at the same size without filtering. For
                // example, 800x600 on a 1080x1920 screen stays 800x600.
                scaledBitmap = Bitmap.createScaledBitmap(cropped, image_width,
                        image_height, false);
            }
            // This copy of the scaled bitmap is the one saveOutput writes and then recycles.
            croped_images = Bitmap.createBitmap(scaledBitmap);
            saveOutput(croped_images);
        }

        @Override
        public void onError(Throwable e) {
        }
    };
    private final LoadCallback mLoadCallback = new LoadCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(Throwable e) {
        }
    };
    private CropImageView mCropView;
    private ContentResolver mContentResolver;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        mContentResolver = getContentResolver();
        // Must run before setContentView, because the window rejects feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_basic);

        mCropView = findViewById(R.id.cropImageView);

        // bindViews needs the layout set above, since it looks up every button in it.
        bindViews();
        LoveItem.appopen = true;
        // The IMAGE_PATH extra is required: without it, new File(null) on the next line throws a
        // NullPointerException.
        mImagePath = getIntent().getStringExtra(IMAGE_PATH);
        mSourceUri = Uri.fromFile(new File(getIntent().getStringExtra(IMAGE_PATH)));
        mSaveUri = getImageUri(mImagePath);

        // Loading reports to mLoadCallback, whose handlers take no action on success or on error.
        mCropView.startLoad(mSourceUri, mLoadCallback);
    }

    private Uri getImageUri(String path) {
        return Uri.fromFile(new File(path));
    }

    private void bindViews() {
        buttonBack = findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(this);
        buttonDone = findViewById(R.id.buttonDone);
        buttonDone.setOnClickListener(this);
        buttonFitImage = findViewById(R.id.buttonFitImage);
        buttonFitImage.setOnClickListener(this);
        button1_1 = findViewById(R.id.button1_1);
        button1_1.setOnClickListener(this);
        button3_4 = findViewById(R.id.button3_4);
        button3_4.setOnClickListener(this);
        button4_3 = findViewById(R.id.button4_3);
        button4_3.setOnClickListener(this);
        button9_16 = findViewById(R.id.button9_16);
        button9_16.setOnClickListener(this);
        button16_9 = findViewById(R.id.button16_9);
        button16_9.setOnClickListener(this);
        buttonFree = findViewById(R.id.buttonFree);
        buttonFree.setOnClickListener(this);
        buttonRotateLeft = findViewById(R.id.buttonRotateLeft);
        buttonRotateLeft.setOnClickListener(this);
        buttonRotateRight = findViewById(R.id.buttonRotateRight);
        buttonRotateRight.setOnClickListener(this);
        buttonCustom = findViewById(R.id.buttonCustom);
        buttonCustom.setOnClickListener(this);
        buttonCircle = findViewById(R.id.buttonCircle);
        buttonCircle.setOnClickListener(this);
        buttonShowCircleButCropAsSquare = findViewById(R.id.buttonShowCircleButCropAsSquare);
        buttonShowCircleButCropAsSquare.setOnClickListener(this);
    }

    /**
     * Crops the loaded source. The result reaches saveOutput only through mCropCallback.onSuccess,
     * and an error goes to its empty onError.
     */
    public void cropImage() {
        mCropView.crop(mSourceUri).execute(mCropCallback);
    }

    /**
     * Writes croppedImage to mSaveUri as JPEG at quality 90, then sets RESULT_OK with the path and
     * the current screen rotation, recycles the bitmap and finishes. An IOException sets
     * RESULT_CANCELED and finishes instead. With mSaveUri null, nothing is written and the
     * activity finishes with no result set here.
     */
    private void saveOutput(Bitmap croppedImage) {
        if (mSaveUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = mContentResolver.openOutputStream(mSaveUri);
                if (outputStream != null) {
                    croppedImage.compress(mOutputFormat, 90, outputStream);
                }
            } catch (IOException ex) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            } finally {
                // Returning from finally ends the method. When the resolver gave a null stream,
                // the result, recycle and finish below are skipped and the activity stays open.
                if (outputStream == null) {
                    return;
                }
                // Close errors are swallowed, so the result below is still set as OK.
                try {
                    outputStream.close();
                } catch (Throwable t) {
                }
            }
            Bundle extras = new Bundle();
            // The save URI string is used as the intent action, and the path also goes in the
            // IMAGE_PATH extra.
            Intent intent = new Intent(mSaveUri.toString());
            intent.putExtras(extras);
            intent.putExtra(IMAGE_PATH, mImagePath);
            intent.putExtra(ORIENTATION_IN_DEGREES, getOrientationInDegree(this));
            setResult(RESULT_OK, intent);
        }
        // Recycled only after compress has consumed it, so the bitmap must not be drawn again
        // after this.
        croppedImage.recycle();
        finish();
    }

    /**
     * Maps the display's Surface rotation constant to degrees, for example ROTATION_270 to 270.
     * Any other value leaves 0.
     */
    public static int getOrientationInDegree(Activity context) {
        int rotation = context.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        return degrees;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonBack:
                onBackPressed();
                break;
            case R.id.buttonDone:
                cropImage();
                break;
            case R.id.buttonFitImage:
                mCropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                break;
            case R.id.button1_1:
                mCropView.setCropMode(CropImageView.CropMode.SQUARE);
                break;
            case R.id.button3_4:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                break;
            case R.id.button4_3:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                break;
            case R.id.button9_16:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                break;
            case R.id.button16_9:
                mCropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                break;
            case R.id.buttonCustom:
                // Applies a fixed 7:5 ratio rather than one chosen by the user.
                mCropView.setCustomRatio(7, 5);
                break;
            case R.id.buttonFree:
                mCropView.setCropMode(CropImageView.CropMode.FREE);
                break;
            case R.id.buttonCircle:
                mCropView.setCropMode(CropImageView.CropMode.CIRCLE);
                break;
            case R.id.buttonShowCircleButCropAsSquare:
                mCropView.setCropMode(CropImageView.CropMode.CIRCLE_SQUARE);
                break;

            case R.id.buttonRotateLeft:
                mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                break;
            case R.id.buttonRotateRight:
                mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                break;
        }
    }

}
