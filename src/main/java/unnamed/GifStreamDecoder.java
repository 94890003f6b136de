/*
 * Pulls the first frame out of a GIF while it is still downloading. decodeStream buffers the
 * stream 1 KB at a time and hands the whole buffer so far to decodeChunk, which re-parses the
 * header and tries to decode a frame. The listener hears the header once and the first frame once,
 * and reading stops at that frame. One GifDecoder, whose bitmap provider is backed by Glide's
 * shared pool, is reused for every chunk.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifStreamDecoder {
  private Context context;
  private DecodeListener listener;

  private GifDecoder decoder;
  /**
   * Counts decodeChunk calls; the count appears only in log output.
   */
  private int chunkCount = 0;

  private boolean headerReported = false;

  public GifStreamDecoder(Context context, DecodeListener listener) {
    this.context = context;
    this.listener = listener;

    decoder = new GifDecoder(new BitmapPoolAdapter(Glide.get(this.context).getBitmapPool()));
  }

  // Decodes the bytes read so far after every chunk and stops once a frame is available.
  public byte[] decodeStream(InputStream stream) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);

    try {
      byte[] read = new byte[1024];
      int len;

      // Each pass copies and re-parses the full buffer, so the work grows with the bytes read; an
      // exception while decoding just waits for more data.
      while ((len = stream.read(read)) != -1) {
        bos.write(read, 0, len);
        byte[] data = bos.toByteArray();
        try {
          if (decodeChunk(data)) {
            break;
          }
        } catch (Exception ex) {
          continue;
        }
      }
      bos.flush();
    } catch (IOException ex) {
      // A read failure returns null; otherwise the result holds every byte read, stopping at the
      // chunk that produced a frame.
      return null;
    }

    return bos.toByteArray();
  }

  private boolean decodeChunk(byte[] chunk) {
    chunkCount++;
    GifHeaderParser parser = new GifHeaderParser();
    parser.setData(chunk);
    GifHeader header = parser.parseHeader();
    // Fires the first time getHeight() is non-zero. Later chunks skip it even if their header changes.
    if (header.getHeight() != 0 && !headerReported) {
      if (listener != null) {
        listener.onHeader(header);
        headerReported = true;
        Log.e("jdoe", "jdoe ++++ header " + chunkCount + " " + header.getHeight());
      }
    }

    decoder.setData(header, chunk);
    decoder.advance();
    int frameCount = decoder.getFrameCount();
    if (frameCount == 0) {
      // Resets the decoder before the next, longer buffer is tried.
      decoder.clear();
      return false;
    }
    Log.e("jdoe", "jdoe ++++ frameCount " + frameCount);

    Bitmap frame = decoder.getNextFrame();
    if (frame != null) {
      if (listener != null) {
        // onFrame's return value is ignored; producing a bitmap alone ends the read.
        listener.onFrame(frame);
      }

      return true;
    }

    return false;
  }

  interface DecodeListener {
    void onHeader(GifHeader header);
    boolean onFrame(Bitmap bitmap);
  }

  class BitmapPoolAdapter implements GifDecoder.BitmapProvider {
    private final BitmapPool pool;

    public BitmapPoolAdapter(BitmapPool pool) {
      this.pool = pool;
    }

    @Override
    public Bitmap obtain(int width, int height, Bitmap.Config config) {
      // getDirty hands back a pooled bitmap without clearing its old pixels.
      return this.pool.getDirty(width, height, config);
    }

    @Override
    public void release(Bitmap bitmap) {
      // Bitmaps the pool refuses are recycled at once.
      if (!this.pool.put(bitmap)) {
        bitmap.recycle();
      }
    }

  }

}
