/*
 * Binds Java calls to the native cfjni library: the static initializer loads it, most members are
 * bare native declarations, and a few public wrappers pass through to natives, two of which are
 * private. Arrays handed to a native method share storage with native code, so int[] parameters
 * can carry results back to the caller. No instance state is kept; the only mutable state is the
 * two static beta flags, shared by the whole process. The remaining members are groups of
 * consecutively numbered int constants that this class never reads itself.
 */
package com.pellatia.utils;

import android.graphics.Bitmap;

import com.pellatia.library.CHolderAudioTrack;

/**
 * Java side of the native cfjni library. The Pellatia_Command_Native_* methods forward their
 * arguments unchanged, except ScaleBitmap, which compares sizes first.
 */
public class CCommandFramework {

	static {
		// Runs once, when the class is initialized, so every native method is bound before first
		// use. If the library cannot be loaded, the UnsatisfiedLinkError escapes class
		// initialization, and later uses of the class fail with NoClassDefFoundError.
		System.loadLibrary("cfjni");
	}
	
	/**
	 * sl is public too, so callers can reach it with or without this wrapper.
	 */
	public void Pellatia_Command_Native_SetLoud(int iLoudVal) {
		sl(iLoudVal);
	}

	/**
	 * This is the only public route to the private native of the same name without Native_. The m_
	 * prefix here marks ordinary parameters, not fields.
	 */
	public int Pellatia_Command_Native_AdjustTrackIndexInActualPlaylist(
			int m_iActivePlayListType, int m_iCurPlayListIndex) {

		return Pellatia_Command_AdjustTrackIndexInActualPlaylist(
				m_iActivePlayListType, m_iCurPlayListIndex);
	}

	/**
	 * bmpInput must be non-null and both size arrays must have at least one element; otherwise a
	 * NullPointerException or ArrayIndexOutOfBoundsException is thrown before native code runs.
	 * The arrays hold the requested size on entry. The native call receives them by reference and
	 * can overwrite element 0, which is why they are logged again afterwards.
	 */
	public int Pellatia_Command_Native_ScaleBitmap(Bitmap bmpInput,
			Bitmap bmpOutput, int[] iOutWidth, int[] iOutHeight) {
		int iResult = 0;
		int iInW;
		int iInH;
		// Bundles both bitmaps into one object, so the native call receives them as a single
		// argument alongside the sizes. This method never writes into bmpOutput itself.
		PellatiaScaleBitmapWrapper m_PellatiaScaleBitmapWrapr = new PellatiaScaleBitmapWrapper();

		m_PellatiaScaleBitmapWrapr.bmpInput = bmpInput;
		m_PellatiaScaleBitmapWrapr.bmpOutput = bmpOutput;
		iInW = bmpInput.getWidth();
		iInH = bmpInput.getHeight();
		// These calls only log; removing them does not change the result.
		CTrackInfo.logData("getDefaultAlbumArt, ScaleBitmap, iInW=" + iInW);
		CTrackInfo.logData("getDefaultAlbumArt, ScaleBitmap, iInH=" + iInH);
		CTrackInfo.logData("getDefaultAlbumArt, ScaleBitmap, iOutWidth="
				+ iOutWidth[0]);
		CTrackInfo.logData("getDefaultAlbumArt, ScaleBitmap, iOutHeight="
				+ iOutHeight[0]);

		// Native scaling runs when either dimension differs. A 200x150 input with 100x75 requested
		// calls native, and so does a 100x75 input with 100x80 requested. A 100x75 input with
		// 100x75 requested skips native code and returns -2.
		if (iInW != iOutWidth[0] || iInH != iOutHeight[0]) {

			iResult = Pellatia_Command_ScaleBitmap(iInW, iInH, iOutWidth,
					iOutHeight, m_PellatiaScaleBitmapWrapr);

			CTrackInfo.logData("getDefaultAlbumArt, ScaleBitmap, iResult="
					+ iResult);
			CTrackInfo.logData("getDefaultAlbumArt, ScaleBitmap, out iOutWidth="
					+ iOutWidth[0]);
			CTrackInfo
					.logData("getDefaultAlbumArt, ScaleBitmap, out iOutHeight="
							+ iOutHeight[0]);
		} else
			iResult = -2;
		// -2 marks the same-size case; any other value is what the native scaler returned, since
		// the initial 0 is overwritten on both paths.
		return iResult;
	}

