/*
 * Shows one titled group of WinInfo rows (number, team name, bonus and logo) in an expandable list
 * and lets the user toggle a row's selection. The selection lives in GuessWinSelection, keyed by
 * event_id. addGroup replaces all data with the group it is given. getChildView binds a row,
 * styles it from sale_status and the current selection through updateItemStyle, and attaches a
 * click handler only to rows whose sale_status is "1". A click passes through static checks in
 * MainTicketFragment before it toggles the selection and calls the SelectionListener. Team logos
 * load asynchronously through the shared ImageLoader, using options built once in the constructor.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.SelectionListener;
import com.jalvirex.caipiao.operation.GuessWinSelection;
import com.jalvirex.caipiao.response.GuessWinResponse;
import com.jalvirex.caipiao.ui.MainTicketFragment;

import java.util.ArrayList;
import java.util.List;

public class GuessWinAdapter extends BaseExpandableListAdapter {
    private List<String> grouptitles = new ArrayList<String>();
    /**
     * Runs in parallel with grouptitles: entry i holds the rows of group i.
     */
    private List<List<GuessWinResponse.WinInfo>> childItems = new ArrayList<List<GuessWinResponse.WinInfo>>();
    private Context context;
    private DisplayImageOptions options;
    private SelectionListener listener;

    class ChildHolder {
        TextView no;
        TextView name;
        TextView rate;
        ImageView iconLeft;
        ImageView iconForeground;
        ImageView iconRight;
        RelativeLayout rightLayout;
        View clipLine;

        /**
         * Copies view references only, so the new holder drives the same views as the holder
         * stored in the tag.
         */
        public void copyFrom(ChildHolder other) {
            this.no = other.no;
            this.name = other.name;
            this.rate = other.rate;
            this.iconLeft = other.iconLeft;
            this.iconForeground = other.iconForeground;
            this.iconRight = other.iconRight;
            this.rightLayout = other.rightLayout;
            this.clipLine = other.clipLine;
        }
    }

    public GuessWinAdapter(Context context) {
        this.context = context;

        // team_icon2 is shown while a logo loads, for an empty URI and on failure.
        // RoundedBitmapDisplayer rounds the bitmap corners with a radius of 360.
        options = new DisplayImageOptions.Builder().showImageOnLoading(context.getResources().getDrawable(R.drawable.team_icon2)) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(context.getResources().getDrawable(R.drawable.team_icon2))//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(context.getResources().getDrawable(R.drawable.team_icon2))  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new RoundedBitmapDisplayer(360))
                .delayBeforeLoading(0)//下载前的延迟时间
                .build();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void clearData() {
        childItems.clear();
        grouptitles.clear();
    }

    public void addGroup(GuessWinResponse.GuessWinInfo data) {
        // Clears first, so exactly one group exists after each call. Nothing here calls
        // notifyDataSetChanged, so the list redraws only when the caller triggers it.
        this.clearData();
        List<GuessWinResponse.WinInfo> temp = new ArrayList<GuessWinResponse.WinInfo>();
        grouptitles.add(data.title);
        // Copies the row references into a new list. If data.data is null, the for-each throws a
        // NullPointerException.
        for (GuessWinResponse.WinInfo item : data.data) {
            temp.add(item);
        }
        childItems.add(temp);
    }

    @Override
    public int getGroupCount() {
        return grouptitles != null ? grouptitles.size() : 0;
    }

    @Override
    public int getChildrenCount(int arg0) {
        // Indexes childItems directly, so arg0 must be below the group count.
        return childItems != null ? childItems.get(arg0).size() : 0;
    }

    @Override
    public Object getGroup(int arg0) {
        return grouptitles.get(arg0);
    }

    @Override
    public Object getChild(int arg0, int arg1) {
        return childItems.get(arg0).get(arg1);
    }

    @Override
    public long getGroupId(int arg0) {
        return arg0;
    }

    @Override
    public long getChildId(int arg0, int arg1) {
        // The id is the position within its group, so ids repeat across groups, which matches
        // hasStableIds returning false.
        return arg1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (grouptitles.size() == 0) {
            return null;
        }
        // Inflates a new view on every call and ignores convertView.
        convertView = LayoutInflater.from(context).inflate(R.layout.guess_win_group, null);
        ((TextView) convertView.findViewById(R.id.guess_win_group_name)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final GuessWinResponse.WinInfo item = childItems.get(groupPosition).get(childPosition);
        // A new holder is made on every bind. For a recycled view, copyFrom fills it from the tag,
        // and the click listener below captures this holder.
        final ChildHolder holder = new ChildHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.guess_win_child, null, false);

            holder.no = (TextView) convertView.findViewById(R.id.no);
            holder.name = (TextView) convertView.findViewById(R.id.guess_win_item_name);
            holder.rate = (TextView) convertView.findViewById(R.id.guess_win_item_rate);
            holder.iconLeft = (ImageView) convertView.findViewById(R.id.guess_win_item_icon_left);
            holder.iconForeground = (ImageView) convertView.findViewById(R.id.guess_win_item_icon_foreground);
            holder.iconRight = (ImageView) convertView.findViewById(R.id.guess_win_item_icon_right);
            holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.guess_win_item_right_layout);
            holder.clipLine = convertView.findViewById(R.id.guess_win_item_clip_line);

            convertView.setTag(holder);
        } else {
            holder.copyFrom((ChildHolder) convertView.getTag());
        }

        // Hides the divider under the last row, measured against group 0. addGroup leaves only one
        // group, so group 0 is the current group.
        if (childPosition == childItems.get(0).size() - 1) {
            holder.clipLine.setVisibility(View.GONE);
        } else {
            holder.clipLine.setVisibility(View.VISIBLE);
        }

        holder.no.setText(item.no);
        holder.name.setText(item.team_name);
        holder.rate.setText(item.bonus);

        // Style is taken from the stored selection rather than from the view, so a recycled view
        // shows this row's state.
        updateItemStyle(holder, item.sale_status, GuessWinSelection.isGuessWinSelected(item.event_id));

        // Only rows on sale get a click handler. Other rows have their handler removed, so a
        // recycled view does not keep one from an earlier sellable row.
        if (item.sale_status.equals("1")) {
            holder.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checks run in this order: existing selections open the guess dialog;
                    // otherwise, if canSelectEvent(event_id, 5) is true, the over dialog opens
                    // with 0; only then is the row toggled.
                    if (MainTicketFragment.hasSelections()) {
                        MainTicketFragment.showGuessDialog(context);
                    } else if (MainTicketFragment.canSelectEvent(item.event_id, 5)) {
                        MainTicketFragment.showOverDialog(context, 0);
                    } else {
                        // Selection is read again at click time, and this row's views are restyled
                        // directly instead of notifying the whole list.
                        boolean selected = GuessWinSelection.isGuessWinSelected(item.event_id);
                        GuessWinSelection.setGuessWinSelected(item, !selected);
                        updateItemStyle(holder, item.sale_status, !selected);
                        notifyListener();
                    }
                }
            });
        } else {
            holder.rightLayout.setOnClickListener(null);
        }
        // The logo is requested on every bind; an empty or failing team_logo shows team_icon2.
        ImageLoader.getInstance().displayImage(item.team_logo, holder.iconLeft, options);
        return convertView;
    }

    private void setTextColorRes(TextView tv, int colorResId) {
        tv.setTextColor(context.getResources().getColor(colorResId));
    }

    private void notifyListener() {
        if (listener != null) {
            // The call carries no arguments, so the listener has to read the new state from
            // GuessWinSelection itself.
            listener.onSelectionChanged();
        }
    }

    /**
     * Any sale_status other than "1" greys the right layout and shows the unselected text, icon and
     * mask. The selected and unselected styles apply only when it equals "1".
     */
    private void updateItemStyle(ChildHolder holder, String saleStatus, boolean selected) {
        // A null saleStatus throws a NullPointerException here.
        if (!saleStatus.equals("1")) {
            holder.rightLayout.setBackgroundResource(android.R.color.darker_gray);
            holder.iconForeground.setBackgroundResource(R.drawable.country_mask_1);
            setTextColorRes(holder.name, R.color.black);
            setTextColorRes(holder.rate, R.color.color_666666);
            holder.iconRight.setVisibility(View.INVISIBLE);
        } else {
            if (selected) {
                holder.rightLayout.setBackgroundResource(R.color.white);
                holder.iconForeground.setBackgroundResource(R.drawable.country_mask_sl);

                setTextColorRes(holder.name, R.color.color_ff9933);
                setTextColorRes(holder.rate, R.color.color_ff9933);

                holder.iconRight.setVisibility(View.VISIBLE);
            } else {
                holder.rightLayout.setBackgroundResource(R.color.lottery_guess_item_right_background_color);
                holder.iconForeground.setBackgroundResource(R.drawable.country_mask_1);

                setTextColorRes(holder.name, R.color.black);
                setTextColorRes(holder.rate, R.color.color_666666);

                holder.iconRight.setVisibility(View.INVISIBLE);
            }
        }
    }
}
