// Stand-in for the lyrics service that ImageDownloadLyricsTask asks (the LyricWiki API at
// lyrics.wikia.com, which can't be had): a small HTTP server on 127.0.0.1 that the JVM reaches
// through http.proxyHost/http.proxyPort, so the code keeps its URL. It answers from the lyrics put
// in its folder as "<artist>/<song>.lrc" (names compared without case): api.php?action=lyrics gives
// the JSON the task reads (the lyrics' opening and the page url, or "Not found"), and the page at
// that url holds the lyrics between the two rtMatcher divs that the task cuts them from.
package com.pellatia.servers;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LyricsServer extends LocalServer {
	public LyricsServer(File folder) throws IOException {
		super(folder);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		String path = ex.getRequestURI().getRawPath();
		byte[] body;
		int status = 200;
		if (path.endsWith("/api.php")) {
			Map<String, String> q = query(ex);
			body = api(host, q.get("artist"), q.get("song")).getBytes(StandardCharsets.UTF_8);
		} else {
			String[] name = URLDecoder.decode(path.substring(1), "UTF-8").split(":", 2);
			File f = name.length == 2 ? find(name[0], name[1]) : null;
			if (f == null) {
				status = 404;
				body = "Not found".getBytes(StandardCharsets.UTF_8);
			} else
				body = page(read(f)).getBytes(StandardCharsets.UTF_8);
		}
		reply(ex, status, body);
	}

	private String api(String host, String artist, String song) throws IOException {
		File f = artist == null || song == null ? null : find(artist, song);
		String lyrics = f == null ? "Not found" : read(f);
		try {
			JSONObject json = new JSONObject();
			json.put("artist", artist);
			json.put("song", song);
			json.put("lyrics", lyrics.length() > 100 ? lyrics.substring(0, 100) + "[...]" : lyrics);
			json.put("url", "http://" + host + "/" + URLEncoder.encode(artist + ":" + song, "UTF-8"));
			json.put("page_id", f == null ? 0 : f.getPath().hashCode() & 0x7fffffff);
			return json.toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** The lyrics, escaped, one line to a <br />, framed as the task expects. */
	private static String page(String lyrics) {
		StringBuilder sb = new StringBuilder("<html><body><div class='lyricbox'><div class='rtMatcher'>Ringtone</div>");
		for (String line : lyrics.split("\n")) {
			for (char c : line.toCharArray())
				sb.append(c < 128 && c != '&' && c != '<' && c != '>' ? "" + c : "&#" + (int) c + ";");
			sb.append("<br />");
		}
		return sb.append("&#10;<div class='rtMatcher'>Ringtone</div></div></body></html>").toString();
	}

	private File find(String artist, String song) {
		File[] artists = folder.listFiles();
		for (File a : artists == null ? new File[0] : artists) {
			File[] songs = a.getName().equalsIgnoreCase(artist) ? a.listFiles() : null;
			for (File s : songs == null ? new File[0] : songs)
				if (s.getName().equalsIgnoreCase(song + ".lrc"))
					return s;
		}
		return null;
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("\r", "");
	}
}
