/*
 * Polls the server page by page for the current session. Each successful body is queued as a
 * SessionResponse and the next page is requested at once, until the body shows an error or no
 * data, or a parsed message calls for a stop. Failed calls are retried on the main looper with
 * doubling delays. currentSession, stopped, call and retryDelay are touched by both OkHttp
 * callback threads and the main thread. A session is polled only after switchSession makes it
 * current.
 */
package unnamed;

import android.os.Handler;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.SessionCallback;
import cn.fenbedex.talkmoment.chat.ChatMessage;
import cn.fenbedex.talkmoment.chat.DataHolder;
import cn.fenbedex.talkmoment.chat.data.FireworksWebViewModel;
import cn.fenbedex.talkmoment.framework.media.MediaLinkCache;
import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.LogUtil;
import cn.fenbedex.corelib.core.Logger;
import cn.fenbedex.corelib.core.utils.TimeFormatUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 针对当前session不断请求服务器，响应放入队列；请求失败时按指数退避重试。
 */
public class SessionRequester {
    /**
     * Read once when the class loads, so every request uses the same URL.
     */
    private static final String sessionUrl = AppUtils.getBaseUrl();

    private SessionCallback callback;
    private Call call;
    private ChatMessage currentSession;
    private Handler retryHandler;
    private BlockingQueue responseQueue;
    private boolean stopped;
    /**
     * Zero until the first retry, and reset to 500 after each queued response.
     */
    private long retryDelay;

    public SessionRequester(BlockingQueue queue) {
        responseQueue = queue;
        retryHandler = new Handler(android.os.Looper.getMainLooper());
    }

    public void request(ChatMessage session) {
        sendRequest(session, true);
    }

