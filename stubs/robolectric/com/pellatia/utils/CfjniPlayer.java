// Part of the stand-in for the native engine libcfjni, used under Robolectric (see
// ShadowCCommandFramework). Playback is a device, so this is a plain stand-in: a player clocked
// by the system clock over each track's duration. It decodes nothing; it keeps the current track,
// the position and the state, and makes the events that PollUpdates delivers: ELAPSED about once
// a second while playing, TRACK_PLAYED (end of decoding) at the crossfade point, UPDATE_DISPLAY
// when a new track becomes current, PLAY_DONE when playback starts, and ERROR.
package com.pellatia.utils;

import android.media.AudioTrack;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

final class CfjniPlayer {

	static final int STOPPED = 0;
	static final int PLAYING = 1;
	static final int PAUSED = 2;
	/** Reached the end of the track with no ChangeTrack after TRACK_PLAYED. */
	static final int ENDED = 3;

	static final int ELAPSED_INTERVAL_MS = 1000;
	static final int END_OF_LIST = 0x80000000;
	static final int MAX_EVENTS = 512;

	static final int ERR_PLAYBACK = -1;
	static final int ERR_SEEK_AFTER_EOD = -103;
	static final int ERR_TERMINATE = -222;

	// Clock: engine milliseconds = clockBase + (real ms - realBase) * speed
	private static double clockBase;
	private static double realBase = realMs();
	private static double speed = 1.0;

	static int state = STOPPED;
	static int curId = -1;
	private static double basePos;
	private static double baseClock;
	private static double rate = 1.0;
	private static double lastElapsedClock;
	private static boolean eodSent;
	private static boolean pendingChange;
	private static int pendingDir;
	private static boolean restartOnPlay;

	static int xfadeMs;
	static int repeatMode;
	static int shuffleMode;
	static int sortOrder;
	static int decodingMode = 100;

	private static List<Integer> shuffleOrder;
	private static int shufflePos;
	private static int shuffleVersion;
	private static final Random random = new Random();

	private static final ArrayDeque<int[]> events = new ArrayDeque<int[]>();
	static boolean pollStop;
	static int runGeneration;
	static AudioTrack audioTrack;

	private CfjniPlayer() {
	}

	private static double realMs() {
		return System.nanoTime() / 1000000.0;
	}

	static double clock() {
		return clockBase + (realMs() - realBase) * speed;
	}

	static void setSpeed(double factor) {
		double now = clock();
		realBase = realMs();
		clockBase = now;
		speed = factor > 0 ? factor : 1.0;
	}

	static void advanceClock(long ms) {
		clockBase += ms;
	}

	/** Engine reset: stopped, no events; wakes any blocked PollUpdates and run loop. */
	static void reset(boolean clearSettings) {
		state = STOPPED;
		curId = -1;
		basePos = 0;
		rate = 1.0;
		eodSent = false;
		pendingChange = false;
		restartOnPlay = false;
		shuffleOrder = null;
		events.clear();
		pollStop = false;
		runGeneration++;
		audioTrack = null;
		if (clearSettings) {
			xfadeMs = 0;
			repeatMode = 0;
			shuffleMode = 0;
			sortOrder = 0;
			decodingMode = 100;
			setSpeed(1.0);
		}
		CfjniLibrary.LOCK.notifyAll();
	}

	static void queue(int code, int data) {
		if (events.size() >= MAX_EVENTS)
			events.pollFirst();
		events.addLast(new int[] { code, data });
		CfjniLibrary.LOCK.notifyAll();
	}

	static int[] nextEvent() {
		return events.pollFirst();
	}

	private static boolean clockRuns() {
		return state == PLAYING && decodingMode != 101;
	}

	static int position() {
		double pos = basePos;
		if (state == PLAYING)
			pos += (clock() - baseClock) * rate;
		int d = CfjniLibrary.duration(curId);
		return (int) Math.max(0, Math.min(pos, d));
	}

	private static void rebase(double pos) {
		basePos = pos;
		baseClock = clock();
	}

	private static int eodPoint() {
		return Math.max(0, CfjniLibrary.duration(curId) - xfadeMs);
	}

	/** Brings the player up to the clock: ELAPSED, end of decoding, end of track. */
	static void advance() {
		if (!clockRuns())
			return;
		double now = clock();
		int d = CfjniLibrary.duration(curId);
		double pos = basePos + (now - baseClock) * rate;
		if (pos < 0) {
			pos = 0;
			basePos = 0;
			baseClock = now;
		}
		if (now - lastElapsedClock >= ELAPSED_INTERVAL_MS) {
			lastElapsedClock = now;
			queue(CCommandFramework.PUC_ELAPSED_TIME, (int) Math.min(pos, d));
		}
		if (!eodSent && rate > 0 && pos >= eodPoint()) {
			eodSent = true;
			queue(CCommandFramework.PUC_TRACK_PLAYED, peekNext());
		}
		if (pos >= d && rate > 0) {
			if (pendingChange) {
				pendingChange = false;
				switchTrack(pendingDir, true);
			} else {
				state = ENDED;
				basePos = d;
				audioPause();
			}
		}
	}

