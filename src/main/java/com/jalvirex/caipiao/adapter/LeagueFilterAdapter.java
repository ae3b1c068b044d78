/*
 * Builds a list of leagues from match rows that offer a given play type, and lets the user toggle
 * each league in a selection saved through ShaiInfoStore. loadLeagues fills leagues and reloads
 * selected from the store. getView draws each league and flips its membership on click, and
 * selectAll switches between an empty and a full selection. After a click or selectAll the
 * selection is saved, and a set SelectionListener receives onSelectionChanged with both lists,
 * then onSelectionCommitted.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.ShaiInfoStore;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.response.MixturePassResponse;

import java.util.ArrayList;
import java.util.List;

public class LeagueFilterAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;

    /**
     * Leagues in first-seen order with no duplicates; rebuilt by each loadLeagues.
     */
    private List<String> leagues = new ArrayList<String>();
    /**
     * League names saved through ShaiInfoStore; replaced by the stored list on each loadLeagues.
     */
    private List<String> selected = new ArrayList<String>();
    /**
     * Cleared by the first loadLeagues call.
     */
    private boolean firstLoad = true;

    private SelectionListener listener;

    public LeagueFilterAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return leagues.size();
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
            convertView = inflater.inflate(R.layout.main_shai_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.checkView = (TextView) convertView.findViewById(R.id.check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(leagues.get(position));

        // The check view is shown for leagues absent from selected and hidden for those in it.
        if (!isSelected(leagues.get(position))) {
            viewHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkView.setVisibility(View.GONE);
        }
        // The handler uses the position and viewHolder captured at this bind: it toggles
        // membership, updates only this row's check view, then saves and notifies.
        viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelected(leagues.get(position))) {
                    selected.remove(leagues.get(position));
                    viewHolder.checkView.setVisibility(View.VISIBLE);
                } else {
                    selected.add(leagues.get(position));
                    viewHolder.checkView.setVisibility(View.GONE);
                }
                saveSelection();
                if (listener != null) {
                    listener.onSelectionChanged(selected, leagues);
                    listener.onSelectionCommitted();
                }
            }
        });

        return convertView;
    }

    private boolean isSelected(String league) {
        return selected.contains(league);
    }

    public void saveSelection() {
        ShaiInfoStore.saveShaiData((ArrayList<String>) selected);
    }

    public void selectAll() {
        // When selected is non-empty and ShaiInfoStore.containsAnyShai returns true for it against
        // the current leagues, the selection is emptied; otherwise it is refilled with every
        // current league. For example, with leagues A and B and an empty selection, selected
        // becomes A, B.
        if (selected.size() != 0 && ShaiInfoStore.containsAnyShai(selected, leagues)) {
            selected.clear();
        } else {
            selected.clear();
            for (int i = 0; i < leagues.size(); i++) {
                if (!selected.contains(leagues.get(i))) {
                    selected.add(leagues.get(i));
                }
            }
        }
        // Rows are redrawn before saving and notifying, so the check views match the new
        // selection.
        notifyDataSetChanged();
        saveSelection();

        if (listener != null) {
            listener.onSelectionChanged(selected, leagues);
            listener.onSelectionCommitted();
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    private void clearLeagues() {
        leagues.clear();
    }

    public void loadLeagues(List<MixturePassResponse.GameInfo> rows, int play_type, boolean alwaysSelectAll) {
        this.clearLeagues();

        // Collect each league once if one of its matches offers the given play type
        for (int i = 0; i < rows.size(); i++) {
            String league = rows.get(i).league_short_name;
            if (!leagues.contains(league)) {
                // In singlePassMode 1 only 206, 401 and 403 are handled, and a matching field must
                // also pass CommonUtils.isLastFlagSet; in other modes each code only needs its own
                // field non-empty. A code outside the active branch adds no league. For example,
                // in mode 1 with 403 a row counts only if dxf is non-empty and isLastFlagSet(dxf)
                // holds.
                if (XSHApplication.singlePassMode == 1) {
                    if (play_type == 206) {
                        if ((!TextUtils.isEmpty(rows.get(i).rqspf) || !TextUtils.isEmpty(rows
                                .get(i).spf))
                                && (CommonUtils.isLastFlagSet(rows.get(i).spf) || CommonUtils
                                .isLastFlagSet(rows.get(i).rqspf))) {
                            leagues.add(league);
                        }
                    } else if (play_type == 401) {
                        if ((!TextUtils.isEmpty(rows.get(i).rfsf) || !TextUtils.isEmpty(rows
                                .get(i).sf))
                                && (CommonUtils.isLastFlagSet(rows.get(i).sf) || CommonUtils
                                .isLastFlagSet(rows.get(i).rfsf))) {
                            leagues.add(league);
                        }
                    } else if (play_type == 403) {
                        if (!TextUtils.isEmpty(rows.get(i).dxf)
                                && CommonUtils.isLastFlagSet(rows.get(i).dxf)) {
                            leagues.add(league);
                        }
                    }
                } else {
                    if (play_type == 206) {
                        if (!TextUtils.isEmpty(rows.get(i).rqspf)
                                || !TextUtils.isEmpty(rows.get(i).spf)) {
                            leagues.add(league);
                        }
                    } else if (play_type == 204) {
                        if (!TextUtils.isEmpty(rows.get(i).goals)) {
                            leagues.add(league);
                        }
                    } else if (play_type == 205) {
                        if (!TextUtils.isEmpty(rows.get(i).half_aud)) {
                            leagues.add(league);
                        }
                    } else if (play_type == 203) {
                        if (!TextUtils.isEmpty(rows.get(i).score)) {
                            leagues.add(league);
                        }
                    } else if (play_type == 301) {
                        if (!TextUtils.isEmpty(rows.get(i).spf)) {
                            leagues.add(league);
                        }
                    } else if (play_type == 401) {
                        if (!TextUtils.isEmpty(rows.get(i).rfsf)
                                || !TextUtils.isEmpty(rows.get(i).sf)) {
                            leagues.add(league);
                        }
                    } else if (play_type == 403) {
                        if (!TextUtils.isEmpty(rows.get(i).dxf)) {
                            leagues.add(league);
                        }
                    } else if (play_type == 402) {
                        if (!TextUtils.isEmpty(rows.get(i).sfc)) {
                            leagues.add(league);
                        }
                    }
                }

            }
        }

        // The stored list is taken without filtering, so names saved earlier stay selected even
        // when they are not among the new leagues.
        selected = ShaiInfoStore.loadShaiData();
        if (firstLoad || alwaysSelectAll) {
            firstLoad = false;
            if (selected.size() == 0) {
                selected.clear();
                selected = ShaiInfoStore.loadShaiData();
            }
        }

        // onSelectionChanged is sent on every load, but onSelectionCommitted only when
        // alwaysSelectAll is true.
        if (listener != null) {
            listener.onSelectionChanged(selected, leagues);
            if (alwaysSelectAll) {
                listener.onSelectionCommitted();
            }
        }
    }

    /**
     * onSelectionChanged receives the adapter's own lists, not copies, so later changes by the
     * adapter show through them.
     */
    public interface SelectionListener {
        public void onSelectionChanged(List<String> selected, List<String> leagues);

        public void onSelectionCommitted();
    }

    public final class ViewHolder {
        public TextView nameView;
        public TextView checkView;
    }
}
