/*
 * Wraps OkHttp for GET and JSON POST calls that hand a body string or an exception to a callback.
 * Each client from createClient carries an interceptor that moves requests to the scheme, host and
 * port named by the talkmoment.server system property. The mode argument picks client and
 * delivery: modes 1, 3 and 4 report straight from OkHttp's thread without retry, while the other
 * modes drop results once the static requestTag has changed, retry failures every 2 s up to
 * maxRetries and deliver on the main thread. Pending wrappers sit in activeCalls so
 * releaseCallbacks can cut their callback references.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.StringCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelper {
    /**
     * Each request captures this value when sent; calling setRequestTag later makes results of
     * in-flight tag-checked requests be dropped.
     */
    private static String requestTag = "";

    public static void setRequestTag(String tag) {
        requestTag = tag;
    }

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * The setting: system property talkmoment.server (e.g. http://127.0.0.1:8080) sends every request
     * there, keeping path and query; unset, the URLs stand.
     */
    public static HttpUrl toServer(HttpUrl url) {
        // The property is read on each request, and only scheme, host and port are taken from it,
        // so the request's path and query are kept.
        HttpUrl server = HttpUrl.parse(System.getProperty("talkmoment.server", ""));
        return server == null ? url : url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
    }

    public static final Interceptor SERVER_SETTING = chain -> chain.proceed(chain.request().newBuilder().url(toServer(chain.request().url())).build());

    /**
     * Built at class load with identical settings; modes 2 to 4 share their client, and
     * defaultClient serves enqueue2.
     */
    private static OkHttpClient defaultClient = createClient();
    private static OkHttpClient mode3Client = createClient();
    private static OkHttpClient mode4Client = createClient();
    private static OkHttpClient mode2Client =  createClient();

    public interface ResultCallback {

        /**
         * As called here, exactly one argument is non-null: the exception on failure, the body on
         * any HTTP response, including error status codes.
         */
        void onResult(Exception exception, String string);
    }

    public interface ResponseCallback extends ResultCallback {
    }


    //********************** get相关 ******************

    public static void get(String url, ResultCallback callback) {
        // Mode 0 with no retries, so one attempt, result on the main thread.
        getWithRetry(url, 0, callback,0);
    }

    public static void getDirect(String url, ResultCallback callback) {
        getWithRetry(url, 0,  callback, 1);
    }

    public static void getSilent(String url, ResultCallback callback) {
        getWithRetry(url, 0,  callback, 3);
    }

    public static void getAlternate(String url, ResultCallback callback) {
        getWithRetry(url, 0,  callback, 2);
    }

    /**
     * maxRetries 0 means a single attempt; a negative value retries without limit in the
     * tag-checked modes.
     */
    public static void getWithRetry(String url, final int maxRetries, final ResultCallback callback, int mode) {

        final Request getRequest = new Request.Builder().url(url).build();
        send(getRequest, maxRetries, callback, mode);
    }


    //*******************post相关********************

    public static void post2(String url, String data, ResultCallback callback) {
        postWithRetry(url, data, 0, callback,0);
    }

    public static void postDirect(String url, String data, ResultCallback callback) {
        postWithRetry(url, data, 0, callback,1);
    }

    public static void postSilent(String url, String data, ResultCallback callback) {
        postWithRetry(url, data, 0, callback,4);
    }

    public static void postAlternate(String url, String data, ResultCallback callback) {
        postWithRetry(url, data, 0, callback,3);
    }

    public static void postWithRetry(String url, String data, final int maxRetries, final ResultCallback callback, int mode) {

        // data is sent as a UTF-8 JSON body.
        final RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, data);
        final Request request = new Request.Builder()
              .url(url)
              .post(body)
              .build();
        send(request, maxRetries, callback, mode);
    }

    private static void send(final Request request, final int maxRetries, final ResultCallback callback, int mode) {
        // Snapshots the current requestTag for the staleness check.
        sendInternal(request, maxRetries, callback, mode, requestTag);
    }

    private static void sendInternal(final Request request, final int maxRetries, final ResultCallback callback, int mode, final String tag) {
        final Ref<Integer> retryCount = new Ref<>();
        // Modes 0 and 1, and any unlisted value, get a newly built client.
        OkHttpClient selectedClient = createClient();
        switch (mode) {
            case 2: selectedClient = mode2Client; break;
            case 3: selectedClient = mode3Client; break;
            case 4: selectedClient = mode4Client; break;
        }
        final OkHttpClient client = selectedClient;
        // The counter lives in a Ref so the anonymous callback can change it; the same wrapper is
        // re-enqueued on retry, so the count carries over.
        retryCount.value = 0;
        Callback wrappedCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback == null) {
                    activeCalls.remove(this);
                    return;
                }
                if (mode == 1 || mode == 3 || mode == 4) {
                    activeCalls.remove(this);
                    callback.onResult(e, null);
                    return;
                }
                // A stale tag drops the failure without calling back.
                if (!requestTag.equals(tag)) {
                    activeCalls.remove(this);
                    return;
                }
                // With maxRetries 2: the first failure sets the count to 1 and retries, the second
                // sets it to 2 and retries, the third is delivered, giving three attempts.
                if ((maxRetries < 0 || retryCount.value < maxRetries)) {
                    retryCount.value++;
                    Log.d("ycg", "重试。。");
                    final Callback self = this;
                    // The retry is posted to the main looper after 2000 ms; the wrapper stays in
                    // activeCalls while it waits.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            client.newCall(request).enqueue(self);
                        }
                    }, 2000);
                    return;
                }
                deliver(e, null);
                activeCalls.remove(this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, before any branch, so the response
                // is always consumed.
                String responseBody = response.body().string();
                activeCalls.remove(this);
                if (callback == null) return;
                if (mode == 1 || mode == 3 || mode == 4) {
                    callback.onResult(null, responseBody);
                    return;
                }
                if (!requestTag.equals(tag)) {
                    return;
                }
                deliver(null, responseBody);
                activeCalls.remove(this);
            }

            private void deliver(Exception e, String responseBody) {
                if (callback == null) return;
                // OkHttp callbacks normally run on a background thread, so this usually posts to
                // the main thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onResult(e, responseBody);
                } else {
                    new Handler(Looper.getMainLooper()).post(new DelayedTask() {
                        @Override
                        public void execute() {
                            callback.onResult(e, responseBody);
                        }
                    });
                }
            }
        };
        // Registered so releaseCallbacks can reach this wrapper; it is removed again once the
        // request finishes without a pending retry.
        activeCalls.add(wrappedCallback);
        // Enqueued on the chosen client; the wrapper was registered just before so
        // releaseCallbacks can reach it.
        selectedClient.newCall(request).enqueue(wrappedCallback);
    }

    public static void postRetry(String url, String data, final int maxRetries, final ResultCallback callback) {
        postWithRetry(url, data, maxRetries, callback, 0);
    }


    public static OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(120L, TimeUnit.SECONDS)
                .addInterceptor(SERVER_SETTING)
                .build();
    }
    private static List<Callback> activeCalls = Collections.synchronizedList(new ArrayList<>());

    /**
     * Iterates over a copy because wrappers remove themselves concurrently. For each wrapper,
     * reflection finds fields typed ResultCallback, such as the captured callback, and sets them
     * to null, so the wrapper's callback == null branches then apply and results are dropped.
     * Wrappers stay in the list.
     */
    public static void releaseCallbacks() {
        if (activeCalls == null) return;
        for (final Callback call : new ArrayList<>(activeCalls)) {
            if (call == null) continue;
            final Field[] fields = call.getClass().getDeclaredFields();
            for (final Field field : fields) {
                if (!ResultCallback.class.isAssignableFrom(field.getType())) continue;
                field.setAccessible(true);
                try {
                    field.set(call, null);
                } catch (final IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public static void enqueue2(final StringCallback callback, final Request request, final String tag) {
        final Ref<Integer> retryCount = new Ref<>();
        retryCount.value = 0;
        defaultClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!requestTag.equals(tag)) {
                    return;
                }
                // Only an exception whose class is exactly SocketTimeoutException is retried, at
                // once, up to four times, so up to five attempts; the tag is checked on failure
                // only.
                if (e.getClass().equals(SocketTimeoutException.class)&&retryCount.value < 4) {
                    defaultClient.newCall(call.request()).enqueue(this);
                    Log.i("kade"," kade +++ retry "+String.valueOf(retryCount.value));
                    retryCount.value ++;
                    return;
                }
                e.printStackTrace();
                Log.i("kade",e.toString());

                // Final failure reports null instead of a body.
                if (callback != null) callback.onResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Delivered on OkHttp's thread, with no tag check.
                String s = response.body().string();
                if (callback != null) callback.onResult(s);
            }
        });

    }
    public static void execute(final StringCallback callback, final Request request) {
        // Uses the tag current at the moment of the call.
        enqueue2(callback, request, requestTag);
    }

    public static void post(String url, String data, StringCallback callback) {
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, data);
        execute(callback, new Request.Builder().url(url).post(body).build());
    }

}
