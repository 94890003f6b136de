package unnamed;

import android.util.Base64;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;

/**
 * Uploads a local file to the file server and hands back the link it is served at.
 */
public class MediaManager {

    static String UPLOAD_URL = "http://api.service.example/file/upload";

    public interface UploadCallback {
        void onFailed();

        void onSuccess(String link);

        void onProgress(double progress, String message);
    }

    private static final MediaManager instance = new MediaManager();

    public static MediaManager getInstance() {
        return instance;
    }

    public void upload(String path, final UploadCallback callback) {
        String body;
        try {
            File file = new File(path);
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) break;
                    read += n;
                }
            } finally {
                in.close();
            }
            JSONObject data = new JSONObject();
            data.put("name", file.getName());
            data.put("data", Base64.encodeToString(bytes, Base64.NO_WRAP));
            body = data.toString();
        } catch (Exception e) {
            callback.onFailed();
            return;
        }
        callback.onProgress(0, path);
        HttpHelper.post2(UPLOAD_URL, body, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception exception, String string) {
                JSONObject obj = exception == null ? JsonUtils.parseObject(string) : null;
                String link = obj == null ? null : obj.optString("url", null);
                if (JsonUtils.isEmpty(link)) {
                    callback.onFailed();
                } else {
                    callback.onProgress(1, link);
                    callback.onSuccess(link);
                }
            }
        });
    }
}
