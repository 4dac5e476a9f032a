/*
 * Turns touches on a row's grabber view into a drag. onInterceptTouchEvent records the row pressed
 * at ACTION_DOWN in mDragPos, and onTouchEvent, while that position is valid, swallows the gesture
 * and on release reports a removal or a drop to the registered listener. mDragPos is the only
 * state the two methods share. It is cleared on each new press outside a grabber and at the end of
 * each drag. Nothing is tracked when neither listener is set.
 */
package com.pellatia.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.pellatia.empNew.R;

/**
 * A ListView whose rows can be dragged by their grabber view to another position (DropListener)
 * or, with a remove mode, slid off sideways (RemoveListener). The attributes are those of
 * R.styleable.TouchListView: grabber (the row's handle id) and remove_mode (-1 none, 1 slide
 * right, 2 slide left).
 */
public class TouchListView extends ListView {
	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private static final int SLIDE_RIGHT = 1;
	private static final int SLIDE_LEFT = 2;

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	/**
	 * Stays -1 when the attribute is absent; then no row has a grabber and no drag ever starts.
	 */
	private int grabberId = -1;
	private int removeMode = -1;
	private int mDragPos = INVALID_POSITION;

	public TouchListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TouchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TouchListView, 0, 0);
			grabberId = a.getResourceId(R.styleable.TouchListView_grabber, -1);
			removeMode = a.getInt(R.styleable.TouchListView_remove_mode, -1);
			a.recycle();
		}
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only the press decides; later events of the gesture rely on the mDragPos set here.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && (mDropListener != null || mRemoveListener != null)) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int itemnum = pointToPosition(x, y);
			if (itemnum != INVALID_POSITION) {
				// Positions count from the adapter's first item, children from the first row on
				// screen, hence the subtraction.
				View item = getChildAt(itemnum - getFirstVisiblePosition());
				View dragger = grabberId == -1 ? null : item.findViewById(grabberId);
				// Only the grabber's horizontal span is tested; returning false leaves the event
				// to the children while mDragPos marks the drag.
				if (dragger != null && x >= dragger.getLeft() && x <= dragger.getRight()) {
					mDragPos = itemnum;
					return false;
				}
			}
			mDragPos = INVALID_POSITION;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPos == INVALID_POSITION)
			return super.onTouchEvent(ev);
		int action = ev.getAction();
		// Every event of a drag is consumed; only the release ends it, and a cancel ends it
		// without calling any listener.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int from = mDragPos;
			mDragPos = INVALID_POSITION;
			int x = (int) ev.getX();
			int width = getWidth();
			if (action == MotionEvent.ACTION_UP) {
				// With width 400, a right slide must end past x 300 and a left slide before x 100;
				// any other release falls through to the drop.
				if (removeMode == SLIDE_RIGHT && x > width * 3 / 4 && mRemoveListener != null) {
					mRemoveListener.remove(from);
				} else if (removeMode == SLIDE_LEFT && x < width / 4 && mRemoveListener != null) {
					mRemoveListener.remove(from);
				} else if (mDropListener != null) {
					// The target is the row under the list's horizontal centre; released above the
					// list it is the first visible row, and below it or on a gap between rows it
					// is the last visible one.
					int to = pointToPosition(width / 2, (int) ev.getY());
					if (to == INVALID_POSITION)
						to = ev.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
					if (to != INVALID_POSITION)
						mDropListener.drop(from, to);
				}
			}
		}
		return true;
	}
}
