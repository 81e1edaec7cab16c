/*
 * Robolectric tests of the edit flow: picking a frame, loading it with its hover layer, and
 * bringing a photo in from the gallery or camera through CropImageActivity. They also cover each
 * crop mode's output size, removing the photo, saving the two-frame GIF and sharing it. Each test
 * starts after TestHost.setUp with frame 2 stored, and most open ThirdActivity through openEditor,
 * which waits for both frame images. Photo checks read the centre pixel of the editor's rendered
 * view, and GIF checks read pixel colours, so native graphics mode is used to get real pixels.
 */
package prirebex.stadiumgif.phframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    @Before
    public void setUp() {
        TestHost.setUp();
        // Frame 2 is the id that openEditor passes as the "data" extra, so every editor test finds
        // its row.
        store(2);
    }

    private static void store(int frameId) {
        String frames = "http://service.example/prank_adservice/frames/";
        // The hover address is the frame's address with "_hover" before the extension, so frame 2
        // gets 2.png and 2_hover.png.
        TestHost.storeFrame(frameId, frames + frameId + ".png", frames + frameId + "_hover.png");
    }

    private ThirdActivity openEditor() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThirdActivity.class).putExtra("data", 2);
        final ThirdActivity editor = Robolectric.buildActivity(ThirdActivity.class, intent).setup().get();
        // The frames load asynchronously, so the test polls until both the back image and the
        // hover image have a drawable. The result of waitUntil is asserted, so the test fails if
        // either never loads.
        assertTrue(TestHost.waitUntil(() -> editor.imgBack.getDrawable() != null && editor.img_hover.getDrawable() != null));
        // Lets Picasso's fade-in end, as it does on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return editor;
    }

    private static File photo(int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour means any pixel of the photo has that colour, wherever cropping or
        // scaling places it.
        bitmap.eraseColor(color);
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so colours come back only close to the original, which is why isRed
            // uses ranges.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private static int centre(ThirdActivity editor) {
        // A snapshot of the editor's composed view, with the frame drawn over the photo.
        Bitmap shot = editor.loadBitmapFromView();
        // The middle pixel, for example (240, 320) in a 480x640 shot. The photo checks rely on
        // this point falling inside the photo area.
        return shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2);
    }

    private static boolean isRed(int pixel) {
        // Ranges rather than equality, because the JPEG round trip shifts each channel a little.
        // Pure red (255, 0, 0) passes, while white or grey fails on green and blue.
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    @Test
    public void pickerTapOpensEditorWithFrameId() {
        Mountain_FirstActivity picker = Robolectric.buildActivity(Mountain_FirstActivity.class).setup().get();
        GridView grid = picker.findViewById(R.id.grid_frames);
        // Four cells, one per frame asset.
        assertEquals(4, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        // Both image views of a cell must hold a drawable once getView returns.
        assertNotNull(((ImageView) cell.findViewById(R.id.grid_item_image)).getDrawable());
        assertNotNull(((ImageView) cell.findViewById(R.id.grid_item_image_trans)).getDrawable());

        // Position 1 maps to names[1], which is "2" after the numeric sort, so the started intent
        // carries 2.
        grid.performItemClick(cell, 1, 0);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(ThirdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("data", 0));
    }

    @Test
    public void editorLoadsFrameAndBackFinishes() throws InterruptedException {
        ThirdActivity editor = openEditor();
        // The hover layer starts hidden.
        assertEquals(View.GONE, editor.img_hover.getVisibility());
        // The photo view is the first child of rel, so it is drawn beneath the frame.
        assertTrue(editor.rel.getChildAt(0) == editor.ps);
        editor.lin_ad_back.performClick();
        assertTrue(editor.isFinishing());

        // A frame the server doesn't have still closes the wait dialog.
        store(9);
        // Frame 9 has a row but no image behind its address. The latest dialog is the editor's
        // wait dialog, polled until it is hidden.
        Robolectric.buildActivity(ThirdActivity.class, new Intent().putExtra("data", 9)).setup();
        assertTrue(TestHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void galleryPhotoGoesThroughCropIntoPhotoArea() throws Exception {
        ThirdActivity editor = openEditor();
        // Before any photo the centre is not red, so the check after the crop proves the photo
        // arrived.
        assertTrue(!isRed(centre(editor)));

        editor.gallery.performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 60x40 red JPEG is returned as the picked item's URI, and the editor answers by
        // starting the crop screen.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(60, 40, Color.RED))));

        Intent cropIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.buttonDone).performClick();
        assertTrue(crop.isFinishing());
        // The crop screen's own result code and intent are handed back to the editor, as the
        // system would deliver them once crop finishes.
        shadowOf(editor).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        assertTrue(isRed(centre(editor)));
    }

    @Test
    public void cameraShotIsSavedAndHandedToCrop() {
        // Built without openEditor because this check doesn't need the frame images.
        ThirdActivity editor = Robolectric.buildActivity(ThirdActivity.class, new Intent().putExtra("data", 2)).setup().get();
        editor.camera.performClick();
        Intent capture = shadowOf(editor).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The camera result carries the shot as a Bitmap under "data".
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", shot));

        Intent cropIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        // The editor wrote the shot to a file and passed its path. Decoding it back gives the same
        // 64x48, so the shot was saved unscaled.
        Bitmap saved = BitmapFactory.decodeFile(cropIntent.getStringExtra(CropImageActivity.IMAGE_PATH));
        assertEquals(64, saved.getWidth());
        assertEquals(48, saved.getHeight());

        // Without the storage folder the shot can't be written, and no crop starts.
        ShadowEnvironment.setExternalStorageDirectory(new File(cropIntent.getStringExtra(CropImageActivity.IMAGE_PATH)).toPath().resolveSibling("missing"));
        // External storage now points at a sibling path that was never created, so writing the
        // second shot fails.
        editor.camera.performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", shot));
        // No crop intent follows a failed save.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void cropModesAndRotationGiveTheirSizesAndDoneWritesTheFile() throws IOException {
        // Expected sizes for a 200x100 photo. 1:1 is bounded by the height, giving 100x100, and
        // 3:4 gives 100*3/4 = 75 wide. 16:9 gives 100*16/9 = 177.7, truncated to 177. After
        // rotating right the photo is 100x200, so 16:9 is bounded by the width: 100*9/16 = 56.25,
        // giving 56. Free keeps the whole 100x200.
        int[][] cases = {
                // button, rotate right first (1), expected width, height of a 200x100 photo
                {R.id.buttonFitImage, 0, 200, 100},
                {R.id.button1_1, 0, 100, 100},
                {R.id.button3_4, 0, 75, 100},
                {R.id.button16_9, 0, 177, 100},
                {R.id.buttonCustom, 0, 140, 100},
                {R.id.buttonCircle, 0, 100, 100},
                {R.id.button16_9, 1, 100, 56},
                {R.id.buttonFree, 1, 100, 200},
        };
        for (int[] c : cases) {
            // A fresh file for each case, because Done writes the crop back over the input file.
            File file = photo(200, 100, Color.BLUE);
            Intent intent = new Intent().putExtra(CropImageActivity.IMAGE_PATH, file.getPath());
            CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
            if (c[1] == 1) {
                // Rotation comes before the mode is chosen, so the mode applies to the rotated
                // 100x200 image.
                crop.findViewById(R.id.buttonRotateRight).performClick();
            }
            crop.findViewById(c[0]).performClick();
            crop.findViewById(R.id.buttonDone).performClick();

            assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
            // The result names the input path, so the sizes read below are those of the cropped
            // file that replaced the original.
            assertEquals(file.getPath(), shadowOf(crop).getResultIntent().getStringExtra("image-path"));
            BitmapFactory.Options size = new BitmapFactory.Options();
            // Reads only the header for the size, without decoding the pixels.
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), size);
            assertEquals("width for case " + c[0], c[2], size.outWidth);
            assertEquals("height for case " + c[0], c[3], size.outHeight);
        }
    }

    @Test
    public void removeTakesPhotoAwayAndShowsOnePicker() throws Exception {
        ThirdActivity editor = openEditor();
        // Puts a red photo straight into the photo area, skipping pick and crop.
        editor.ps.loadImages1(editor, new BitmapDrawable(editor.getResources(), BitmapFactory.decodeFile(photo(60, 40, Color.RED).getPath())));
        assertTrue(isRed(centre(editor)));
        // Both pickers are hidden first, so the visibilities checked below can only come from
        // remove.
        editor.gallery.setVisibility(View.GONE);
        editor.camera.setVisibility(View.GONE);

        // Called directly with the button view, as a click on it in the layout would call it.
        editor.onClickbtn(editor.findViewById(R.id.btnRemove));

        assertTrue(!isRed(centre(editor)));
        assertEquals(View.VISIBLE, editor.camera.getVisibility());
        assertEquals(View.GONE, editor.gallery.getVisibility());
    }

    @Test
    public void saveWritesTwoFrameGifAndOpensShare() throws Exception {
        final ThirdActivity editor = openEditor();
        // The save completes later, so the test polls for the next started activity. The
        // one-element array lets the lambda hand that intent back.
        editor.onClickbtn(editor.findViewById(R.id.btnSave));
        final Intent[] next = new Intent[1];
        assertTrue(TestHost.waitUntil(() -> (next[0] = shadowOf(editor).getNextStartedActivity()) != null));

        assertEquals(ShareActivity.class.getName(), next[0].getComponent().getClassName());
        String name = next[0].getStringExtra("name");
        // Eight digits, an underscore, six digits, then "_GIF.gif".
        assertTrue(name, name.matches("\\d{8}_\\d{6}_GIF\\.gif"));
        File gif = new File("/sdcard/" + LoveItem.app_name + "/" + name);
        // Java's ImageIO reads the file as a standard GIF, separately from the encoder that wrote
        // it.
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(in);
            assertEquals(2, reader.getNumImages(true));
            // Each frame has relMain's laid-out size.
            assertEquals(editor.relMain.getWidth(), reader.getWidth(0));
            assertEquals(editor.relMain.getHeight(), reader.getHeight(0));
            // The hover layer's circle shows in the second frame only.
            int x = reader.getWidth(0) / 2, y = reader.getHeight(0) * 100 / 640;
            assertEquals(Color.WHITE, reader.read(0).getRGB(x, y));
            assertEquals(0xFFFFEB3B, reader.read(1).getRGB(x, y));
            // Each frame shows for a second (in hundredths).
            IIOMetadataNode meta = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0");
            // A delayTime of 100 hundredths is one second per frame.
            assertEquals("100", ((IIOMetadataNode) meta.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
        }

        // Where a file stands in the folder's place, the save says so and the editor stays.
        String appName = LoveItem.app_name;
        // Appending the GIF's own name makes the folder path resolve to the file written above.
        LoveItem.app_name = appName + "/" + name;
        try {
            editor.onClickbtn(editor.findViewById(R.id.btnSave));
            // The toast is the failure message; null text means none has been shown yet.
            assertTrue(TestHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
            assertNull(shadowOf(editor).getNextStartedActivity());
        } finally {
            // app_name is static, so it is restored even when an assert fails; otherwise later
            // tests would use the bad path.
            LoveItem.app_name = appName;
        }
        gif.delete();
    }

    @Test
    public void shareScreenShowsGifAndSharesIt() {
        File dir = new File("/sdcard/" + LoveItem.app_name);
        // The share screen reads from this folder, so it must exist before the GIF is written.
        dir.mkdirs();
        Bitmap frame = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        File gif = new File(dir, "share_test.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            // One 30x20 frame, written through the app's own encoder so the share screen gets a
            // real GIF.
            GifEncoder encoder = new GifEncoder();
            encoder.start(out);
            encoder.addFrame(frame);
            encoder.finish();
        } catch (IOException e) {
            throw new AssertionError(e);
        }

        Intent intent = new Intent().putExtra("name", gif.getName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        assertNotNull(((ImageView) share.findViewById(R.id.imgShare)).getDrawable());

        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // createChooser wraps the send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // FileProvider URIs use the content scheme, so no raw file path is handed to the receiver.
        assertEquals("content", stream.getScheme());
        // The URI path is expected to end with the file's full location under the app folder.
        assertTrue(stream.getPath(), stream.getPath().endsWith("/sdcard/" + LoveItem.app_name + "/share_test.gif"));
        gif.delete();
    }
}
