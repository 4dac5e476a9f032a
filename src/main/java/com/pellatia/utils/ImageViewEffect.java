/*
 * Cross-fades album art from the current track to the next in an AsyncTask, then reports the
 * outcome to a Messenger. doInBackground loads both images through getImageFromMedia, which
 * decodes art embedded in a media file, reads an external image file or falls back to a shared
 * default bitmap. It then runs 30 steps of a native visual-effect call and publishes m_bmpResult
 * after each, which onProgressUpdate shows in the SpectrumView on the UI thread. After loading,
 * the background thread does not finish until another thread calls setTerminateEffect or
 * setErrorFlag, because it polls those volatile flags. The static getDefaultAlbumArt keeps one
 * cached default bitmap shared by every instance, and releaseResourceBmp recycles it.
 */
package com.pellatia.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Progress values are display frames. The Integer result is 0 when no fade is needed, 1 when the
 * fade finished or was terminated, 2 when stopped by setErrorFlag, and -1 when a bitmap is
 * missing.
 */
public class ImageViewEffect extends AsyncTask<Void, Bitmap, Integer> {
		
		
		int 			  m_iEffectDuration ;
        int               m_iCurTrackId;
        int               m_iNextTrackId;               
        CCommandFramework m_objCF ;
        /**
         * Passed unchanged to the native effect call as its effect id.
         */
        int               m_iEffectId  = 10;	
        SpectrumView          m_ivEffect = null;
        public Bitmap m_bmpPrev;
        public Bitmap m_bmpNew;
    	public Bitmap m_bmpResult;
    	byte[] m_baOldBmp;
        ProgressDialog m_ProgressDialog = null;
        Context m_objContext;
        int     m_iImageWidth; // Album art display width
        int     m_iImageHeight;
        boolean m_bTaskCompleted;
        /**
         * Both flags are written by caller threads and read by the polling background thread;
         * volatile makes those writes visible to it.
         */
        volatile boolean m_bTerminateEffect;
        volatile boolean m_bStopOnError;
        String  m_szProgressText;
		Context m_context;
		Messenger m_Messenger;
		public final static int MSG_IMAGE_FADE_COMPLETE = 100;
		/**
		 * Instance used only by the static getDefaultAlbumArt, which has no CCommandFramework
		 * argument of its own.
		 */
		private static CCommandFramework m_cfk = new CCommandFramework();
		/**
		 * Read and rebuilt by getDefaultAlbumArt under the class lock, which getImageFromMedia
		 * also holds, so loads through both methods are serialized.
		 */
		private static Bitmap m_bmpResource = null; // Bitmap resource for display if no album art is present
		
		/**
		 * The view argument is cast to SpectrumView, so any other View type throws
		 * ClassCastException here. m_context, which doInBackground uses, is set only through
		 * setContext; m_objContext is used only by the UI-thread fallbacks.
		 */
		public ImageViewEffect(int iCurTrackId, int iNextTrackId, View seekBarEffect, CCommandFramework cf, int iEffectDuration,
			Context objContext, int iImageWidth, int iImageHeight)
		{
			 m_iCurTrackId = iCurTrackId;
			 m_iNextTrackId = iNextTrackId;
			 m_ivEffect = (SpectrumView)seekBarEffect;
			 m_objCF    = cf;
			 m_iEffectDuration = iEffectDuration;
			 m_objContext = objContext;
			 m_iImageWidth = iImageWidth;
			 m_iImageHeight = iImageHeight;
		}
		
        /**
         * Must be set before the task completes, because onPostExecute sends its completion
         * message through this messenger.
         */
        public void setReplyMessenger(Messenger messenger)
        {
        	m_Messenger = messenger;
        }
        
        /**
         * A null bitmap is ignored. When both track ids are equal, doInBackground builds its
         * result from m_bmpPrev, so a non-null image must be supplied for that case.
         */
        public void setCurrentImage(Bitmap bmp)
        {
        	if(bmp != null)
        		m_bmpPrev = Bitmap.createBitmap(bmp);
        }
        
