/*
 * Holds the child views of one GuessWinAdapter list row, so they are looked up once and then
 * reused through this holder.
 */
package com.jalvirex.caipiao.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ItemViewHolder4 {
  final GuessWinAdapter owner;
  TextView titleText;
  TextView subtitleText;
  TextView statusText;
  ImageView iconImage;
  ImageView avatarImage;
  ImageView arrowImage;
  RelativeLayout rowLayout;
  View rowView;

  public ItemViewHolder4(GuessWinAdapter owner) {
    this.owner = owner;
  }

  /**
   * Shares the other holder's eight view references, not copies of the views, and leaves owner as
   * set by the constructor.
   */
  public void copyFrom(ItemViewHolder4 another) {
    titleText = another.titleText;
    subtitleText = another.subtitleText;
    statusText = another.statusText;
    iconImage = another.iconImage;
    avatarImage = another.avatarImage;
    arrowImage = another.arrowImage;
    rowLayout = another.rowLayout;
    rowView = another.rowView;
  }
}
