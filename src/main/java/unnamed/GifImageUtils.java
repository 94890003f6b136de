/*
 * Image helpers built on Glide and OkHttp: sniffing a stream's header for its image type, checking
 * whether a URL loads from Glide's cache, and caching a remote GIF's first frame as a file.
 * First-frame caching checks the target path, then an existing file, then the URL, and only then
 * downloads. The response body streams into GifStreamDecoder, whose frame listener writes the file
 * and reports its path. Results go out through callbacks, on whichever thread the underlying
 * library delivers them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;

import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.PairCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.corelib.core.utils.StringUtil;
import cn.fenbedex.corelib.core.utils.WaBitmapUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GifImageUtils {

  /**
   * Reads only header bytes through Glide's ImageHeaderParser; a read failure is reported as
   * UNKNOWN rather than thrown.
   */
  private static ImageHeaderParser.ImageType detectType(InputStream is) {
    ImageHeaderParser sniffer = new ImageHeaderParser(is);
    try {
      return sniffer.getType();
    } catch (IOException e) {
    }
    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  /**
   * The sniff reads from the stream, so a caller that needs the content afterwards must reopen or
   * reset it.
   */
  public static boolean isGif(InputStream is) {
    ImageHeaderParser.ImageType type = detectType(is);
    Logger2.error(type.toString());
    return ImageHeaderParser.ImageType.GIF == type;
  }

  /**
   * Reports true through the callback once the target receives the drawable, and false on a load
   * error; an empty URL with a callback reports false at once.
   */
  public static void verifyRemoteGif(Context context, final String url, final ResultCallback<Boolean> callback) {
    if (StringUtil.isEmpty(url) && callback != null) {
      callback.onResult(false);
      return;
    }

    // The fetcher always fails, so only an already cached copy can load.
    StreamModelLoader<String> loaderFactory = new StreamModelLoader<String>() {
      @Override
      public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
        return new DataFetcher<InputStream>() {
          @Override
          public InputStream loadData(Priority priority) throws Exception {
            throw new IOException();
          }

          @Override
          public String getId() {
            return model;
          }

          @Override
          public void cleanup() {

          }

          @Override
          public void cancel() {

          }
        };
      }
    };

    // Both listener methods return false, so Glide keeps its default handling and a loaded
    // drawable still reaches the target below.
    Glide.with(context).using(loaderFactory).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
      @Override
      public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        if(callback!=null) callback.onResult(false);
        return false;
      }

      @Override
      public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        return false;
      }
    }).into(new SimpleTarget<GlideDrawable>() {
      @Override
      public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        if(callback!=null) callback.onResult(true);
      }
    });
  }

  /**
   * The callback gets the URL with the frame's path, or with null when the path falls outside the
   * gif folder or the URL is invalid; a file already on disk is returned without any network call.
   */
  public static void cacheFirstFrame(Context context, final String url, final PairCallback<String, String> callback) {
    // The URL is appended as it is, so its slashes become folders; a URL with enough "../"
    // segments canonicalizes outside root/gif, and the next check rejects it.
    final String path = firstFramePath(url);
    if (!isInsideFolder(path, AssetUtils.getRootPath() + "/gif")) {
      callback.onResult(url, null);
    } else if (new File(path).exists()) {
      callback.onResult(url, path);
    } else if (!JsonUtils.isValidUrl(url)) {
      callback.onResult(url, null);
    } else {
      // The listener runs on the OkHttp callback thread, because decodeStream is called from
      // onResponse; it writes the first frame before reporting the path.
      final GifStreamDecoder decoder = new GifStreamDecoder(context, new GifStreamDecoder.DecodeListener() {

        @Override
        public boolean onFrame(Bitmap frame) {
          byte[] data = WaBitmapUtil.bitmapToBytes(frame);
          AssetUtils.saveBytes(data, path);
          callback.onResult(url, path);
          return true;
        }

        @Override
        public void onHeader(GifHeader header) {

        }
      });

      Request request = new Request.Builder().url(url).build();
      // enqueue runs the request asynchronously on a client built for this call alone, with the
      // HttpHelper interceptor added.
      new OkHttpClient.Builder().addInterceptor(HttpHelper.SERVER_SETTING).build().newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
          InputStream stream = response.body().byteStream();
          // decodeStream stops after the first frame. Closing the response drops the remaining body.
          try {
            decoder.decodeStream(stream);
          } finally {
            response.close();
          }
          call.cancel();
        }
      });
    }
  }

  @NonNull
  private static String firstFramePath(String url) {
    return AssetUtils.getRootPath() + "/gif/first_frame" + url;
  }

  /**
   * Canonical paths resolve ".." and symlinks before comparing. The appended separator stops a
   * sibling such as root/gif2/a from matching root/gif. Returns false if either path cannot be
   * resolved.
   */
  private static boolean isInsideFolder(String path, String folder) {
    try {
      String base = new File(folder).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Passes "" for an unrecognized type and otherwise "." plus the lower-cased enum name, e.g. GIF
   * gives ".gif". The callback runs on the calling thread. If anything throws, the error is logged
   * and the callback is not called.
   */
  public static void detectExtension(String path, ResultCallback<String> callback) {
    if (callback == null) {
      return;
    }

    InputStream is = null;
    try {
      File f = new File(path);
      if(f.exists() && f.length() > 0) {
        is = new FileInputStream(path);
      }
      ImageHeaderParser.ImageType type = GifImageUtils.detectType(is);
      if(type == ImageHeaderParser.ImageType.UNKNOWN) {
        callback.onResult("");
      } else {
        callback.onResult("." + type.toString().toLowerCase());
      }
    } catch (FileNotFoundException e) {
      Logger.log(e);
    } catch (Exception e) {
      Logger.log(e);
    }  finally {
      // The stream is closed on every path, and a close failure is logged rather than thrown.
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          Logger.log(e);
        }
      }
    }
  }

  /**
   * Any exception from Glide.clear is swallowed.
   */
  public static void clearImage(View imageView) {
    try {
      Glide.clear(imageView);
    } catch (Exception e) {
    }
  }

}
