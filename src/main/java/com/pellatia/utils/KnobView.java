/*
 * Draws a rotary knob from skin bitmaps and turns touch positions into a value from 0 to 100.
 * Touch coordinates become an angle through getAngleInDegree, and the angle is kept in iKnobAngle.
 * getKnobValueInt maps that angle back to the value that onDraw prints under the needle. Angles
 * follow a convention where 0 points left, 90 up and 180 right, and the 60-degree band around
 * straight down, between the two end stops, is not a resting position. onMeasure must run before
 * drawing or touch handling, because it sets the sizes, centre and scaled bitmap those use.
 */
package com.pellatia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class KnobView extends View {
	/**
	 * Colour and stroke for the needle and the end-stop ticks; paintText draws the value label.
	 */
	Paint paint;
	int iCenterX, iCenterY;
	int iEndX, iEndY;
	/**
	 * Current needle angle in degrees; the touch and setter paths keep it in [0, 240] or [300,
	 * 360), and init starts it at 300, which reads as value 0.
	 */
	float iKnobAngle;
	int viewWidth, viewHeight;
	/**
	 * iKnobValue holds the last value computed by getKnobValueInt or given to setKnobValue;
	 * fTextPos_X and fTextPos_Y are the label position set in onMeasure.
	 */
	float iKnobValue, fTextPos_X, fTextPos_Y;
	
	/**
	 * bmpDisplay is the scaled copy that is actually drawn, rebuilt from bmpDefalt when idle or
	 * from bmpSelected while pressed.
	 */
	Bitmap bmpDefalt, bmpDisplay, bmpSelected;
	Paint paintText;
	private final int KNOB_AXIS_ANGLE = 270;
	private final int KNOB_ZERO_OFFSET = 30;
	/**
	 * End stops at 240 (lower right, value 100) and 300 (lower left, value 0); the band between
	 * them is the dead zone around straight down.
	 */
	private final int KNOB_MIN_ANGLE = KNOB_AXIS_ANGLE-KNOB_ZERO_OFFSET;
	private final int KNOB_MAX_ANGLE = KNOB_AXIS_ANGLE+KNOB_ZERO_OFFSET;
	/**
	 * The usable sweep runs 300 degrees, from 300 up through 360/0 to 240, so 3 degrees per unit
	 * gives 100 units; the 60 offset adds the degrees already swept between 300 and 360 to angles
	 * on the 0..240 side.
	 */
	private final float KNOB_SUB_ANGLE = 60;
	private final float KNOB_DEGREE_PER_ANGLE = 3;
	
	public KnobView(Context context) {
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);		
		paintText = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		init();
	}

	public KnobView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);		
		paintText = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		init();
	}

	public KnobView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);		
		paintText = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		init();		
	}
	
	/**
	 * Starts the needle at value 0 and loads colours, text size and both bitmaps from the skin;
	 * every constructor creates both paints before calling it, because it sets their colour,
	 * stroke and size.
	 */
	public void init(){
		iKnobAngle = KNOB_MAX_ANGLE;
		paint.setColor(CSkinManager.getObj(null).getSkinColor(4513));
		paint.setStrokeWidth(3);
		paintText.setColor(CSkinManager.getObj(null).getSkinColor(4512));		
		paintText.setTextSize(toPixel(14));
		bmpDefalt = CSkinManager.getObj(null).getSkinBitmap(2150);				
		bmpSelected = CSkinManager.getObj(null).getSkinBitmap(2151);		
	}
	
    /**
     * Takes the spec sizes as they are in every measure mode, derives the centre, rescales the
     * idle bitmap to the full view, and places the label centred for a text about 21 dp wide, 10
     * dp above the bottom.
     */
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
    	viewWidth = MeasureSpec.getSize(widthMeasureSpec);
    	viewHeight = MeasureSpec.getSize(heightMeasureSpec);    	
    	setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    	bmpDisplay = Bitmap.createScaledBitmap(bmpDefalt, viewWidth, viewHeight, true);
    	iCenterX = viewWidth/2;
    	iCenterY = viewHeight/2;
    	fTextPos_X = (viewWidth-toPixel(21))/(float)2.0;
    	fTextPos_Y = viewHeight-toPixel(10);
    }
    
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bmpDisplay, 0, 0, null);
		//Draw main line
		int lineLength = iCenterY-5;
		// The needle length is half the view height minus 5 px; subtracting cos and sin from the
		// centre makes 0 degrees point left, 90 up and 180 right.
		canvas.drawLine(iCenterX, iCenterY, iCenterX-(float)(lineLength*Math.cos(Math.toRadians(iKnobAngle))), iCenterY-(float)(lineLength*Math.sin(Math.toRadians(iKnobAngle))), paint);
		//Draw Indicators
		int iIndicaterLength = lineLength-5;
		// Each tick runs from 5 px inside the needle length out to the needle length, marking one
		// end stop.
		canvas.drawLine(iCenterX-(float)(iIndicaterLength*Math.cos(Math.toRadians(KNOB_MIN_ANGLE))), iCenterY-(float)(iIndicaterLength*Math.sin(Math.toRadians(KNOB_MIN_ANGLE))), iCenterX-(float)(lineLength*Math.cos(Math.toRadians(KNOB_MIN_ANGLE))), iCenterY-(float)(lineLength*Math.sin(Math.toRadians(KNOB_MIN_ANGLE))), paint);
		canvas.drawLine(iCenterX-(float)(iIndicaterLength*Math.cos(Math.toRadians(KNOB_MAX_ANGLE))), iCenterY-(float)(iIndicaterLength*Math.sin(Math.toRadians(KNOB_MAX_ANGLE))), iCenterX-(float)(lineLength*Math.cos(Math.toRadians(KNOB_MAX_ANGLE))), iCenterY-(float)(lineLength*Math.sin(Math.toRadians(KNOB_MAX_ANGLE))), paint);
		canvas.drawText(getKnobValueString(), fTextPos_X, fTextPos_Y, paintText);
	}
	
	/**
	 * Converts density-independent pixels to device pixels using this view's display metrics.
	 */
	private float toPixel(int iDipPixelSize){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iDipPixelSize, getContext().getResources().getDisplayMetrics());
	}

	/**
	 * Maps a touch point to a knob angle. On or above the centre line, atan2 of the vector from
	 * the point to the centre gives 0..180 directly. Below it atan2 is negative, and the 90
	 * degrees added here plus the 270 pad move it into (180, 360). The top, right, left and bottom
	 * centre edge points return fixed angles, the bottom one being the 240 stop.
	 */
	private float getAngleInDegree(int x, int y){
        float pad = 0;
		int padSide = -1;
		if((x==iCenterX) && (y==0)){
			return 90;
		}else if((x==viewWidth) && (y==iCenterY)){
			return 180;
		}else if((x==0) && (y==iCenterY)){
			return 0;
		}else if((x==iCenterX) && (y==viewHeight)){
			return 240;
		}else if(x<=iCenterX){
		  if(y<=iCenterY){
		    pad = 0;
		  }else{
		    pad = 270;
			padSide = 0;
		  }
		}else{
		  if(y<=iCenterY){
		    pad = 0;
		  }else{
		    pad = 270;
			padSide = 1;
		  }
		}
		double fDegree;
        // Example: a touch 100 px below and 10 px right of centre gives atan2(-100, -10), about
        // -95.7 degrees, which becomes about 264.3 after both additions.
        double dAngle = Math.atan2(iCenterY-y, iCenterX-x);
        if (dAngle<0) {
            dAngle = (Math.PI/2) + dAngle;
        }
        dAngle = Math.toDegrees(dAngle);
        fDegree = dAngle+pad;
		// Snap angles inside the dead zone to the nearest end stop
		if((fDegree>KNOB_MIN_ANGLE) && (fDegree < KNOB_MAX_ANGLE)){
			// The half the point is in picks the stop: right-hand points go to 240 (value 100),
			// left-hand or centred ones to 300 (value 0), so the 264.3 example snaps to 240.
			// Points on or above the centre line never fall in this band.
			if(padSide == 1){
				fDegree = KNOB_MIN_ANGLE;
			}else if(padSide==0){
				fDegree = KNOB_MAX_ANGLE;
			}
		}
        return (float)fDegree;
	}
	
	/**
	 * Set when a MOVE lands exactly on an end stop.
	 */
	boolean bEatTouchEvents = false;
	/**
	 * DOWN swaps in the pressed bitmap, each MOVE recomputes the angle from the finger and
	 * redraws, and UP sets the final angle and restores the idle bitmap. The stored angle is
	 * truncated to a whole degree, and the end-stop test compares it with exactly 240 or 300,
	 * which the snapping in getAngleInDegree produces.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retValue=false;
		// While this is set, only MOVE, UP and CANCEL are handled. UP and CANCEL clear it, and a MOVE
		// clears it once the angle leaves both end stops.
		if(bEatTouchEvents){
			CTrackInfo.logData("KnobView::OnTouchEvent bEatTouchEvents is true, ------------------Action=" + event.getAction());
			CTrackInfo.logData("KnobView::OnTouchEvent bEatTouchEvents is true, (x,y)=("+event.getX()+","+event.getY()+")- Angle="+iKnobAngle);
			// UP here matches UP in normal mode and also clears the flag; a DOWN while the flag is
			// set matches no branch and returns false.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				CTrackInfo.logData("KnobView::OnTouchEvent UP, (x,y)=("+event.getX()+","+event.getY()+")");
				bmpDisplay = Bitmap.createScaledBitmap(bmpDefalt, viewWidth, viewHeight, true);
				iKnobAngle = (int)getAngleInDegree((int)event.getX(), (int)event.getY());
				invalidate();
				bEatTouchEvents = false;
				retValue = super.onTouchEvent(event);
			}else if(event.getAction() == MotionEvent.ACTION_MOVE){
				CTrackInfo.logData("KnobView::OnTouchEvent bEatTouchEvents is true MOVE, (x,y)=("+event.getX()+","+event.getY()+")- Angle="+iKnobAngle+", bEatTouchEvent="+bEatTouchEvents);
				iEndX = (int)event.getX();
				iEndY = (int)event.getY();
				iKnobAngle = (int)getAngleInDegree(iEndX, iEndY);
				invalidate();
				if((iKnobAngle==KNOB_MIN_ANGLE) || (iKnobAngle==KNOB_MAX_ANGLE)){
					CTrackInfo.logData("KnobView::OnTouchEvent bEatTouchEvents is true MOVE RETURNED FALSE, (x,y)=("+event.getX()+","+event.getY()+")- Angle="+iKnobAngle+", bEatTouchEvent="+bEatTouchEvents);
					bEatTouchEvents = true;
				}else{
					CTrackInfo.logData("KnobView::OnTouchEvent bEatTouchEvents is true MOVE RETURNED FALSE, (x,y)=("+event.getX()+","+event.getY()+")- Angle="+iKnobAngle+", bEatTouchEvent="+bEatTouchEvents);
					bEatTouchEvents = false;
				}
				retValue = super.onTouchEvent(event);
			}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
				bmpDisplay = Bitmap.createScaledBitmap(bmpDefalt, viewWidth, viewHeight, true);
				invalidate();
				bEatTouchEvents = false;
			}
		}else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				CTrackInfo.logData("KnobView::OnTouchEvent DOWN, (x,y)=("+event.getX()+","+event.getY()+")- Angle="+iKnobAngle+", bEatTouchEvent="+bEatTouchEvents);
				// The pressed bitmap is rescaled to the current view size on each press; UP and
				// CANCEL rescale the idle one back.
				bmpDisplay = Bitmap.createScaledBitmap(bmpSelected, viewWidth, viewHeight, true);
				invalidate();
				retValue = super.onTouchEvent(event);
			}else if(event.getAction() == MotionEvent.ACTION_MOVE){
				CTrackInfo.logData("KnobView::OnTouchEvent MOVE, (x,y)=("+event.getX()+","+event.getY()+")- Angle="+iKnobAngle+", bEatTouchEvent="+bEatTouchEvents);
				iEndX = (int)event.getX();
				iEndY = (int)event.getY();
				iKnobAngle = (int)getAngleInDegree(iEndX, iEndY);
				invalidate();
				// In this branch, reaching a stop sets the flag; only the MOVE in the branch above
				// clears it.
				if((iKnobAngle==KNOB_MIN_ANGLE) || (iKnobAngle==KNOB_MAX_ANGLE)){
					CTrackInfo.logData("KnobView::OnTouchEvent MOVE RETURNED FALSE, (x,y)=("+event.getX()+","+event.getY()+")- Angle="+iKnobAngle+", bEatTouchEvent="+bEatTouchEvents);
					bEatTouchEvents = true;
				}
				retValue = super.onTouchEvent(event);
			}else if(event.getAction() == MotionEvent.ACTION_UP) {
				CTrackInfo.logData("KnobView::OnTouchEvent UP, (x,y)=("+event.getX()+","+event.getY()+")- Angle="+iKnobAngle);
				bmpDisplay = Bitmap.createScaledBitmap(bmpDefalt, viewWidth, viewHeight, true);
				iKnobAngle = (int)getAngleInDegree((int)event.getX(), (int)event.getY());
				invalidate();
				retValue = super.onTouchEvent(event);
			} else {
				// Other actions only log; CANCEL also drops the pressed look and keeps the last
				// angle.
				if(event.getAction() == MotionEvent.ACTION_CANCEL){
					bmpDisplay = Bitmap.createScaledBitmap(bmpDefalt, viewWidth, viewHeight, true);
					invalidate();
				}
				CTrackInfo.logData("KnobView::OnTouchEvent, ------------------Action="+event.getAction());
				CTrackInfo.logData("KnobView::OnTouchEvent, (x,y)=("+event.getX()+","+event.getY()+")- Angle="+iKnobAngle);
			}
		}
		return retValue;
	}

	/**
	 * The value is truncated toward zero, so an angle of 301 (value 0.33) shows as "0".
	 */
	public String getKnobValueString() {
		return new StringBuilder(String.valueOf((int)getKnobValueInt())).toString();
	}
	
	/**
	 * Angles up to 240 give (60 + angle) / 3, so 90 (straight up) gives 50 and 240 gives 100;
	 * angles from 300 give (angle - 300) / 3, so 330 gives 10. An angle inside the dead zone is
	 * reset to 300 and reads 0, so this getter can write both fields.
	 */
	public float getKnobValueInt(){
		if(iKnobAngle<=KNOB_MIN_ANGLE){
			iKnobValue = (KNOB_SUB_ANGLE+iKnobAngle)/KNOB_DEGREE_PER_ANGLE;
		}else if(iKnobAngle>=KNOB_MAX_ANGLE){
			iKnobValue = (iKnobAngle-KNOB_MAX_ANGLE)/KNOB_DEGREE_PER_ANGLE;
		}else{
			iKnobAngle = KNOB_MAX_ANGLE;
			iKnobValue = 0;
		}
		return iKnobValue;
	}
	
	/**
	 * Inverse of getKnobValueInt: values at or below 0 and at or above 100 are clamped to the
	 * stops, and other values become 3 * value - 60, with 360 added when negative; 10 gives -30
	 * and then 330, and 50 gives 90.
	 */
	public void setKnobValue(float iNewValue){
		iKnobValue = iNewValue;
		if(iKnobValue<=0){
			iKnobValue = 0;
			iKnobAngle = KNOB_MAX_ANGLE;
		}else if(iKnobValue>=100){
			iKnobValue = 100;
			iKnobAngle = KNOB_MIN_ANGLE;
		}else{
			iKnobAngle = (iKnobValue*KNOB_DEGREE_PER_ANGLE)-KNOB_SUB_ANGLE;
			if(iKnobAngle<0){
				iKnobAngle = 360+iKnobAngle;
			}
		}
		invalidate();
	}	
}
