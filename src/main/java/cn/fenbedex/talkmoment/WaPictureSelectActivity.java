package cn.fenbedex.talkmoment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import unnamed.DisplayUtil;
import unnamed.EventBus2;
import unnamed.SelectEvent;

/**
 * Picks one picture from the device's images. The "type" extra says what it is for:
 * TYPE_MAIN_RESULT hands the path back as the activity result ("path", and the caller's "flag"),
 * which WaMainActivity posts on EventBus2; TYPE_POST_IMAGE / TYPE_COVER_IMAGE post a SelectEvent of
 * that type on EventBus2 for the group page.
 */
public class WaPictureSelectActivity extends Activity {
    public static final int TYPE_MAIN_RESULT = 1001;
    public static final int TYPE_POST_IMAGE = 1002;
    public static final int TYPE_COVER_IMAGE = 1003;

    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadImages();

        final int size = DisplayUtil.dpToPx(100);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            public int getCount() {
                return paths.size();
            }

            public Object getItem(int position) {
                return paths.get(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(WaPictureSelectActivity.this);
                view.setLayoutParams(new GridView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                view.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), options));
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(paths.get(position));
            }
        });
        setContentView(grid);
    }

    /** Newest first, from the device's media store. */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
    }

    void select(String path) {
        int type = getIntent().getIntExtra("type", TYPE_MAIN_RESULT);
        if (type == TYPE_MAIN_RESULT) {
            Intent data = new Intent();
            data.putExtra("path", path);
            data.putExtra("flag", getIntent().getLongExtra("flag", 0));
            setResult(RESULT_OK, data);
        } else {
            ArrayList<String> images = new ArrayList<>();
            images.add(path);
            EventBus2.getInstance().post(new SelectEvent(type, images));
            setResult(RESULT_OK);
        }
        finish();
    }
}
