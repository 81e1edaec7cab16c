// Small stand-in for the outside library simplecropview (no registry serves it).
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

/** Receives the result of CropImageView.crop(uri).execute(callback). */
public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
