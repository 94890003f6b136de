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

public class GifImageUtils {

  /**
   * Reads from the stream without closing it. An IOException yields UNKNOWN instead of
   * propagating.
   */
  private static sl.a detectType(InputStream is) {
    sl sniffer = new sl(is);
    try {
      return sniffer.b();
    } catch (IOException e) {
    }
    return sl.a.UNKNOWN;
  }

  /**
   * Consumes bytes from the stream, so callers needing the data afterwards must reopen it.
   */
  public static boolean isGif(InputStream is) {
    sl.a type = detectType(is);
    Logger2.error(type.toString());
    return sl.a.GIF == type;
  }

  /**
   * An empty url with a non-null callback answers false at once. Otherwise the callback hears true
   * when the resource reaches the target and false on load failure.
   */
  public static void verifyRemoteGif(Context context, final String url, final ResultCallback<Boolean> callback) {
    if (StringUtil.isEmpty(url) && callback != null) {
      callback.onResult(false);
      return;
    }

    // The fetcher always fails, so only an already cached copy can load.
    rr<String> loaderFactory = new rr<String>() {
      @Override
      public pc<InputStream> a(final String model, int width, int height) {
        return new pc<InputStream>() {
          @Override
          public InputStream b(oh priority) throws Exception {
            throw new IOException();
          }

          @Override
          public String b() {
            return model;
          }

          @Override
          public void a() {

          }

          @Override
          public void c() {

          }
        };
      }
    };

    of.b(context).a(loaderFactory).a(url).a(pk.SOURCE).a(new uu<String, su>() {
      @Override
      public boolean a(Exception e, String model, vo<su> target, boolean isFirstResource) {
        if(callback!=null) callback.onResult(false);
        return false;
      }

      @Override
      public boolean a(su resource, String model, vo<su> target, boolean isFromMemoryCache, boolean isFirstResource) {
        return false;
      }
    }).b(new vl<su>() {
      @Override
      public void a(su resource, uz<? super su> glideAnimation) {
        if(callback!=null) callback.onResult(true);
      }
    });
  }

  /**
   * The callback gets (url, path) when the first-frame file exists or has been written, and (url,
   * null) when the path leaves the gif folder or the url is invalid. A failed request never calls
   * back.
   */
  public static void cacheFirstFrame(Context context, final String url, final PairCallback<String, String> callback) {
    final String path = firstFramePath(url);
    // The url is appended raw to the path, so canonical resolution can land outside the gif
    // folder. Such paths are refused.
    if (!isInsideFolder(path, AssetUtils.getRootPath() + "/gif")) {
      callback.onResult(url, null);
    } else if (new File(path).exists()) {
      callback.onResult(url, path);
    } else if (!JsonUtils.isValidUrl(url)) {
      callback.onResult(url, null);
    } else {
      final GifStreamDecoder decoder = new GifStreamDecoder(context, new GifStreamDecoder.DecodeListener() {

        @Override
        public boolean onFrame(Bitmap frame) {
          byte[] data = WaBitmapUtil.bitmapToBytes(frame);
          AssetUtils.saveBytes(data, path);
          callback.onResult(url, path);
          return true;
        }

        @Override
        public void onHeader(oo header) {

        }
      });

      amk request = new amk.a().url(url).build();
      new amh().a(request).enqueue(new alp() {
        @Override
        public void onFailure(alo call, IOException e) {

        }

        @Override
        public void onResponse(alo call, amm response) throws IOException {
          InputStream stream = response.g().byteStream();
          // decodeStream stops after the first frame. Cancelling drops the remaining body.
          decoder.decodeStream(stream);
          call.cancel();
        }
      });
    }
  }

  @NonNull
  private static String firstFramePath(String url) {
    // The url is concatenated as is: url "abc" gives root + "/gif/first_frameabc".
    return AssetUtils.getRootPath() + "/gif/first_frame" + url;
  }

  private static boolean isInsideFolder(String path, String folder) {
    try {
      String base = new File(folder).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      // The trailing separator keeps a sibling such as "gif2" from passing as inside "gif".
      return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * A missing or empty file passes a null stream to detectType. The callback gets "" for UNKNOWN,
   * otherwise "." plus the lower-cased type name. It is not called if an exception is thrown.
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
      sl.a type = GifImageUtils.detectType(is);
      if(type == sl.a.UNKNOWN) {
        callback.onResult("");
      } else {
        callback.onResult("." + type.toString().toLowerCase());
      }
    } catch (FileNotFoundException e) {
      Logger.log(e);
    } catch (Exception e) {
      Logger.log(e);
    }  finally {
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
   * Any exception from of.a is swallowed.
   */
  public static void clearImage(View imageView) {
    try {
      of.a(imageView);
    } catch (Exception e) {
    }
  }

}
