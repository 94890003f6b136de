package cn.fenbedex.talkmoment.home.user.fansgroup;

import android.content.Context;
import android.graphics.Color;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.talkmoment.AppUser;
import cn.fenbedex.talkmoment.widget.TitleBar;

import unnamed.DisplayUtil;
import unnamed.HttpHelper;
import unnamed.JsonUtils;

/**
 * 相册: every image posted in a group, three to a row, newest first.
 */
public class AlbumPageView extends LinearLayout {

    static String ALBUM_URL = "http://api.service.example/group/lego/album?group=";

    private final GridLayout grid;

    public AlbumPageView(Context context, String groupId) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle("相册");
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        grid = new GridLayout(context);
        grid.setColumnCount(3);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(grid);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        HttpHelper.get(ALBUM_URL + groupId + "&uid=" + AppUser.getUid(), new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String result) {
                JSONObject json = JsonUtils.parseObject(result);
                if (e != null || json == null || json.optJSONObject("result") == null) {
                    return;
                }
                showImages(json.optJSONObject("result").optJSONArray("list"));
            }
        });
    }

    private void showImages(JSONArray legos) {
        int size = DisplayUtil.getScreenWidth() / 3;
        for (int i = 0; legos != null && i < legos.length(); i++) {
            JSONArray items = legos.optJSONObject(i).optJSONArray("items");
            for (int j = 0; items != null && j < items.length(); j++) {
                JSONObject data = items.optJSONObject(j).optJSONObject("data");
                JSONArray images = data == null ? null : data.optJSONArray("images");
                for (int k = 0; images != null && k < images.length(); k++) {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    grid.addView(imageView, new GridLayout.LayoutParams(new LayoutParams(size, size)));
                    Glide.with(getContext()).load(images.optJSONObject(k).optString("src")).into(imageView);
                }
            }
        }
    }
}
