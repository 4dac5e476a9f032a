// Part of the stand-in for the native engine libcfjni, used under Robolectric (see
// ShadowCCommandFramework). Reads what the library keeps of an audio file, plainly from the file:
// a WAV header's format and length, an ID3v1 tag at the end; the file name is the title otherwise.
package com.pellatia.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

final class CfjniTags {

	/** The extensions PlayerUI.VerifyFileFormat accepts. */
	static final String[] AUDIO_EXTENSIONS = { "wav", "mp3", "aac", "aif", "aiff", "mp4", "flac",
			"ape", "ogg", "amr", "m4a" };

	/** ID3v1 genres 0-79. */
	private static final String[] GENRES = { "Blues", "Classic Rock", "Country", "Dance",
			"Disco", "Funk", "Grunge", "Hip-Hop", "Jazz", "Metal", "New Age", "Oldies", "Other",
			"Pop", "R&B", "Rap", "Reggae", "Rock", "Techno", "Industrial", "Alternative", "Ska",
			"Death Metal", "Pranks", "Soundtrack", "Euro-Techno", "Ambient", "Trip-Hop", "Vocal",
			"Jazz+Funk", "Fusion", "Trance", "Classical", "Instrumental", "Acid", "House", "Game",
			"Sound Clip", "Gospel", "Noise", "AlternRock", "Bass", "Soul", "Punk", "Space",
			"Meditative", "Instrumental Pop", "Instrumental Rock", "Ethnic", "Gothic", "Darkwave",
			"Techno-Industrial", "Electronic", "Pop-Folk", "Eurodance", "Dream", "Southern Rock",
			"Comedy", "Cult", "Gangsta", "Top 40", "Christian Rap", "Pop/Funk", "Jungle",
			"Native American", "Cabaret", "New Wave", "Psychadelic", "Rave", "Showtunes", "Trailer",
			"Lo-Fi", "Tribal", "Acid Punk", "Acid Jazz", "Polka", "Retro", "Musical", "Rock & Roll",
			"Hard Rock" };

	private CfjniTags() {
	}

	static String extension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
	}

	static boolean isAudioFile(String name) {
		String ext = extension(name);
		for (String e : AUDIO_EXTENSIONS) {
			if (e.equals(ext))
				return true;
		}
		return false;
	}

	/** A track for the file; without a length in a header it is estimated at 128 kbit/s. */
	static CfjniLibrary.Track read(File f) {
		CfjniLibrary.Track t = new CfjniLibrary.Track();
		t.path = f.getAbsolutePath();
		t.size = f.length();
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		t.title = dot > 0 ? name.substring(0, dot) : name;
		String ext = extension(name);
		t.codec = ext.toUpperCase(Locale.ROOT);
		try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
			if (ext.equals("wav"))
				readWavHeader(raf, t);
			readId3v1(raf, t);
		} catch (IOException e) {
			// unreadable: the file name stays the title
		}
		if (t.durationMs <= 0)
			t.durationMs = (int) Math.min(Integer.MAX_VALUE, t.size / 16);
		t.durationMs = Math.max(1000, t.durationMs);
		return t;
	}

	private static int le16(byte[] b, int o) {
		return (b[o] & 0xFF) | ((b[o + 1] & 0xFF) << 8);
	}

	private static long le32(byte[] b, int o) {
		return (le16(b, o) | ((long) le16(b, o + 2) << 16)) & 0xFFFFFFFFL;
	}

	private static String ascii(byte[] b, int off, int len) {
		return new String(b, off, len, StandardCharsets.ISO_8859_1);
	}

	/** RIFF/WAVE: channels, sample rate and byte rate from "fmt ", the length from "data". */
	private static void readWavHeader(RandomAccessFile raf, CfjniLibrary.Track t) throws IOException {
		byte[] b = new byte[16];
		if (raf.read(b, 0, 12) != 12 || !ascii(b, 0, 4).equals("RIFF") || !ascii(b, 8, 4).equals("WAVE"))
			return;
		long len = raf.length();
		long byteRate = 0;
		for (long pos = 12; pos + 8 <= len;) {
			raf.seek(pos);
			raf.readFully(b, 0, 8);
			String id = ascii(b, 0, 4);
			long size = le32(b, 4);
			if (id.equals("fmt ") && size >= 16) {
				raf.readFully(b, 0, 16);
				t.codec = le16(b, 0) == 1 ? "PCM" : "WAV";
				t.channels = le16(b, 2);
				t.sampleRate = (int) le32(b, 4);
				byteRate = le32(b, 8);
				t.bitrate = (int) Math.min(Integer.MAX_VALUE, byteRate * 8);
			} else if (id.equals("data")) {
				if (byteRate > 0)
					t.durationMs = (int) Math.min(Integer.MAX_VALUE, Math.min(size, len - pos - 8) * 1000 / byteRate);
				return;
			}
			pos += 8 + size + (size & 1);
		}
	}

	/** "TAG" + title30 + artist30 + album30 + year4 + comment30 + genre1 in the last 128 bytes. */
	private static void readId3v1(RandomAccessFile raf, CfjniLibrary.Track t) throws IOException {
		long len = raf.length();
		if (len < 128)
			return;
		byte[] tag = new byte[128];
		raf.seek(len - 128);
		raf.readFully(tag);
		if (!ascii(tag, 0, 3).equals("TAG"))
			return;
		t.title = field(tag, 3, 30, t.title);
		t.artist = field(tag, 33, 30, t.artist);
		t.album = field(tag, 63, 30, t.album);
		t.year = field(tag, 93, 4, t.year);
		int genre = tag[127] & 0xFF;
		if (genre < GENRES.length)
			t.genre = GENRES[genre];
	}

	private static String field(byte[] b, int off, int len, String fallback) {
		int end = off;
		while (end < off + len && b[end] != 0)
			end++;
		String s = ascii(b, off, end - off).trim();
		return s.length() > 0 ? s : fallback;
	}
}