	public int Pellatia_Command_Native_SetMetadataField(int iTrackID, int iInfoField,
			String iValue) {

		return umf(iTrackID, iInfoField, iValue);
	}

	public int Pellatia_Command_Native_RateTrack(int iTrackID, int iRate) {

		return rt(iTrackID, iRate);
	}

	public int Pellatia_Command_Native_AddToNowPlayingIndexFile(int trackIndex,
			int technicalReversoin) {

		return atnpp(trackIndex, technicalReversoin);
	}

	public int Pellatia_Command_Native_RemoveTrackFromNowPlaying(int trackIndex) {
		return rtfnp(trackIndex);
	}

	public int Pellatia_Command_Native_GenerateResizeImage(String MediaPath,
			String dstBmpFile, int iWidth, int iHeight) {
		return gri(MediaPath, dstBmpFile, iWidth, iHeight);
	}

	public int Pellatia_Command_Native_IsNowPlayingIndexFileChanged() {
		return inpc();
	}

	public int Pellatia_Command_Native_ResetNowPlayingFlag() {
		return rnpf();
	}

	// Native prototypes
	private native int Pellatia_Command_AdjustTrackIndexInActualPlaylist(int iActivePlayListType,
			int iCurPlayListIndex);

	/**
	 * This native is private, so it is reached only through Pellatia_Command_Native_ScaleBitmap,
	 * and only when the sizes differ.
	 */
	private native int Pellatia_Command_ScaleBitmap(int iInW, int iInH,
			int[] iOutWidth, int[] iOutHeight, PellatiaScaleBitmapWrapper bitmap);

	/**
	 * Eight consecutive codes, 0 through 7, with 0 named as the error code.
	 */
	public final static int PUC_ERROR = 0;
	public final static int PUC_ELAPSED_TIME = 1;
	public final static int PUC_TRACK_PLAYED = 2;
	public final static int PUC_UPDATE_DISPLAY = 3;
	public final static int PUC_UPDATE_ALBUM_ART = 4;
	public final static int PUC_UPDATE_BOOKMARK_DONE = 5;
	public final static int PUC_START_CROSSFADE = 6;
	public final static int PUC_PLAY_DONE = 7;

	/**
	 * Twenty-one consecutive field numbers, 0 through 20.
	 */
	public final static int TI_TRACK_NAME = 0;
	public final static int TI_ARTIST = 1;
	public final static int TI_ALBUM = 2;
	public final static int TI_TITLE = 3;
	public final static int TI_GENRE = 4;
	public final static int TI_YEAR = 5;
	public final static int TI_TRACK_DURATION = 6;
	public final static int TI_TRACK_ALBUM_ART = 7;
	public final static int TI_LAST_ELAPSE_TIME = 8;
	public final static int TI_CURRENT_INDEX = 9;
	public final static int TI_TRACK_PATH = 10;
	public final static int TI_AA_OFFSET = 11;
	public final static int TI_AA_SIZE = 12;
	public final static int TI_VIDEO_ART = 13;
	public final static int TI_SAMPLE_RATE = 14;
	public final static int TI_CHANNELS = 15;
	public final static int TI_AUDIO_BIT_RATE = 16;
	public final static int TI_VIDEO_BIT_RATE = 17;
	public final static int TI_TRACK_STARS = 18;
	public final static int TI_CODEC_TYPE = 19;
	public final static int TI_VIDEO_TITLE = 20;
	
	/**
	 * Five consecutive codes, 0 through 4.
	 */
	public final static int OW_NO_NEED_TO_SEARCH_DB = 0;
	public final static int OW_NEED_TO_SEARCH_DB = 1;
	public final static int OW_FILE_FOUND_IN_DB=2;
    public final static int OW_NEED_TO_ADD_IN_DB=3;   
    public final static int OW_NOT_SUPPORTED =4;            
    
