/*
 * A LinearLayout that reads two floats from its XML attributes, at indices 0 and 1 of
 * weightedLayoutAttrs, into widthWeight and heightWeight; each defaults to 0 when absent.
 * Measuring is passed to LinearLayout unchanged.
 */
package com.jalvirex.caipiao.commons.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jalvirex.caipiao.R;

public class XSHWeightedLinearLayout extends LinearLayout{

    private float widthWeight;
    private float heightWeight;

    public XSHWeightedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a =
                context.obtainStyledAttributes(attrs,
                        R.styleable.weightedLayoutAttrs);

        widthWeight = a.getFloat(0, 0f);
        heightWeight = a.getFloat(1, 0f);

        // The values are copied out first because a recycled TypedArray must not be read again.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
