package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.response.MyPresentResponse;

import java.util.List;

/**
 * List adapter for present records. Each row shows the description, the formatted creation time
 * and the increment filled into a string resource.
 */
public class MyPresentAdapter extends BaseAdapter {

    private List<MyPresentResponse.MyPresent> presents;
    private Context mContext;
    private LayoutInflater mInflater;

    public MyPresentAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Empties the list given to setPresents in place. That list is kept by reference, so the
     * caller's own list is emptied as well.
     */
    public void clearPresents() {
        if (presents != null) {
            presents.clear();
        }
    }

    /**
     * Keeps the reference without copying it. Later changes to the caller's list show up the next
     * time rows are bound.
     */
    public void setPresents(List<MyPresentResponse.MyPresent> presents) {
        this.presents = presents;
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        return presents != null ? presents.size() : 0;
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param position Position of the item whose data we want within the adapter's
     *                 data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int position) {
        if (presents == null) {
            return null;
        }
        return presents.get(position);
    }

    /**
     * Returns the position in the adapter.
     *
     * @param position The position of the item within the adapter's data set whose row id
     *                 we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids do not stay with an item when the list changes.
        if (presents == null) {
            return 0;
        }
        return position;
    }

    /**
     * Get a View that displays the data at the specified position in the data set.
     *
     * @param position    The position of the item within the adapter's data set of the item whose
     *                    view we want.
     * @param convertView The old view to reuse, if possible.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getCount reports 0 in this case.
        if (presents == null) {
            return null;
        }
        ViewHolder holder;
        // Inflates a row and caches its TextViews in a ViewHolder tag only for a new row. Recycled
        // rows read the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mypresent_list_item, null);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.increment = (TextView) convertView.findViewById(R.id.increment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyPresentResponse.MyPresent present = presents.get(position);
        holder.description.setText(present.description);
        holder.time.setText(TimeFormatter.substring(present.create_time, 2, 16));
        // R.string.increment must hold exactly one format specifier that accepts the type of
        // present.increment, or String.format throws.
        holder.increment.setText(String.format(mContext.getResources().getString(R.string.increment), present.increment));
        return convertView;
    }

    public class ViewHolder {
        TextView description;
        TextView time;
        TextView increment;
    }

}
