/*
 * Holds the views of one friend cell; WeiboActionFriendAdapter creates it and stores it as the
 * cell's tag so recycled cells skip findViewById.
 */
package com.jalvirex.caipiao.weiboactioin;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WeiboActionViewHolder {
    RelativeLayout layout;
    ImageView avatar;
    TextView nameView;
    TextView messageView;
    private final WeiboActionActivity activity;
    
    public WeiboActionViewHolder(WeiboActionActivity activity) {
        this.activity = activity;
    }
}
