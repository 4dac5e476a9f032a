/*
 * Draws album art filling the view and, over its bottom fifth, a bar chart of 25 spectrum bands,
 * and turns touch releases into next/previous clicks or a spectrum on/off toggle. setShowSpectrum
 * starts an AsyncTask that polls band values every 250 ms on a pool thread and hands each
 * successful poll to the UI thread, which copies it into m_iaSpectrumValues and redraws. onMeasure
 * derives the bar and strip sizes, and onDraw builds a colour table from them once per measure and
 * cuts each bar's pixels out of it. m_bShowSpectrum and m_bPauseDisplay are volatile so the
 * polling thread sees changes made on the UI thread.
 */
package com.pellatia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.nio.ByteBuffer;

public class SpectrumView extends View {
	/**
	 * View size in pixels; placeholder 240 values from InitSpectrumView hold until the first
	 * onMeasure replaces them.
	 */
	private float m_iViewWidth, m_iViewHeight;
	/**
	 * Width of each bar: what remains of the view width after 26 gaps of 2 px, split over 25 bars
	 * and rounded down.
	 */
	private int m_iSpectrumBarWidth;
	
	/**
	 * Wall-clock times in milliseconds of the last press and release, set in onTouchEvent.
	 */
	long startTime;
	long endTime;
	/**
	 * Press position, compared with the current or release position to measure how far the finger
	 * travelled.
	 */
	float downX ;
	float downY ;
	float upX;
	float upY;
	private SharedPreferences m_pref;
	/**
	 * Loop index and bar height of onDraw are fields, which lets its catch block log the band and
	 * height it had reached.
	 */
	int i;
	int iBarHeight;
	private ImageButton m_ibSwipeNext, m_ibSwipePrev;
	private Paint m_pAxis = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap m_bmpAlbumArt = null;
	/**
	 * Written on the UI thread and read by the polling loop; showing turning false or pause
	 * turning true makes the loop exit after its current sleep.
	 */
	private volatile boolean m_bShowSpectrum = false,m_bPauseDisplay = false;
	/**
	 * Set in onPreExecute and cleared in onPostExecute; keeps setShowSpectrum from starting
	 * another task while it is set.
	 */
	private boolean m_bTaskStarted = false;
	
	private final int MAX_SPECTRUM_BANDS = 25;
	/**
	 * Band value that fills the whole strip height; larger values are clamped in onDraw.
	 */
	private final int MAX_BAND_VALUE = 40;
	/**
	 * Delay in milliseconds between polls.
	 */
	private final int GET_SADATA_TIMEOUT = 250;
	/**
	 * Share of the view height given to the album-art area; the rest is the spectrum strip.
	 */
	private final float VIEW_PART_RATIO = 0.8f;
	private int m_iMaxBarHeight, m_iColorTableSize, m_iBitmapRowSize;
	/**
	 * Latest band values drawn by onDraw, copied in on the UI thread by onProgressUpdate.
	 */
	int m_iaSpectrumValues[] = new int[MAX_SPECTRUM_BANDS];
	private int PIXEL_SIZE = 4; // one pixel is represented by four bytes (RGBA)
	private float m_fSpectrumHeight, m_fAlbumArtHeight, m_fAlbumArtWidth;
	private float m_fBarLengthIncrement, m_fBarStartOffset, m_fBarNextOffset, m_fBarPosIncrement;
	/**
	 * Pixels for a full-height bar, m_iMaxBarHeight rows of m_iBitmapRowSize bytes; each drawn bar
	 * copies the table's last rows.
	 */
	private byte[] m_baRawColorTable;
	private Bitmap.Config RGB_CONFIG = Bitmap.Config.ARGB_8888;

	boolean bZero = true; // Variable to generate Color map

    public SpectrumView(Context context) {
        super(context);
        InitSpectrumView();
    }

