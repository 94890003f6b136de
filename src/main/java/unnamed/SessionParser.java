package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.chat.ChatMessage;

/**
 * Turns session answers into messages: the replies SessionRequester queued for the chat, the detail
 * of one post, and pages of recommended groups.
 */
public class SessionParser {

    static final String RECOMMEND_URL = "http://api.service.example/group/recommend/list";

    private static volatile long lastCursor;

    private final BlockingQueue<SessionResponse> queue;
    private volatile int generation;

    public SessionParser(BlockingQueue<SessionResponse> queue) {
        this.queue = queue;
    }

    /**
     * The sessions of an answer {result:{sessions:[lego], cursor}}, one message each, with the
     * post's items as data holders. Remembers the answer's cursor.
     */
    public static List<ChatMessage> parse(String resp) {
        List<ChatMessage> messages = new ArrayList<>();
        JSONObject object = JsonUtils.parseObject(resp);
        JSONObject result = object == null ? null : object.optJSONObject("result");
        if (result == null) {
            return messages;
        }
        JSONArray sessions = result.optJSONArray("sessions");
        for (int i = 0; sessions != null && i < sessions.length(); i++) {
            JSONObject lego = sessions.optJSONObject(i);
            if (lego == null) {
                continue;
            }
            CardFeed feed = CardFeed.parse(lego);
            ChatMessage message = new ChatMessage();
            message.legoId = feed.id;
            message.createdAt = lego.optLong("created_at");
            message.timestamp = message.createdAt;
            message.content = lego.optString("R");
            message.dataHolders = feed.content.items;
            messages.add(message);
        }
        lastCursor = Math.max(lastCursor, result.optLong("cursor"));
        return messages;
    }

    public static long getLastCursor() {
        return lastCursor;
    }

    public static void resetCursor() {
        lastCursor = 0;
    }

    /**
     * The post of a detail answer {result:{lego, comments}} (or lego at the top level), read into
     * the given model (its local comments kept) or a new one; with all, the answer's comments
     * replace the post's own. Null when the answer holds no post.
     */
    public static CardFeed parseSession(JSONObject object, boolean withAll, CardFeed model) {
        if (object == null || object.optInt("err_no", -1) != 0) {
            return null;
        }
        JSONObject result = object.optJSONObject("result");
        JSONObject lego = result != null ? result.optJSONObject("lego") : null;
        if (lego == null) {
            lego = object.optJSONObject("lego");
        }
        if (lego == null) {
            return null;
        }
        CardFeed feed = CardFeed.parse(lego);
        JSONArray comments = result != null ? result.optJSONArray("comments") : null;
        if (withAll && comments != null) {
            feed.comments.clear();
            for (int i = 0; i < comments.length(); i++) {
                JSONObject comment = comments.optJSONObject(i);
                if (comment != null) {
                    feed.comments.add(ChatMessage.parseComment(comment));
                }
            }
        }
        if (model == null) {
            return feed;
        }
        model.json = feed.json;
        model.id = feed.id;
        model.type = feed.type;
        model.groupId = feed.groupId;
        model.createTime = feed.createTime;
        model.sortKey = feed.sortKey;
        model.rank = feed.rank;
        model.content = feed.content;
        model.talkModel = feed.talkModel;
        if (withAll) {
            model.comments = feed.comments;
        }
        model.danmus = feed.danmus;
        model.topics = feed.topics;
        return model;
    }

    /**
     * A further page of recommended groups; the callback gets the groups as a JSON array text.
     */
    public static void fetchRecommendGroups(String id, long cursor, final HttpHelper.ResultCallback callback) {
        HttpHelper.get(RECOMMEND_URL + "?uid=" + AppUser.getUserId() + "&id=" + (id == null ? "" : id) + "&cursor=" + cursor + "&limit=4",
                new HttpHelper.ResultCallback() {
                    @Override
                    public void onResult(Exception exception, String string) {
                        JSONObject object = exception == null ? JsonUtils.parseObject(string) : null;
                        JSONArray groups = object == null ? null : object.optJSONArray("result");
                        if (groups == null) {
                            callback.onResult(exception != null ? exception : new Exception("no groups"), null);
                        } else {
                            callback.onResult(null, groups.toString());
                        }
                    }
                });
    }

    /**
     * Ends a running fetch and drops the queued replies.
     */
    public void reset() {
        generation++;
        queue.clear();
    }

    /**
     * Takes the queued replies for the session and hands each of their messages to the callback on
     * the main thread: one reply, or with isAuto every reply until reset. Runs on a worker thread.
     */
    public void fetch(ChatMessage session, boolean isAuto, final ResultCallback<ChatMessage> callback) {
        int current = generation;
        do {
            SessionResponse response;
            try {
                response = queue.poll(200, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }
            if (current != generation) {
                if (response != null) {
                    queue.offer(response); // a reply of the room that follows, for its own fetch
                }
                return;
            }
            if (response == null || response.session != session) {
                continue;
            }
            for (final ChatMessage message : parse(response.response)) {
                AppContext.getUiDispatcher().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(message);
                    }
                });
            }
            if (!isAuto) {
                return;
            }
        } while (true);
    }
}
