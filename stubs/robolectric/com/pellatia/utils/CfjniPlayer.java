// Part of the stand-in for the native engine libcfjni, used under Robolectric (see
// ShadowCCommandFramework). Playback is a device, so this is a plain stand-in: a player clocked
// by the system clock over each track's duration. It decodes nothing; it keeps the current track,
// its position and the state, and makes the events that PollUpdates delivers: ELAPSED about once
// a second while playing, TRACK_PLAYED (end of decoding) at the crossfade point, UPDATE_DISPLAY
// when a new track becomes current, PLAY_DONE when playback starts, and ERROR. Callers hold LOCK.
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
	/** At the end of the track, with no ChangeTrack after TRACK_PLAYED. */
	static final int ENDED = 3;

	static final int ELAPSED_INTERVAL_MS = 1000;
	static final int END_OF_LIST = 0x80000000;
	static final int ERR_PLAYBACK = -1;
	static final int ERR_SEEK_AFTER_EOD = -103;
	static final int ERR_TERMINATE = -222;

	/** The engine clock in ms: clockBase + (real ms - realBase) * speed. */
	private static double clockBase, realBase = realMs(), speed = 1.0;

	static int state = STOPPED;
	static int curId = -1;
	/** The position is basePos at baseClock, moving at rate (1, or a scan speed of +-2..8). */
	private static double basePos, baseClock, rate = 1.0, lastElapsedClock;
	private static boolean eodSent, pendingChange, restartOnPlay;
	private static int pendingDir;

	static int xfadeMs, repeatMode, shuffleMode, sortOrder;
	static int decodingMode = 100;

	private static List<Integer> shuffleOrder;
	private static int shufflePos, shuffleVersion;
	private static final Random random = new Random();

	private static final ArrayDeque<int[]> events = new ArrayDeque<int[]>();
	static boolean pollStop;
	static int runGeneration;
	/** The AudioTrack that AudioService made; nothing is decoded, so nothing is written to it. */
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
		clockBase = clock();
		realBase = realMs();
		speed = factor > 0 ? factor : 1.0;
	}

	static void advanceClock(long ms) {
		clockBase += ms;
	}

	/** Stopped, no events; blocked PollUpdates calls and run loops wake and return. */
	static void reset(boolean clearSettings) {
		state = STOPPED;
		curId = -1;
		halt();
		shuffleOrder = null;
		events.clear();
		pollStop = false;
		runGeneration++;
		audioTrack = null;
		if (clearSettings) {
			xfadeMs = repeatMode = shuffleMode = sortOrder = 0;
			decodingMode = 100;
			setSpeed(1.0);
		}
		CfjniLibrary.LOCK.notifyAll();
	}

	/** Queues an event. With the system decoder (101) the service makes its own, but errors. */
	static void queue(int code, int data) {
		if (decodingMode == 101 && code != CCommandFramework.PUC_ERROR)
			return;
		events.addLast(new int[] { code, data });
		CfjniLibrary.LOCK.notifyAll();
	}

	static int[] nextEvent() {
		return events.pollFirst();
	}

	private static boolean clockRuns() {
		return state == PLAYING && decodingMode != 101;
	}

	private static double rawPosition() {
		return state == PLAYING ? basePos + (clock() - baseClock) * rate : basePos;
	}

	static int position() {
		return (int) Math.max(0, Math.min(rawPosition(), CfjniLibrary.duration(curId)));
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
		double pos = rawPosition();
		if (pos < 0)
			rebase(pos = 0);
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
			}
		}
	}

	/** Engine ms until something is due, for PollUpdates' wait. */
	static double msUntilDue() {
		if (!clockRuns())
			return Double.MAX_VALUE;
		double pos = rawPosition();
		double due = lastElapsedClock + ELAPSED_INTERVAL_MS - clock();
		if (rate > 0) {
			if (!eodSent)
				due = Math.min(due, (eodPoint() - pos) / rate);
			due = Math.min(due, (CfjniLibrary.duration(curId) - pos) / rate);
		}
		return Math.max(0, due);
	}

	/** Real ms to wait for engineMs on the engine clock: 1 to 1000. */
	static long realWait(double engineMs) {
		return (long) Math.max(1, Math.min(1000, Math.ceil(engineMs / speed)));
	}

	// ---------------------------------------------------------------- transport

	private static void start(int id) {
		curId = id;
		state = PLAYING;
		rate = 1.0;
		rebase(0);
		lastElapsedClock = baseClock;
		eodSent = pendingChange = false;
		CfjniLibrary.Track t = CfjniLibrary.track(id);
		t.played = System.currentTimeMillis();
		CfjniLibrary.changed();
		CfjniLibrary.save();
	}

	private static void halt() {
		state = STOPPED;
		rebase(0);
		rate = 1.0;
		eodSent = pendingChange = restartOnPlay = false;
	}

	/** Plays the id (in now playing, if it is there); resumes it when paused on it. */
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
			}
			return 0;
		}
		List<Integer> np = CfjniLibrary.nowPlaying;
		int i = CfjniLibrary.npIndex;
		if ((i < 0 || i >= np.size() || np.get(i) != id) && np.contains(id))
			CfjniLibrary.npIndex = np.indexOf(id);
		boolean bRestart = restartOnPlay;
		halt();
		curId = id;
		if (!new File(t.path).isFile()) {
			queue(CCommandFramework.PUC_ERROR, ERR_PLAYBACK);
			return -1;
		}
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
		}
		return 0;
	}

	/** Stop(0) comes just before replaying the track (repeat one): that Play reports UPDATE_DISPLAY. */
	static int stop(int iEndState) {
		advance();
		halt();
		restartOnPlay = iEndState == 0;
		return 0;
	}

	/** An absolute position in the current track; refused (-103) between TRACK_PLAYED and the end. */
	static int playFrom(int ms) {
		advance();
		if (CfjniLibrary.track(curId) == null)
			return -1;
		if (eodSent && (state == PLAYING || state == ENDED)) {
			queue(CCommandFramework.PUC_ERROR, ERR_SEEK_AFTER_EOD);
			return -1;
		}
		rebase(Math.max(0, Math.min(ms, CfjniLibrary.duration(curId))));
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
		rate = value == 0 || value == 1 ? 1.0 : value;
		return 0;
	}

	/**
	 * fromUser 1 switches at once. fromUser 0 follows TRACK_PLAYED: the next track becomes current
	 * at the end of this one (the crossfade), or at once if that has passed.
	 */
	static int changeTrack(int dir, int fromUser) {
		advance();
		int d = dir < 0 ? -1 : 1;
		if (fromUser == 0 && state == PLAYING && eodSent) {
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
		int id = Math.max(curId, 0) | END_OF_LIST;
		if (!np.isEmpty()) {
			int[] next = next(dir);
			CfjniLibrary.npIndex = next[0];
			id = np.get(next[0]) | (next[1] == 1 ? END_OF_LIST : 0);
		}
		halt();
		curId = id & 0x7FFFFFFF;
		queue(CCommandFramework.PUC_UPDATE_DISPLAY, id);
		if (bPlay && id >= 0) {
			if (new File(CfjniLibrary.track(id).path).isFile()) {
				start(id);
				queue(CCommandFramework.PUC_PLAY_DONE, 0);
			} else {
				queue(CCommandFramework.PUC_ERROR, ERR_PLAYBACK);
			}
		}
		return id;
	}

	/** The id TRACK_PLAYED announces: the next track in the list's playing direction. */
	private static int peekNext() {
		if (repeatMode == 2)
			return Math.max(curId, 0);
		return peek(sortOrder == 1 && CfjniLibrary.activeType != CfjniLibrary.TYPE_FAVORITE ? -1 : 1);
	}

	/** The id the next ChangeTrack(dir, ...) would make current, without making it current. */
	private static int peek(int dir) {
		List<Integer> np = CfjniLibrary.nowPlaying;
		if (np.isEmpty())
			return Math.max(curId, 0);
		if (shuffleMode == 1)
			ensureShuffle();
		List<Integer> savedOrder = shuffleOrder;
		int savedPos = shufflePos;
		int[] n = next(dir);
		shuffleOrder = savedOrder;
		shufflePos = savedPos;
		return np.get(n[0]);
	}

	/** {index, 1 if the list ended}. Repeat (all or one) wraps; shuffle follows its order. */
	private static int[] next(int dir) {
		int size = CfjniLibrary.nowPlaying.size();
		int cur = currentIndex();
		if (shuffleMode == 1) {
			ensureShuffle();
			int p = shufflePos + dir;
			if (p < 0 || p >= size) {
				if (repeatMode == 0)
					return new int[] { shuffleOrder.get(dir > 0 ? 0 : size - 1), 1 };
				newShuffleOrder(-1);
				p = dir > 0 ? 0 : size - 1;
				if (size > 1 && shuffleOrder.get(p) == cur)
					Collections.swap(shuffleOrder, p, size - 1 - p);
			}
			shufflePos = p;
			return new int[] { shuffleOrder.get(p), 0 };
		}
		int i = cur + dir;
		if (i >= 0 && i < size)
			return new int[] { i, 0 };
		return new int[] { dir > 0 ? 0 : size - 1, repeatMode == 0 ? 1 : 0 };
	}

	private static int currentIndex() {
		return Math.max(0, Math.min(CfjniLibrary.npIndex, CfjniLibrary.nowPlaying.size() - 1));
	}

	/** A shuffle order for the current now playing, at the current track. */
	private static void ensureShuffle() {
		int cur = currentIndex();
		if (shuffleOrder == null || shuffleVersion != CfjniLibrary.npVersion || shuffleOrder.get(shufflePos) != cur)
			newShuffleOrder(cur);
	}

	/** A random order of now playing, beginning with index first (if >= 0). */
	private static void newShuffleOrder(int first) {
		shuffleOrder = new ArrayList<Integer>();
		for (int i = 0; i < CfjniLibrary.nowPlaying.size(); i++) {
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
}
