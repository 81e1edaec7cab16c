/*
 * Supplies grid cells that each show two asset images: a shared overlay, trans120.png from the
 * asset root, and the item's own image, frame_no/name.png, picked by position in imageNames. Cells
 * reuse their views through RecordHolder, but both bitmaps are decoded from assets again on every
 * getView call.
 */
package prirebex.stadiumgif.phframe;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class GridAdapter extends BaseAdapter {
    String frame_no = "frames_1";
    private Context context;
    private final String[] imageNames;

    /**
     * context must be an Activity, because getView casts it to get an inflater. frame_name
     * replaces the default folder.
     */
    public GridAdapter(Context context, String[] imageNames, String frame_name) {
        this.context = context;
        this.imageNames = imageNames;
        frame_no = frame_name;
    }

    static class RecordHolder {
        ImageView imageItem;
        ImageView imageItem_trans;
    }
    @Override
    public int getCount() {
        return imageNames.length;
    }

    /**
     * Items carry no object or id: getItem gives null and getItemId gives 0 for every position.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordHolder holder = null;
        Bitmap bt_child, bt_trans;

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.grid_eff_items, parent,
                    false);
            holder = new RecordHolder();
            holder.imageItem = convertView
                    .findViewById(R.id.grid_item_image);
            holder.imageItem_trans = convertView
                    .findViewById(R.id.grid_item_image_trans);
            // The holder stored in the tag lets recycled views skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (RecordHolder) convertView.getTag();
        }

        bt_trans = getBitmapFromAssettrans("trans120");
        holder.imageItem_trans.setImageBitmap(bt_trans);

        bt_child = getBitmapFromAsset(imageNames[position]);
        holder.imageItem.setImageBitmap(bt_child);
        return convertView;
    }

    private Bitmap getBitmapFromAssettrans(String strName) {
        AssetManager assetManager = context.getAssets();
        InputStream istr = null;
        try {
            // A missing asset is logged and leaves istr null, so decodeStream returns null and the
            // cell's image is cleared.
            istr = assetManager.open(strName + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        return bitmap;
    }

    private Bitmap getBitmapFromAsset(String strName) {
        AssetManager assetManager = context.getAssets();
        InputStream istr = null;
        try {
            // Example: with frame_no frames_2 and the name f3, this opens frames_2/f3.png.
            istr = assetManager.open(frame_no + "/" + strName
                    + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        return bitmap;
    }

}