    /**
     * Sixteen consecutive codes, 0 through 15. Codes 0-8 and 13 carry AUDIO names and codes 9-12
     * carry VIDEO names; 14 is custom and 15 internal.
     */
    public final static int PPL_AUDIO_TITLE = 0;
	public final static int PPL_AUDIO_ARTIST = 1;
	public final static int PPL_AUDIO_ALBUM = 2;
	public final static int PPL_AUDIO_RATING = 3;
	public final static int PPL_AUDIO_GENRE = 4;
	public final static int PPL_AUDIO_FILE = 5;
	public final static int PPL_AUDIO_FOLDER = 6;
	public final static int PPL_AUDIO_RECENTLY_ADDED = 7;
	public final static int PPL_AUDIO_RECENTLY_PLAYED = 8;
	public final static int PPL_VIDEO_TITLE = 9;
	public final static int PPL_VIDEO_ARTIST = 10;
	public final static int PPL_VIDEO_ALBUM = 11;
	public final static int PPL_VIDEO_GENRE = 12;
	public final static int PPL_AUDIO_NOW_PLAYING = 13;
	public final static int PPL_CUSTOM = 14;
	public final static int PPL_INTERNAL=15;
	
	/**
	 * This value is negative, so it cannot equal any constant in the zero-based groups above.
	 */
	public final static int AUTO_BOOKMARK=-100;
	
	/**
	 * Public, static and not final, so any code can change it at runtime, and every user of the
	 * class in the process sees the change.
	 */
	public static boolean BETA_VERSION = false;
	public static boolean FORCE_BETA_VERSION = false;
	/**
	 * 20000 milliseconds is 20 seconds.
	 */
	public static final int BETA_TIMEOUT_MSEC = 20000;
	/**
	 * A compile-time constant, so Java compilers inline true into the classes that read it;
	 * changing it requires those classes to be recompiled.
	 */
	public final static boolean LICENSE_ENABLE=true;
		
	public native int Pellatia_Command_Init();

	public native int Pellatia_Command_ScanDrive();

	public native int Pellatia_Command_SetMediaPath(String pszMediaPath);

	public native int Pellatia_Command_FillMusicDatabase();

	public native int Pellatia_Command_GetPlayList(int iPlaylist);

	public native int Pellatia_Command_GetTrackCount(int iType, String szParam);

	/**
	 * iIDs and iTypes share storage with native code, so any values the native side writes into
	 * them are visible after the call. Their length is set by the caller and is not checked
	 * against iCount here.
	 */
	public native int Pellatia_Command_GetTrackList(int iType, String szParam,
			int iStart, int iCount, int[] iIDs, int[] iTypes);

	public native int Pellatia_Command_Play(int iNOWPLAYING);

	public native int Pellatia_Command_Stop(int iEndState);

	public native int Pellatia_Command_Pause();

	public native int Pellatia_Command_PlayFrom(int iIndex);

	public native int Pellatia_Command_ComputeGraphData(int[] ui8Output_Left,
			int[] ui8Input_data, int ui8Input_dataLength);

	public native int Pellatia_Command_GetAlbumArt(int iTrackID);

	/**
	 * iTrackState[] is C-style syntax for the same int[] type as iEvent.
	 */
	public native int Pellatia_Command_PollUpdates(int[] iEvent, int iTrackState[]);

	public native int Pellatia_Command_DisplayInfo(CDisplayInfo DispInfo);

	public native int Pellatia_Command_UpdateVolume(float fVolume);

	/**
	 * GetTrackInfo has three overloads, chosen at compile time by argument types. JNI binds
	 * overloaded natives to symbol names that include the argument signature.
	 */
	public native String Pellatia_Command_GetTrackInfo(int iTrackID,
			int iInfoField, String szStringValue);

	public native int Pellatia_Command_GetTrackInfo(int iTrackID, CTrackInfo audio);

	public native int Pellatia_Command_GetTrackInfo(int iTrackID, int iInfoField,
			int[] iInfo);

	public native int Pellatia_Command_SetActivePlayList(int active_playlist,
			String ppl_title_name, int current_index);

	public native int Pellatia_Command_SetDatabasePath(String szDatabaseName);
	