    public SpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitSpectrumView();
    }

    public SpectrumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        InitSpectrumView();
    }
    
	/**
	 * Accepts the parent's offered size as is, whatever the measure mode, and derives every
	 * drawing size from it.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));		
	    
	    m_iViewWidth = MeasureSpec.getSize(widthMeasureSpec);
	    m_iViewHeight = MeasureSpec.getSize(heightMeasureSpec);

	    m_fBarPosIncrement = (float) 2.0;
	    // Example: a 540 px wide view leaves 540 − 2·26 = 488 px after the gaps, so each of the 25
	    // bars is 488/25 = 19 px wide.
	    m_iSpectrumBarWidth = (((int)((int)m_iViewWidth - (m_fBarPosIncrement * (MAX_SPECTRUM_BANDS + 1)))) / MAX_SPECTRUM_BANDS);
	    m_fAlbumArtHeight = m_iViewHeight * VIEW_PART_RATIO;
	    m_fSpectrumHeight = m_iViewHeight - m_fAlbumArtHeight;	
	    m_fAlbumArtWidth = m_iViewWidth;
	    m_fBarStartOffset = m_fBarPosIncrement;
	    
	    // Pixels per band unit; a 400 px tall view has an 80 px strip, so one unit is 2 px and a
	    // value of 40 fills it.
	    m_fBarLengthIncrement = m_fSpectrumHeight / MAX_BAND_VALUE;
		m_iMaxBarHeight = (int) m_fSpectrumHeight;
		// One byte more than the full-height bar pixels, e.g. 80·19·4 + 1 = 6081 for the sizes
		// above, with 76-byte rows.
		m_iColorTableSize = m_iMaxBarHeight * m_iSpectrumBarWidth * PIXEL_SIZE + 1;	
		m_iBitmapRowSize = m_iSpectrumBarWidth * PIXEL_SIZE;
		// Sizes may have changed, so the colour table is rebuilt on the next spectrum draw.
		bZero = true;
	}
	
	private float toPixel(int iDipPixelSize){
		// Converts a size given in dp into pixels for the current screen density
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iDipPixelSize, getContext().getResources().getDisplayMetrics());
	}
		
    /**
     * Sets the axis paint from a skin colour and gives placeholder 240×240 sizes until the first
     * measure.
     */
    private void InitSpectrumView() {
		m_pAxis.setColor(CSkinManager.getObj(null).getSkinColor(4511));
		m_pAxis.setStrokeWidth(2);
		m_pAxis.setTextSize(toPixel(10));
		m_iViewWidth = 240;
		m_iViewHeight = 240;
		
		m_fAlbumArtHeight = (m_iViewHeight * VIEW_PART_RATIO);
	}
    
	/**
	 * Paints the art or a transparent fill, then, while the spectrum is shown and not paused, one
	 * bar per band standing on the bottom edge, and finally the axis line.
	 */
	@Override
	protected void onDraw(Canvas canvas) {		
		if (m_bmpAlbumArt != null) {
			try {
				// The art is stretched over the whole view minus a 5 px margin, so the bars are
				// drawn over its lower part.
				canvas.drawBitmap(m_bmpAlbumArt, null, new RectF(5, 5, m_fAlbumArtWidth - 5, m_iViewHeight - 5), null);
			} catch (Exception e) {
				// A failed art draw falls back to a transparent fill so the rest of the frame
				// still draws.
				canvas.drawColor(Color.argb(0, 0, 0, 0));
				e.printStackTrace();
			}
		} else {
			canvas.drawColor(Color.argb(0, 0, 0, 0));
		}
		
		if (m_bShowSpectrum && !m_bPauseDisplay) {
			// The colour table is built on the first spectrum draw after each measure, so it
			// uses the current sizes; bZero is never set back here.
			if (bZero) {
				CCommandFramework cf = new CCommandFramework();
				m_baRawColorTable = new byte[m_iColorTableSize];
				int iStartColor = CSkinManager.getObj(null).getSkinColor(4528);
				int iEndColor = CSkinManager.getObj(null).getSkinColor(4527);
				int iMinRed = Color.red(iStartColor), iMaxRed = Color.red(iEndColor);
				int iMinGreen = Color.green(iStartColor), iMaxGreen = Color.green(iEndColor);
				int iMinBlue = Color.blue(iStartColor), iMaxBlue = Color.blue(iEndColor);
				cf.Pellatia_Command_GenerateColorTable(m_baRawColorTable, m_iMaxBarHeight,
													m_iSpectrumBarWidth, iMinRed,
													iMaxRed, iMinGreen, iMaxGreen, iMinBlue, iMaxBlue);
				bZero = false;
			}

			try {
				m_fBarNextOffset = m_fBarStartOffset;
				// Calculate height of Spectrum Bar
				for (i = 0; i < MAX_SPECTRUM_BANDS; i++) {
					// Example: at 2 px per unit a value of 25 gives a 50 px bar; 45 would give 90
					// px and is clamped to the 80 px strip.
					iBarHeight = (int) (m_iaSpectrumValues[i] * m_fBarLengthIncrement);
				
					if(iBarHeight >= m_iMaxBarHeight)
					{
						iBarHeight = m_iMaxBarHeight;
					}
					
					// Zero-height bars are skipped, since a bitmap needs a positive height; the
					// offset below still advances so the next bar keeps its slot.
					if(iBarHeight > 0)
					{
						Bitmap bmp = Bitmap.createBitmap(m_iSpectrumBarWidth, iBarHeight,
														 RGB_CONFIG);
						ByteBuffer bb = ByteBuffer.allocate(m_iBitmapRowSize * iBarHeight);
						// Copies the last iBarHeight rows of the table: for a 50 px bar in an 80
						// px strip with 76-byte rows, 3800 bytes starting at 76·30 = 2280.
						bb.put(m_baRawColorTable, m_iBitmapRowSize * (m_iMaxBarHeight - iBarHeight),
							   m_iBitmapRowSize * iBarHeight);

						// flip sets the limit to the bytes written and the position back to 0,
						// where copyPixelsFromBuffer starts reading.
						bb.flip();
						bmp.copyPixelsFromBuffer(bb);
						if (bmp != null) {
							// The bar's top is placed iBarHeight above the bottom edge, so each
							// bar grows upward from it.
							canvas.drawBitmap(bmp, m_fBarNextOffset, (m_iViewHeight - iBarHeight),
											  null);
						}
					}
					// Each slot is a 2 px gap plus a bar, so 19 px bars start at x = 2, 23, 44 and
					// so on.
					m_fBarNextOffset += m_fBarPosIncrement + m_iSpectrumBarWidth;
				}
			} catch (Exception e) {
				// An exception ends bar drawing for this frame, logs the sizes and offsets of the
				// bar it reached, and the axis line is still drawn.
				CTrackInfo.logData("SpectrumView,OnDraw:Exception Found");
				CTrackInfo.logData("SpectrumView,OnDraw:Exception Width="+m_iViewWidth + " Height="+m_iViewHeight);
				CTrackInfo.logData("SpectrumView,OnDraw:Exception m_iMaxBarHeight="+m_iMaxBarHeight + " iBarHeight="+iBarHeight);
				CTrackInfo.logData("SpectrumView,OnDraw:Exception offset="+m_iBitmapRowSize * (m_iMaxBarHeight - iBarHeight)+ " Size="+m_iBitmapRowSize * iBarHeight);
				CTrackInfo.logData("SpectrumView,OnDraw:Exception BaSize="+m_iColorTableSize+ " Org iBarHeight="+ (int) (m_iaSpectrumValues[i] * m_fBarLengthIncrement));
				e.printStackTrace();
			}
		}
		// Drawn last so it lies over both the art and the bars.
		canvas.drawLine(0, m_iViewHeight, m_iViewWidth, m_iViewHeight, m_pAxis);
	}

	/**
	 * Replaces the art with a bitmap made from bmp, recycling the previous one first; a null bmp
	 * keeps the current art but still requests a redraw.
	 */
	public void setAlbumArtImage(Bitmap bmp) {
		if (bmp != null) {
			if (m_bmpAlbumArt != null) {
				m_bmpAlbumArt.recycle();
				m_bmpAlbumArt = null;
			}
			m_bmpAlbumArt = Bitmap.createBitmap(bmp);
		}
		invalidate();
	}

	/**
	 * Recycles and drops the art so onDraw paints a transparent background.
	 */
	public void setNullAlbumArt() {
		if (m_bmpAlbumArt != null) {
			m_bmpAlbumArt.recycle();
			m_bmpAlbumArt = null;
		}
			
		invalidate();
	}

	/**
	 * Stores the flag and, when showing with no task marked as running, starts the polling task on
	 * the shared thread pool rather than the serial AsyncTask executor.
	 */
	public void setShowSpectrum(boolean bShowSA) {
		m_bShowSpectrum = bShowSA;

		if (!m_bTaskStarted && m_bShowSpectrum) {
			UpdateSpectrumDataTask objSATask = new UpdateSpectrumDataTask();
			objSATask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
			CTrackInfo.logData("UpdateSA event called,--- Task Started=");
		}
	}
	
	/**
	 * A pause makes onDraw skip the bars and ends the polling loop; once that loop has ended, only
	 * setShowSpectrum(true) starts polling again.
	 */
	public void pauseSpectrumDisplay(boolean bPause)
	{
			m_bPauseDisplay = bPause;
		
	}
	
	/**
	 * Height of the art area, 80% of the view height, e.g. 320 for a 400 px view.
	 */
	public int getImageViewHeight() {
		return (int) m_fAlbumArtHeight;
	}

	public int getImageViewWidth() {
		return (int) m_iViewWidth;
	}
	
	/**
	 * Returns the held bitmap itself, which setAlbumArtImage, setNullAlbumArt and destroyView
	 * recycle.
	 */
	public Bitmap getImageObject() {
		return m_bmpAlbumArt;
	}
	
	public void destroyView() {
		if (m_bmpAlbumArt != null) {
			m_bmpAlbumArt.recycle();
			m_bmpAlbumArt = null;
		}
	}
	
	/**
	 * Horizontal travel in pixels needed for a swipe, and vertical travel beyond which a release
	 * is not taken as a tap.
	 */
	float MIN_DISTANCE = 100;
	/**
	 * Set when the last release caused a swipe click or a spectrum toggle; checkValidLongClick
	 * reads it.
	 */
	Boolean bActionPerformedInTouch = false; 
	/**
	 * True while the finger has stayed within 5 px of where it went down.
	 */
	boolean bMouseMoveNotCalled = true;
	
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	// Returning false after a swipe or toggle skips the base handler for that event; every
    	// path that breaks out of the switch passes the event to View.onTouchEvent.
    	boolean res = false;
    	synchronized (bActionPerformedInTouch) {
            bActionPerformedInTouch = false;
	       
	            CTrackInfo.logData("UpdateSA event called,--- "+event.toString());
	            // ACTION_MASK strips the pointer-index bits so secondary-pointer actions match the
	            // cases below.
	            switch ( event.getAction() & MotionEvent.ACTION_MASK ) {
	 
	                case MotionEvent.ACTION_DOWN:
	                case MotionEvent.ACTION_POINTER_DOWN:
	                case MotionEvent.ACTION_POINTER_2_DOWN:
	                    downX = event.getX();
	                    downY = event.getY();
	                    startTime = System.currentTimeMillis();
	                    CTrackInfo.logData("UpdateSA event called,--- ACTION_DOWN");
	                    bMouseMoveNotCalled = true;
	                    break;
	                case MotionEvent.ACTION_MOVE:
	                	final float currentX = event.getX();
	                	final float currentY = event.getY();
	                	int difX = (int) downX - (int)currentX;
	                	int difY = (int) downY - (int)currentY;
	                	// A move of more than 5 px in any direction clears the flag.
	                	if(Math.abs(difX) <= 5 && Math.abs(difY) <= 5)
	                		bMouseMoveNotCalled = true;
	                	else
	                		bMouseMoveNotCalled = false;
	                    CTrackInfo.logData("UpdateSA event called,--- ACTION_MOVE,bMouseMoveNotCalled="+bMouseMoveNotCalled);
	                    break;
	                case MotionEvent.ACTION_UP:	
	                case MotionEvent.ACTION_POINTER_UP:
	                case MotionEvent.ACTION_POINTER_2_UP:
	                	CTrackInfo.logData("UpdateSA event called,--- ACTION_UP"); 
	                	       
	                	upX = event.getX();
	                    upY = event.getY();
	                    
	                    endTime = System.currentTimeMillis();
	                    
	                    // Positive deltaX means the finger moved left, and its sign picks next or
	                    // previous.
	                    float deltaX = downX - upX;
	                    float deltaY = downY - upY;
	                    
	                    if(deltaX == 0 && deltaY == 0)
	                    {
	                    	bMouseMoveNotCalled = true;	                    	
	                    }
	                    
	                    // Example: press at x = 400, release at x = 250 gives deltaX = 150 > 100,
	                    // so next is clicked; releasing at 550 gives −150 and clicks previous.
	                    if(Math.abs(deltaX )> MIN_DISTANCE) {
	                    
		                    // left or right
		                    if (deltaX < 0) {
		                    	// With no button set the swipe does nothing and the event falls
		                    	// through to the base handler.
		                    	if(m_ibSwipePrev != null)
		                        {
		                    		m_ibSwipePrev.performClick();
		                    		bActionPerformedInTouch = true;
		                    		return false;
		                        }
		                    	break;
		                    }
		                    if (deltaX > 0) {
		                    	if(m_ibSwipeNext != null)
		                        {
		                    		m_ibSwipeNext.performClick();
		                    		bActionPerformedInTouch = true;
		                    		return false;
		                        }
		                    	break;
		                    }
	                    }
	                    else if(! (Math.abs(deltaY) > MIN_DISTANCE ) 
	                    		&& event.getY() > m_fAlbumArtHeight &&
	                    		m_pref.getBoolean("PlayState", false)) // single tap case
	                    {	
	                    	// Reached by a release that moved at most 100 px in each direction,
	                    	// ends in the strip below the art, and finds PlayState true; it flips
	                    	// spectrum display.
	                    	boolean bNewValue;
	                    	if(!m_bShowSpectrum  )
	                    	{
	                    		bNewValue = true;
	                    	}
	                    	else
	                    	{
	                    		bNewValue = false;
	                    	}
	                    	CTrackInfo.logData("UpdateSA event called,--- bNewValue="+bNewValue);
	                    	// Pause is set before showing: turning on clears the pause so the new
	                    	// task's loop runs, turning off sets it so the running loop stops.
	                    	pauseSpectrumDisplay(!bNewValue);
	                    		CTrackInfo.logData("UpdateSA event called,--- bNewValue="+bNewValue);
		                    	setShowSpectrum(bNewValue);
		                    	bActionPerformedInTouch = true;	
	                    	
	                    	// The new state is saved under prefKeyShowSA and passed to
	                    	// Pellatia_Command_SetSA as 1 or 0.
	                    	SharedPreferences.Editor ed = m_pref.edit();
	            			ed.putBoolean("prefKeyShowSA", bNewValue);
	            			CTrackInfo.logData("UpdateSA event called,--- !m_bShowSpectrum="+m_bShowSpectrum);
	            			ed.commit();
	            			
	            			CCommandFramework cf = new CCommandFramework();
	            			cf.Pellatia_Command_SetSA(bNewValue ? 1 : 0);
	            			return false;
	                    }
	                    
	                    break;
	            }
    	}
        {        	
            res = super.onTouchEvent(event);
        }
        return res;
    	
    }

	/**
	 * Only the next and previous buttons are kept; horizontal swipes in onTouchEvent click them.
	 */
	public void setSwipeButtons(ImageButton ibNext, ImageButton ibPrev, ImageButton ibTop, ImageButton ibBottom)
	{
		m_ibSwipeNext = ibNext;
		m_ibSwipePrev = ibPrev;
	}

	/**
	 * Must be set before a release in the spectrum strip, which reads PlayState from it and writes
	 * prefKeyShowSA to it.
	 */
	public void setPreference(SharedPreferences myPreference)
	{
		m_pref = myPreference;
	}

	/**
	 * Returns true only when the last release triggered no swipe or toggle and the finger stayed
	 * within 5 px of its press point.
	 */
	public boolean checkValidLongClick()
	{
		synchronized (bActionPerformedInTouch) {
			boolean bMouseMoveNotCalled;
			if (!bActionPerformedInTouch) {
				bMouseMoveNotCalled = this.bMouseMoveNotCalled;
			} else {
				bMouseMoveNotCalled = false;
			}
			return bMouseMoveNotCalled;
		}
	}
	
	/**
	 * Polls band values off the UI thread; onPreExecute, onProgressUpdate and onPostExecute run on
	 * the UI thread and so may touch view state.
	 */
	private class UpdateSpectrumDataTask extends AsyncTask<Void, Void, Void> {
		public UpdateSpectrumDataTask()
		{
			CTrackInfo.logData("UpdateSA event called,--- Task Started=Ctor");
		}
		/**
		 * Poll buffer, guarded by its own monitor because the pool thread fills it while
		 * onProgressUpdate copies it.
		 */
		int[] m_iaBandValues = new int[MAX_SPECTRUM_BANDS];
		@Override
		protected void onPreExecute() {
			// executeOnExecutor calls this on the starting thread before returning, so the flag is
			// already set when setShowSpectrum returns.
			m_bTaskStarted = true;
			 CTrackInfo.logData("UpdateSA event called,--- Task Started=Pre");
		}

		@Override
		protected Void doInBackground(Void... params) {
			CTrackInfo.logData("UpdateSA event called,--- Task Started=dobg");
			Thread.currentThread().setName("UpdateSpectrumDataAsyncTask");
			CCommandFramework cf = new CCommandFramework();
			int pSABandCount[] = new int[1];
			
			CTrackInfo.logData("UpdateSpectrumDataTask, doInBG, Start");
			CTrackInfo.logData("UpdateSA event called,--- m_bShowSpectrum="+m_bShowSpectrum);
			CTrackInfo.logData("UpdateSA event called,--- m_bPauseDisplay="+m_bPauseDisplay);
			
			// Runs until the spectrum is hidden or paused; the flags are rechecked after each 250
			// ms sleep.
			while (m_bShowSpectrum && !m_bPauseDisplay) {
				int iRetVal;

				synchronized (m_iaBandValues) {
				// A pause arriving after the loop check zeroes the buffer instead of polling, and
				// those zeros are published.
				if (!m_bPauseDisplay){
					iRetVal = cf.Pellatia_Command_GetSpectrumData(m_iaBandValues,
															   pSABandCount);
				}else {
					iRetVal = 0;
					for (int j = 0; j < MAX_SPECTRUM_BANDS; j++) {
						m_iaBandValues[j] = 0;
					}
				}
				}

				// Only a zero return publishes; any other result leaves the shown bars unchanged
				// for this round.
				if (iRetVal == 0) {
					publishProgress();
				}

				try {
					Thread.sleep(GET_SADATA_TIMEOUT);
				} catch (InterruptedException e) {
					e.printStackTrace();
					CTrackInfo.logData("UpdateSpectrumDataTask, doInBG, Thread Sleep cause execption");
					// An interrupt ends the loop, and onPostExecute still runs afterwards.
					break;
				}
			}
			CTrackInfo.logData("UpdateSpectrumDataTask, doInBG, Complete");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			CTrackInfo.logData("UpdateSpectrumDataTask, onPostExecute Start");
					// Redraws, which drops the bars when showing is off or paused, then clears the
					// flag so setShowSpectrum can start a new task.
					invalidate();
					CTrackInfo.logData("UpdateSA event called,--- Task Stoped=");
					m_bTaskStarted = false;
			CTrackInfo.logData("UpdateSpectrumDataTask, onPostExecute Complete");
		}

		@Override
		protected void onProgressUpdate(Void... none) {
			// onDraw reads its own copy of the values from the last completed poll.
			synchronized (m_iaBandValues) {
				System.arraycopy(m_iaBandValues, 0, m_iaSpectrumValues, 0, MAX_SPECTRUM_BANDS);
			}
			invalidate();
			super.onProgressUpdate(none);
		}
	}

}
