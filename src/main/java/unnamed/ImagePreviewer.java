package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import cn.fenbedex.talkmoment.AppContext;
import cn.fenbedex.talkmoment.chat.data.FireworksImgModel;

/**
 * Full-screen preview of an image model's first image on black; a tap closes it.
 */
public class ImagePreviewer {

    private static ImagePreviewer instance;

    public static synchronized ImagePreviewer getInstance() {
        if (instance == null) {
            instance = new ImagePreviewer();
        }
        return instance;
    }

    public void preview(FireworksImgModel model) {
        String url = model.getUrl(0);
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