        public void setCurrentView(SpectrumView  seekBarEffect)
        {
        	m_ivEffect = seekBarEffect;
        }
        
        public boolean isTaskCompleted()
        {
        	return m_bTaskCompleted;
        }
        
        /**
         * A running fade returns 1 at its next step, while a task waiting in
         * WaitForTerminateEffect notices the flag within one 500 ms sleep.
         */
        public void setTerminateEffect()
        {
        	m_bTerminateEffect = true;
        }
        
        /**
         * Makes the fade loop return 2 and WaitForTerminateEffect return 1, and makes
         * onProgressUpdate drop any frames still queued.
         */
        public void setErrorFlag()
        {
        	m_bStopOnError = true;
        }
        
        public void setContext(Context context)
        {
        	 m_context = context;
        }
        
        
        public void setProgressText(String szProgressText)
       	{
       		m_szProgressText = szProgressText;
       	}
        
        public Bitmap getFadedBitmap()
        {
        	return m_bmpResult;
        }
        
        /**
         * Recycles and nulls the three working bitmaps. Afterwards the null checks in
         * doInBackground yield -1, and onPostExecute shows default art because m_bmpNew is null.
         */
        public void cleanImages()
        {
        	if(m_bmpNew != null)
			{
				m_bmpNew.recycle();
				m_bmpNew = null;				
			}     		
    		
    		if(m_bmpPrev != null)
    		{
				m_bmpPrev.recycle();
				m_bmpPrev = null;				
			}      
       		
    		
    		if(m_bmpResult != null)
			{
				m_bmpResult.recycle();
				m_bmpResult = null;				
			}
    			
        }
   
        
        // Returns the cached default album art, scaled to the requested size; rebuilt when missing, recycled or of another size.
        public static synchronized Bitmap getDefaultAlbumArt(Context context, int out_w, int out_h)
        {
        	CTrackInfo.logData("getDefaultAlbumArt, out_w="+out_w+", out_h="+out_h);
        	if(m_bmpResource == null)
        	{
        		// All three branches rebuild the cache the same way: take skin bitmap 2061,
        		// convert it to RGB_565 (the config of the target allocated next), then scale it.
        		Bitmap bmpTemp1 = CSkinManager.getObj(context).getSkinBitmap(2061);
        		bmpTemp1 = bmpTemp1.copy(Bitmap.Config.RGB_565, false);
        		CTrackInfo.logData("getDefaultAlbumArt, bmpTemp="+bmpTemp1);
        		m_bmpResource = Bitmap.createBitmap(out_w, out_h, Bitmap.Config.RGB_565);
        		int[] width = new int[1];
    			int[] height = new int[1];
    			width[0] = out_w;
    			height[0] = out_h;
        		// The native call fills the preallocated out_w x out_h RGB_565 bitmap; a result of
        		// 0xFFFFFFFF (-1) falls back to Java scaling, 0xFFFFFFFE (-2, already that size)
        		// takes a mutable copy of the art.
        		int result = m_cfk.Pellatia_Command_Native_ScaleBitmap(bmpTemp1, m_bmpResource, width, height);
        		CTrackInfo.logData("getDefaultAlbumArt, iResult="+result);
        		// Any other native result keeps the preallocated bitmap as the cache.
        		if(result == 0xFFFFFFFF)
        		   m_bmpResource = Bitmap.createScaledBitmap(bmpTemp1, out_w, out_h, true);
        		else if(result == 0xFFFFFFFE)
        			m_bmpResource = bmpTemp1.copy(Bitmap.Config.RGB_565, true);
        		CTrackInfo.logData("getDefaultAlbumArt, m_bmpResource="+m_bmpResource);
        	}
        	
        	// Handles a cache that was recycled, for example by releaseResourceBmp, by rebuilding
        	// it at the requested size.
        	if(m_bmpResource.isRecycled())
        	{
        		Bitmap bmpTemp1 = CSkinManager.getObj(context).getSkinBitmap(2061);
				bmpTemp1 = bmpTemp1.copy(Bitmap.Config.RGB_565, false);
				CTrackInfo.logData("getDefaultAlbumArt, bmpTemp1="+bmpTemp1);
				m_bmpResource = Bitmap.createBitmap(out_w, out_h, Bitmap.Config.RGB_565);
				int[] width = new int[1];
    			int[] height = new int[1];
    			width[0] = out_w;
    			height[0] = out_h;
    			int result = m_cfk.Pellatia_Command_Native_ScaleBitmap(bmpTemp1, m_bmpResource, width, height);
    			CTrackInfo.logData("getDefaultAlbumArt, iResult1="+result);
    			if(result == 0xFFFFFFFF)
    				m_bmpResource = Bitmap.createScaledBitmap(bmpTemp1, out_w, out_h, true);
    			else if(result == 0xFFFFFFFE)
    				m_bmpResource = bmpTemp1.copy(Bitmap.Config.RGB_565, true);
    			CTrackInfo.logData("getDefaultAlbumArt, m_bmpResource1="+m_bmpResource);
        	}
        	
        	else if((m_bmpResource.getWidth() != out_w) || (m_bmpResource.getHeight() != out_h))
        	{
        		Bitmap bmpTemp1 = CSkinManager.getObj(context).getSkinBitmap(2061);
				bmpTemp1 = bmpTemp1.copy(Bitmap.Config.RGB_565, false);
				
				m_bmpResource = Bitmap.createBitmap(out_w, out_h, Bitmap.Config.RGB_565);
				int[] width = new int[1];
    			int[] height = new int[1];
    			width[0] = out_w;
    			height[0] = out_h;
    			int result = m_cfk.Pellatia_Command_Native_ScaleBitmap(bmpTemp1, m_bmpResource, width, height);
    			CTrackInfo.logData("getDefaultAlbumArt, iResult2="+result);
    			if(result == 0xFFFFFFFF)
    				m_bmpResource = Bitmap.createScaledBitmap(bmpTemp1, out_w, out_h, true);
    			else if(result == 0xFFFFFFFE)
    				m_bmpResource = bmpTemp1.copy(Bitmap.Config.RGB_565, true);
    			CTrackInfo.logData("getDefaultAlbumArt, m_bmpResource2="+m_bmpResource);
        	}
        	return m_bmpResource;
        }
        
        
        /**
         * Recycles both the default-art cache and CTrackInfo's default thumbnail. A caller still
         * holding the cache reference is left with a recycled bitmap, and the next
         * getDefaultAlbumArt call rebuilds it.
         */
        public static void releaseResourceBmp()
        {
        	if(m_bmpResource != null)
        		m_bmpResource.recycle();
        	
        	m_bmpResource = null;
        	
        	if(CTrackInfo.m_bmpResourceThumbnail != null)
        	{
        		CTrackInfo.m_bmpResourceThumbnail.recycle();
        		CTrackInfo.m_bmpResourceThumbnail = null;
        	}
        	
        }
        
