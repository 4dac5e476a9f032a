/*
 * RelativeLayout that paints a faint rounded rectangle behind its children, from the top-left
 * corner of its str_title TextView to its own bottom-right corner.
 */
package com.pellatia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellatia.empNew.R;

public class TransparentRelativePanel extends RelativeLayout {

	private Paint innerPaint;

	public TransparentRelativePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public TransparentRelativePanel(Context context) {
		super(context);
		init();
	}

	private void init() {

		// Grey at alpha 10 of 255, so the fill is nearly transparent; setInnerPaint can replace
		// it.
		innerPaint = new Paint();
		// Alpha goes from 0 to 255
		innerPaint.setARGB(10, 75, 75, 75);
		// Anti Aliasing curves the rough edges.
		innerPaint.setAntiAlias(true);
	}

	public void setInnerPaint(Paint innerPaint) {
		this.innerPaint = innerPaint;
	}

	public void setBorderPaint(Paint borderPaint) {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		// Needs a child with id str_title; the rectangle is drawn before the children so they
		// appear over it.
		TextView tbv = ((TextView) findViewById(R.id.str_title));
		RectF drawRect = new RectF();
		drawRect.set(tbv.getLeft(), tbv.getTop(), getMeasuredWidth(), getMeasuredHeight());

		canvas.drawRoundRect(drawRect, 5, 5, innerPaint);

		super.dispatchDraw(canvas);

	}
}
