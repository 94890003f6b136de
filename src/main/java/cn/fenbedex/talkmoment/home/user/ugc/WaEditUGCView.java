package cn.fenbedex.talkmoment.home.user.ugc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenbedex.corelib.core.DataCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.AppDirs;
import cn.fenbedex.talkmoment.WaPictureSelectActivity;
import cn.fenbedex.talkmoment.activity.WaActivityModel;
import cn.fenbedex.talkmoment.activity.vote.WaVoteModel;
import cn.fenbedex.talkmoment.card_feature.recommend.CardFeed;
import cn.fenbedex.talkmoment.chat.DataHolder;
import cn.fenbedex.talkmoment.chat.list.ChatItemModel;
import cn.fenbedex.talkmoment.group.combination.WaBasicCombinationCard;
import cn.fenbedex.talkmoment.group.combination.activity.WaGroupStreamCombinationActivityEditCard;
import cn.fenbedex.talkmoment.group.combination.activity.WaGroupStreamCombinationVoteEditCard;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupManager;
import cn.fenbedex.talkmoment.home.user.fansgroup.FansGroupModel;
import cn.fenbedex.talkmoment.widget.TitleBar;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CompressListener;
import unnamed.DisplayUtil;
import unnamed.EventBus2;
import unnamed.ImageCompressor;
import unnamed.JsonUtils;
import unnamed.MediaManager;
import unnamed.MessageEventListener;
import unnamed.PopupManager;

/**
 * The composer page of a group: one editor per kind ("text", "image", "video", "import",
 * "activity_edit", "vote_edit") or the draft list ("draft"). 发布 posts to the group, or with a post
 * given, saves the edit. A new post then offers WaShareToGroupView to post it to more groups;
 * "import" forwards a post link to the groups picked there. Text left unpublished is kept as a
 * draft when the page closes.
 */
public class WaEditUGCView extends LinearLayout {

    private FansGroupModel group;
    private final CardFeed feed;
    private String editorType;
    private final TitleBar titleBar;
    private final LinearLayout content;
    private final TextView publishButton;
    private EditText input;
    private LinearLayout imageRow;
    private final ArrayList<String> images = new ArrayList<>();
    private ChatItemModel cardModel;
    private boolean published;

    public WaEditUGCView(Context context, FansGroupModel group) {
        this(context, group, null, false);
    }

    public WaEditUGCView(Context context, FansGroupModel group, CardFeed feed, boolean isEdit) {
        super(context);
        this.group = group;
        this.feed = isEdit ? feed : null;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        titleBar = new TitleBar(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(context);
        content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        int padding = DisplayUtil.dpToPx(16);
        content.setPadding(padding, padding, padding, padding);
        scrollView.addView(content);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        publishButton = new TextView(context);
        publishButton.setText("发布");
        publishButton.setTextSize(16);
        publishButton.setTextColor(Color.WHITE);
        publishButton.setGravity(Gravity.CENTER);
        publishButton.setBackgroundColor(0xff117bfd);
        publishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        addView(publishButton, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(48)));

        if (this.feed != null) {
            openEditor(editorOf(this.feed));
        } else {
            DraftManager.getInstance().resetCurrent();
        }
    }

    public PopupManager.PopupCallback getUGCViewCallback() {
        return new PopupManager.PopupAdapterCallback() {
            @Override
            public void onClosed() {
                if (!published && feed == null && input != null && !"import".equals(editorType)) {
                    DraftManager.getInstance().saveDraft(group, input.getText().toString());
                }
            }
        };
    }

    /** The editor of a post's first item; its text and pictures or its activity/vote fill it. */
    private String editorOf(CardFeed feed) {
        StringBuilder text = new StringBuilder();
        for (DataHolder item : feed.content.items) {
            JSONObject data = JsonUtils.parseObject(item.getData());
            if ("activity".equals(item.getType()) || "vote".equals(item.getType())) {
                cardModel = new ChatItemModel(feed, item);
                return "activity".equals(item.getType()) ? "activity_edit" : "vote_edit";
            } else if ("video".equals(item.getType()) && data != null) {
                openEditor("video");
                input.setText(data.optString("url"));
                return editorType;
            } else if (data != null && data.optJSONArray("images") != null) {
                JSONArray list = data.optJSONArray("images");
                for (int i = 0; i < list.length(); i++) {
                    images.add(list.optJSONObject(i).optString("src"));
                }
            } else if (data != null) {
                text.append(data.optString("text"));
            }
        }
        openEditor(images.isEmpty() ? "text" : "image");
        input.setText(text.toString());
        for (String link : images) {
            addThumbnail(link);
        }
        return editorType;
    }

