/*
 * Attaches a GestureDetector to the given view whose listener, a SwipeDetector, clicks the next or
 * previous button on a horizontal fling.
 */
package com.pellatia.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class SwipeCatcher 
{
	private SwipeDetector m_SwipeDetector;
	private View.OnTouchListener m_SwipeListener;
	private GestureDetector m_SwipeCatcher;
	
	public SwipeCatcher(View iv, ImageButton ibSwipeNextAction, ImageButton ibSwipePrevAction) {
		m_SwipeDetector = new SwipeDetector(ibSwipeNextAction, ibSwipePrevAction);
	    m_SwipeCatcher = new GestureDetector(m_SwipeDetector);
	    m_SwipeListener = new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            // Each touch goes to the detector, whose result tells the view whether the event
	            // was consumed.
	            return m_SwipeCatcher.onTouchEvent(event);
	        }
	    };
	    iv.setOnTouchListener(m_SwipeListener);
	}
}