    private void sendRequest(final ChatMessage session, boolean isFirstQuery) {
        if (callback == null) {
            return; // callback 被销毁，说明不需要session了
        }
        // Identity check: requests and retries for a session replaced by switchSession end here.
        if (session != currentSession) {
            SessionManager.logSession("alex ++= token not same " + session + " current " + currentSession);
            return;// 非当前session，不发起请求
        }
        SessionManager.logSession("alex start start");
        if (stopped) {
            return;// 该session已停止刷新
        }
        Request.Builder builder = new Request.Builder().url(sessionUrl);
        UserManager.getInstance().isNewUser();

        JSONObject param = null;
        try {
            // Only the first query sends the session itself; later pages pass null. If buildParams
            // throws, param stays null, no body is attached and OkHttp sends a GET.
            param = isFirstQuery ? callback.buildParams(session) : callback.buildParams(null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (callback != null && param != null) {
            builder.post(RequestBody.create(HttpHelper.JSON_MEDIA_TYPE, param.toString()));
        }
        if (AppUtils.isDebug()) {
            long t0 = System.currentTimeMillis();
            Logger.getInstance().print("发起时间：" + TimeFormatUtils.now() + "  " + t0 + "\n");
            if (session != null) {
                Logger.getInstance().print(session.toString() + "\n");
            }
        }
        // Only the latest call is kept, and that is the one switchSession cancels.
        call = new OkHttpClient.Builder().addInterceptor(HttpHelper.SERVER_SETTING).build().newCall(builder.build());
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A call cancelled by switchSession also lands here, and retry returns early once
                // another session is current.
                retry(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                UserManager.getInstance().isNewUser();
                if (callback == null) {
                    return; // 已销毁
                }
                SessionResponse sessionResponse = new SessionResponse();
                sessionResponse.session = session;
                sessionResponse.response = resp;
                if (AppUtils.isDebug()) {
                    long t0 = System.currentTimeMillis();
                    Logger.getInstance().print("收到时间：" + TimeFormatUtils.now() + "  " + t0 + "\n");
                    Logger.getInstance().print("" + resp + "\n\n");
                }
                // Returning here schedules no retry and leaves stopped false, so polling resumes
                // only through switchSession or restart.
                if (shouldStop(resp)) return;
                try {
                    retryDelay = 500;// 一次成功，重置
                    SessionManager.logSession("alex ++++ put resoponse " + resp);
                    // The size is read before put, so it excludes this response: with two queued,
                    // 2 is reported and the queue then holds three.
                    QueueStatus.getInstance().setQueueSize(responseQueue.size());
                    responseQueue.put(sessionResponse);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                boolean stop = false;
                List<ChatMessage> chatMessageList = SessionParser.parse(resp);
                for (ChatMessage c : chatMessageList) {
                    // A subTopic of two or more characters, or any answer holder, ends paging
                    // after this page has been queued.
                    if (c.subTopic != null && c.subTopic.length() >= 2) stop = true;

                    if (c.dataHolders != null) {
                        for (DataHolder dataHolder : c.dataHolders) {
                            if (dataHolder.getType().equals("answer")) {
                                stop = true;
                            } else if (dataHolder.getType().equals("video")) {
                                try {
                                    // A failed cast or a null mType falls into the empty catch,
                                    // skipping that holder.
                                    final FireworksWebViewModel model = (FireworksWebViewModel) dataHolder.getDataModel();
                                    if (model.mType.equals("web_url")) {
                                        // Link resolution is posted to the UI dispatcher instead
                                        // of running on the OkHttp callback thread.
                                        AppContext.getUiDispatcher().post(new DelayedTask() {
                                            @Override
                                            public void execute() {
                                                MediaLinkCache.getInstance().resolve(model.mSource, null, true, c.timestamp);
                                            }
                                        });
                                    }
                                    LogUtil.debug("amy:" + model);
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                }

                if (stop) {
                    stopped = true;
                    SessionManager.logSession("alex ++ stop by subroottopic");
                    return;
                }
                try {
                    // This only enqueues the next call, so pages chain through callbacks without
                    // deepening the stack.
                    sendRequest(session, false);// 继续请求下一页
                } catch (Exception e) {
                    // 忽略异常
                }
            }

            private void retry(String msg) {
                if (session != currentSession) {
                    return;
                }
                SessionManager.logSession("alex +++ session retry!!!!!!!!!! " + msg);
                // Dropping pending callbacks keeps at most one retry scheduled.
                retryHandler.removeCallbacksAndMessages(null);
                retryHandler.postDelayed(new DelayedTask() {
                    @Override
                    public void execute() {
                        sendRequest(session, false);// session报错，指数重试
                    }
                }, nextRetryDelay());
            }
        });
    }

    /**
     * Any parse failure or missing data means stop. Example: a body with err_no 0 and an empty
     * sessions array stops on the length check; a body lacking err_no reads -1 and stops.
     */
    private boolean shouldStop(String resp) {
        try {
            JSONObject object = new JSONObject(resp);
            int errNo = object.optInt("err_no", -1);
            if (errNo != 0) {
                return true;// 服务器出错，停止该session的下一页请求
            }
            if (object.isNull("result")) {
                return true;// 什么数据也没有
            }
            JSONObject result = object.optJSONObject("result");
            if (result == null || result.isNull("sessions")) {
                return true;// 什么数据也没有
            }
            if (result.getJSONArray("sessions").length() == 0) {
                return true;// 什么数据也没有
            }
            return false;// 还有session
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;// 不应继续请求
    }

    public long nextRetryDelay() {
        // Starting from 0 or after a reset to 500, the delays run 1000, 2000, 4000, 8000, 16000,
        // 32000, then stay capped at 60000.
        if (retryDelay <= 0) retryDelay = 500;
        retryDelay = Math.min(retryDelay * 2, 60000);
        return retryDelay;
    }

    public void switchSession(ChatMessage session) {
        if (this.call != null) {
            this.call.cancel();
        }
        // Clearing drops queued responses of the previous session before the new one is requested.
        this.responseQueue.clear();
        currentSession = session;
        stopped = false;// 注意切换session是重新开始请求，所以要reset标志。
        request(session);
    }

    public void setCallback(SessionCallback callback) {
        this.callback = callback;
    }

    public void restart() {
        this.stopped = false;
        // With no session switched yet, currentSession is null, so the request goes ahead and
        // passes null to buildParams.
        request(currentSession);
    }
}
