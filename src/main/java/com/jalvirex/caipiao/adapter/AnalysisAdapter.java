/*
 * Shows a list of match analysis posts, each row with the author's avatar and nickname, the
 * content, a time, up and down vote counts and a reward total, and lets the user vote or send a
 * reward from the row. setAnalysisData copies the response objects into string-keyed maps held in
 * items. getView reads those maps by position, and the click listeners update them in place so a
 * recycled row redraws with the new counts. A vote goes to PointUpTask or PointDownTask and the
 * row changes at once, while a reward opens an input dialog and adds to the row only after
 * RewardPayTask reports code 0.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.task.PointDownTask;
import com.jalvirex.caipiao.task.PointUpTask;
import com.jalvirex.caipiao.task.RewardPayTask;
import com.jalvirex.caipiao.response.MatchAnalysisResponse;
import com.jalvirex.caipiao.response.PointResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalysisAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Row data keyed by response field names; counts and amounts are held as strings and parsed
     * back to int on each vote or reward.
     */
    private List<Map<String, Object>> items;
    /**
     * Picks one of two content text colors for every row; starts with tv_org.
     */
    private boolean highlight = true;
    /**
     * Shared by the reward input dialog and the result dialog shown after a reward request; each
     * new dialog replaces the reference.
     */
    XSHAlertDialog dialog = null;
    private Button okButton;
    private Button cancelButton;
    /**
     * Points to the input of the most recently opened reward dialog.
     */
    private EditText rewardInput;

    private ImageLoader imageLoader;

    /**
     * Rounded display with caching in memory and on disk, built once per adapter and reused for
     * every avatar.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .displayer(new RoundedBitmapDisplayer(360)).cacheInMemory(true).cacheOnDisk(true)
            .build();

    public AnalysisAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Stays 0 until setAnalysisData has created items, so no row is bound before then.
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
        // A new row is inflated once and its views are cached in a ViewHolder stored as the tag;
        // recycled rows reuse that holder, so findViewById runs only on first inflate.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.match_detail_analysis_item, null);
            viewHolder.pointUpText = (TextView) convertView.findViewById(R.id.point_up_num);
            viewHolder.pointUpImage = (ImageView) convertView.findViewById(R.id.point_up_num_img);
            viewHolder.pointUpLayout = (LinearLayout) convertView
                    .findViewById(R.id.point_up_num_layout);
            viewHolder.pointDownText = (TextView) convertView.findViewById(R.id.point_down_num);
            viewHolder.pointDownImage = (ImageView) convertView
                    .findViewById(R.id.point_down_num_img);
            viewHolder.pointDownLayout = (LinearLayout) convertView
                    .findViewById(R.id.point_down_num_layout);
            viewHolder.rewardLayout = (LinearLayout) convertView
                    .findViewById(R.id.reward_amount_layout);
            viewHolder.rewardText = (TextView) convertView.findViewById(R.id.reward_amount);
            viewHolder.nickNameText = (TextView) convertView.findViewById(R.id.nick_name);
            viewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.content);
            viewHolder.createTimeText = (TextView) convertView.findViewById(R.id.create_time);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on each bind, because a recycled row still shows the values of the
        // row it last held.
        viewHolder.pointUpText.setText((String) items.get(position).get("point_up_num"));
        viewHolder.pointDownText.setText((String) items.get(position).get("point_down_num"));
        viewHolder.rewardText.setText((String) items.get(position).get("reward_amount"));
        viewHolder.nickNameText.setText((String) items.get(position).get("nick_name"));
        viewHolder.contentText.setText((String) items.get(position).get("content"));
        viewHolder.createTimeText.setText((String) items.get(position).get("create_time"));

        imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage((String) items.get(position).get("avatar"),
                viewHolder.avatarImage, displayOptions);

        if (highlight) {
            viewHolder.contentText
                    .setTextColor(context.getResources().getColor(R.color.tv_org));
        } else {
            viewHolder.contentText
            .setTextColor(context.getResources().getColor(R.color.tv_blue));
        }

        // Voted state arrives as the string "1"; any other value, null included, enables the
        // layout and shows the unup drawable. Disabling the layout after a vote blocks a second
        // request from that row.
        if ("1".equals(items.get(position).get("has_pointed_up"))) {
            viewHolder.pointUpLayout.setEnabled(false);
            viewHolder.pointUpImage.setBackgroundResource(R.drawable.up);
        } else {
            viewHolder.pointUpLayout.setEnabled(true);
            viewHolder.pointUpImage.setBackgroundResource(R.drawable.unup);
        }

        if ("1".equals(items.get(position).get("has_pointed_down"))) {
            viewHolder.pointDownLayout.setEnabled(false);
            viewHolder.pointDownImage.setBackgroundResource(R.drawable.down);
        } else {
            viewHolder.pointDownLayout.setEnabled(true);
            viewHolder.pointDownImage.setBackgroundResource(R.drawable.undown);
        }

        // New listeners are built on every bind so they capture this bind's position and views; a
        // recycled row keeping old listeners would change another row's data.
        viewHolder.pointUpLayout.setOnClickListener(new PointUpListener(position,
                viewHolder.pointUpLayout, viewHolder.pointUpText, viewHolder.pointUpImage));

        viewHolder.pointDownLayout.setOnClickListener(new PointDownListener(position,
                viewHolder.pointDownLayout, viewHolder.pointDownText, viewHolder.pointDownImage));

        viewHolder.rewardLayout.setOnClickListener(new RewardListener(position,
                viewHolder.rewardText));

        return convertView;
    }

    /**
     * Sends the vote for the analysis id; the reply does not touch the row, which the click
     * listener has already updated.
     */
    private void pointUp(boolean isShowLoading, String matchId) {
        new PointUpTask(context, isShowLoading, matchId) {
            @Override
            protected void onSuccess(PointResponse pointResponse) {
                pointResponse.data.size();
            }
        }.execute();
    }

    private void pointDown(boolean isShowLoading, String matchId) {
        new PointDownTask(context, isShowLoading, matchId) {
            @Override
            protected void onSuccess(PointResponse pointResponse) {
                pointResponse.data.size();
            }
        }.execute();
    }

    /**
     * The entered amount is taken from money.
     */
    private void sendReward(boolean isShowLoading, final int position, String userId, final String money,
            String matchId, String rewardType, final TextView rewardText) {
        // Sends the amount with the author's uid, the analysis id and the caller's reward type;
        // rewardText is the row view updated once a successful reply arrives.
        new RewardPayTask(context, isShowLoading, userId, money, matchId, rewardType) {
            @Override
            protected void onSuccess(PointResponse pointResponse) {
                // On code 0 the shown total is the stored amount plus the entered one, for example
                // "12" + "5" shows 17. Both must parse as int, or parseInt throws. items is
                // updated with the new total.
                if (pointResponse.code == 0) {
                    int currentReward = Integer.parseInt((String) items.get(position).get("reward_amount"))
                            + Integer.parseInt(money);
                    items.get(position).put("reward_amount", currentReward + "");
                    rewardText.setText(currentReward + "");
                }
                // The server's message is shown in a one-button dialog whether or not the reward
                // succeeded.
                dialog = new XSHAlertDialog.Builder(context).setMessage(pointResponse.message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            }
        }.execute();
    }

    /**
     * Lazily creates the list so setAnalysisData has one to fill; clearItems then empties whatever
     * list exists.
     */
    private void ensureItems() {
        if (items == null) {
            items = new ArrayList<Map<String, Object>>();
        }
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Replaces all rows with one map per entry, in order, and formats create_time through
     * TimeFormatter here so getView only sets text. getUser() is read without a check, so every
     * entry needs a user. notifyDataSetChanged is not called here.
     */
    public void setAnalysisData(List<MatchAnalysisResponse.AnalysisData> an) {
        ensureItems();
        clearItems();
        for (int i = 0; i < an.size(); i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("id", an.get(i).getId());
            item.put("point_up_num", an.get(i).getPoint_up_num());
            item.put("point_down_num", an.get(i).getPoint_down_num());
            item.put("reward_amount", an.get(i).getReward_amount());
            item.put("uid", an.get(i).getUser().getUid());
            item.put("nick_name", an.get(i).getUser().getNick_name());
            item.put("avatar", an.get(i).getUser().getAvatar());
            item.put("team_id", an.get(i).getTeam_id());
            item.put("content", an.get(i).getContent());
            item.put("category", an.get(i).getCategory());
            item.put("create_time", TimeFormatter.formatTime(an.get(i).getCreate_time()));
            item.put("has_pointed_up", an.get(i).getHas_pointed_up());
            item.put("has_pointed_down", an.get(i).getHas_pointed_down());
            items.add(item);
        }
    }

    /**
     * Takes effect on the next bind; rows already drawn keep their color until redrawn.
     */
    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    /**
     * Holds the views from the bind that created it, so a click updates that row directly without
     * a rebind.
     */
    class PointUpListener implements View.OnClickListener {
        private int position;
        private TextView text;
        private ImageView image;
        private LinearLayout layout;

        public PointUpListener(int position, LinearLayout layout, TextView editText,
                ImageView imageView) {
            this.position = position;
            this.text = editText;
            this.image = imageView;
            this.layout = layout;
        }

        /**
         * The count is increased on screen right after the request is sent, without waiting for
         * the reply. The stored point_up_num must be an integer string or parseInt throws. items
         * is updated with the new count and the voted state.
         */
        @Override
        public void onClick(View v) {
            pointUp(false, (String) items.get(position).get("id"));
            image.setBackgroundResource(R.drawable.up);
            int up_num = Integer.parseInt((String) items.get(position).get("point_up_num")) + 1;
            items.get(position).put("point_up_num", up_num + "");
            items.get(position).put("has_pointed_up", "1");
            text.setText(up_num + "");
            layout.setEnabled(false);
        }
    }

    class PointDownListener implements View.OnClickListener {
        private int position;
        private TextView text;
        private ImageView image;
        private LinearLayout layout;

        public PointDownListener(int position, LinearLayout layout, TextView editText,
                ImageView imageView) {
            this.position = position;
            this.text = editText;
            this.image = imageView;
            this.layout = layout;
        }

        @Override
        public void onClick(View v) {
            // Works like the up vote: the request goes out first, then the down count in items and
            // on screen rises by one, for example "3" becomes "4", and the row is disabled.
            // point_down_num must parse as int.
            pointDown(false, (String) items.get(position).get("id"));
            image.setBackgroundResource(R.drawable.down);
            int down_num = Integer.parseInt((String) items.get(position).get("point_down_num")) + 1;
            items.get(position).put("point_down_num", down_num + "");
            items.get(position).put("has_pointed_down", "1");
            text.setText(down_num + "");
            layout.setEnabled(false);
        }
    }

    class RewardListener implements View.OnClickListener {
        private int position;
        private TextView text;

        public RewardListener(int position, TextView textView) {
            this.position = position;
            this.text = textView;
        }

        @Override
        public void onClick(View v) {
            // A fresh input dialog opens on each click; inputDialog keeps this instance for the
            // buttons, because the shared dialog field is replaced later by the result dialog.
            View remindView = inflater.inflate(R.layout.alert_dialog, null);
            dialog = new XSHAlertDialog.Builder(context).setView(remindView).create();
            dialog.show();
            final XSHAlertDialog inputDialog = dialog;

            rewardInput = (EditText) remindView.findViewById(R.id.raward_money);
            cancelButton = (Button) remindView.findViewById(R.id.raward_cancle);
            okButton = (Button) remindView.findViewById(R.id.raward_ok);
            // One Handler on the calling thread serves both the delayed keyboard show and the
            // delayed hide.
            final Handler handler = new Handler();

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // On cancel, focus moves to the row's reward text before the keyboard is
                    // hidden after a delay.
                    text.requestFocus();
                    CommonUtils.hideKeyboardDelayed(context, text, handler);
                }
            });
            CommonUtils.showKeyboard(handler, rewardInput);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommonUtils.hideKeyboard(context, rewardInput);
                    inputDialog.dismiss();
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The entered text is trimmed and passed as is; it is parsed only on
                    // sendReward's success path. The reward type is fixed to "1" here.
                    CommonUtils.hideKeyboard(context, rewardInput);
                    inputDialog.dismiss();
                    sendReward(false, position, (String) items.get(position).get("uid"),
                            rewardInput.getText().toString().trim(), (String) items.get(position)
                                    .get("id"), "1", text);
                }
            });
        }
    }

    /**
     * Caches one row's views, grouped as up vote, down vote, reward, and author and content.
     */
    public final class ViewHolder {
        public TextView pointUpText;
        public ImageView pointUpImage;
        public LinearLayout pointUpLayout;

        public TextView pointDownText;
        public ImageView pointDownImage;
        public LinearLayout pointDownLayout;

        public TextView rewardText;
        public LinearLayout rewardLayout;

        public TextView nickNameText;
        public ImageView avatarImage;
        public TextView contentText;
        public TextView createTimeText;
    }
}