    public void openEditor(String type) {
        if (type.equals(editorType)) {
            return;
        }
        editorType = type;
        content.removeAllViews();
        input = null;
        publishButton.setVisibility(VISIBLE);
        if ("draft".equals(type)) {
            titleBar.setTitle("草稿箱");
            publishButton.setVisibility(GONE);
            showDrafts();
        } else if ("activity_edit".equals(type) || "vote_edit".equals(type)) {
            boolean activity = "activity_edit".equals(type);
            titleBar.setTitle(activity ? "发起活动" : "发起投票");
            if (cardModel == null) {
                cardModel = new ChatItemModel(null, null);
                if (activity) {
                    WaActivityModel model = new WaActivityModel();
                    model.mGroup = group.groupId;
                    cardModel.data = model;
                } else {
                    WaVoteModel model = new WaVoteModel();
                    model.mGroup = group.groupId;
                    cardModel.data = model;
                }
            }
            WaBasicCombinationCard card = activity ? new WaGroupStreamCombinationActivityEditCard(getContext())
                    : new WaGroupStreamCombinationVoteEditCard(getContext());
            card.setModel(cardModel);
            content.addView(card);
        } else {
            titleBar.setTitle("image".equals(type) ? "发布图片" : "video".equals(type) ? "发布视频"
                    : "import".equals(type) ? "转帖" : "发布动态");
            input = new EditText(getContext());
            input.setGravity(Gravity.TOP | Gravity.LEFT);
            input.setMinLines(5);
            input.setHint("video".equals(type) ? "粘贴视频链接" : "import".equals(type) ? "粘贴帖子链接" : "说点什么...");
            content.addView(input);
            if ("image".equals(type)) {
                imageRow = new LinearLayout(getContext());
                TextView addButton = new TextView(getContext());
                addButton.setText("+");
                addButton.setTextSize(32);
                addButton.setGravity(Gravity.CENTER);
                addButton.setBackgroundColor(0xfff1f3f5);
                addButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickImage();
                    }
                });
                imageRow.addView(addButton, new LayoutParams(DisplayUtil.dpToPx(80), DisplayUtil.dpToPx(80)));
                content.addView(imageRow);
                if (feed == null) {
                    pickImage();
                }
            }
        }
    }

    private void showDrafts() {
        ArrayList<Draft> drafts = DraftManager.getInstance().getSortedDrafts();
        if (drafts.isEmpty()) {
            TextView empty = new TextView(getContext());
            empty.setText("还没有草稿");
            content.addView(empty);
        }
        for (final Draft draft : drafts) {
            TextView row = new TextView(getContext());
            row.setText(draft.content);
            row.setTextSize(15);
            row.setMaxLines(2);
            row.setPadding(0, DisplayUtil.dpToPx(12), 0, DisplayUtil.dpToPx(12));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!draft.groups.isEmpty()) {
                        group = draft.groups.get(0);
                    }
                    openEditor("text");
                    input.setText(draft.content);
                    DraftManager.getInstance().setCurrentId(draft.id);
                }
            });
            content.addView(row);
        }
    }

    private void pickImage() {
        pickAndUpload(getContext(), new ResultCallback<String>() {
            @Override
            public void onResult(String link) {
                images.add(link);
                addThumbnail(link);
            }
        });
    }

    private void addThumbnail(String link) {
        ImageView thumbnail = new ImageView(getContext());
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(getContext()).load(link).centerCrop().into(thumbnail);
        imageRow.addView(thumbnail, imageRow.getChildCount() - 1,
                new LayoutParams(DisplayUtil.dpToPx(80), DisplayUtil.dpToPx(80)));
    }

    /**
     * Opens the picture picker; the picked file is compressed, uploaded, and its link handed to
     * the callback. The pick comes back through WaMainActivity, which posts it on EventBus2 with
     * the flag given here.
     */
    public static void pickAndUpload(final Context context, final ResultCallback<String> callback) {
        final long flag = System.nanoTime();
        EventBus2.getInstance().register(new MessageEventListener() {
            @Override
            public void messageEventBack(Object data) {
                if (!(data instanceof Pair) || !Long.valueOf(flag).equals(((Pair) data).first)) {
                    return;
                }
                EventBus2.getInstance().unregister(this);
                ArrayList<String> paths = new ArrayList<>();
                paths.add((String) ((Pair) data).second);
                ImageCompressor.with(context).load(paths).targetDir(AppDirs.getImageCacheDir()).listener(new CompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file, int index, int progress) {
                        MediaManager.getInstance().upload(file.getAbsolutePath(), new MediaManager.UploadCallback() {
                            @Override
                            public void onFailed() {
                                AppContext.getInstance().showToast("图片上传失败");
                            }

                            @Override
                            public void onSuccess(String link) {
                                callback.onResult(link);
                            }

                            @Override
                            public void onProgress(double progress, String message) {
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        AppContext.getInstance().showToast("图片压缩失败");
                    }
                }).launch();
            }
        });
        Intent intent = new Intent(context, WaPictureSelectActivity.class);
        intent.putExtra("type", WaPictureSelectActivity.TYPE_MAIN_RESULT);
        intent.putExtra("flag", flag);
        ((Activity) context).startActivityForResult(intent, WaPictureSelectActivity.TYPE_MAIN_RESULT);
    }

    /** The posted content R: one item {type, data} or an array of items; null = refused. */
    private String buildContent() throws JSONException {
        if (cardModel != null && !"draft".equals(editorType)) {
            Object data = cardModel.getData();
            int id = data instanceof WaActivityModel ? ((WaActivityModel) data).mId : ((WaVoteModel) data).mId;
            if (id == 0) {
                AppContext.getInstance().showToast(data instanceof WaActivityModel ? "请先编辑活动" : "请先编辑投票");
                return null;
            }
            return item(data instanceof WaActivityModel ? "activity" : "vote", new JSONObject(data.toString())).toString();
        }
        String text = input.getText().toString().trim();
        if ("image".equals(editorType)) {
            if (images.isEmpty()) {
                AppContext.getInstance().showToast("请添加图片");
                return null;
            }
            JSONArray list = new JSONArray();
            for (String link : images) {
                list.put(new JSONObject().put("src", link));
            }
            JSONArray items = new JSONArray();
            if (!text.isEmpty()) {
                items.put(item("text", new JSONObject().put("text", text)));
            }
            items.put(item(images.size() == 1 ? "image" : "multi_image", new JSONObject().put("images", list)));
            return items.toString();
        }
        if (JsonUtils.isBlank(text)) {
            AppContext.getInstance().showToast("请输入内容");
            return null;
        }
        if ("video".equals(editorType)) {
            return item("video", new JSONObject().put("title", "").put("url", text).put("video_url", text)).toString();
        }
        return item("text", new JSONObject().put("text", text)).toString();
    }

    private static JSONObject item(String type, JSONObject data) throws JSONException {
        return new JSONObject().put("type", type).put("data", data);
    }

    private void publish() {
        String r;
        try {
            r = "import".equals(editorType) ? input.getText().toString().trim() : buildContent();
        } catch (JSONException e) {
            return;
        }
        if (r == null) {
            return;
        }
        if ("import".equals(editorType)) {
            forward(r);
        } else if (feed != null) {
            FansGroupManager.getInstance().editLego(r, group.groupId, feed.id, new DataCallback<Boolean>() {
                @Override
                public void onResult(Exception e, Boolean ok) {
                    if (Boolean.TRUE.equals(ok)) {
                        published = true;
                        FansGroupManager.getInstance().refreshCurrentPage();
                        close();
                    }
                }
            });
        } else {
            ArrayList<String> groups = new ArrayList<>();
            groups.add(group.groupId);
            FansGroupManager.getInstance().postMultiLego(r, groups, 1, -1, new DataCallback<JSONObject>() {
                @Override
                public void onResult(Exception e, JSONObject lego) {
                    if (lego == null) {
                        return;
                    }
                    published = true;
                    DraftManager.getInstance().discardCurrent();
                    FansGroupManager.getInstance().refreshCurrentPage();
                    close();
                    showShareView(new WaShareToGroupView(getContext(), "", CardFeed.parse(lego), 1, 0, "你还没有加入其他圈子"));
                }
            });
        }
    }

    /** "import": the text is a post link (…&lego=ID) or text; the picked groups get it. */
    private void forward(String text) {
        if (JsonUtils.isBlank(text)) {
            AppContext.getInstance().showToast("请输入内容");
            return;
        }
        long legoId = -1;
        int index = text.indexOf("lego=");
        if (index >= 0) {
            try {
                legoId = Long.parseLong(text.substring(index + 5).replaceAll("\\D.*$", ""));
                text = "";
            } catch (NumberFormatException ignored) {
                // plain text is posted as it is
            }
        }
        WaShareToGroupView shareView = new WaShareToGroupView(getContext(), text, null, 1, legoId, "你还没有加入圈子");
        shareView.setIsForward(true);
        published = true;
        close();
        showShareView(shareView);
    }

    private void showShareView(WaShareToGroupView shareView) {
        AppContext.getInstance().overlay.attach(shareView);
        shareView.show();
    }

    private void close() {
        AppContext.getInstance().hideKeyboard();
        AppContext.getInstance().closeCurrentPage();
    }
}
