package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.chat.data.AudioData;
import cn.fenbedex.talkmoment.chat.data.FireworksImgModel;

/**
 * Opens what a chat card points at: a news page in the in-app browser, or the images of a card
 * in the image viewer.
 */
public class PhotoBrowser {

    private static PhotoBrowser instance;

    public static synchronized PhotoBrowser getInstance() {
        if (instance == null) {
            instance = new PhotoBrowser();
        }
        return instance;
    }

    public void openNews(AudioData news) {
        if (news == null || JsonUtils.isEmpty(news.url)) {
            return;
        }
        AppContext.getInstance().openLink(news.url, null);
    }

    /**
     * Shows the image at index full screen; a tap closes it.
     */
    public void openGallery(FireworksImgModel model, int index) {
        String url = model == null ? null : model.getUrl(index);
        if (JsonUtils.isEmpty(url)) {
            return;
        }
        Context context = AppContext.mainContext;
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext.getInstance().dismissPopup();
            }
        });
        Glide.with(context).load(url).into(imageView);
        AppContext.getInstance().showPopup(imageView);
    }
}