        /**
         * Track info keys 11 and 12 give an offset and a size that select the source. Both
         * positive means the embedded bytes are read from the file named by key 10. If neither
         * equals -100, default art is used; otherwise the external image is loaded. For example,
         * offset 0 and size 0 give default art, while offset -100 gives the external file.
         * bDefaultAA[0] reports whether default art was used.
         */
        public static synchronized Bitmap getImageFromMedia(
        		 Context context,
        		 CCommandFramework cf, int iCurTrackId, int out_w, int out_h, boolean[] bDefaultAA)
        {
              InputStream inputstream = null;  
              Bitmap bmpTemp = null;
              CTrackInfo.logData("getDefaultAlbumArt, ive, getimagefrommedia, out_w="+out_w+", out_h="+out_h);
              Bitmap bmpResult = null;
              
              String szAlbumArtFilePath = "";
              szAlbumArtFilePath = cf.Pellatia_Command_GetTrackInfo(iCurTrackId, 7, szAlbumArtFilePath);
              String pathAA = "";
              pathAA = cf.Pellatia_Command_GetTrackInfo(iCurTrackId, 10, pathAA);
              
              
              int iOffset[] = new int[1];
              int iSize[]   = new int[1];
      		
      		  cf.Pellatia_Command_GetTrackInfo(iCurTrackId, 11, iOffset);
      		  cf.Pellatia_Command_GetTrackInfo(iCurTrackId, 12,   iSize);
                
              if(iOffset[0] > 0 && iSize[0] > 0)
              {
            	  byte[] albumArt = new byte[iSize[0]+1];
            	  try
                  {
            		  DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                	  inputstream = new FileInputStream(pathAA);
                	  // Skips to the offset, so the bytes decoded are those from offset to offset
                	  // plus size, e.g. 20000 bytes starting at byte 4096.
                	  inputstream.skip(iOffset[0]);
                	  
                	  inputstream.read(albumArt, 0, iSize[0]);
                	  
                	  BitmapFactory.Options opts = new BitmapFactory.Options();
              		  opts.inJustDecodeBounds = true;//Setting this to true, only calculates the size, but
              		  //doesn't actually load the bitmap.
              		  BitmapFactory.decodeByteArray(albumArt, 0, iSize[0], opts);
              		  
              		  int imageWidth = opts.outWidth;
              	      int imageHeight = opts.outHeight;
              	      opts.inPreferredConfig = Bitmap.Config.RGB_565; // Anyway we need RGB converted image for further use
              		  opts.inJustDecodeBounds = false;
              		  // Uses the dimensions from the bounds-only pass. A 3000x3000 image has
              		  // 9,000,000 pixels, and when this exceeds the CTrackInfo maximum product,
              		  // the image is subsampled against the screen's pixel size; otherwise it is
              		  // decoded at full size.
              		  int totalImagePixels = opts.outHeight * opts.outWidth;
              		  if (totalImagePixels > CTrackInfo.MAX_IAMGE_HEIGHT * CTrackInfo.MAX_IAMGE_WIDTH)
              		  {
            		      opts.inSampleSize = CTrackInfo.calculateInSampleSize(opts, displayMetrics.widthPixels , displayMetrics.heightPixels);
            		  }
            		  
            		  bmpTemp = BitmapFactory.decodeByteArray(albumArt, 0, iSize[0], opts);
            		  
            		  if(bmpTemp != null)
            		  {
            			  try
            			  {
            				  // If this conversion runs out of memory, the method returns
            				  // CTrackInfo's default thumbnail at once without setting bDefaultAA.
            				  // The finally block still closes the stream.
            				  bmpTemp = bmpTemp.copy(Bitmap.Config.RGB_565, false);
            			  }
            			  catch(OutOfMemoryError e)
            			  {
            				  e.printStackTrace();
            				  CTrackInfo.logData("getImageFromMedia Large album art present");
            				  bmpResult = CTrackInfo.GetDefaultAlbumArtThumbnail(context);
            				  return bmpResult;
            			  }
                		  bmpResult = Bitmap.createBitmap(out_w, out_h, Bitmap.Config.RGB_565);
                		  int[] width = new int[1];
              			  int[] height = new int[1];
              			  width[0] = out_w;
              			  height[0] = out_h;
                		  int result = cf.Pellatia_Command_Native_ScaleBitmap(bmpTemp, bmpResult, width, height);
                		  // Handles the native result with the same rules as getDefaultAlbumArt,
                		  // leaving the preallocated bitmap in place on any other result.
                		  if(result == 0xFFFFFFFF)
                			  bmpResult = Bitmap.createScaledBitmap(bmpTemp, out_w, out_h, true);
                		  else if(result == 0xFFFFFFFE)
                			  bmpResult = bmpTemp.copy(Bitmap.Config.RGB_565, true);
                		  
                		  bDefaultAA[0] = false;
                		    
                		  // The decoded source is recycled before returning, so only bmpResult
                		  // leaves the method.
                		  bmpTemp.recycle();
                		  bmpTemp = null;
            		  }
            		  else
            		  {
            			  CTrackInfo.logData("getImageFromMedia Going for Default album art 3");
            			  bDefaultAA[0] = true;
                      	  bmpResult = getDefaultAlbumArt(context, out_w, out_h);
                      	  bmpResult = Bitmap.createBitmap(bmpResult);
            		  }
              	  }
                  catch(Exception e)
                  {
                	  bDefaultAA[0] = true;
                	  CTrackInfo.logData("getImageFromMedia Going for Default album art 4");
   					  bmpResult = getDefaultAlbumArt(context, out_w, out_h);
   					  bmpResult = Bitmap.createBitmap(bmpResult);
                  }
                  finally
                  {
                	  // Runs on every exit path, including the early out-of-memory return; a
                	  // failed close is only logged.
                	  if (inputstream != null)
              		  {
                		  try
                		  {
                			  inputstream.close();
                		  }
                		  catch(IOException e)
                		  {
                			  CTrackInfo.logData("Could not close stream" + e);    
                		  }
              		  }
                  }
             }
             // No embedded album art, use the default album art
             else if((iOffset[0] != -100) && (iSize[0] != -100))             
             {
            	 CTrackInfo.logData("getImageFromMedia Going for Default album art 2");
            	 bDefaultAA[0] = true;
             	 bmpResult = getDefaultAlbumArt(context, out_w, out_h);
             	 bmpResult = Bitmap.createBitmap(bmpResult);
             }
             else // Album art stored as an external image file next to the thumbnail
             {
            	String pathImage = null;
	            pathImage = cf.Pellatia_Command_GetTrackInfo(iCurTrackId, 7, pathImage);
	            // Replaces every occurrence of "thumb" in the key-7 path, e.g. ".../thumb/12.jpg"
	            // becomes ".../albumart/12.jpg". An empty path skips decoding, leaving bmpTemp
	            // null so default art is used.
	            String albumImage = pathImage.replace("thumb", "albumart");
	            if(albumImage.length() != 0)
	            	bmpTemp = BitmapFactory.decodeFile(albumImage);
	            
	            if(bmpTemp != null)
	            {
	            	bmpTemp = bmpTemp.copy(Bitmap.Config.RGB_565, false);
	            	bmpResult = Bitmap.createBitmap(out_w, out_h, Bitmap.Config.RGB_565);
	            	int[] width = new int[1];
	    			int[] height = new int[1];
	    			width[0] = out_w;
	    			height[0] = out_h;
	            	int result = cf.Pellatia_Command_Native_ScaleBitmap(bmpTemp, bmpResult, width, height);
	            	if(result == 0xFFFFFFFF)
	            		bmpResult = Bitmap.createScaledBitmap(bmpTemp, out_w, out_h, true);
	            	else if(result == 0xFFFFFFFE)
	            		bmpResult = bmpTemp.copy(Bitmap.Config.RGB_565, true);
	            	bDefaultAA[0] = false;
	            	CTrackInfo.logData("getImgFromMedia, ScaleBitmap,  bmpResult.getWidth()="+bmpResult.getWidth());
	            	CTrackInfo.logData("getImgFromMedia, ScaleBitmap, bmpResult.getHeight()="+bmpResult.getHeight());
	            	bmpTemp.recycle();
	            	bmpTemp = null;
	            }
	            else
	            {
	            	CTrackInfo.logData("Going for Default album art b1");
	            	bDefaultAA[0] = true;
	              	bmpResult = getDefaultAlbumArt(context, out_w, out_h);
	              	bmpResult = Bitmap.createBitmap(bmpResult);
	            }
             }
             return bmpResult;
     }
        
