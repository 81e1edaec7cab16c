// Small stand-in for the outside library simplecropview (no registry serves it).
package com.isseiaoki.simplecropview.callback;

/** Told when CropImageView.startLoad has finished. */
public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