	/** Engine milliseconds until something is due, for PollUpdates' wait. */
	static double msUntilDue() {
		if (!clockRuns())
			return Double.MAX_VALUE;
		double now = clock();
		double due = lastElapsedClock + ELAPSED_INTERVAL_MS - now;
		if (rate > 0) {
			double pos = basePos + (now - baseClock) * rate;
			int d = CfjniLibrary.duration(curId);
			if (!eodSent)
				due = Math.min(due, (eodPoint() - pos) / rate);
			due = Math.min(due, (d - pos) / rate);
		}
		return Math.max(0, due);
	}

	/** Real milliseconds for a wait of engineMs on the engine clock. */
	static long realWait(double engineMs) {
		if (engineMs >= Double.MAX_VALUE / 2)
			return 1000;
		return (long) Math.max(1, Math.min(1000, Math.ceil(engineMs / speed)));
	}

	// ---------------------------------------------------------------- transport

	private static void start(int id) {
		curId = id;
		state = PLAYING;
		rate = 1.0;
		rebase(0);
		lastElapsedClock = baseClock;
		eodSent = false;
		pendingChange = false;
		CfjniLibrary.Track t = CfjniLibrary.track(id);
		if (t != null) {
			t.played = System.currentTimeMillis();
			CfjniLibrary.changed();
			CfjniLibrary.save();
		}
		audioPlay();
	}

	static int play(int id) {
		advance();
		CfjniLibrary.Track t = CfjniLibrary.track(id);
		if (t == null) {
			queue(CCommandFramework.PUC_ERROR, ERR_PLAYBACK);
			return -1;
		}
		if (id == curId && !restartOnPlay && (state == PAUSED || state == PLAYING)) {
			if (state == PAUSED) {
				state = PLAYING;
				baseClock = clock();
				audioPlay();
			}
			return 0;
		}
		List<Integer> np = CfjniLibrary.nowPlaying;
		int i = CfjniLibrary.npIndex;
		if ((i < 0 || i >= np.size() || np.get(i) != id) && np.indexOf(id) >= 0) {
			CfjniLibrary.npIndex = np.indexOf(id);
			shuffleOrder = null;
		}
		if (!new File(t.path).isFile()) {
			curId = id;
			state = STOPPED;
			queue(CCommandFramework.PUC_ERROR, ERR_PLAYBACK);
			return -1;
		}
		boolean bRestart = restartOnPlay;
		restartOnPlay = false;
		start(id);
		if (bRestart)
			queue(CCommandFramework.PUC_UPDATE_DISPLAY, id);
		queue(CCommandFramework.PUC_PLAY_DONE, 0);
		return 0;
	}

	static int pause() {
		advance();
		if (state == PLAYING) {
			rebase(position());
			state = PAUSED;
			audioPause();
		}
		return 0;
	}

	static int stop(int iEndState) {
		advance();
		halt();
		restartOnPlay = iEndState == 0;
		return 0;
	}

	private static void halt() {
		state = STOPPED;
		rebase(0);
		rate = 1.0;
		eodSent = false;
		pendingChange = false;
		restartOnPlay = false;
		audioPause();
	}

	static int playFrom(int ms) {
		advance();
		if (curId < 0 || CfjniLibrary.track(curId) == null)
			return -1;
		if (eodSent && (state == PLAYING || state == ENDED)) {
			queue(CCommandFramework.PUC_ERROR, ERR_SEEK_AFTER_EOD);
			return -1;
		}
		int d = CfjniLibrary.duration(curId);
		rebase(Math.max(0, Math.min(ms, d)));
		eodSent = false;
		if (state == PLAYING) {
			lastElapsedClock = baseClock;
			queue(CCommandFramework.PUC_ELAPSED_TIME, (int) basePos);
		}
		return 0;
	}

	/** 1 is normal speed; otherwise speed x direction (2, 4, 6, 8 forward or back). */
	static int seek(int value) {
		advance();
		rebase(position());
		rate = (value == 0 || value == 1) ? 1.0 : value;
		return 0;
	}

	/** ChangeTrack: fromUser 1 switches now; 0 (after TRACK_PLAYED) at the track's end. */
	static int changeTrack(int dir, int fromUser) {
		advance();
		int d = dir < 0 ? -1 : 1;
		if (fromUser == 0 && state == PLAYING && eodSent && position() < CfjniLibrary.duration(curId)) {
			pendingChange = true;
			pendingDir = d;
			return peek(d);
		}
		pendingChange = false;
		return switchTrack(d, state == PLAYING || state == ENDED);
	}

