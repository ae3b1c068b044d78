/*
 * Caches the four views of one invited-friend row, so a recycled row can be refilled without
 * repeating the findViewById lookups.
 */
package com.jalvirex.caipiao.weiboactioin;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WeiboActionInvitedViewHolder {
    RelativeLayout layout;
    ImageView avatar;
    TextView nameView;
    TextView messageView;
    private final WeiboActionInvitedActivity activity;
    
    public WeiboActionInvitedViewHolder(WeiboActionInvitedActivity activity) {
        this.activity = activity;
    }
}
