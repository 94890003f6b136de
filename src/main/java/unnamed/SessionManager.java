/*
 * Shares one unbounded response queue between SessionRequester, which puts responses into it, and
 * SessionParser, which is given the same queue. SessionStore receives saved sessions and prefetch
 * requests. Prefetch and fetch work is posted to two separate background handlers, while switching
 * and stopping run on the caller's thread.
 */
package unnamed;

import cn.fenbedex.corelib.core.DelayedTask;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.SessionCallback;
import cn.fenbedex.talkmoment.chat.ChatMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 协调session的请求、缓存与解析，预取和解析分别在各自的线程中执行。
 */
public class SessionManager implements SessionListener {

    private SessionRequester requester;
    private SessionStore sessionStore;
    private SessionParser parser;
    private BackgroundHandler prefetchExecutor, fetchExecutor;

    public SessionManager() {
        BlockingQueue<SessionResponse> queue = new LinkedBlockingQueue<>();
        requester = new SessionRequester(queue);
        parser = new SessionParser(queue);
        sessionStore = new SessionStore();
        prefetchExecutor = new BackgroundHandler("session_prefetch");
        fetchExecutor = new BackgroundHandler("session_fetch");
    }

    @Override
    public void changeSession(ChatMessage session) {
        // The session is saved first. switchSession then cancels the running call, empties the
        // queue and starts requesting the new session.
        sessionStore.save(session);
        requester.switchSession(session);
    }

    @Override
    public void prefetch(final SessionRequest request) {
        logSession("alex +++ pre get session ");
        prefetchExecutor.post(new DelayedTask() {
            @Override
            public void execute() {
                sessionStore.fetch(request);
            }
        });
    }

    @Override
    public void stop() {
        // restart clears the stopped flag and sends a new first request for the current session,
        // and only then is the store cleared.
        requester.restart();
        sessionStore.clear();
    }

    public void setCallback(SessionCallback callback) {
        requester.setCallback(callback);
        // With a null callback the requester also ignores further requests and responses, and the
        // parser is reset.
        if (callback == null) {
            parser.reset();
        }
    }

    public void fetchSession(
            final ChatMessage session,
            final boolean isAuto,
            final ResultCallback<ChatMessage> callback
    ) {
        fetchExecutor.post(new DelayedTask() {
            @Override
            public void execute() {
                parser.fetch(session, isAuto, callback);
            }
        });
    }

    public static void logSession(String msg) {
        Logger2.errorWithTag("ALEX_SESSION", msg);
    }
}
