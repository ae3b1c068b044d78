/*
 * Supplies one cell per face image file name: each cell decodes the PNG under the assets folder
 * face/png/ into a bitmap and shows the full asset path as its caption. Cells are recycled through
 * a ViewHolder kept in the view's tag, so the child-view lookups run only when a new cell is
 * inflated.
 */
package com.jalvirex.caipiao.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FaceAdapter extends BaseAdapter {

    /**
     * Bare file names relative to face/png/; the caller's list is kept as given, so its size sets
     * getCount.
     */
    private List<String> faceNames;
    private Context context;

    public FaceAdapter(List<String> faceNames, Context context) {
        this.faceNames = faceNames;
        this.context = context;
    }

    @Override
    public int getCount() {
        return faceNames.size();
    }

    @Override
    public Object getItem(int i) {
        return faceNames.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            // With a null parent, the layout root gets no parent-based layout params.
            view = LayoutInflater.from(context).inflate(R.layout.face_image, null);
            holder.image = (ImageView) view.findViewById(R.id.face_img);
            holder.text = (TextView) view.findViewById(R.id.face_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        InputStream is;
        // If opening fails, the stack trace is printed and the ImageView is left as it was, so a
        // recycled cell keeps its previous image.
        try {
            is = context.getAssets().open("face/png/" + faceNames.get(i));
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            // Decoding has already read the stream, so it can be closed before the bitmap is
            // shown.
            is.close();
            holder.image.setImageBitmap(bitmap);

        } catch (IOException e) {
            e.printStackTrace();
        }
        // For example, "f_static_000.png" is shown as "face/png/f_static_000.png".
        holder.text.setText("face/png/" + faceNames.get(i));

        return view;
    }

    class ViewHolder {
        ImageView image;
        TextView text;
    }
}