	public native int Pellatia_Command_SetTrackList(String ppl_title_name,
			int[] trackID, int iTrackCount);
	
	public native int Pellatia_Command_CrossFadeInfo(CCrossfadeInfo XfadeInfo);
	
	public native int Pellatia_Command_SetDisplayProperty(CDisplayInfo DispProperty);

	public native int Pellatia_Command_MusicSearch(String keyword, int[] iIDs,
	        int[] iTypes, int startindex, int count);	
	
	public native int Pellatia_Command_GetSpectrumData(int[] left_channel, int[] right_channel);

	public native int Pellatia_Command_Seek(int iSeek_time);
	
	public native int Pellatia_Command_SetAAPath(String albumArtPath);

	/**
	 * A plain int argument could not carry a value back to the caller. A write by native code into
	 * the count array is visible after return.
	 */
	public native String[] Pellatia_Command_GetAudioBookmarks(int iTrackID, int[]  count);
	
	public native int Pellatia_Command_AddAudioBookmark(int trackID, int elapse_time);
	
	public native void Pellatia_Command_RemoveAudioBookmark(int trackID, String bookmark);
	
	public native int Pellatia_Command_SetVisualEffect(int iType, int WIDTH,
			int HEIGHT, int number_lines, int iVisType, ImageViewEffect Img);
	
	public native void Pellatia_Command_AVRun();
	
	public native void Pellatia_Command_AudioRun();
	
	public native int Pellatia_Command_SetResumeTime(int iTrackID, int iTime);

	public native void Pellatia_Command_UIERun();

	public native void Pellatia_Command_CFERun();
	
	public native void Pellatia_Command_LyricsRun();

	public native void Pellatia_Command_PPMRun();

	public native void Pellatia_Command_AudioSRCFadingRun();

	public native int Pellatia_Command_RescanMedia(int bDirtyRescan);

	public native int Pellatia_Command_Addtrack(String szAlbum, String szArtist, String szPath, String szGenre,
			String szYear, String szTitle, int iDuration, int iSize, String szMimeType);

	public native int Pellatia_Command_Terminate();

	public native int Pellatia_Command_CreateCustomPlayList(int iAddtoCurrentList,
			String PPL, int[] iTracks, int iTracksCount, int iCFEOnly);

	public native int Pellatia_Command_RemoveCustomPlayList(
			int iRemovefromCurrentList, String PPL);

	public native int Pellatia_Command_Sort(int iSortField);
	
	public native int Pellatia_Command_GetMultiLevelTrackCount(int iMainField,
			String szMainFieldVal, int iSubField, int iLevel) ;
	
	public native int Pellatia_Command_GetMultiLevelTrackList(int iMainField,
			String szMainFieldVal, int iSubField, int iLevel,
			int istartIndex, int iCount, int[]trackids, int[]trackType) ;
	
	public native String[] Pellatia_Command_GetFavoriteCount(int FavIndex, int[] FavList, String[] FavVal);
	
	public native int Pellatia_Command_RemoveTrackFromFavoriteList(int Fav_index,
			String FavVal, int Fav_Count, int Last_Count );
	
	public native void Pellatia_Command_SetAudioTrack(CHolderAudioTrack pHolderAudioTrack);

	public native int Pellatia_Command_SetExternalAlbumArt(int iId,String albumArtPath);
	
	public native int Pellatia_Command_GetLyricsIndex(int iSeek_time);

	public native int Pellatia_Command_ResetSearchParams();

	public native int Pellatia_Command_IncreaseResultRank();
	
	public native int Pellatia_Command_decrementResultRank();

	public native int  Pellatia_Command_reSort();
	
	public native int Pellatia_Command_GetLyricsTotalTimeStampCount();
	
	public native int Pellatia_Command_GetLyricsTimeStamp(int iTimeStampIndex);

	public native String Pellatia_Command_GetLyricsString(int iTimeStampIndex, String szFolderPath);

	public native void Pellatia_Command_SetReverbEnvironment(int Value);
		
	public native void Pellatia_Command_SetTrebleValue(float Value);
	
	public native void Pellatia_Command_SetBassValue(float Value);
	
