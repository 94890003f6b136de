package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.json.JSONObject;

import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.R;
import cn.fenbedex.talkmoment.SoundPlayer;
import cn.fenbedex.talkmoment.WaApplication;
import cn.fenbedex.talkmoment.WaMainActivity;

/**
 * Keeps the count of unread notifications. When more arrive in the foreground, the message sound
 * plays (or the phone vibrates); in the background a system notification is posted, and tapping it
 * opens the main activity with event=notification, which refreshes again.
 */
public class MessageNotifier {
    private static final String LIST_URL = "http://api.service.example/notification/user/list";

    private static MessageNotifier instance;
    private boolean inBackground;
    private int unreadCount;

    public static synchronized MessageNotifier getInstance() {
        if (instance == null) {
            instance = new MessageNotifier();
        }
        return instance;
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public void refresh() {
        if (AppUser.getUid() == 0) {
            return;
        }
        HttpHelper.get(LIST_URL + "?uid=" + AppUser.getUid() + "&limit=1", new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String response) {
                JSONObject json = JsonUtils.parseObject(response);
                if (e != null || json == null || json.optInt("err_no", -1) != 0) {
                    return;
                }
                JSONObject result = json.optJSONObject("result");
                int unread = result == null ? 0 : result.optInt("unread");
                if (unread > unreadCount) {
                    if (inBackground) {
                        notifyUnread(unread);
                    } else {
                        SoundPlayer.getInstance().playOrVibrate(WaApplication.context, 200, null);
                    }
                }
                unreadCount = unread;
            }
        });
    }

    private void notifyUnread(int unread) {
        Context context = WaApplication.context;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Intent intent = new Intent(context, WaMainActivity.class);
        intent.putExtra("event", "notification");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("messages", "消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "messages");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_logo_ppfirst)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("你有" + unread + "条新消息")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(1, builder.build());
    }
}
