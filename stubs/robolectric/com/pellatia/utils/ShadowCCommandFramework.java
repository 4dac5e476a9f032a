// A stand-in for the native engine libcfjni, used under Robolectric. The native library is not in
// the project, so this shadow of CCommandFramework (registered in
// src/test/resources/robolectric.properties) gives its native methods a Java body: the library
// database kept in the database path (CfjniLibrary, CfjniTags), a player clocked by the system
// clock (CfjniPlayer), and lyrics, effects, visuals, trial and integrity checks (CfjniMedia).
// Only the native methods that the code calls have a body here. The state is process-wide: all
// CCommandFramework instances share it, and every call takes one lock. Where a declaration's
// parameter names disagree with every caller (notes/engine.md, slip 11), the names here follow
// the callers.
package com.pellatia.utils;

import com.pellatia.library.CHolderAudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.function.Supplier;

@Implements(CCommandFramework.class)
public class ShadowCCommandFramework {

	private static final Object LOCK = CfjniLibrary.LOCK;

	private static <T> T locked(Supplier<T> f) {
		synchronized (LOCK) {
			return f.get();
		}
	}

	/** Runs f under the lock and returns 0, the engine's "ok". */
	private static int set(Runnable f) {
		synchronized (LOCK) {
			f.run();
			return 0;
		}
	}

	// ---------------------------------------------------------------- hooks for tests

	/**
	 * A fresh engine: no paths, no library in memory, a stopped player, default settings. Blocked
	 * PollUpdates calls and run loops return. Files already written stay. Robolectric keeps
	 * statics across the tests in one JVM and does not call this itself: call it before each test.
	 */
	public static void reset() {
		synchronized (LOCK) {
			CfjniLibrary.reset();
			CfjniPlayer.reset(true);
			CfjniMedia.reset();
		}
	}

	/** The first-run time (epoch ms) that PSec_InitTry uses and records; null for the real one. */
	public static void setTrialStart(Long epochMillis) {
		set(() -> CfjniMedia.trialStartOverride = epochMillis);
	}

	/** Runs the player clock factor times as fast as the system clock (1 = real time). */
	public static void setPlayerSpeed(double factor) {
		set(() -> CfjniPlayer.setSpeed(factor));
	}

	/** Moves the player clock forward at once, as if ms had passed. */
	public static void advancePlayerClock(long ms) {
		set(() -> CfjniPlayer.advanceClock(ms));
	}

	// ---------------------------------------------------------------- paths and lifecycle

	@Implementation
	protected int Pellatia_Command_SetDatabasePath(String szDatabaseName) {
		return set(() -> CfjniLibrary.dbPath = szDatabaseName);
	}

	@Implementation
	protected int Pellatia_Command_SetMediaPath(String pszMediaPath) {
		return set(() -> CfjniLibrary.mediaPath = pszMediaPath);
	}

	@Implementation
	protected int Pellatia_Command_SetAAPath(String albumArtPath) {
		return set(() -> CfjniLibrary.aaPath = albumArtPath);
	}

	/** Loads the library from the database path: 1 for a new database, else 0. */
	@Implementation
	protected int Pellatia_Command_Init() {
		return locked(() -> {
			CfjniPlayer.reset(false);
			return CfjniLibrary.init();
		});
	}

	/** Stops the player, ends the run loops and PollUpdates, and writes the library. */
	@Implementation
	protected int Pellatia_Command_Terminate() {
		return set(() -> {
			if (CfjniLibrary.initialised)
				CfjniLibrary.save();
			CfjniLibrary.initialised = false;
			CfjniPlayer.reset(false);
		});
	}

	@Implementation
	protected void Pellatia_Command_SetAudioTrack(CHolderAudioTrack pHolderAudioTrack) {
		set(() -> CfjniPlayer.audioTrack = pHolderAudioTrack == null ? null : pHolderAudioTrack.m_atMain);
	}

	/** 100 engine decoding; 101 the system MediaPlayer plays, and the engine clock is still. */
	@Implementation
	protected int Pellatia_Command_SetDecodingMode(int type) {
		return set(() -> CfjniPlayer.decodingMode = type);
	}

