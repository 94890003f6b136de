package cn.fenbedex.talkmoment.card_feature.task;

import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ResultCallback;
import unnamed.HttpHelper;
import unnamed.JsonUtils;
import unnamed.UserManager;

/**
 * The user's daily and newcomer tasks: list, completion and the 聊豆 reward of a done task.
 */
public class TaskService {
    private static final String BASE = "http://api.service.example";
    private static TaskService instance;

    public static TaskService getInstance() {
        if (instance == null) {
            instance = new TaskService();
        }
        return instance;
    }

    /** The answer {common:[task], freshman:[task]}, task {id, name, descr, bean, done, claimed}; null on failure. */
    public void fetchTasks(final ResultCallback<JSONObject> callback) {
        HttpHelper.get(BASE + "/task/user/list?uid=" + UserManager.getInstance().getUserId(), new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String body) {
                JSONObject json = e == null ? JsonUtils.parseObject(body) : null;
                callback.onResult(json == null || JsonUtils.getErrorMessage(json) != null ? null : json.optJSONObject("result"));
            }
        });
    }

    /** Claims a done task's reward; the answer's result holds {task, beans}. */
    public void claim(String taskId, final ResultCallback<JSONObject> callback) {
        HttpHelper.post2(BASE + "/task/user/claim", body(taskId), new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String response) {
                callback.onResult(e == null ? JsonUtils.parseObject(response) : null);
            }
        });
    }

    private void complete(String taskId) {
        HttpHelper.post2(BASE + "/task/user/complete", body(taskId), null);
    }

    private static String body(String taskId) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", UserManager.getInstance().getUserId());
            json.put("task_id", taskId);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /** The lottery task (a prize claimed from a task) is done. */
    public void setTaskCompleted(boolean completed) {
        if (completed) {
            complete("lottery");
        }
    }

    /** The recharge task (a recharge opened from a task) is done. */
    public void markRechargeTask(boolean completed) {
        if (completed) {
            complete("recharge");
        }
    }
}
