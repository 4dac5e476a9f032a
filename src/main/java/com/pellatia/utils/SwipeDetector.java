/*
 * Gesture listener that turns a mostly horizontal fling into a click on the next or previous
 * button, chosen by direction of travel.
 */
package com.pellatia.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class SwipeDetector extends GestureDetector.SimpleOnGestureListener 
{
	private ImageButton m_ibNext, m_ibPrev;
	private static final float SWIPE_ALLOWED_Y_OFFSET = 200;
    private static final float SWIPE_REQUIRED_X_OFFSET = 100;
    private static final float SWIPE_REQUIRED_X_SPEED = 100;
    
    public SwipeDetector(ImageButton ibSwipeNextAction, ImageButton ibSwipePrevAction) {
    	m_ibNext = ibSwipeNextAction;
    	m_ibPrev = ibSwipePrevAction;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Must return true for the gesture to be detected
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Example: press at (300, 100), release at (150, 140) at −800 px/s: 40 px drift is within
        // 200, speed exceeds 100, and 150 px leftward travel clicks next.
        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_ALLOWED_Y_OFFSET) {
            return false;
        }

        if (Math.abs(velocityX) < SWIPE_REQUIRED_X_SPEED) {
            return false;
        }

        if (e1.getX() - e2.getX() >= SWIPE_REQUIRED_X_OFFSET) {
        	m_ibNext.performClick();
        } else if (e2.getX() - e1.getX() >= SWIPE_REQUIRED_X_OFFSET) {
        	m_ibPrev.performClick();
        }
        // Every path returns false, so a fling is never reported as consumed.
        return false;
    }
}