	/** The seven engine threads: each blocks until Terminate. */
	private static void runLoop() {
		synchronized (LOCK) {
			int generation = CfjniPlayer.runGeneration;
			while (generation == CfjniPlayer.runGeneration) {
				try {
					LOCK.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	@Implementation
	protected void Pellatia_Command_AVRun() {
		runLoop();
	}

	@Implementation
	protected void Pellatia_Command_AudioRun() {
		runLoop();
	}

	@Implementation
	protected void Pellatia_Command_LyricsRun() {
		runLoop();
	}

	@Implementation
	protected void Pellatia_Command_AudioSRCFadingRun() {
		runLoop();
	}

	@Implementation
	protected void Pellatia_Command_PPMRun() {
		runLoop();
	}

	@Implementation
	protected void Pellatia_Command_UIERun() {
		runLoop();
	}

	@Implementation
	protected void Pellatia_Command_CFERun() {
		runLoop();
	}

	// ---------------------------------------------------------------- events

	/** Blocks until an event is ready (0), or until TerminatePollUpdates or Terminate (-1). */
	@Implementation
	protected int Pellatia_Command_PollUpdates(int[] iEvent, int[] iEventData) {
		synchronized (LOCK) {
			while (true) {
				if (CfjniPlayer.pollStop) {
					CfjniPlayer.pollStop = false;
					return -1;
				}
				if (!CfjniLibrary.initialised)
					return -1;
				CfjniPlayer.advance();
				int[] ev = CfjniPlayer.nextEvent();
				if (ev != null) {
					iEvent[0] = ev[0];
					iEventData[0] = ev[1];
					return 0;
				}
				try {
					LOCK.wait(CfjniPlayer.realWait(CfjniPlayer.msUntilDue()));
				} catch (InterruptedException e) {
					return -1;
				}
			}
		}
	}

	@Implementation
	protected int Pellatia_Command_TerminatePollUpdates() {
		return set(() -> {
			CfjniPlayer.pollStop = true;
			LOCK.notifyAll();
		});
	}

	// ---------------------------------------------------------------- transport

	@Implementation
	protected int Pellatia_Command_Play(int iTrackId) {
		return locked(() -> CfjniPlayer.play(iTrackId));
	}

	@Implementation
	protected int Pellatia_Command_Pause() {
		return locked(() -> CfjniPlayer.pause());
	}

	@Implementation
	protected int Pellatia_Command_Stop(int iEndState) {
		return locked(() -> CfjniPlayer.stop(iEndState));
	}

	@Implementation
	protected int Pellatia_Command_PlayFrom(int iMs) {
		return locked(() -> CfjniPlayer.playFrom(iMs));
	}

	@Implementation
	protected int Pellatia_Command_Seek(int iSpeed) {
		return locked(() -> CfjniPlayer.seek(iSpeed));
	}

	/** (direction, fromUser): the new track's id, with the sign bit set when the list ended. */
	@Implementation
	protected int Pellatia_Command_ChangeTrack(int iDirection, int iFromUser) {
		return locked(() -> CfjniPlayer.changeTrack(iDirection, iFromUser));
	}

	@Implementation
	protected int Pellatia_Command_CrossFadeInfo(CCrossfadeInfo XfadeInfo) {
		return set(() -> CfjniPlayer.xfadeMs = XfadeInfo.gaplessPlayback == 1 ? 0
				: Math.max(0, XfadeInfo.CrossFadeSecond) * 1000);
	}

	@Implementation
	protected int Pellatia_Command_SetRepeatMode(int value) {
		return set(() -> CfjniPlayer.repeatMode = value);
	}

	@Implementation
	protected int Pellatia_Command_SetShuffleMode(int value) {
		return set(() -> CfjniPlayer.setShuffle(value));
	}

	@Implementation
	protected int Pellatia_Command_SetSortOrder(int value) {
		return set(() -> CfjniPlayer.sortOrder = value);
	}

	// ---------------------------------------------------------------- library

	@Implementation
	protected int Pellatia_Command_ScanDrive() {
		return CfjniLibrary.scanMediaPath();
	}

	/** Mode 1 empties the library before a full rescan; mode 0 adds the new files. */
	@Implementation
	protected int Pellatia_Command_RescanMedia(int iMode) {
		if (iMode == 1)
			return set(() -> CfjniLibrary.resetForFullRescan());
		return CfjniLibrary.scanMediaPath();
	}

	@Implementation
	protected int Pellatia_Command_CheckNoRecords() {
		return locked(() -> CfjniLibrary.tracks.size());
	}

	/** Removes tracks whose file is gone; with 0, also those in excluded folders. */
	@Implementation
	protected int Pellatia_Command_Checkdeletedtrack(int iOpenWithSkipFSE) {
		return locked(() -> CfjniLibrary.removeDeleted(iOpenWithSkipFSE));
	}

	/** The lists are ordered as they are read, so sorting always succeeds. */
	@Implementation
	protected int Pellatia_Command_Sort(int iSortField) {
		return 0;
	}

	/** Search reads the library directly; there is no separate index to build. */
	@Implementation
	protected int Pellatia_Command_FillMusicDatabase() {
		return 0;
	}

	@Implementation
	protected int Pellatia_Command_Addtrack(String album, String artist, String path, String genre,
			String year, String title, int durationMs, int sizeInBytes, String mime) {
		return locked(() -> CfjniLibrary.addFromMediaStore(album, artist, path, year, title, durationMs,
				sizeInBytes, mime));
	}

	/** (file name, folder with its slash, id out): 2 found, 3 bad arguments, 4 not an audio file. */
	@Implementation
	protected int Pellatia_Command_SearchFileInDB(String szFileName, String szFolder, int[] iTrackID) {
		if (szFileName == null || szFolder == null || iTrackID == null || iTrackID.length == 0)
			return CCommandFramework.OW_NEED_TO_ADD_IN_DB;
		int id = locked(() -> CfjniLibrary.searchFile(szFileName, szFolder));
		if (id < 0)
			return CCommandFramework.OW_NOT_SUPPORTED;
		iTrackID[0] = id;
		return CCommandFramework.OW_FILE_FOUND_IN_DB;
	}

	// ---------------------------------------------------------------- track info

	@Implementation
	protected int Pellatia_Command_GetTrackInfo(int iTrackID, CTrackInfo audio) {
		return locked(() -> {
			CfjniLibrary.Track t = CfjniLibrary.track(iTrackID);
			if (t == null)
				t = new CfjniLibrary.Track();
			audio.m_sTitle = t.title;
			audio.m_sArtist = t.artist;
			audio.m_sAlbum = t.album;
			audio.m_sGenre = t.genre;
			audio.m_iTotalTime = t.durationMs;
			return t.path.length() > 0 ? 0 : -1;
		});
	}

	@Implementation
	protected String Pellatia_Command_GetTrackInfo(int iTrackID, int iInfoField, String szStringValue) {
		return locked(() -> {
			CfjniLibrary.Track t = CfjniLibrary.track(iTrackID);
			return t == null ? "" : t.text(iInfoField);
		});
	}

	/** Field 9 is the current index in now playing, whatever the id; -1 with nothing active. */
	@Implementation
	protected int Pellatia_Command_GetTrackInfo(int iTrackID, int iInfoField, int[] iInfo) {
		return locked(() -> {
			CfjniLibrary.Track t = CfjniLibrary.track(iTrackID);
			if (iInfoField == CCommandFramework.TI_CURRENT_INDEX)
				iInfo[0] = CfjniLibrary.nowPlaying.isEmpty() ? -1 : CfjniLibrary.npIndex;
			else
				iInfo[0] = t == null ? 0 : t.number(iInfoField);
			return t == null && iInfoField != CCommandFramework.TI_CURRENT_INDEX ? -1 : 0;
		});
	}

	/** umf: a new title (3), artist (1), album (2) or genre (4). */
	@Implementation
	protected int umf(int iTrackID, int iInfoField, String szValue) {
		return locked(() -> {
			CfjniLibrary.Track t = CfjniLibrary.track(iTrackID);
			if (t == null || szValue == null || !t.setText(iInfoField, szValue))
				return -1;
			CfjniLibrary.changed();
			CfjniLibrary.save();
			return 0;
		});
	}

	/** rt: the rating 0..5 (0 resets it). */
	@Implementation
	protected int rt(int iTrackID, int iRate) {
		return locked(() -> {
			CfjniLibrary.Track t = CfjniLibrary.track(iTrackID);
			if (t == null || iRate < 0 || iRate > 5)
				return -1;
			t.rating = iRate;
			CfjniLibrary.changed();
			CfjniLibrary.save();
			return 0;
		});
	}

	/** The track's art file from now on (field 7, fields 11/12 -100); "" clears it. */
	@Implementation
	protected int Pellatia_Command_SetExternalAlbumArt(int iId, String albumArtPath) {
		return locked(() -> {
			CfjniLibrary.Track t = CfjniLibrary.track(iId);
			if (t == null)
				return -1;
			t.art = albumArtPath == null ? "" : albumArtPath;
			CfjniLibrary.save();
			return 0;
		});
	}

	// ---------------------------------------------------------------- lists

	@Implementation
	protected int Pellatia_Command_GetTrackCount(int iType, String szParam) {
		return locked(() -> CfjniLibrary.list(iType, szParam).size());
	}

	@Implementation
	protected int Pellatia_Command_GetTrackList(int iType, String szParam, int iStart, int iCount,
			int[] iIDs, int[] iTypes) {
		return locked(() -> CfjniLibrary.fill(CfjniLibrary.list(iType, szParam), iStart, iCount, iIDs, iTypes));
	}

	@Implementation
	protected int Pellatia_Command_GetMultiLevelTrackCount(int iMainField, String szMainFieldVal,
			int iSubField, int iLevel) {
		return locked(() -> CfjniLibrary.multiLevel(iMainField, iSubField, iLevel, null, null, 0));
	}

	/** Callers pass the count, then 0, where the declaration has a start index and a count. */
	@Implementation
	protected int Pellatia_Command_GetMultiLevelTrackList(int iMainField, String szMainFieldVal,
			int iSubField, int iLevel, int iCount, int iUnused, int[] trackids, int[] groupIndexes) {
		return locked(() -> CfjniLibrary.multiLevel(iMainField, iSubField, iLevel, trackids, groupIndexes,
				iCount));
	}

	@Implementation
	protected String Pellatia_Command_GetFolderData(int iCapacity, int[] iFolderIndexes,
			int[] iRepTrackIds, int[] iTrackCounts, int[] iFolderCount) {
		return locked(() -> CfjniLibrary.folderData(iCapacity, iFolderIndexes, iRepTrackIds, iTrackCounts,
				iFolderCount));
	}

	@Implementation
	protected int Pellatia_Command_GetFolderTrackList(int iFolderIndex, int iCount, int[] iTrackIds) {
		return locked(() -> CfjniLibrary.folderTracks(iFolderIndex, iCount, iTrackIds));
	}

	@Implementation
	protected int Pellatia_Command_SetActivePlayList(int active_playlist, String ppl_title_name,
			int current_index) {
		return locked(() -> CfjniLibrary.setActive(active_playlist, ppl_title_name, current_index));
	}

	/** (list type, name, ids, count, mode; for list 13 the playing item's index). */
	@Implementation
	protected int Pellatia_Command_CreateCustomPlayList(int iListType, String PPL, int[] iTracks,
			int iTracksCount, int iMode) {
		return locked(() -> CfjniLibrary.createList(iListType, PPL, iTracks, iTracksCount, iMode));
	}

	/** 0 removed, -1 no such list: FavoriteUI reads 0 as done, FavoriteTrackListUI below 0 as failed. */
	@Implementation
	protected int Pellatia_Command_RemoveCustomPlayList(int iListType, String PPL) {
		return locked(() -> CfjniLibrary.removeList(iListType, PPL));
	}

	/** The favourite list names; their number in FavList[0]. */
	@Implementation
	protected String[] Pellatia_Command_GetFavoriteCount(int FavIndex, int[] FavList, String[] FavVal) {
		return locked(() -> {
			String[] names = CfjniLibrary.favouriteNames();
			FavList[0] = names.length;
			return names;
		});
	}

	/** (14, list name, track id, its position in the list). */
	@Implementation
	protected int Pellatia_Command_RemoveTrackFromFavoriteList(int Fav_index, String FavVal, int iTrackId,
			int iPosition) {
		return locked(() -> CfjniLibrary.removeFromFavourite(FavVal, iTrackId, iPosition));
	}

	/** (the device playlist's name, its file paths, count). */
	@Implementation
	protected int Pellatia_Command_ImportSystemPlaylist(String szName, Object[] szPaths, int iCount) {
		return locked(() -> CfjniLibrary.importPlaylist(szName, szPaths, iCount));
	}

	@Implementation
	protected int atnpp(int iTrackId, int iInsertAfterCurrent) {
		return locked(() -> CfjniLibrary.addToNowPlaying(iTrackId, iInsertAfterCurrent));
	}

	@Implementation
	protected int rtfnp(int iTrackId) {
		return locked(() -> CfjniLibrary.removeFromNowPlaying(iTrackId));
	}

	@Implementation
	protected int inpc() {
		return locked(() -> CfjniLibrary.npChanged ? 1 : 0);
	}

	@Implementation
	protected int rnpf() {
		return set(() -> {
			CfjniLibrary.npChanged = false;
			CfjniLibrary.save();
		});
	}

	@Implementation
	protected int Pellatia_Command_AdjustTrackIndexInActualPlaylist(int iActivePlayListType,
			int iCurPlayListIndex) {
		return locked(() -> CfjniLibrary.indexInActualList(iActivePlayListType, iCurPlayListIndex));
	}

	// ---------------------------------------------------------------- search and exclusion

	/** (token, ids out, matched fields out, merge code, maximum). */
	@Implementation
	protected int Pellatia_Command_MusicSearch(String keyword, int[] iIDs, int[] iFields, int iMergeCode,
			int iMax) {
		return locked(() -> CfjniLibrary.search(keyword, iIDs, iFields, iMergeCode, iMax));
	}

	@Implementation
	protected int Pellatia_Command_ResetSearchParams() {
		return set(() -> CfjniLibrary.searchTokens.clear());
	}

	@Implementation
	protected int Pellatia_Command_FolderScanExclusion_GetRootSubFolderCount(String szRootPath) {
		return locked(() -> CfjniLibrary.subFolders(szRootPath).size());
	}

	/** (status out, count, root). */
	@Implementation
	protected String Pellatia_Command_FolderScanExclusion_GetSubFolderInfo(int[] iStatus, int iCount,
			String szRootPath) {
		return locked(() -> CfjniLibrary.subFolderInfo(iStatus, iCount, szRootPath));
	}

	@Implementation
	protected int Pellatia_Command_FolderScanExclusion_Process(int[] iIdArr, int count) {
		return locked(() -> CfjniLibrary.processExclusion(iIdArr, count));
	}

	// ---------------------------------------------------------------- bookmarks and lyrics

	@Implementation
	protected String[] Pellatia_Command_GetAudioBookmarks(int iTrackID, int[] count) {
		return locked(() -> {
			String[] names = CfjniLibrary.bookmarkNames(iTrackID);
			count[0] = names.length;
			return names;
		});
	}

	@Implementation
	protected int Pellatia_Command_AddAudioBookmark(int trackID, int elapse_time) {
		return locked(() -> CfjniLibrary.addBookmark(trackID, elapse_time));
	}

	@Implementation
	protected void Pellatia_Command_RemoveAudioBookmark(int trackID, String bookmark) {
		set(() -> CfjniLibrary.removeBookmark(trackID, bookmark));
	}

	/** (track id, .lrc path): the number of lines, -1 when there is no file. */
	@Implementation
	protected int Pellatia_Command_ParseLyricsData(int iTrackId, String szLyricsPath) {
		return locked(() -> CfjniMedia.parseLyrics(szLyricsPath));
	}

	@Implementation
	protected int Pellatia_Command_GetLyricsTimeStamp(int iTimeStampIndex) {
		return locked(() -> CfjniMedia.lyricTime(iTimeStampIndex));
	}

	@Implementation
	protected String Pellatia_Command_GetLyricsString(int iTimeStampIndex, String szFolderPath) {
		return locked(() -> CfjniMedia.lyricLine(iTimeStampIndex));
	}

	// ---------------------------------------------------------------- effects and visuals

	@Implementation
	protected void Pellatia_Command_SetReverbEnvironment(int Value) {
		set(() -> CfjniMedia.reverb = Value);
	}

	@Implementation
	protected void Pellatia_Command_SetBassValue(float Value) {
		set(() -> CfjniMedia.bass = Value);
	}

	@Implementation
	protected void Pellatia_Command_SetTrebleValue(float Value) {
		set(() -> CfjniMedia.treble = Value);
	}

	@Implementation
	protected void Pellatia_Command_SetSW(int SW) {
		set(() -> CfjniMedia.stereoWidening = SW);
	}

	@Implementation
	protected void Pellatia_Command_SetSA(int SA) {
		set(() -> CfjniMedia.spectrumOn = SA);
	}

	@Implementation
	protected void sl(int Value) {
		set(() -> CfjniMedia.loudness = Value);
	}

	@Implementation
	protected void Pellatia_Command_SetDRCStatus(int status) {
		set(() -> CfjniMedia.drc = status);
	}

	/** (left delay, right delay, left balance, right balance). */
	@Implementation
	protected void Pellatia_Command_SetCarModeParams(int iLeftDelay, int iRightDelay, int iLeftBalance,
			int iRightBalance) {
		set(() -> CfjniMedia.carMode = new int[] { iLeftDelay, iRightDelay, iLeftBalance, iRightBalance });
	}

	/** (nine band gains in, 1024 graph points out, mode); mode 4 also applies the bands. */
	@Implementation
	protected int Pellatia_Command_ComputeGraphData(int[] iaBands, int[] iaGraph, int iMode) {
		return set(() -> CfjniMedia.graph(iaBands, iaGraph, iMode));
	}

	/** (buffer, bar height, bar width, min and max red, green, blue). */
	@Implementation
	protected void Pellatia_Command_GenerateColorTable(byte[] pColorTableBuf, int iBarHeight, int iBarWidth,
			int iMinRed, int iMaxRed, int iMinGreen, int iMaxGreen, int iMinBlue, int iMaxBlue) {
		CfjniMedia.colourTable(pColorTableBuf, iBarHeight, iBarWidth, iMinRed, iMaxRed, iMinGreen, iMaxGreen,
				iMinBlue, iMaxBlue);
	}

	/** (band levels out, band count out). */
	@Implementation
	protected int Pellatia_Command_GetSpectrumData(int[] iaBands, int[] iaCount) {
		return set(() -> {
			CfjniPlayer.advance();
			CfjniMedia.spectrum(iaBands, iaCount, CfjniPlayer.state == CfjniPlayer.PLAYING,
					CfjniPlayer.position());
		});
	}

	/** (step, steps, effect id, width, height, the fade task). */
	@Implementation
	protected int Pellatia_Command_SetVisualEffect(int iStep, int iSteps, int iEffectId, int iWidth,
			int iHeight, ImageViewEffect Img) {
		return CfjniMedia.fade(iStep, iSteps, iWidth, iHeight, Img);
	}

	@Implementation
	protected int Pellatia_Command_ScaleBitmap(int iInW, int iInH, int[] iOutWidth, int[] iOutHeight,
			PellatiaScaleBitmapWrapper bitmap) {
		return CfjniMedia.scale(iOutWidth, iOutHeight, bitmap);
	}

	@Implementation
	protected int gri(String sourcePath, String destPath, int width, int height) {
		return CfjniMedia.resizeImage(sourcePath, destPath, width, height);
	}

	// ---------------------------------------------------------------- licence, trial, integrity

	/** 1 trial (days left in iaDaysLeft[0]), 2 grace, 3 expired, 4 the Unlocker is installed. */
	@Implementation
	protected int PSec_InitTry(Object objContext, Object objHashing, String szFolder, int[] iaDaysLeft) {
		return locked(() -> CfjniMedia.trialState(objContext, iaDaysLeft));
	}

	/** 1 (check the licence) only when the Unlocker is installed, else 0. */
	@Implementation
	protected int PSec_Init(Object objContext, Object objHashing, String szFolder) {
		return locked(() -> CfjniMedia.trialState(objContext, null) == 4 ? 1 : 0);
	}

	@Implementation
	protected int PSec_GetNonce() {
		return locked(() -> CfjniMedia.newNonce());
	}

	/**
	 * The licence response to verify. There is no key to check its signature with, so it is
	 * refused: -1, and the engine reports error -222, which ends the application.
	 */
	@Implementation
	protected int PSec_Rst(int iResponseCode, String szSignedData, int iLength, byte[] pszSignature) {
		return locked(() -> {
			CfjniPlayer.queue(CCommandFramework.PUC_ERROR, CfjniPlayer.ERR_TERMINATE);
			return -1;
		});
	}

	/** (library path, expected digest, 8): 1 when the file's SHA-256 digest matches, else 0. */
	@Implementation
	protected int PSec_SetTrackList(String szLibraryPath, int[] iaExpectedHash, int iHashCount) {
		return CfjniMedia.checkDigest(szLibraryPath, iaExpectedHash, iHashCount);
	}
}
