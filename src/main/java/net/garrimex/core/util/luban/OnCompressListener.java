/*
 * Callbacks of one compression, posted to the main thread, with the start first and then the
 * result.
 */
package net.garrimex.core.util.luban;

import java.io.File;

/**
 * Progress of Luban.launch, on the UI thread.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
