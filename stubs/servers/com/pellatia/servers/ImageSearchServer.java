// Stand-in for the image search that ImageDownloadTask asks for album art (the AJAX image search
// at ajax.googleapis.com, which can't be had): a small HTTP server on 127.0.0.1 that the JVM
// reaches through http.proxyHost/http.proxyPort, so the code keeps its URL. A search (q, start,
// rsz) finds the images put in its folder whose file name holds every word of q, in name order,
// and answers them in the JSON shape the task reads (url, width, height); it then serves each
// image at its url.
package com.pellatia.servers;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImageSearchServer extends LocalServer {
	public ImageSearchServer(File folder) throws IOException {
		super(folder);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		byte[] body;
		int status = 200;
		if (path.endsWith("/search/images")) {
			Map<String, String> q = query(ex);
			body = search(ex.getRequestHeaders().getFirst("Host"), q).getBytes(StandardCharsets.UTF_8);
		} else {
			File f = new File(folder, URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8"));
			if (f.isFile())
				body = Files.readAllBytes(f.toPath());
			else {
				status = 404;
				body = "Not found".getBytes(StandardCharsets.UTF_8);
			}
		}
		reply(ex, status, body);
	}

	private String search(String host, Map<String, String> q) throws IOException {
		String[] words = q.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
		String[] names = folder.list();
		names = names == null ? new String[0] : names;
		Arrays.sort(names);
		List<String> found = new ArrayList<String>();
		for (String name : names) {
			boolean all = true;
			for (String w : words)
				all &= name.toLowerCase(Locale.ROOT).contains(w);
			if (all)
				found.add(name);
		}
		int start = Integer.parseInt(q.getOrDefault("start", "0"));
		int count = Integer.parseInt(q.getOrDefault("rsz", "4"));
		try {
			JSONArray results = new JSONArray();
			for (int i = start; i < found.size() && i < start + count; i++) {
				BufferedImage img = ImageIO.read(new File(folder, found.get(i)));
				JSONObject r = new JSONObject();
				r.put("url", "http://" + host + "/images/" + URLEncoder.encode(found.get(i), "UTF-8"));
				r.put("width", "" + (img == null ? 0 : img.getWidth()));
				r.put("height", "" + (img == null ? 0 : img.getHeight()));
				results.put(r);
			}
			return new JSONObject().put("responseData", new JSONObject().put("results", results))
					.put("responseStatus", 200).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
