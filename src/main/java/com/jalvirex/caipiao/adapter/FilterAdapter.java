/*
 * Keeps a list of league names with no duplicates and a selected subset of them, and shows each
 * name as a row whose check mark reflects that subset. Either loader rebuilds the names from a
 * schedule list and then reads the selection back from ShaiStore. On the first load, or when
 * clearSelection is true, the stored selection is wiped first, and an empty result selects every
 * league. A row tap or toggleAll changes the selection, saves it through ShaiStore, and then calls
 * the listener's onSelectionChanged followed by onSelectionSaved. Until a loader runs, items is
 * empty and the list shows no rows.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.ShaiStore;
import com.jalvirex.caipiao.response.ScheduleBasketball;
import com.jalvirex.caipiao.response.ScheduleResponse;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends BaseAdapter {
    /**
     * League names in the order first seen. The loaders check contains before adding, so no name
     * appears twice.
     */
    private List<String> items = new ArrayList<String>();
    /**
     * Replaced by the list ShaiStore.getShaiList returns on each load. saveSelection casts it to
     * ArrayList, so it must hold one.
     */
    private List<String> selected = new ArrayList<String>();
    private LayoutInflater inflater;
    private SelectionListener listener;
    private Context context;
    /**
     * True until the first call to either loader, which makes that call reset the stored selection
     * the same way clearSelection does.
     */
    private boolean firstLoad = true;

    public interface SelectionListener {
        /**
         * selections and totals are the adapter's own selected and items lists, passed directly
         * rather than copied.
         */
        void onSelectionChanged(List<String> selections, List<String> totals);

        void onSelectionSaved();
    }

    public FilterAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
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
        ItemHolder holder = null;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = inflater.inflate(R.layout.main_shai_item, null);

            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.check = (TextView) convertView.findViewById(R.id.check);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        holder.name.setText(items.get(position));

        // Recycled rows keep the previous row's check state, so the check visibility is recomputed
        // from selected on every bind.
        if (isSelected(items.get(position))) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.GONE);
        }

        final ItemHolder finalHolder = holder;
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles membership and updates only this row's check mark, without
                // notifyDataSetChanged. The selection is saved before the listener is told, so the
                // listener sees the stored state.
                if (isSelected(items.get(position))) {
                    selected.remove(items.get(position));
                    finalHolder.check.setVisibility(View.GONE);
                } else {
                    selected.add(items.get(position));
                    finalHolder.check.setVisibility(View.VISIBLE);
                }
                saveSelection();
                if (listener != null) {
                    listener.onSelectionChanged(selected, items);
                    listener.onSelectionSaved();
                }
            }
        });
        return convertView;
    }

    private boolean isSelected(String name) {
        return selected.contains(name);
    }

    public void saveSelection() {
        ShaiStore.saveShaiList((ArrayList<String>) selected);
    }

    public void toggleAll() {
        // Selects none if the sizes match, otherwise selects every item. With 5 items and 3
        // selected, selected becomes all 5; with 5 of 5 selected, it becomes empty.
        if (selected.size() == items.size()) {
            selected.clear();
        } else {
            selected.clear();
            for (int i = 0; i < items.size(); i++) {
                if (!selected.contains(items.get(i))) {
                    selected.add(items.get(i));
                }
            }
        }

        // Many rows may change at once, so the whole list is redrawn here instead of single rows
        // being updated.
        notifyDataSetChanged();
        saveSelection();
        if (listener != null) {
            listener.onSelectionChanged(selected, items);
            listener.onSelectionSaved();
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    private void clearItems() {
        items.clear();
    }

    public void setSoccerLeagues(List<ScheduleResponse.MessageRes.Schedule> schedules, boolean clearSelection) {
        clearItems();
        // On the first load, or when clearSelection is true, the stored list is cleared before it
        // is read back below.
        if (firstLoad || clearSelection) {
            ShaiStore.clearShaiList();
        }
        // Collapses repeats. Schedules with leagues A, B, A give items [A, B].
        for (int i = 0; i < schedules.size(); i++) {
            String shortName = schedules.get(i).league_short_name;
            if (!items.contains(shortName)) {
                items.add(shortName);
            }
        }
        selected = ShaiStore.getShaiList();
        if (firstLoad || clearSelection) {
            firstLoad = false;
            // An empty stored selection means every league is selected. With items [A, B] and
            // nothing stored, [A, B] is saved and read back as selected.
            if (selected.size() == 0) {
                ShaiStore.saveShaiList((ArrayList<String>) items);
                selected.clear();
                selected = ShaiStore.getShaiList();
            }
        }

        if (listener != null) {
            listener.onSelectionChanged(selected, items);
            // onSelectionChanged fires on every load, but onSelectionSaved fires only when
            // clearSelection is true.
            if (clearSelection) {
                listener.onSelectionSaved();
            }
        }
    }

    public void setBasketballLeagues(List<ScheduleBasketball> schedules, boolean clearSelection) {
        clearItems();
        if (firstLoad || clearSelection) {
            ShaiStore.clearShaiList();
        }
        for (int i = 0; i < schedules.size(); i++) {
            // Same flow as setSoccerLeagues, except that rows use league_name instead of
            // league_short_name.
            String shortName = schedules.get(i).league_name;
            if (!items.contains(shortName)) {
                items.add(shortName);
            }
        }
        selected = ShaiStore.getShaiList();
        if (firstLoad || clearSelection) {
            firstLoad = false;
            if (selected.size() == 0) {
                ShaiStore.saveShaiList((ArrayList<String>) items);
                selected.clear();
                selected = ShaiStore.getShaiList();
            }
        }

        if (listener != null) {
            listener.onSelectionChanged(selected, items);
            if (clearSelection) {
                listener.onSelectionSaved();
            }
        }
    }

    public final class ItemHolder {
        public TextView name;
        public TextView check;
    }
}
