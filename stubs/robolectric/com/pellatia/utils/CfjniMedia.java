// Part of the stand-in for the native engine libcfjni, used under Robolectric (see
// ShadowCCommandFramework). Lyrics parsing; the effects and visuals, computed plainly from their
// inputs (EQ curve, colour gradient, spectrum levels, album-art fade and scaling); and the
// security calls: the trial from a first-run record, the Unlocker check, the library integrity
// digest. There is no key here, and nothing lets a licence or integrity check pass.
package com.pellatia.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CfjniMedia {

	/** Effect settings, kept as given; the EQ bands are those last applied (mode 4). */
	static int[] eqBands = new int[9];
	static int reverb, stereoWidening, spectrumOn, loudness, drc;
	static float bass, treble;
	static int[] carMode = { 0, 0, 100, 100 };

	/** The last parsed lyrics, in time order. */
	private static final List<Integer> lyricTimes = new ArrayList<Integer>();
	private static final List<String> lyricLines = new ArrayList<String>();

	static final int TRIAL_DAYS = 15;
	static final int GRACE_DAYS = 7;
	static final long DAY_MS = 24L * 60 * 60 * 1000;
	static final String TRIAL_RECORD = "cfjni_first_run";
	static Long trialStartOverride;
	private static final SecureRandom secureRandom = new SecureRandom();

	private CfjniMedia() {
	}

	static void reset() {
		eqBands = new int[9];
		reverb = stereoWidening = spectrumOn = loudness = drc = 0;
		bass = treble = 0;
		carMode = new int[] { 0, 0, 100, 100 };
		lyricTimes.clear();
		lyricLines.clear();
		trialStartOverride = null;
	}

	// ---------------------------------------------------------------- lyrics

	private static final Pattern STAMP = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
	private static final Pattern TAG = Pattern.compile("\\[[A-Za-z]+:.*\\]");

	/**
	 * Parses an .lrc file: "[mm:ss.xx]text", several stamps to a line allowed, tags such as
	 * "[ar:...]" skipped. Lines without a stamp get time 0. Returns the number of lines, -1 when
	 * there is no readable file.
	 */
	static int parseLyrics(String path) {
		lyricTimes.clear();
		lyricLines.clear();
		List<String> lines;
		try {
			lines = Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
		} catch (IOException | RuntimeException e) {
			return -1;
		}
		TreeMap<Long, String> entries = new TreeMap<Long, String>();
		boolean bTimed = false;
		for (String line : lines) {
			Matcher m = STAMP.matcher(line.replace("\uFEFF", ""));
			List<Integer> times = new ArrayList<Integer>();
			int end = 0;
			while (m.find() && m.start() == end) {
				String frac = m.group(3) == null ? "0" : (m.group(3) + "00").substring(0, 3);
				times.add(Integer.parseInt(m.group(1)) * 60000 + Integer.parseInt(m.group(2)) * 1000
						+ Integer.parseInt(frac));
				end = m.end();
			}
			String text = line.replace("\uFEFF", "").substring(end).trim();
			if (times.isEmpty() && (text.length() == 0 || TAG.matcher(text).matches()))
				continue;
			if (times.isEmpty())
				times.add(0);
			else
				bTimed = true;
			for (int ms : times)
				entries.put(((long) ms << 20) + entries.size(), text);
		}
		for (java.util.Map.Entry<Long, String> e : entries.entrySet()) {
			lyricTimes.add((int) (e.getKey() >> 20));
			// Untimed lyrics are shown joined as they are, so each line keeps its line break.
			lyricLines.add(bTimed ? e.getValue() : e.getValue() + "\n");
		}
		return entries.size();
	}

	static int lyricTime(int i) {
		return i >= 0 && i < lyricTimes.size() ? lyricTimes.get(i) : -1;
	}

	static String lyricLine(int i) {
		return i >= 0 && i < lyricLines.size() ? lyricLines.get(i) : "";
	}

	// ---------------------------------------------------------------- effects and visuals

	/**
	 * The EQ curve over the graph's points, on a log-frequency axis of ten octaves from 25 Hz;
	 * band k sits at 50 Hz x 2^k, and between bands the gain follows a cosine. Values are
	 * gain x 16 (GraphView draws value / 16). Mode 4 also applies the bands.
	 */
	static void graph(int[] bands, int[] out, int mode) {
		int[] g = new int[9];
		System.arraycopy(bands, 0, g, 0, Math.min(9, bands.length));
		if (mode == 4)
			eqBands = g;
		for (int x = 0; x < out.length; x++)
			out[x] = (int) Math.round(gainAt(g, 10.0 * x / Math.max(1, out.length - 1)) * 16);
	}

	/** The gain at an octave position (0 = 25 Hz) from the nine band gains. */
	static double gainAt(int[] g, double octave) {
		double b = Math.max(0, Math.min(8, octave - 1));
		int i = (int) Math.min(7, Math.floor(b));
		double f = (1 - Math.cos((b - i) * Math.PI)) / 2;
		return g[i] + (g[i + 1] - g[i]) * f;
	}

	/** A vertical gradient, max colours at the top row to min colours at the bottom, RGBA bytes. */
	static void colourTable(byte[] buf, int height, int width, int minR, int maxR, int minG, int maxG,
			int minB, int maxB) {
		for (int row = 0; row < height; row++) {
			double t = height > 1 ? 1.0 - (double) row / (height - 1) : 1.0;
			byte[] px = { (byte) Math.round(minR + (maxR - minR) * t), (byte) Math.round(minG + (maxG - minG) * t),
					(byte) Math.round(minB + (maxB - minB) * t), (byte) 0xFF };
			for (int col = 0; col < width; col++) {
				int o = (row * width + col) * 4;
				if (o + 4 > buf.length)
					return;
				System.arraycopy(px, 0, buf, o, 4);
			}
		}
	}

	/**
	 * Spectrum levels 0..40 while playing: a base level falling with frequency, moved by the play
	 * position, shaped by the applied EQ and the bass and treble. Zeros when not playing.
	 */
	static void spectrum(int[] bands, int[] count, boolean bPlaying, int posMs) {
		int n = Math.min(25, bands.length);
		for (int i = 0; i < n; i++) {
			double octave = 10.0 * i / Math.max(1, n - 1);
			double db = gainAt(eqBands, octave) + (octave < 3 ? bass / 20.0 : 0) + (octave > 7 ? treble / 20.0 : 0);
			double level = 30 * (1 - 0.5 * i / n) * (0.55 + 0.45 * Math.abs(Math.sin(posMs / 180.0 + i * 0.9)));
			bands[i] = bPlaying ? (int) Math.max(0, Math.min(40, Math.round(level * Math.pow(10, db / 20)))) : 0;
		}
		count[0] = n;
	}

	/** Blends m_bmpPrev into m_bmpNew at step / steps into m_bmpResult (made anew if not writable). */
	static int fade(int step, int steps, int w, int h, ImageViewEffect img) {
		Bitmap prev = img.m_bmpPrev, next = img.m_bmpNew;
		if (prev == null || next == null || prev.isRecycled() || next.isRecycled())
			return -1;
		int width = Math.min(Math.min(prev.getWidth(), next.getWidth()), w > 0 ? w : Integer.MAX_VALUE);
		int height = Math.min(Math.min(prev.getHeight(), next.getHeight()), h > 0 ? h : Integer.MAX_VALUE);
		int[] a = new int[width * height], b = new int[width * height];
		prev.getPixels(a, 0, width, 0, 0, width, height);
		next.getPixels(b, 0, width, 0, 0, width, height);
		double t = steps > 0 ? Math.max(0, Math.min(1, (double) step / steps)) : 1;
		for (int i = 0; i < a.length; i++) {
			int c = 0xFF000000;
			for (int shift = 0; shift <= 16; shift += 8)
				c |= (int) Math.round(((a[i] >> shift) & 0xFF) * (1 - t) + ((b[i] >> shift) & 0xFF) * t) << shift;
			a[i] = c;
		}
		Bitmap result = img.m_bmpResult;
		if (result == null || result.isRecycled() || !result.isMutable() || result.getWidth() < width
				|| result.getHeight() < height)
			img.m_bmpResult = result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		result.setPixels(a, 0, width, 0, 0, width, height);
		return 0;
	}

	/** Scales the wrapper's input into its preallocated output (nearest pixel); -1 if it cannot. */
	static int scale(int[] outW, int[] outH, PellatiaScaleBitmapWrapper wrapper) {
		Bitmap in = wrapper.bmpInput, out = wrapper.bmpOutput;
		if (in == null || out == null || !out.isMutable())
			return -1;
		int iw = in.getWidth(), ih = in.getHeight(), ow = out.getWidth(), oh = out.getHeight();
		int[] src = new int[iw * ih], dst = new int[ow * oh];
		try {
			in.getPixels(src, 0, iw, 0, 0, iw, ih);
		} catch (RuntimeException e) { // Robolectric's legacy graphics keeps no pixels for a rotated copy
			return -1;
		}
		for (int y = 0; y < oh; y++) {
			for (int x = 0; x < ow; x++)
				dst[y * ow + x] = src[(int) ((long) y * ih / oh) * iw + (int) ((long) x * iw / ow)];
		}
		out.setPixels(dst, 0, ow, 0, 0, ow, oh);
		outW[0] = ow;
		outH[0] = oh;
		return 0;
	}

	/** gri: writes the image at src, resized to w x h, as a JPEG at dst. */
	static int resizeImage(String src, String dst, int w, int h) {
		Bitmap in = src == null || w <= 0 || h <= 0 ? null : BitmapFactory.decodeFile(src);
		if (in == null || dst == null)
			return -1;
		try (OutputStream os = new FileOutputStream(dst)) {
			return Bitmap.createScaledBitmap(in, w, h, true).compress(Bitmap.CompressFormat.JPEG, 90, os) ? 0 : -1;
		} catch (IOException e) {
			return -1;
		}
	}

	// ---------------------------------------------------------------- security

	/**
	 * The trial state: 4 when "<package>Unlocker" is installed. Otherwise from the first-run
	 * record: 1 for TRIAL_DAYS (days left in remDays[0]), then 2 (grace) for GRACE_DAYS, then 3.
	 * A record in the future, or an unreadable one, counts as expired.
	 */
	static int trialState(Object objContext, int[] remDays) {
		Context ctx = objContext instanceof Context ? (Context) objContext : null;
		if (ctx != null && isUnlockerInstalled(ctx))
			return 4;
		long first = firstRun(ctx);
		long used = System.currentTimeMillis() - first;
		long days = used / DAY_MS;
		if (remDays != null && remDays.length > 0)
			remDays[0] = (int) Math.max(0, Math.min(TRIAL_DAYS, TRIAL_DAYS - days));
		if (used < 0)
			return 3;
		return days < TRIAL_DAYS ? 1 : days < TRIAL_DAYS + GRACE_DAYS ? 2 : 3;
	}

	static boolean isUnlockerInstalled(Context ctx) {
		try {
			ctx.getPackageManager().getPackageInfo(ctx.getPackageName() + "Unlocker", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The first-run time: as a test set it, else from the record, which the first call writes. */
	private static long firstRun(Context ctx) {
		File dir = ctx != null ? ctx.getFilesDir() : CfjniLibrary.dbPath != null ? new File(CfjniLibrary.dbPath) : null;
		File record = dir == null ? null : new File(dir, TRIAL_RECORD);
		Long first = trialStartOverride;
		if (first == null && record != null && record.isFile()) {
			try {
				return Long.parseLong(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8).trim());
			} catch (IOException | RuntimeException e) {
				return Long.MAX_VALUE;
			}
		}
		first = first != null ? first : System.currentTimeMillis();
		if (record != null) {
			record.getParentFile().mkdirs();
			try (OutputStream os = new FileOutputStream(record)) {
				os.write(Long.toString(first).getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				// no record yet: the next call writes it
			}
		}
		return first;
	}

	static int newNonce() {
		return secureRandom.nextInt() & 0x7FFFFFFF;
	}

	/**
	 * The integrity check: the SHA-256 digest of the file at path, as eight big-endian ints,
	 * against the expected values. A missing file, or any difference, fails (0).
	 */
	static int checkDigest(String path, int[] expected, int count) {
		if (path == null || expected == null || count <= 0 || count > 8 || expected.length < count)
			return 0;
		byte[] d;
		try (InputStream in = new FileInputStream(path)) {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				md.update(buf, 0, n);
			d = md.digest();
		} catch (IOException | NoSuchAlgorithmException e) {
			return 0;
		}
		for (int i = 0; i < count; i++) {
			int v = ((d[i * 4] & 0xFF) << 24) | ((d[i * 4 + 1] & 0xFF) << 16) | ((d[i * 4 + 2] & 0xFF) << 8)
					| (d[i * 4 + 3] & 0xFF);
			if (v != expected[i])
				return 0;
		}
		return 1;
	}
}
