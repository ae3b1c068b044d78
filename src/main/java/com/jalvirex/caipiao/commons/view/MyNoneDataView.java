/*
 * Shows an image and a message when a list has no data, with the message set through showMessage.
 */
package com.jalvirex.caipiao.commons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;

public class MyNoneDataView extends LinearLayout {
    private Context context;
    private TextView messageView;
    private ImageView imageView;

    public MyNoneDataView(Context context) {
        super(context);
    }

    /**
     * Only this constructor, the one used when inflating from XML, builds the child layout and
     * finds the image and text views.
     */
    public MyNoneDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.my_none_data_view, this, true);
        imageView = (ImageView)view.findViewById(R.id.img);
        messageView = (TextView) view.findViewById(R.id.message);
    }
    
    public void showMessage(String text) {
        // Both views are made visible on each call, whatever their state in the layout.
        imageView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        // Null and empty text both count as blank.
        if (text == null || "".equals(text)) {
            messageView.setText("暂无数据");
        } else {
            messageView.setText(text);
        }
    }
}
