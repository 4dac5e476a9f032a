// Part of the stand-in for the native engine libcfjni, used under Robolectric (see
// ShadowCCommandFramework). Lyrics parsing, the effects and visuals (computed plainly from their
// inputs: EQ curve, colour gradient, spectrum levels, album-art fade and scaling), and the
// security calls: the trial from a first-run record, the Unlocker check and the library
// integrity digest. There is no key here and nothing lets a licence or integrity check pass.
package com.pellatia.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CfjniMedia {

	// Effect settings, kept as given
	static final int[] eqBands = new int[9];
	static int reverb;
	static float bass;
	static float treble;
	static int stereoWidening;
	static int spectrumOn;
	static int loudness;
	static int drc;
	static int[] carMode = { 0, 0, 100, 100 };

	// Lyrics of the last ParseLyricsData: {ms} and text
	private static final List<Integer> lyricTimes = new ArrayList<Integer>();
	private static final List<String> lyricLines = new ArrayList<String>();

	// Security
	static final int TRIAL_DAYS = 15;
	static final int GRACE_DAYS = 7;
	static final long DAY_MS = 24L * 60 * 60 * 1000;
	static final String TRIAL_RECORD = "cfjni_first_run";
	static Long trialStartOverride;
	static int nonce;
	private static final SecureRandom secureRandom = new SecureRandom();

	private CfjniMedia() {
	}

	static void reset() {
		java.util.Arrays.fill(eqBands, 0);
		reverb = 0;
		bass = 0;
		treble = 0;
		stereoWidening = 0;
		spectrumOn = 0;
		loudness = 0;
		drc = 0;
		carMode = new int[] { 0, 0, 100, 100 };
		lyricTimes.clear();
		lyricLines.clear();
		trialStartOverride = null;
		nonce = 0;
	}

	// ---------------------------------------------------------------- lyrics

	private static final Pattern STAMP = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
	private static final Pattern TAG = Pattern.compile("\\[[A-Za-z]+:.*\\]");

	/** Parses an .lrc file; returns the number of lines, -1 when there is no readable file. */
	static int parseLyrics(String path) {
		lyricTimes.clear();
		lyricLines.clear();
		if (path == null || !new File(path).isFile())
			return -1;
		final List<Object[]> entries = new ArrayList<Object[]>();
		boolean bTimed = false;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path),
				StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				if (line.startsWith("\uFEFF"))
					line = line.substring(1);
				Matcher m = STAMP.matcher(line);
				List<Integer> times = new ArrayList<Integer>();
				int end = 0;
				while (m.find() && m.start() == end) {
					int ms = Integer.parseInt(m.group(1)) * 60000 + Integer.parseInt(m.group(2)) * 1000;
					if (m.group(3) != null) {
						String frac = (m.group(3) + "00").substring(0, 3);
						ms += Integer.parseInt(frac);
					}
					times.add(ms);
					end = m.end();
				}
				String text = line.substring(end).trim();
				if (times.isEmpty()) {
					if (text.length() == 0 || TAG.matcher(text).matches())
						continue;
					entries.add(new Object[] { 0, text });
				} else {
					bTimed = true;
					for (int ms : times)
						entries.add(new Object[] { ms, text });
				}
			}
		} catch (IOException e) {
			return -1;
		}
		Collections.sort(entries, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return (Integer) a[0] - (Integer) b[0];
			}
		});
		for (Object[] e : entries) {
			lyricTimes.add((Integer) e[0]);
			// Untimed lyrics are shown joined as they are, so each line keeps its line break.
			lyricLines.add(bTimed ? (String) e[1] : e[1] + "\n");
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
	 * The EQ curve over 1024 points of a log-frequency axis (25 Hz to 25.6 kHz, ten octaves); band
	 * k sits at 50 Hz x 2^k. Between bands the gain follows a cosine; output is gain x 16.
	 */
	static void graph(int[] bands, int[] out, int mode) {
		int n = Math.min(9, bands == null ? 0 : bands.length);
		int[] g = new int[9];
		for (int i = 0; i < n; i++)
			g[i] = bands[i];
		if (mode == 4)
			System.arraycopy(g, 0, eqBands, 0, 9);
		if (out == null)
			return;
		for (int x = 0; x < out.length; x++)
			out[x] = (int) Math.round(gainAt(g, 10.0 * x / Math.max(1, out.length - 1)) * 16);
	}

	/** Gain at an octave position (0 = 25 Hz) from the nine band gains. */
	static double gainAt(int[] g, double octave) {
		double b = octave - 1;
		if (b <= 0)
			return g[0];
		if (b >= 8)
			return g[8];
		int i = (int) Math.floor(b);
		double f = (1 - Math.cos((b - i) * Math.PI)) / 2;
		return g[i] + (g[i + 1] - g[i]) * f;
	}

	/** A vertical gradient, top row maxColour to bottom row minColour, RGBA bytes per pixel. */
	static void colourTable(byte[] buf, int height, int width, int minR, int maxR, int minG, int maxG,
			int minB, int maxB) {
		if (buf == null || height <= 0 || width <= 0)
			return;
		for (int row = 0; row < height; row++) {
			double t = height > 1 ? 1.0 - (double) row / (height - 1) : 1.0;
			byte r = (byte) Math.round(minR + (maxR - minR) * t);
			byte gr = (byte) Math.round(minG + (maxG - minG) * t);
			byte b = (byte) Math.round(minB + (maxB - minB) * t);
			for (int col = 0; col < width; col++) {
				int o = (row * width + col) * 4;
				if (o + 3 >= buf.length)
					return;
				buf[o] = r;
				buf[o + 1] = gr;
				buf[o + 2] = b;
				buf[o + 3] = (byte) 0xFF;
			}
		}
	}

	/**
	 * Spectrum levels 0..40 per band while playing: a falling base level, moved by the play
	 * position, shaped by the EQ gain and the bass/treble knobs. Zeros when not playing.
	 */
	static void spectrum(int[] bands, int[] count, boolean bPlaying, int posMs) {
		if (bands == null)
			return;
		int n = Math.min(25, bands.length);
		for (int i = 0; i < n; i++) {
			if (!bPlaying) {
				bands[i] = 0;
				continue;
			}
			double octave = 10.0 * i / Math.max(1, n - 1);
			double level = 30 * (1 - 0.5 * i / n);
			level *= 0.55 + 0.45 * Math.abs(Math.sin(posMs / 180.0 + i * 0.9));
			double db = gainAt(eqBands, octave);
			if (octave < 3)
				db += bass / 20.0;
			if (octave > 7)
				db += treble / 20.0;
			level *= Math.pow(10, db / 20);
			bands[i] = (int) Math.max(0, Math.min(40, Math.round(level)));
		}
		if (count != null && count.length > 0)
			count[0] = n;
	}

	/** Blends m_bmpPrev into m_bmpNew at step/steps into m_bmpResult. */
	static int fade(int step, int steps, int w, int h, ImageViewEffect img) {
		if (img == null)
			return -1;
		Bitmap prev = img.m_bmpPrev;
		Bitmap next = img.m_bmpNew;
		Bitmap result = img.m_bmpResult;
		if (prev == null || next == null || prev.isRecycled() || next.isRecycled())
			return -1;
		int width = Math.min(prev.getWidth(), next.getWidth());
		int height = Math.min(prev.getHeight(), next.getHeight());
		if (w > 0)
			width = Math.min(width, w);
		if (h > 0)
			height = Math.min(height, h);
		if (width <= 0 || height <= 0)
			return -1;
		int[] a = new int[width * height];
		int[] b = new int[width * height];
		prev.getPixels(a, 0, width, 0, 0, width, height);
		next.getPixels(b, 0, width, 0, 0, width, height);
		double t = steps > 0 ? Math.max(0, Math.min(1, (double) step / steps)) : 1;
		for (int i = 0; i < a.length; i++) {
			int p = a[i];
			int q = b[i];
			int r = (int) Math.round(((p >> 16) & 0xFF) * (1 - t) + ((q >> 16) & 0xFF) * t);
			int g = (int) Math.round(((p >> 8) & 0xFF) * (1 - t) + ((q >> 8) & 0xFF) * t);
			int bl = (int) Math.round((p & 0xFF) * (1 - t) + (q & 0xFF) * t);
			a[i] = 0xFF000000 | (r << 16) | (g << 8) | bl;
		}
		if (result == null || result.isRecycled() || !result.isMutable() || result.getWidth() < width
				|| result.getHeight() < height) {
			result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			img.m_bmpResult = result;
		}
		result.setPixels(a, 0, width, 0, 0, width, height);
		return 0;
	}

	/** Scales the wrapper's input into its preallocated output (nearest pixel). */
	static int scale(int[] outW, int[] outH, PellatiaScaleBitmapWrapper wrapper) {
		if (wrapper == null || wrapper.bmpInput == null || wrapper.bmpOutput == null
				|| !wrapper.bmpOutput.isMutable())
			return -1;
		Bitmap in = wrapper.bmpInput;
		Bitmap out = wrapper.bmpOutput;
		int iw = in.getWidth();
		int ih = in.getHeight();
		int ow = out.getWidth();
		int oh = out.getHeight();
		if (iw <= 0 || ih <= 0 || ow <= 0 || oh <= 0)
			return -1;
		int[] src = new int[iw * ih];
		in.getPixels(src, 0, iw, 0, 0, iw, ih);
		int[] dst = new int[ow * oh];
		for (int y = 0; y < oh; y++) {
			int sy = (int) ((long) y * ih / oh);
			for (int x = 0; x < ow; x++)
				dst[y * ow + x] = src[sy * iw + (int) ((long) x * iw / ow)];
		}
		out.setPixels(dst, 0, ow, 0, 0, ow, oh);
		if (outW != null && outW.length > 0)
			outW[0] = ow;
		if (outH != null && outH.length > 0)
			outH[0] = oh;
		return 0;
	}

	/** gri: writes src resized to w x h as a JPEG at dst. */
	static int resizeImage(String src, String dst, int w, int h) {
		if (src == null || dst == null || w <= 0 || h <= 0)
			return -1;
		Bitmap in = BitmapFactory.decodeFile(src);
		if (in == null)
			return -1;
		Bitmap out = Bitmap.createScaledBitmap(in, w, h, true);
		try (OutputStream os = new FileOutputStream(dst)) {
			return out.compress(Bitmap.CompressFormat.JPEG, 90, os) ? 0 : -1;
		} catch (IOException e) {
			return -1;
		}
	}

	// ---------------------------------------------------------------- security

	/**
	 * The trial state: 4 when "<package>Unlocker" is installed; otherwise from the first-run
	 * record, 1 (days left in remDays[0]) for TRIAL_DAYS, then 2 (grace) for GRACE_DAYS, then 3.
	 */
	static int trialState(Object objContext, int[] remDays) {
		Context ctx = objContext instanceof Context ? (Context) objContext : null;
		if (ctx != null && isUnlockerInstalled(ctx))
			return 4;
		long first = firstRun(ctx);
		long used = System.currentTimeMillis() - first;
		if (used < 0)
			return 3;
		long days = used / DAY_MS;
		if (days < TRIAL_DAYS) {
			if (remDays != null && remDays.length > 0)
				remDays[0] = (int) (TRIAL_DAYS - days);
			return 1;
		}
		if (remDays != null && remDays.length > 0)
			remDays[0] = 0;
		return days < TRIAL_DAYS + GRACE_DAYS ? 2 : 3;
	}

	static boolean isUnlockerInstalled(Context ctx) {
		try {
			ctx.getPackageManager().getPackageInfo(ctx.getPackageName() + "Unlocker", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The first-run time: the override a test set, else the record, written at the first call. */
	private static long firstRun(Context ctx) {
		File dir = ctx != null ? ctx.getFilesDir()
				: CfjniLibrary.dbPath != null ? new File(CfjniLibrary.dbPath) : null;
		File record = dir == null ? null : new File(dir, TRIAL_RECORD);
		if (trialStartOverride != null) {
			writeRecord(record, trialStartOverride);
			return trialStartOverride;
		}
		if (record != null && record.isFile()) {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(record),
					StandardCharsets.UTF_8))) {
				return Long.parseLong(r.readLine().trim());
			} catch (IOException | RuntimeException e) {
				// an unreadable record counts as tampered with: the trial is over
				return 0;
			}
		}
		long now = System.currentTimeMillis();
		writeRecord(record, now);
		return now;
	}

	private static void writeRecord(File record, long time) {
		if (record == null)
			return;
		record.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(record)) {
			os.write(Long.toString(time).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// no record: the next call tries again
		}
	}

	static int newNonce() {
		nonce = secureRandom.nextInt() & 0x7FFFFFFF;
		return nonce;
	}

	/**
	 * The integrity check: the SHA-256 digest of the file, as eight big-endian ints, against the
	 * expected values. A missing file, or any difference, fails (0).
	 */
	static int checkDigest(String path, int[] expected, int count) {
		if (path == null || expected == null || count <= 0 || count > 8 || expected.length < count)
			return 0;
		File f = new File(path);
		if (!f.isFile())
			return 0;
		byte[] d;
		try (InputStream in = new FileInputStream(f)) {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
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
