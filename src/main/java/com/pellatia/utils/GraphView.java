/*
 * Draws a horizontal centre axis and a 1024-point curve computed from nine band values.
 * updateGraph hands the bands to a background UpdateGraphTask, which fills a fresh array through
 * Pellatia_Command_ComputeGraphData. onPostExecute then copies that array into m_iaGraphData on
 * the UI thread and invalidates the view, so onDraw renders it. The m_bGraphUpdating flag, guarded
 * by the view's lock, lets only one task run at a time and drops calls made while busy. The start
 * and finish counters are static, shared by every instance, and only logged.
 */
package com.pellatia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GraphView extends View {

	/**
	 * 480 / 16 gives 30, so the centre value is 15. A sample v is drawn at height times (15 minus
	 * v/16) over 30: with height 300, 0 lands at 150, 240 at 0, -240 at 300, and anything beyond
	 * is clamped.
	 */
	private final int GRAPH_MAX_VALUE = 480 / 16;
	private final int GRAPH_CENTER_VALUE = GRAPH_MAX_VALUE / 2;
	
	int m_iCenterX;
	int m_iCenterY;
	
	int m_iEndX;
	int m_iEndY;
	
	int			m_iGraphWidth;
	int			m_iGraphHeight;
	
	/**
	 * Written by the background task, then passed to the compute call.
	 */
	int[]		m_baBandValues = new int[9];	
	int			m_iMaxMagnitude;
	int			m_iMinMagnitude;
	
	final String m_szUnit = "dB"; 
	final int	 m_iUnitID = 0;	
	
	Paint 		m_pAxis = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint 		m_pText = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint 		m_pGraph = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	final int 	GRAPH_DATA_SIZE = 1024;
	int[]		m_iaGraphData =  new int[GRAPH_DATA_SIZE];
	
	private static int			m_iStartCnt = 0;
	private static int			m_iTermCnt = 0;
	private boolean m_bGraphUpdating = false;
		
	Context m_context;
	public GraphView(Context context) {
		super(context);
		
		m_context = context; 
		
		InitGraphView();
	}

	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context; 
		
		InitGraphView();
	}

	public GraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		m_context = context; 
		
		InitGraphView();
	}
	
	private void InitGraphView()
	{
		m_pAxis.setColor(CSkinManager.getObj(m_context).getSkinColor(4511));
		m_pAxis.setStrokeWidth(1);
		
		m_pText.setColor(CSkinManager.getObj(m_context).getSkinColor(4512));
		m_pText.setTextSize(10);
		m_pText.setTextAlign(Paint.Align.LEFT);
		
		m_pGraph.setColor(CSkinManager.getObj(m_context).getSkinColor(4513));
		m_pGraph.setStyle(Paint.Style.STROKE);
		m_pGraph.setStrokeCap(Paint.Cap.ROUND);
		
		m_pGraph.setStrokeWidth(1);
		
		// Sets the limits to plus and minus 15; the unit argument is not stored.
		setMagnitudesLimits(GraphView.this.GRAPH_CENTER_VALUE, -GraphView.this.GRAPH_CENTER_VALUE, 0);
		
		int i32Cnt;
		
		for (i32Cnt=0; i32Cnt<GRAPH_DATA_SIZE; i32Cnt++)
			m_iaGraphData[i32Cnt] = 0;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{ 
		// Takes the spec sizes as they are, whatever the measure mode.
		m_iGraphWidth = MeasureSpec.getSize(widthMeasureSpec);
		m_iGraphHeight = MeasureSpec.getSize(heightMeasureSpec);
		
	    setMeasuredDimension( MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec)); 
	    
	    m_iCenterX = m_iGraphWidth / 2;
	    m_iCenterY = m_iGraphHeight / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawLine(0, m_iCenterY, m_iGraphWidth, m_iCenterY, m_pAxis);		
			
		int i32Cnt;
		
		float fSampleCount = GRAPH_DATA_SIZE;
		// Each segment advances x by width over 1024, e.g. 0.5 px for a 512 px view.
		float fSamplesPerPixelX = (m_iGraphWidth) / fSampleCount;
		
		float iX0 = 0;
		float iX1 = 1;
		float fY0;
		float fY1;
		
		float fYIndex = 0;
		
		// The first point uses sample 0, and each loop pass draws from the previous point to
		// sample i32Cnt.
		fY0 = ((float)m_iaGraphData[(int)fYIndex] / 16.0f);
		fY0 = (m_iGraphHeight * (GraphView.this.GRAPH_CENTER_VALUE - fY0)) / (GraphView.this.GRAPH_MAX_VALUE);
				
		if(fY0 < 0)
			fY0 = 0;
		if(fY0 > m_iGraphHeight)
			fY0 = m_iGraphHeight;
		
		for (i32Cnt = 0; i32Cnt < GRAPH_DATA_SIZE; i32Cnt++)
		{
			fYIndex = fYIndex + fSamplesPerPixelX;
			
			fY1 = ((float)m_iaGraphData[i32Cnt] / 16.0f);
			fY1 = (m_iGraphHeight * (GraphView.this.GRAPH_CENTER_VALUE - fY1)) / (GraphView.this.GRAPH_MAX_VALUE);
			if(fY1 < 0)
				fY1 = 0;
			if(fY1 > m_iGraphHeight)
				fY1 = m_iGraphHeight;
			
			canvas.drawLine(iX0, fY0, iX1, fY1, m_pGraph);
			
			iX0 = iX1;
			iX1 = iX1 + fSamplesPerPixelX;
			
			fY0 = fY1;					
		}
	}
	
	public void setMagnitudesLimits(int u32Max, int u32Min, int iUnit)
	{
		m_iMaxMagnitude = u32Max;
		m_iMinMagnitude = u32Min;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
	
	public void updateGraph(byte[] mIaBandValues, int iDoInitialization)
	{
		CTrackInfo.logData("*************************Start Stat-Started Cnt="+m_iStartCnt+", TermCnt="+m_iTermCnt);
		// The check and set happen under one lock, so two callers can't both start a task.
		synchronized(this) {
			if(m_bGraphUpdating == false)
			{
				m_bGraphUpdating = true;
				new UpdateGraphTask(mIaBandValues, iDoInitialization).execute();
				m_iStartCnt++;
				CTrackInfo.logData("updateGraph, Task Started");
			}
			else
			{
				CTrackInfo.logData("updateGraph, Task NOT Started");
			}
		}
	}
	
	private class UpdateGraphTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Each task makes its own CCommandFramework for the compute call.
		 */
		CCommandFramework cf = new CCommandFramework();
		int[]	m_iaNewGraphData = new int[GRAPH_DATA_SIZE];
		byte[] 	m_iaBandValues;
		int		m_iDoInitialization;
		
		public UpdateGraphTask(byte[] mIaBandValues, int iDoInitialization) 
		{
			m_iaBandValues = mIaBandValues;
			m_iDoInitialization = iDoInitialization;
		}
		@Override
		protected void onPreExecute()
		{
		
		}
				
		@Override
		protected Void doInBackground(Void... params)
		{
			Thread.currentThread().setName("UpdateGraphAsyncTask");
			CTrackInfo.logData("UpdateGraphTask, doInBG, Start");
			int i;
			// The input must hold at least 9 bytes; each one is sign-extended into the int array.
			for (i=0; i<9; i++) 
			{
    				m_baBandValues[i] = m_iaBandValues[i]; 
			}	        			
			
			for (i=0; i<GRAPH_DATA_SIZE; i++)			
				m_iaNewGraphData[i] = 0;

			cf.Pellatia_Command_ComputeGraphData(m_baBandValues, m_iaNewGraphData, m_iDoInitialization);
			CTrackInfo.logData("UpdateGraphTask, doInBG, Complete");
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			CTrackInfo.logData("UpdateGraphTask, onPostExecute Start");
			
			// Copied on the UI thread before invalidate, so onDraw sees the whole new curve; the
			// flag is cleared only after, letting the next updateGraph start a task.
			System.arraycopy(m_iaNewGraphData, 0, m_iaGraphData, 0, GRAPH_DATA_SIZE);
			invalidate();
			synchronized(GraphView.this) {
				m_bGraphUpdating = false;
				m_iTermCnt++;
			}
			CTrackInfo.logData("UpdateGraphTask, onPostExecute Complete");
			CTrackInfo.logData("*************************End Stat-Started Cnt="+m_iStartCnt+", TermCnt="+m_iTermCnt);
			
		}
		
	}

}
