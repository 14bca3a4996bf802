/*
 * Draws a row of page dots. createIndicatorPanel builds one ImageView per page, each with the
 * default drawable and equal margins, then marks position 0. selectIndicator puts the selected
 * drawable on one position and the default on all the others. selectIndicator reads the array that
 * createIndicatorPanel builds, so createIndicatorPanel must run first.
 */
package com.galvano.platform.common.permission.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class JoypleIndicator extends LinearLayout
{
    /**
     * Margin in pixels, applied on all four sides of every dot.
     */
    private int itemMargin = 10;
    private Context mContext;
    private int mDefaultIndicator;
    private int mSelectIndicator;
    private ImageView[] imgIndicator;

    public JoypleIndicator(Context context) 
    {
        super(context);
        this.mContext = context;
    }

    public JoypleIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    public void createIndicatorPanel(int size, int defaultDrawable, int selectDrawable) 
    {
        // Called again after a configuration change, so the dots of the earlier call go first.
        removeAllViews();
        // A single page gets no dots. The method returns before the array and drawables are
        // replaced.
        if (size == 1)
            return;

        mDefaultIndicator = defaultDrawable;
        mSelectIndicator = selectDrawable;
        imgIndicator = new ImageView[size];

        // With size 0 no dots are made, and the selectIndicator(0) call below loops zero times.
        for (int i = 0; i < size; i++) 
        {
            imgIndicator[i] = new ImageView(mContext);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.topMargin = itemMargin;
            p.bottomMargin = itemMargin;
            p.leftMargin = itemMargin;
            p.rightMargin = itemMargin;
            p.gravity = Gravity.CENTER;
            imgIndicator[i].setLayoutParams(p);
            imgIndicator[i].setImageResource(defaultDrawable);
            imgIndicator[i].setTag(imgIndicator[i].getId(), Boolean.valueOf(false));
            addView(imgIndicator[i]);
        }

        selectIndicator(0);
    }

    /**
     * A position outside the array leaves every dot on the default drawable.
     */
    public void selectIndicator(int position)
    {
        for (int i = 0; i < imgIndicator.length; i++) 
        {
            imgIndicator[i].setImageResource((i == position) ? mSelectIndicator : mDefaultIndicator);
        }
    }
}
