package com.galvano.platform.common.permission.snackbar.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose measured size is capped by an optional maximum width and height. Both default
 * to Integer.MAX_VALUE, which means no cap.
 */
public class SnackbarLayout extends LinearLayout 
{
	
	private int mMaxWidth = Integer.MAX_VALUE;
	private int mMaxHeight = Integer.MAX_VALUE;


	public SnackbarLayout(Context context) 
	{
		super(context);
	}

	public SnackbarLayout(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}

	public SnackbarLayout(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
	    // Only the size is lowered and the parent's mode is kept. For example, an AT_MOST 1080
	    // spec with a max width of 600 becomes AT_MOST 600, and a spec already under the max is
	    // left as is.
	    int width = MeasureSpec.getSize(widthMeasureSpec);
	    if (mMaxWidth < width) 
	    {
	        widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.getMode(widthMeasureSpec));
	    }
	    int height = MeasureSpec.getSize(heightMeasureSpec);
	    if (mMaxHeight < height) 
	    {
	        heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.getMode(heightMeasureSpec));
	    }
	    // Children are measured against the capped specs, so they never see more room than the
	    // maximum.
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Set the maximum height of the layout. onMeasure() checks whether the
	 * available height is bigger than the max height, and if so limits the
	 * height of the layout to the max height.
	 *
	 * <p>This will also request a layout pass when called.</p>
	 *
	 * @param maxHeight The maximum height of the layout.
	 */
	public void setMaxHeight(int maxHeight)
	{
	    this.mMaxHeight = maxHeight;
	    requestLayout();
	}

	/**
	 * Set the maximum width of the layout. onMeasure() checks whether the
	 * available width is bigger than the max width, and if so limits the
	 * width of the layout to the max width.
	 *
	 * <p>This will also request a layout pass when called.</p>
	 *
	 * @param maxWidth The maximum width of the layout.
	 */
	public void setMaxWidth(int maxWidth) 
	{
	    this.mMaxWidth = maxWidth;
	    requestLayout();
	}
	
}