	/** Makes the next track current; plays it if bPlay. Returns its id, sign bit at list end. */
	private static int switchTrack(int dir, boolean bPlay) {
		List<Integer> np = CfjniLibrary.nowPlaying;
		if (np.isEmpty()) {
			state = STOPPED;
			int id = Math.max(curId, 0) | END_OF_LIST;
			queue(CCommandFramework.PUC_UPDATE_DISPLAY, id);
			return id;
		}
		int[] next = next(dir);
		CfjniLibrary.npIndex = next[0];
		int id = np.get(next[0]);
		if (next[1] == 1) {
			halt();
			curId = id;
			queue(CCommandFramework.PUC_UPDATE_DISPLAY, id | END_OF_LIST);
			return id | END_OF_LIST;
		}
		if (bPlay && new File(CfjniLibrary.track(id).path).isFile()) {
			start(id);
			queue(CCommandFramework.PUC_UPDATE_DISPLAY, id);
			queue(CCommandFramework.PUC_PLAY_DONE, 0);
		} else {
			halt();
			curId = id;
			queue(CCommandFramework.PUC_UPDATE_DISPLAY, id);
			if (bPlay)
				queue(CCommandFramework.PUC_ERROR, ERR_PLAYBACK);
		}
		return id;
	}

	/** The id TRACK_PLAYED announces: the next track in the list's playing direction. */
	private static int peekNext() {
		if (repeatMode == 2)
			return Math.max(curId, 0);
		boolean bReversed = sortOrder == 1 && CfjniLibrary.activeType != CfjniLibrary.TYPE_FAVORITE;
		return peek(bReversed ? -1 : 1);
	}

	private static int peek(int dir) {
		List<Integer> np = CfjniLibrary.nowPlaying;
		if (np.isEmpty())
			return Math.max(curId, 0);
		if (shuffleMode == 1 && (shuffleOrder == null || shuffleVersion != CfjniLibrary.npVersion))
			newShuffleOrder(Math.max(0, Math.min(CfjniLibrary.npIndex, np.size() - 1)));
		List<Integer> savedOrder = shuffleOrder;
		int savedPos = shufflePos;
		int[] n = next(dir);
		shuffleOrder = savedOrder;
		shufflePos = savedPos;
		return np.get(n[0]) & 0x7FFFFFFF;
	}

	/** {index, 1 if the list ended}; repeat (all or one) wraps, shuffle follows its order. */
	private static int[] next(int dir) {
		List<Integer> np = CfjniLibrary.nowPlaying;
		int size = np.size();
		int cur = Math.max(0, Math.min(CfjniLibrary.npIndex, size - 1));
		if (shuffleMode == 1) {
			if (shuffleOrder == null || shuffleVersion != CfjniLibrary.npVersion)
				newShuffleOrder(cur);
			int p = shufflePos + dir;
			if (p < 0 || p >= size) {
				if (repeatMode == 0)
					return new int[] { shuffleOrder.get(dir > 0 ? 0 : size - 1), 1 };
				newShuffleOrder(-1);
				p = dir > 0 ? 0 : size - 1;
			}
			shufflePos = p;
			return new int[] { shuffleOrder.get(p), 0 };
		}
		int i = cur + dir;
		if (i < 0 || i >= size) {
			i = dir > 0 ? 0 : size - 1;
			return new int[] { i, repeatMode == 0 ? 1 : 0 };
		}
		return new int[] { i, 0 };
	}

	private static void newShuffleOrder(int first) {
		int size = CfjniLibrary.nowPlaying.size();
		shuffleOrder = new ArrayList<Integer>();
		for (int i = 0; i < size; i++) {
			if (i != first)
				shuffleOrder.add(i);
		}
		Collections.shuffle(shuffleOrder, random);
		if (first >= 0)
			shuffleOrder.add(0, first);
		shufflePos = 0;
		shuffleVersion = CfjniLibrary.npVersion;
	}

	static void setShuffle(int mode) {
		shuffleMode = mode;
		shuffleOrder = null;
	}

	// ---------------------------------------------------------------- the AudioTrack Java made

	private static void audioPlay() {
		try {
			if (audioTrack != null)
				audioTrack.play();
		} catch (RuntimeException e) {
			// an uninitialised track: nothing to drive
		}
	}

	private static void audioPause() {
		try {
			if (audioTrack != null) {
				audioTrack.pause();
				audioTrack.flush();
			}
		} catch (RuntimeException e) {
			// as above
		}
	}
}
