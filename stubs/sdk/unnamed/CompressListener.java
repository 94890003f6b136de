package unnamed;

import java.io.File;

/**
 * Stand-in for the image compressor library's listener (the library is not served by any
 * registry). Called on the main thread.
 */
public interface CompressListener {

    void onStart();

    /** index: position of the source in the loaded list; progress: percent of the list done. */
    void onSuccess(File file, int index, int progress);

    void onError(Throwable throwable);
}
