/*
 * Shows a plain list of analysis notes, each a formatted time and a content line drawn in one
 * fixed color. setNotes turns the response entries into maps held in items, and getView reads them
 * by position into a recycled row.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.response.MatchAnalysisResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalysisNoteAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<Map<String, Object>> items;
    XSHAlertDialog dialog = null;

    public AnalysisNoteAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Zero until setNotes first creates items, so no row is bound before then.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // On first use the row is inflated and its two text views are cached in a ViewHolder
            // tag; recycled rows reuse it.
            convertView = inflater.inflate(R.layout.match_detail_analysis_note_item, null);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.content);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.time);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.timeText.setText((String) items.get(position).get("time"));
        viewHolder.contentText.setText((String) items.get(position).get("content"));
        // The same color is set on every bind for both views, so all rows look alike.
        viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.color_ff9933));
        viewHolder.contentText.setTextColor(context.getResources().getColor(R.color.color_ff9933));

        return convertView;
    }

    private void ensureNotes() {
        if (items == null) {
            items = new ArrayList<Map<String, Object>>();
        }
    }

    public void clearNotes() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Rebuilds the list from the response, keeping id, content and the create_time formatted by
     * TimeFormatter; notifyDataSetChanged is not called here.
     */
    public void setNotes(List<MatchAnalysisResponse.AnalysisData> an) {
        ensureNotes();
        clearNotes();
        for (int i = 0; i < an.size(); i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("id", an.get(i).getId());
            item.put("time", TimeFormatter.formatTime(an.get(i).getCreate_time()));
            item.put("content", an.get(i).getContent());
            items.add(item);
        }
    }

    public final class ViewHolder {
        public TextView contentText;
        public TextView timeText;
    }
}
