package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import cn.fenbedex.talkmoment.WaApplication;

/**
 * 本地文件：应用存储根目录、缓存目录、写文件与读取 assets 文本。
 */
public class AssetUtils {

    public static String getRootPath() {
        return WaApplication.appContext.getFilesDir().getAbsolutePath();
    }

    public static String getCacheDir() {
        return WaApplication.appContext.getCacheDir().getAbsolutePath();
    }

    public static boolean saveBytes(byte[] data, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String readText(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return readText(in);
        } catch (IOException e) {
            return "";
        }
    }

    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
