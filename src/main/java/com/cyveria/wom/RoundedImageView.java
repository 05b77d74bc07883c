/*
 * Image view that clips its drawing to a rounded rectangle covering the whole view, so the image
 * shows with rounded corners.
 */
package com.cyveria.wom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView 
{

	public RoundedImageView(Context context)
	{
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The path is rebuilt on every draw from the current width and height. Clipping comes
		// before super.onDraw so the image is drawn inside the rounded shape.
		Path path = new Path();
		path.addRoundRect(new RectF(0, 0, this.getWidth(), this.getHeight()), 100, 100, Path.Direction.CW);
		canvas.clipPath(path);

		super.onDraw(canvas);
	}
}