	public native void Pellatia_Command_SetSW(int SW);
	
	public native void Pellatia_Command_SetSA(int SA);
	
	/**
	 * This native is public as well as being the target of Pellatia_Command_Native_SetLoud.
	 */
	public native void sl(int Value);	
	
	public native void Pellatia_Command_SetDRCStatus(int status);
	
	public native void Pellatia_Command_SetCarModeParams(int carMode, int Density, int screenWidth, int ScreenHeight);
	
	/**
	 * The caller allocates the byte buffer, so any native writes into it are visible after return.
	 */
	public native void Pellatia_Command_GenerateColorTable(byte[] pColorTableBuf, int bitsPerComponent, int BitPerPixel, 
			int numColorComponent, int rMask,
			int gMask, int bMask, int aMask, int reserved);
	
	public native void Pellatia_Command_SetGEQState(int state);
	
	public native int Pellatia_Command_ParseLyricsData(int iFormat, String szLyricsPath);
	
	public native int Pellatia_Command_CheckNoRecords();
	
	public native int Pellatia_Command_Checkdeletedtrack(int iTrackID);
	
	public native int Pellatia_Command_SearchFileInDB(String szFolder,String szFileName, int[] iTrackID);

	public native int Pellatia_Command_ChangeTrack(int A, int B);
	
	public native int Pellatia_Command_GetFolderTrackList(int iTrackID,int iCount,int[]FolderTrackCount);
	
	/**
	 * Java arrays are covariant, so this Object[] parameter also accepts a String[].
	 */
	public native int Pellatia_Command_ImportSystemPlaylist(String szSysplPath,Object[]szSysplFileName,int SysplCounter);
	
	public native  String Pellatia_Command_GetFolderData(int iCountfolders,int[]iCountfiles,int[]iFolderTrks,int[]iCounSubfolder,int[]iFoldersubIDs);

	public native int Pellatia_Command_SetDecodingMode(int type);
	
	// Folders Scan Exclusion
	public native int Pellatia_Command_FolderScanExclusion_GetRootSubFolderCount(String szRootPath);
	
	public native String Pellatia_Command_FolderScanExclusion_GetSubFolderInfo(int[] iIdArr,int iRootIdx,
			String szRootPath);

	public native int Pellatia_Command_FolderScanExclusion_Process(int[] iIdArr,int count);
	
	public native int Pellatia_Command_SetRepeatMode(int value);
	
	public native int Pellatia_Command_SetShuffleMode(int value);
	
	public native int Pellatia_Command_SetSortOrder(int value);
	
	/**
	 * The short-named natives from here through rnpf are public, and they are what the
	 * Pellatia_Command_Native_* wrappers above forward to.
	 */
	public native int umf(int iTrackID, int iInfoField, String szValue);

	/**
	 * Marking the parameters of a native method final has no effect, because there is no Java body
	 * in which they could be reassigned.
	 */
	public native int  rt(final int iTrackID,final int iRate);
	
	public native int atnpp(final int trackIndex,final int technicalRevision);

	public native int rtfnp(final int trackIndex);

	public native int gri(final String sourcePath, final String destPath,final int width,final int height);
	
	public native int inpc();
	
	public native int rnpf();
	
	public native int Pellatia_Command_TerminatePollUpdates();
	
	/**
	 * The Object parameters are untyped, so the compiler checks nothing about what callers pass
	 * for objContext and objHashing.
	 */
	public native int PSec_Init(Object objContext, Object objHashing, String szFolder);
	
	/**
	 * numFiles, like the other int[] parameters, shares storage with native code and can carry a
	 * value back to the caller.
	 */
	public native int PSec_InitTry(Object objContext, Object objHashing, String szFolder, int []numFiles);
	
	public native int PSec_SetTrackList(String ppl_title_name,
			int[] trackID, int iTrackCount);
	
	public native int PSec_GetNonce();
	
	/**
	 * The hash is passed with a separate length, and this class does not check that iHashLength
	 * matches pszHash.length.
	 */
	public native int PSec_Rst(int iInstanceID, String szStartHash, int iHashLength, byte[] pszHash);
	
}
