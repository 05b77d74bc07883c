package com.cyveria.wom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, when its layout height is WRAP_CONTENT, measures to the full height of all its
 * rows instead of showing a scrolling window.
 */
public class ExpandableHeightGridView extends GridView 
{

    public ExpandableHeightGridView(Context context) 
    {
        super(context); 
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs); 
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle); 
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        // Fixed or MATCH_PARENT heights keep the normal measure spec.
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) 
        {
            // Calculate entire height by providing a very large height
            // hint.
            // But do not use the highest 2 bits of this integer; those are
            // reserved for the MeasureSpec mode.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }   
}
