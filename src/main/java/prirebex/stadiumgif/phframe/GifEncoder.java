/*
 * Feeds Android bitmaps to the library's GIF encoder. start keeps the stream, and the first
 * addFrame fixes width and height and creates the library encoder on that stream. Each frame is
 * copied to an ARGB int array and added with the shared options, and finish ends the encoding.
 * start must come before the first addFrame, and at least one frame must be added before finish,
 * because the encoder only exists after that.
 */
package prirebex.stadiumgif.phframe;

import android.graphics.Bitmap;

import com.squareup.gifencoder.ImageOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Writes the frames added between start and finish as one looping animated GIF, sized by the
 * first frame. IO errors are thrown unchecked.
 */
public class GifEncoder {
    private OutputStream out;
    private com.squareup.gifencoder.GifEncoder encoder;
    private int width, height;
    private final ImageOptions options = new ImageOptions();

    public void start(OutputStream os) {
        out = os;
    }

    /**
     * Delay of each following frame, in milliseconds.
     */
    public void setDelay(int ms) {
        // options is shared by every later addImage call, so a delay set here applies to all
        // frames added afterwards until it is set again.
        options.setDelay(ms, TimeUnit.MILLISECONDS);
    }

    public void addFrame(Bitmap frame) {
        try {
            if (encoder == null) {
                width = frame.getWidth();
                height = frame.getHeight();
                encoder = new com.squareup.gifencoder.GifEncoder(out, width, height, 0);
            } else if (frame.getWidth() != width || frame.getHeight() != height) {
                // A frame of another size is scaled to the first frame's size. For example, a
                // 60x40 frame after a 30x20 first frame is added as 30x20.
                frame = Bitmap.createScaledBitmap(frame, width, height, true);
            }
            int[] pixels = new int[width * height];
            // Row stride is width, so the array fills row by row: a 30x20 frame gives 600 ints.
            frame.getPixels(pixels, 0, width, 0, 0, width, height);
            encoder.addImage(pixels, width, options);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void finish() {
        try {
            encoder.finishEncoding();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