        // Returns 1 if stopped because of an error, 0 once the effect is terminated
        private int WaitForTerminateEffect()
        {
        	// Checks the error flag both inside and after the loop, so an error set together with
        	// termination still returns 1. An interrupted sleep is only printed and polling
        	// continues.
        	int iRet = 0;
            while (!m_bTerminateEffect)
            {
            	if(m_bStopOnError)
                {
                	return 1;
                }
                
            	try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
            
            if(m_bStopOnError)
            	return 1;
            return iRet;
        }
        
        
        @Override
        protected  Integer doInBackground(Void... params) 
 	    {
        	int i = 0;
        	Thread.currentThread().setName("ImageViewEffectAsyncTask");
        	
        	// Equal track ids skip all loading and fading; the result is m_bmpPrev from
        	// setCurrentImage, and the task returns 0 whatever the wait reports.
        	if(m_iCurTrackId == m_iNextTrackId)
        	{	
        		m_bmpResult = Bitmap.createBitmap(m_bmpPrev);
    			WaitForTerminateEffect(); // In case of same track, if we finished fading already then m_bTerminateEffect will hold on to true, so that it would return immediately
           	    return 0;
        	}
        	
        	
        	
          	boolean[] bDefaultAAPrev = new boolean[1];
          	m_bmpPrev = ImageViewEffect.getImageFromMedia(m_context, m_objCF,  m_iCurTrackId, m_iImageWidth, m_iImageHeight, bDefaultAAPrev);
        	
        	boolean[] bDefaultAANext = new boolean[1];  
        	
        	m_bmpNew  = ImageViewEffect.getImageFromMedia(m_context, m_objCF,  m_iNextTrackId, m_iImageWidth, m_iImageHeight, bDefaultAANext);
        	// When both tracks use default art there is nothing to fade, and the 0 result leaves
        	// the view unchanged in onPostExecute.
        	if(bDefaultAAPrev[0] && bDefaultAANext[0])
        	{
        		m_bmpResult = Bitmap.createBitmap(m_bmpPrev);
        		WaitForTerminateEffect();
        		return 0;
        	}
        	m_bmpResult     = Bitmap.createBitmap(m_bmpNew);
        	int iWidth  = m_bmpResult.getWidth();
        	int iHeight = m_bmpResult.getHeight();
        	
        	if(m_bmpPrev == null || m_bmpNew == null|| m_bmpResult == null)
     	    {
     	    	cleanImages();
     	    	return -1; // Problem in creating bitmap
     	    }
        	
         	// Now for get gradual effect
            for(i = 0; i < 30; i++)
            { 
            	
	  	     	    // The error flag is checked before the terminate flag, so when both are set
	  	     	    // the step returns 2.
	  	     	    if(this.m_bStopOnError)
	  	     	    {
	  	     	    	return 2;
	  	     	    }
	     	    	if(this.m_bTerminateEffect)
	     	    	{
	     	    		return 1;
	     	    	}
	  	     	    
	     	    	if(m_bmpPrev == null || m_bmpNew == null|| m_bmpResult == null)
	     	    	{
	     	    		cleanImages();
	     	    		return -1; // Problem in creating bitmap
	     	    	}
	     	        
	       	    	// Receives the current step out of 30, the effect id, the image size and this
	       	    	// task. A nonzero result clears the bitmaps and leaves the loop, so
	       	    	// onPostExecute later shows default art.
	       	    	int iResult = m_objCF.Pellatia_Command_SetVisualEffect(i, 30, m_iEffectId, m_iImageWidth, m_iImageHeight, this);
	       	    	if(0 != iResult)
	       	    	{
	       	    		cleanImages();
	       	    		break;
	       	    	}
	       	    		
	     	        // The same m_bmpResult object is published at every step. With the 75 ms
	     	        // sleep, 30 steps take at least 2.25 seconds plus the time spent in native
	     	        // calls.
	     	        publishProgress(m_bmpResult); 
          		try {
					Thread.sleep(75);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
          	}
            // Even after all 30 steps, the task waits for a caller to terminate it; an error set
            // during that wait turns the result into 2.
            if(1 == WaitForTerminateEffect())
            	return 2; // Stopped because of an error
            CTrackInfo.logData("On Cancel= IVE dobg end, iIterationNo="+i);
            return 1;
 	    }
        
        @Override
        protected  void onPostExecute(Integer iResult) 
        {
        	// Only result 1 changes the view, while 0, 2 and -1 leave it as it is. The message is
        	// sent for every result code.
        	if(iResult == 1)
    		{
        		if(m_bmpNew != null)
        			m_ivEffect.setAlbumArtImage(m_bmpNew);
        		else
        		{
        			Bitmap bmpTemp = getDefaultAlbumArt(m_objContext, m_iImageWidth, m_iImageHeight);
        	       	bmpTemp = Bitmap.createBitmap(bmpTemp);
        	       	m_ivEffect.setAlbumArtImage(bmpTemp);
        	       	bmpTemp.recycle();
      	            bmpTemp = null;
        		}                
    		}
            
    	    Bundle b = new Bundle();
    	    Message msg2UI = new Message(); // this is an object of Message class defined in android's os pkg
    	    // The reply Bundle holds the "msg" key set to MSG_IMAGE_FADE_COMPLETE and the "result"
    	    // key set to the task's result code.
    	    b.putInt("msg", MSG_IMAGE_FADE_COMPLETE);
    	    b.putInt("result", iResult);
    	    msg2UI.setData(b);
    	    
    	    try {
				m_Messenger.send(msg2UI);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
            
            // Set only after the message is sent, so isTaskCompleted turns true once the reply is
            // out.
            m_bTaskCompleted = true;
            CTrackInfo.logData("On Cancel= IVE PostEx end");
        }
 	    
 	    @Override
 	    protected void onPreExecute()
 	    {
 	    	// Runs on the UI thread before doInBackground, so a terminate or error requested
 	    	// before execute is discarded.
 	    	m_bTaskCompleted = false;
 	    	m_bTerminateEffect = false; // Reset the variables each time when you start animation
 	    	m_bStopOnError = false;
 	    }
 	    
 	    @Override
 	    protected void onProgressUpdate(final Bitmap... bmpResult)
 	    {
 	    	// Frames still queued when terminate or error is set never reach the view.
 	    	if(m_bStopOnError)
 	    		return;
 	    	
 	    	if(m_bTerminateEffect)
	    	   return;
 	    	 
       		if(m_ivEffect == null)
       			return;
     		if(bmpResult[0] != null)
     		{
     	    	m_ivEffect.setAlbumArtImage(bmpResult[0]); // updating the bitmap
     		}
     		else
     		{
     			Bitmap bmpTemp = getDefaultAlbumArt(m_objContext, m_iImageWidth, m_iImageHeight);
     	       	bmpTemp = Bitmap.createBitmap(bmpTemp);
     	       	m_ivEffect.setAlbumArtImage(bmpTemp);
     	       	bmpTemp.recycle();
     	       	bmpTemp = null;
     		}
 	    }
        
 	    @Override
 	    protected void onCancelled()
 	    {
 	    	super.onCancelled();
 	    	CTrackInfo.logData("On Cancel= IVE onCancel end");
 	    }
 	    
 	    /**
 	     * Wraps getImageFromMedia and discards its default-art flag.
 	     */
 	    public static Bitmap getAlbumArtImage(Context context, CCommandFramework cf, int iTrackId, int out_w, int out_h)
 	    {
 	    	String szAlbumArtFilePath = "";
 	    	System.out.println("getAlbumArtImage, 2 Width="+out_w+", Height="+out_h);
 	    	cf.Pellatia_Command_GetTrackInfo(iTrackId, 7, szAlbumArtFilePath);
 	    	CTrackInfo.logData("getDefaultAlbumArt, getAlbumArtImage");
 	    	boolean[] bDefaultAA = new boolean[1];
 	    	return getImageFromMedia(context, cf, iTrackId, out_w, out_h, bDefaultAA);
 	    }
 		 
}

;
