/*
 * Gives the base SeekBar its width and height swapped and draws it turned a quarter, so the bar
 * runs from bottom to top. Touches are handled here in full, mapping the height to progress. The
 * listener is wrapped so it receives this bar, and progress set during a touch is reported as
 * coming from the user.
 */
package com.pellatia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn bottom to top. Its listener gets this bar; a progress set from code is
 * reported too, with fromUser false.
 */
public class VerticalSeekBar extends SeekBar {
	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar seekBar);

		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}

	private OnSeekBarChangeListener m_listener;
	/**
	 * True only while onTouchEvent calls setProgress, so the wrapper reports that change as from
	 * the user.
	 */
	private boolean m_bTouching = false;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		m_listener = listener;
		// The wrapper reads m_listener at call time; passing null removes the base listener too.
		super.setOnSeekBarChangeListener(listener == null ? null : new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				m_listener.onProgressChanged(VerticalSeekBar.this, progress, fromUser || m_bTouching);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				m_listener.onStartTrackingTouch(VerticalSeekBar.this);
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				m_listener.onStopTrackingTouch(VerticalSeekBar.this);
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The base bar lays itself out along its width, so it is given the height instead.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		// Turning -90 degrees and shifting by the height puts the bar's start at the bottom.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Falls through to ACTION_MOVE, so the press itself also sets the progress.
			if (m_listener != null)
				m_listener.onStartTrackingTouch(this);
		case MotionEvent.ACTION_MOVE:
			m_bTouching = true;
			// The top of the view gives max and the bottom 0: with max 100, height 200 and y 50
			// the progress is 100 - 25 = 75. The divisor is kept at least 1.
			setProgress(getMax() - (int) (getMax() * event.getY() / Math.max(1, getHeight())));
			m_bTouching = false;
			// Runs the swapped size pass again after the change, so the base bar recomputes its
			// layout.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (m_listener != null)
				m_listener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}
}
