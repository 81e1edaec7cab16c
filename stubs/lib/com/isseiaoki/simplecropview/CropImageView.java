// Small stand-in for the outside library simplecropview (no registry serves it).
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ImageView that shows an image with a centred crop frame and crops it. All work (loading,
 * rotating, cropping) runs synchronously on the calling thread. Default mode: FREE (whole image).
 */
public class CropImageView extends ImageView {

    public enum CropMode { FIT_IMAGE, SQUARE, RATIO_3_4, RATIO_4_3, RATIO_9_16, RATIO_16_9, FREE, CIRCLE, CIRCLE_SQUARE }

    public enum RotateDegrees { ROTATE_90D, ROTATE_M90D }

    private CropMode mode = CropMode.FREE;
    private int customW, customH; // > 0 while a custom ratio is in force
    private int angle;            // total rotation in degrees, 0..359
    private Bitmap bitmap;        // the shown (rotated) bitmap
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x88000000);
    }

    public void setCropMode(CropMode mode) {
        this.mode = mode;
        customW = customH = 0;
        invalidate();
    }

    /** Fixes the crop to a w:h rectangle until the next setCropMode. */
    public void setCustomRatio(int w, int h) {
        if (w <= 0 || h <= 0) return;
        customW = w;
        customH = h;
        invalidate();
    }

    public void rotateImage(RotateDegrees degrees) {
        int d = degrees == RotateDegrees.ROTATE_90D ? 90 : -90;
        angle = ((angle + d) % 360 + 360) % 360;
        if (bitmap != null) {
            bitmap = rotate(bitmap, d);
            setImageBitmap(bitmap);
        }
    }

    /** Decodes the image at uri and shows it; the rotation is reset. */
    public void startLoad(Uri uri, LoadCallback callback) {
        try {
            bitmap = decode(uri);
            angle = 0;
            setImageBitmap(bitmap);
        } catch (Throwable e) {
            if (callback != null) callback.onError(e);
            return;
        }
        if (callback != null) callback.onSuccess();
    }

    /** Returns a request that decodes uri again, applies the rotation and crops. */
    public CropRequest crop(Uri uri) {
        return new CropRequest(uri);
    }

    public class CropRequest {
        private final Uri uri;

        CropRequest(Uri uri) {
            this.uri = uri;
        }

        public void execute(CropCallback callback) {
            Bitmap out;
            try {
                Bitmap src = decode(uri);
                if (angle != 0) src = rotate(src, angle);
                out = cropBitmap(src);
            } catch (Throwable e) {
                if (callback != null) callback.onError(e);
                return;
            }
            if (callback != null) callback.onSuccess(out);
        }
    }

    private boolean isCircle() {
        return customW == 0 && (mode == CropMode.CIRCLE || mode == CropMode.CIRCLE_SQUARE);
    }

    /** The crop rectangle for the current mode on a w x h image (shared by onDraw and crop). */
    private Rect cropRect(int w, int h) {
        int rw, rh;
        if (customW > 0) {
            rw = customW;
            rh = customH;
        } else {
            switch (mode) {
                case SQUARE: case CIRCLE: case CIRCLE_SQUARE: rw = 1; rh = 1; break;
                case RATIO_3_4: rw = 3; rh = 4; break;
                case RATIO_4_3: rw = 4; rh = 3; break;
                case RATIO_9_16: rw = 9; rh = 16; break;
                case RATIO_16_9: rw = 16; rh = 9; break;
                default: return new Rect(0, 0, w, h);
            }
        }
        int cw = w;
        int ch = (int) ((long) w * rh / rw);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * rw / rh);
        }
        cw = Math.max(1, cw);
        ch = Math.max(1, ch);
        int left = (w - cw) / 2, top = (h - ch) / 2;
        return new Rect(left, top, left + cw, top + ch);
    }

    private Bitmap cropBitmap(Bitmap src) {
        Rect r = cropRect(src.getWidth(), src.getHeight());
        if (customW > 0 || mode != CropMode.CIRCLE) {
            return Bitmap.createBitmap(src, r.left, r.top, r.width(), r.height());
        }
        Bitmap out = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        Path circle = new Path();
        circle.addCircle(r.width() / 2f, r.height() / 2f, r.width() / 2f, Path.Direction.CW);
        c.clipPath(circle);
        c.drawBitmap(src, -r.left, -r.top, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    private static Bitmap rotate(Bitmap src, int degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }

    /** Decodes through the content resolver; for file Uris falls back to reading the file. */
    private Bitmap decode(Uri uri) throws IOException {
        Bitmap b = null;
        Exception err = null;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            if (in != null) b = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            err = e;
        }
        if (b == null && "file".equals(uri.getScheme())) {
            try (InputStream in = new FileInputStream(uri.getPath())) {
                b = BitmapFactory.decodeStream(in);
            }
        }
        if (b == null) throw new IOException("cannot decode " + uri, err);
        return b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        // The image matrix maps drawable bounds (intrinsic size) into the padded content area.
        RectF f = new RectF(cropRect(d.getIntrinsicWidth(), d.getIntrinsicHeight()));
        getImageMatrix().mapRect(f);
        f.offset(getPaddingLeft(), getPaddingTop());
        Path shade = new Path();
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (isCircle()) {
            float r = Math.min(f.width(), f.height()) / 2f;
            shade.addCircle(f.centerX(), f.centerY(), r, Path.Direction.CW);
            canvas.drawPath(shade, shadePaint);
            canvas.drawCircle(f.centerX(), f.centerY(), r, framePaint);
        } else {
            shade.addRect(f, Path.Direction.CW);
            canvas.drawPath(shade, shadePaint);
            canvas.drawRect(f, framePaint);
        }
    }
}
