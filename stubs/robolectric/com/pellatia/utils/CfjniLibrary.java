// Part of the stand-in for the native engine libcfjni, used under Robolectric (see
// ShadowCCommandFramework). The library database: tracks and their tags, the lists the screens
// read (title, artist, album, rating, genre, file, folder, recently added and played, favourites,
// temporary lists, now playing), bookmarks, search and folder scan exclusion. It is kept in a
// properties file in the database path given by SetDatabasePath. Callers hold LOCK.
package com.pellatia.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

final class CfjniLibrary {

	/** One lock guards the whole engine state (library and player). */
	static final Object LOCK = new Object();

	static final String DB_FILE_NAME = "cfjni_library.properties";
	static final int TYPE_NOW_PLAYING = 13;
	static final int TYPE_FAVORITE = 14;

	static final class Track {
		int id;
		String path = "", title = "", artist = "", album = "", genre = "", year = "", codec = "", art = "";
		int durationMs, sampleRate, channels, bitrate, rating;
		long size, added, played;

		String folder() {
			int i = path.lastIndexOf('/');
			return i > 0 ? path.substring(0, i) : "/";
		}

		String fileName() {
			return path.substring(path.lastIndexOf('/') + 1);
		}

		/** The string fields by their CCommandFramework.TI_* number. */
		String text(int field) {
			switch (field) {
			case CCommandFramework.TI_TRACK_NAME:
			case CCommandFramework.TI_TRACK_PATH: return path;
			case CCommandFramework.TI_ARTIST: return artist;
			case CCommandFramework.TI_ALBUM: return album;
			case CCommandFramework.TI_TITLE: return title;
			case CCommandFramework.TI_GENRE: return genre;
			case CCommandFramework.TI_YEAR: return year;
			case CCommandFramework.TI_TRACK_ALBUM_ART: return art;
			case CCommandFramework.TI_CODEC_TYPE: return codec;
			default: return "";
			}
		}

		/** The number fields; fields 11/12 are -100 for an external art file, else 0 (none). */
		int number(int field) {
			switch (field) {
			case CCommandFramework.TI_TRACK_DURATION: return durationMs;
			case CCommandFramework.TI_AA_OFFSET:
			case CCommandFramework.TI_AA_SIZE: return art.length() > 0 ? -100 : 0;
			case CCommandFramework.TI_SAMPLE_RATE: return sampleRate;
			case CCommandFramework.TI_CHANNELS: return channels;
			case CCommandFramework.TI_AUDIO_BIT_RATE: return bitrate;
			case CCommandFramework.TI_TRACK_STARS: return rating;
			default: return 0;
			}
		}

		/** Metadata edit (umf): title, artist, album or genre. */
		boolean setText(int field, String v) {
			switch (field) {
			case CCommandFramework.TI_TITLE: title = v; return true;
			case CCommandFramework.TI_ARTIST: artist = v; return true;
			case CCommandFramework.TI_ALBUM: album = v; return true;
			case CCommandFramework.TI_GENRE: genre = v; return true;
			default: return false;
			}
		}

		String row() {
			return join(path, title, artist, album, genre, year, codec, art, "" + durationMs, "" + sampleRate,
					"" + channels, "" + bitrate, "" + rating, "" + size, "" + added, "" + played);
		}

		static Track parse(int id, String row) {
			String[] f = row.split("\t", -1);
			Track t = new Track();
			t.id = id;
			t.path = f[0];
			t.title = f[1];
			t.artist = f[2];
			t.album = f[3];
			t.genre = f[4];
			t.year = f[5];
			t.codec = f[6];
			t.art = f[7];
			t.durationMs = Integer.parseInt(f[8]);
			t.sampleRate = Integer.parseInt(f[9]);
			t.channels = Integer.parseInt(f[10]);
			t.bitrate = Integer.parseInt(f[11]);
			t.rating = Integer.parseInt(f[12]);
			t.size = Long.parseLong(f[13]);
			t.added = Long.parseLong(f[14]);
			t.played = Long.parseLong(f[15]);
			return t;
		}
	}

	/** A named list: a favourite (type 14) or a temporary list (type 15 and above). */
	static final class NamedList {
		final int type;
		final String name;
		final List<Integer> ids;

		NamedList(int type, String name, List<Integer> ids) {
			this.type = type;
			this.name = name;
			this.ids = ids;
		}
	}

	/** A group of the multi-level lists (artist, album, genre, an artist's album) or a folder. */
	static final class Group {
		final String key;
		final List<Integer> ids = new ArrayList<Integer>();
		int firstSub, subCount;

		Group(String key) {
			this.key = key;
		}
	}

	static String dbPath, mediaPath, aaPath;
	static boolean initialised;

	static final Map<Integer, Track> tracks = new LinkedHashMap<Integer, Track>();
	static final Map<String, Integer> idByPath = new HashMap<String, Integer>();
	/** Ids given to paths before, so that a file found again keeps its id (and its lists). */
	static final Map<String, Integer> knownIds = new HashMap<String, Integer>();
	static int nextId = 1;
	static final List<NamedList> favourites = new ArrayList<NamedList>();
	static final List<NamedList> tempLists = new ArrayList<NamedList>();
	static final Map<Integer, TreeMap<Integer, String>> bookmarks = new HashMap<Integer, TreeMap<Integer, String>>();
	static final Set<String> excluded = new HashSet<String>();

	/** Now playing (list 13), its current index, and the list it was loaded from. */
	static final List<Integer> nowPlaying = new ArrayList<Integer>();
	static int npIndex = -1;
	static boolean npChanged;
	static int npVersion;
	static int activeType = -1;
	static String activeName = "";
	/**
	 * Where the next insert after the current track goes, and the current index and now-playing
	 * version it holds for; it starts again after the current track when either has changed.
	 */
	private static int npInsertAt, npInsertFrom = -1, npInsertVersion = -1;

	/** The tokens of the search being typed, in the order they were added. */
	static final Set<String> searchTokens = new LinkedHashSet<String>();

	/** Folder scan exclusion: the roots in the order they were asked about, and their folders. */
	static final List<String> fseRoots = new ArrayList<String>();
	static final Map<String, List<String>> fseFolders = new HashMap<String, List<String>>();

	/** Caches, rebuilt when the library version changes. */
	static int version;
	private static int cacheVersion = -1;
	private static final Map<Integer, List<Integer>> flatCache = new HashMap<Integer, List<Integer>>();
	private static final Map<Integer, List<Group>> groupCache = new HashMap<Integer, List<Group>>();
	private static List<Group> artistAlbums, folders;

	private CfjniLibrary() {
	}

	static void reset() {
		dbPath = mediaPath = aaPath = null;
		initialised = false;
		clearAll();
		fseRoots.clear();
		fseFolders.clear();
	}

	private static void clearAll() {
		tracks.clear();
		idByPath.clear();
		knownIds.clear();
		nextId = 1;
		favourites.clear();
		tempLists.clear();
		bookmarks.clear();
		excluded.clear();
		clearNowPlaying();
		searchTokens.clear();
		version++;
	}

	private static void clearNowPlaying() {
		nowPlaying.clear();
		npIndex = -1;
		npChanged = false;
		npVersion++;
		activeType = -1;
		activeName = "";
	}

	static void changed() {
		version++;
	}

	static Track track(int id) {
		return tracks.get(id);
	}

	static int duration(int id) {
		Track t = tracks.get(id);
		return t == null ? 0 : t.durationMs;
	}

	// ---------------------------------------------------------------- database file

	static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++)
			sb.append(i > 0 ? "\t" : "").append(parts[i].replace('\t', ' '));
		return sb.toString();
	}

	private static String joinIds(List<Integer> ids) {
		return ids.stream().map(String::valueOf).collect(Collectors.joining(","));
	}

	private static List<Integer> splitIds(String s) {
		return Arrays.stream(s.split(",")).filter(p -> p.length() > 0).map(Integer::valueOf)
				.collect(Collectors.toCollection(ArrayList::new));
	}

	private static File dbFile() {
		return dbPath == null ? null : new File(dbPath, DB_FILE_NAME);
	}

	/** Loads the database; returns 1 when there was none yet (a new database), else 0. */
	static int init() {
		clearAll();
		File f = dbFile();
		int iResult = 1;
		if (f != null && f.isFile()) {
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
				load(p);
				iResult = 0;
			} catch (IOException | RuntimeException e) {
				clearAll();
			}
		}
		initialised = true;
		if (iResult == 1)
			save();
		return iResult;
	}

	static void save() {
		File f = dbFile();
		if (f == null)
			return;
		Properties p = new Properties();
		p.setProperty("nextId", "" + nextId);
		for (Track t : tracks.values())
			p.setProperty("track." + t.id, t.row());
		for (Map.Entry<String, Integer> e : knownIds.entrySet())
			p.setProperty("known." + e.getKey(), "" + e.getValue());
		List<NamedList> lists = new ArrayList<NamedList>(favourites);
		lists.addAll(tempLists);
		for (int i = 0; i < lists.size(); i++) {
			NamedList l = lists.get(i);
			p.setProperty("list." + i, join("" + l.type, l.name, joinIds(l.ids)));
		}
		for (Map.Entry<Integer, TreeMap<Integer, String>> e : bookmarks.entrySet())
			p.setProperty("bookmarks." + e.getKey(), join(e.getValue().values().toArray(new String[0])));
		p.setProperty("excluded", join(excluded.toArray(new String[0])));
		p.setProperty("nowPlaying", join("" + npIndex, npChanged ? "1" : "0", "" + activeType, activeName,
				joinIds(nowPlaying)));
		File tmp = new File(f.getPath() + ".tmp");
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(tmp)) {
			p.store(out, "libcfjni stand-in library");
		} catch (IOException e) {
			return;
		}
		if (!tmp.renameTo(f)) {
			f.delete();
			tmp.renameTo(f);
		}
	}

	private static void load(Properties p) {
		nextId = Integer.parseInt(p.getProperty("nextId", "1"));
		for (int i = 0; p.getProperty("list." + i) != null; i++) {
			String[] f = p.getProperty("list." + i).split("\t", -1);
			NamedList l = new NamedList(Integer.parseInt(f[0]), f[1], splitIds(f[2]));
			(l.type == TYPE_FAVORITE ? favourites : tempLists).add(l);
		}
		for (String key : p.stringPropertyNames()) {
			String v = p.getProperty(key);
			if (key.startsWith("track.")) {
				Track t = Track.parse(Integer.parseInt(key.substring(6)), v);
				tracks.put(t.id, t);
				idByPath.put(t.path, t.id);
			} else if (key.startsWith("known.")) {
				knownIds.put(key.substring(6), Integer.valueOf(v));
			} else if (key.startsWith("bookmarks.")) {
				TreeMap<Integer, String> m = new TreeMap<Integer, String>();
				for (String name : v.split("\t"))
					m.put(Integer.valueOf(name.substring(0, name.indexOf('_'))), name);
				bookmarks.put(Integer.valueOf(key.substring(10)), m);
			}
		}
		for (String s : p.getProperty("excluded", "").split("\t")) {
			if (s.length() > 0)
				excluded.add(s);
		}
		String[] np = p.getProperty("nowPlaying", "-1\t0\t-1\t\t").split("\t", -1);
		npIndex = Integer.parseInt(np[0]);
		npChanged = np[1].equals("1");
		activeType = Integer.parseInt(np[2]);
		activeName = np[3];
		nowPlaying.addAll(splitIds(np[4]));
	}

	// ---------------------------------------------------------------- scanning

	private static String normalise(String path) {
		String s = path == null ? "" : path;
		while (s.length() > 1 && s.endsWith("/"))
			s = s.substring(0, s.length() - 1);
		return s;
	}

	/**
	 * Adds the audio files under the media path that are not in the library yet, leaving out the
	 * excluded folders. Tags are read outside the lock, so CheckNoRecords can show progress.
	 */
	static int scanMediaPath() {
		String root;
		Set<String> skip;
		synchronized (LOCK) {
			root = mediaPath;
			skip = new HashSet<String>(excluded);
		}
		if (root == null)
			return 0;
		List<File> files = new ArrayList<File>();
		collect(new File(root), skip, files, 0);
		int iAdded = 0;
		for (File f : files) {
			synchronized (LOCK) {
				if (idByPath.containsKey(f.getAbsolutePath()))
					continue;
			}
			Track t = CfjniTags.read(f);
			synchronized (LOCK) {
				if (addTrack(t))
					iAdded++;
			}
		}
		synchronized (LOCK) {
			if (iAdded > 0)
				save();
		}
		return iAdded;
	}

	private static void collect(File dir, Set<String> skip, List<File> out, int depth) {
		File[] entries = dir.listFiles();
		if (entries == null || depth > 32)
			return;
		Arrays.sort(entries);
		for (File e : entries) {
			if (e.isDirectory()) {
				if (!skip.contains(normalise(e.getAbsolutePath())))
					collect(e, skip, out, depth + 1);
			} else if (CfjniTags.isAudioFile(e.getName())) {
				out.add(e);
			}
		}
	}

	/** Adds a track; false if its path is in the library already. */
	static boolean addTrack(Track t) {
		if (idByPath.containsKey(t.path))
			return false;
		Integer known = knownIds.get(t.path);
		t.id = known != null && !tracks.containsKey(known) ? known : nextId++;
		knownIds.put(t.path, t.id);
		nextId = Math.max(nextId, t.id + 1);
		t.added = System.currentTimeMillis();
		tracks.put(t.id, t);
		idByPath.put(t.path, t.id);
		changed();
		return true;
	}

	/** Removes missing files, and with iSkipExcluded 0 also tracks in excluded folders. */
	static int removeDeleted(int iSkipExcluded) {
		List<Integer> gone = new ArrayList<Integer>();
		for (Track t : tracks.values()) {
			if (!new File(t.path).isFile() || (iSkipExcluded == 0 && isExcluded(t.path)))
				gone.add(t.id);
		}
		for (int id : gone)
			removeTrack(id);
		if (!gone.isEmpty())
			save();
		return gone.size();
	}

	private static boolean isExcluded(String path) {
		for (String e : excluded) {
			if (path.startsWith(e + "/"))
				return true;
		}
		return false;
	}

	private static void removeTrack(int id) {
		Track t = tracks.remove(id);
		if (t != null)
			idByPath.remove(t.path);
		bookmarks.remove(id);
		for (NamedList l : favourites)
			l.ids.removeAll(Collections.singleton(id));
		for (NamedList l : tempLists)
			l.ids.removeAll(Collections.singleton(id));
		for (int i = nowPlaying.size() - 1; i >= 0; i--) {
			if (nowPlaying.get(i) == id) {
				nowPlaying.remove(i);
				if (i < npIndex || npIndex >= nowPlaying.size())
					npIndex--;
			}
		}
		if (npIndex < 0 && !nowPlaying.isEmpty())
			npIndex = 0;
		npVersion++;
		changed();
	}

	/** RescanMedia(1): an empty library and no exclusions; favourites and bookmarks stay. */
	static void resetForFullRescan() {
		tracks.clear();
		idByPath.clear();
		tempLists.clear();
		excluded.clear();
		clearNowPlaying();
		searchTokens.clear();
		changed();
		save();
	}

	/** Open-with lookup; a file not in the library yet is added. Returns its id, or -1. */
	static int searchFile(String fileName, String folder) {
		String path = folder.endsWith("/") ? folder + fileName : folder + "/" + fileName;
		Integer id = idByPath.get(path);
		if (id != null)
			return id;
		File f = new File(path);
		if (!f.isFile() || !CfjniTags.isAudioFile(f.getName()))
			return -1;
		Track t = CfjniTags.read(f);
		addTrack(t);
		save();
		return t.id;
	}

	/** AudioService's MediaStore branch (Addtrack). Returns the track's id, or -1. */
	static int addFromMediaStore(String album, String artist, String path, String year, String title,
			int durationMs, int size, String mime) {
		if (path == null)
			return -1;
		Track t = new Track();
		t.path = path;
		t.album = album == null ? "" : album;
		t.artist = artist == null ? "" : artist;
		t.year = year == null ? "" : year;
		t.title = title == null ? new File(path).getName() : title;
		t.codec = mime == null ? "" : mime;
		t.durationMs = Math.max(1000, durationMs);
		t.size = size;
		if (addTrack(t))
			save();
		return idByPath.get(path);
	}

	// ---------------------------------------------------------------- lists

	private static void checkCaches() {
		if (cacheVersion != version) {
			flatCache.clear();
			groupCache.clear();
			artistAlbums = null;
			folders = null;
			cacheVersion = version;
		}
	}

	private static int cmp(String a, String b) {
		return a.compareToIgnoreCase(b);
	}

	/** The order of list type 0-8; ties go by title, then path. */
	private static Comparator<Track> order(final int type) {
		return new Comparator<Track>() {
			public int compare(Track a, Track b) {
				int c;
				switch (type) {
				case 1: c = cmp(a.artist, b.artist) != 0 ? cmp(a.artist, b.artist) : cmp(a.album, b.album); break;
				case 2: c = cmp(a.album, b.album); break;
				case 3: c = b.rating - a.rating; break;
				case 4: c = cmp(a.genre, b.genre); break;
				case 5: c = cmp(a.fileName(), b.fileName()); break;
				case 6: c = cmp(a.folder(), b.folder()) != 0 ? cmp(a.folder(), b.folder())
						: cmp(a.fileName(), b.fileName()); break;
				case 7: c = Long.compare(b.added, a.added); break;
				case 8: c = Long.compare(b.played, a.played); break;
				default: c = 0; break;
				}
				if (c == 0)
					c = cmp(a.title, b.title);
				return c != 0 ? c : a.path.compareTo(b.path);
			}
		};
	}

	/** Built-in lists: 0 title, 1 artist, 2 album, 3 rated, 4 genre, 5 file, 6 folder, 7 added, 8 played. */
	static List<Integer> flat(int type) {
		checkCaches();
		List<Integer> ids = flatCache.get(type);
		if (ids == null) {
			List<Track> l = new ArrayList<Track>();
			for (Track t : tracks.values()) {
				if ((type != 8 || t.played > 0) && (type != 3 || t.rating > 0))
					l.add(t);
			}
			Collections.sort(l, order(type));
			ids = new ArrayList<Integer>();
			for (Track t : l)
				ids.add(t.id);
			flatCache.put(type, ids);
		}
		return ids;
	}

	static NamedList favourite(String name) {
		for (NamedList l : favourites) {
			if (l.name.equalsIgnoreCase(name))
				return l;
		}
		return null;
	}

	/** A temporary list by type and name; if no name matches, the latest list of that type. */
	static NamedList tempList(int type, String name) {
		NamedList latest = null;
		for (NamedList l : tempLists) {
			if (l.type == type) {
				if (l.name.equals(name))
					return l;
				latest = l;
			}
		}
		return latest;
	}

	/** The ids of list (type, name); the name is ignored for the built-in types 0-13. */
	static List<Integer> list(int type, String name) {
		if (type >= 0 && type <= 8)
			return flat(type);
		if (type == TYPE_NOW_PLAYING)
			return nowPlaying;
		NamedList l = type == TYPE_FAVORITE ? favourite(name) : type > TYPE_FAVORITE ? tempList(type, name) : null;
		return l == null ? Collections.<Integer>emptyList() : l.ids;
	}

	static int fill(List<Integer> src, int start, int count, int[] ids, int[] types) {
		if (ids == null || start < 0 || start >= src.size())
			return -1;
		int n = Math.min(Math.min(count, ids.length), src.size() - start);
		for (int i = 0; i < n; i++) {
			ids[i] = src.get(start + i);
			if (types != null && i < types.length)
				types[i] = 0;
		}
		return 0;
	}

	/** Loads list (type, name) into now playing; type -1 or 13 only moves the current index. */
	static int setActive(int type, String name, int index) {
		if (type >= 0 && type != TYPE_NOW_PLAYING) {
			List<Integer> src = list(type, name);
			nowPlaying.clear();
			nowPlaying.addAll(src);
			activeType = type;
			activeName = name == null ? "" : name;
			npChanged = false;
			npVersion++;
		}
		npIndex = nowPlaying.isEmpty() ? -1 : index < 0 || index >= nowPlaying.size() ? 0 : index;
		save();
		return nowPlaying.isEmpty() ? -1 : 0;
	}

	/**
	 * CreateCustomPlayList(type, name, ids, n, mode). Type 13: the reordered now playing, mode is
	 * the playing item's index. Type 14: mode 0 new list, or new contents for an existing one
	 * (FavoriteTrackListUI's "Modify list"; the callers check for names in use before a new list),
	 * 1 append the ids not there yet (returns how many), 2 replace the order. Types 15 and above:
	 * create or replace.
	 */
	static int createList(int type, String name, int[] ids, int n, int mode) {
		List<Integer> given = new ArrayList<Integer>();
		for (int i = 0; ids != null && i < Math.min(n, ids.length); i++) {
			if (tracks.containsKey(ids[i]))
				given.add(ids[i]);
		}
		String s = name == null ? "" : name;
		int iResult = given.size();
		if (type == TYPE_NOW_PLAYING) {
			nowPlaying.clear();
			nowPlaying.addAll(given);
			npIndex = given.isEmpty() ? -1 : Math.max(0, Math.min(mode, given.size() - 1));
			npChanged = true;
			npVersion++;
		} else if (type == TYPE_FAVORITE) {
			NamedList l = favourite(s);
			if (mode == 0 ? s.trim().length() == 0 : l == null)
				return -1;
			if (mode == 0 && l == null) {
				favourites.add(new NamedList(type, s, given));
			} else if (mode == 1) {
				iResult = 0;
				for (int id : given) {
					if (!l.ids.contains(id)) {
						l.ids.add(id);
						iResult++;
					}
				}
			} else {
				l.ids.clear();
				l.ids.addAll(given);
				if (mode == 2 && activeType == TYPE_FAVORITE && activeName.equalsIgnoreCase(s) && !npChanged) {
					nowPlaying.clear();
					nowPlaying.addAll(given);
					npVersion++;
				}
			}
		} else if (type > TYPE_FAVORITE) {
			NamedList old = tempList(type, s);
			if (old != null && old.name.equals(s))
				tempLists.remove(old);
			tempLists.add(new NamedList(type, s, given));
		} else {
			return -1;
		}
		changed();
		save();
		return iResult;
	}

	static int removeList(int type, String name) {
		NamedList l = type == TYPE_FAVORITE ? favourite(name) : type > TYPE_FAVORITE ? tempList(type, name) : null;
		if (l == null)
			return -1;
		(type == TYPE_FAVORITE ? favourites : tempLists).remove(l);
		changed();
		save();
		return 0;
	}

	static String[] favouriteNames() {
		String[] names = new String[favourites.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = favourites.get(i).name;
		return names;
	}

	static int removeFromFavourite(String name, int trackId, int position) {
		NamedList l = favourite(name);
		if (l == null)
			return -1;
		if (position >= 0 && position < l.ids.size() && l.ids.get(position) == trackId)
			l.ids.remove(position);
		else if (!l.ids.remove(Integer.valueOf(trackId)))
			return -1;
		changed();
		save();
		return 0;
	}

	/** A device playlist becomes favourite list `name`, from the library tracks at its paths. */
	static int importPlaylist(String name, Object[] paths, int n) {
		if (name == null || paths == null || favourite(name) != null)
			return -1;
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < Math.min(n, paths.length); i++) {
			Integer id = paths[i] == null ? null : idByPath.get(paths[i].toString());
			if (id != null)
				ids.add(id);
		}
		if (ids.isEmpty())
			return 0;
		favourites.add(new NamedList(TYPE_FAVORITE, name, ids));
		changed();
		save();
		return ids.size();
	}

	/**
	 * atnpp: flag 0 appends to now playing, 1 inserts after the current track and after the tracks
	 * inserted there before, so a group added a track at a time keeps its order.
	 */
	static int addToNowPlaying(int trackId, int flag) {
		if (!tracks.containsKey(trackId))
			return -1;
		if (npInsertVersion != npVersion || npInsertFrom != npIndex)
			npInsertAt = npIndex + 1;
		nowPlaying.add(flag == 1 && npIndex >= 0 ? npInsertAt++ : nowPlaying.size(), trackId);
		npInsertFrom = npIndex;
		npIndex = Math.max(npIndex, 0);
		npChanged = true;
		npInsertVersion = ++npVersion;
		save();
		return 0;
	}

	/** rtfnp: removes the track from now playing, but never the current entry. */
	static int removeFromNowPlaying(int trackId) {
		for (int i = 0; i < nowPlaying.size(); i++) {
			if (nowPlaying.get(i) == trackId && i != npIndex) {
				nowPlaying.remove(i);
				if (i < npIndex)
					npIndex--;
				npChanged = true;
				npVersion++;
				save();
				return 0;
			}
		}
		return -1;
	}

	/** Maps a now-playing index to the index of the same track in the list it was loaded from. */
	static int indexInActualList(int type, int index) {
		if (index < 0 || index >= nowPlaying.size())
			return -1;
		List<Integer> src = list(type, type == activeType ? activeName : "");
		int id = nowPlaying.get(index);
		return index < src.size() && src.get(index) == id ? index : src.indexOf(id);
	}

	// ---------------------------------------------------------------- groups and folders

	/** Groups of list 1 (artist), 2 (album) or 4 (genre), with their tracks in that list's order. */
	static List<Group> groups(int type) {
		checkCaches();
		List<Group> g = groupCache.get(type);
		if (g == null) {
			g = split(flat(type), type);
			if (type == 1) {
				artistAlbums = new ArrayList<Group>();
				for (Group artist : g) {
					artist.firstSub = artistAlbums.size();
					artistAlbums.addAll(split(artist.ids, 2));
					artist.subCount = artistAlbums.size() - artist.firstSub;
				}
			}
			groupCache.put(type, g);
		}
		return g;
	}

	/** Splits ids into runs of equal artist (1), album (2), genre (4) or folder (6). */
	private static List<Group> split(List<Integer> ids, int type) {
		List<Group> g = new ArrayList<Group>();
		Group cur = null;
		for (int id : ids) {
			Track t = tracks.get(id);
			String key = type == 1 ? t.artist : type == 2 ? t.album : type == 4 ? t.genre : t.folder();
			if (cur == null || (type == 6 ? !cur.key.equals(key) : !cur.key.equalsIgnoreCase(key)))
				g.add(cur = new Group(key));
			cur.ids.add(id);
		}
		return g;
	}

	/**
	 * Multi-level lists. Level 0: the groups, as a representative track (the group's first) and
	 * the group index. Level 1: an artist's albums (representative track and album index), or
	 * the tracks of an album or genre. Level 2: the tracks of an artist's album.
	 * With ids null, only the count is returned.
	 */
	static int multiLevel(int type, int index, int level, int[] ids, int[] idx, int count) {
		if (type != 1 && type != 2 && type != 4)
			return 0;
		List<Group> g = groups(type);
		List<Group> sub = null;
		List<Integer> plain = null;
		int firstIndex = 0;
		if (level == 0) {
			sub = g;
		} else if (type == 1 && level == 1) {
			if (index < 0 || index >= g.size())
				return 0;
			firstIndex = g.get(index).firstSub;
			sub = artistAlbums.subList(firstIndex, firstIndex + g.get(index).subCount);
		} else {
			List<Group> from = type == 1 ? artistAlbums : g;
			if (index < 0 || index >= from.size())
				return 0;
			plain = from.get(index).ids;
		}
		int size = sub != null ? sub.size() : plain.size();
		if (ids == null)
			return size;
		int n = Math.min(Math.min(size, count), ids.length);
		for (int i = 0; i < n; i++) {
			ids[i] = sub != null ? sub.get(i).ids.get(0) : plain.get(i);
			if (idx != null && i < idx.length)
				idx[i] = sub != null ? firstIndex + i : i;
		}
		return n;
	}

	/** Folders holding tracks, by path, each with its tracks in file-name order. */
	static List<Group> folders() {
		checkCaches();
		if (folders == null)
			folders = split(flat(6), 6);
		return folders;
	}

	/** GetFolderData: fills index, representative id and track count; returns names joined by ';'. */
	static String folderData(int cap, int[] folderIdx, int[] repIds, int[] counts, int[] folderCount) {
		List<Group> f = folders();
		int n = Math.min(cap, f.size());
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < n; i++) {
			Group g = f.get(i);
			if (folderIdx != null && i < folderIdx.length)
				folderIdx[i] = i;
			if (repIds != null && i < repIds.length)
				repIds[i] = g.ids.get(0);
			if (counts != null && i < counts.length)
				counts[i] = g.ids.size();
			names.append(i > 0 ? ";" : "").append(g.key.substring(g.key.lastIndexOf('/') + 1));
		}
		if (folderCount != null && folderCount.length > 0)
			folderCount[0] = n;
		return names.toString();
	}

	static int folderTracks(int folderIdx, int count, int[] ids) {
		List<Group> f = folders();
		if (ids == null || folderIdx < 0 || folderIdx >= f.size())
			return 0;
		List<Integer> l = f.get(folderIdx).ids;
		int n = Math.min(Math.min(count, ids.length), l.size());
		for (int i = 0; i < n; i++)
			ids[i] = l.get(i);
		return n;
	}

	// ---------------------------------------------------------------- folder scan exclusion

	/** The first-level folders of a root; asking for a root again starts a new round of roots. */
	static List<String> subFolders(String root) {
		String r = normalise(root);
		if (fseRoots.contains(r))
			fseRoots.clear();
		fseRoots.add(r);
		List<String> names = new ArrayList<String>();
		File[] entries = new File(r).listFiles();
		if (entries != null) {
			Arrays.sort(entries);
			for (File e : entries) {
				if (e.isDirectory())
					names.add(normalise(e.getAbsolutePath()));
			}
		}
		fseFolders.put(r, names);
		return names;
	}

	/** Fills status (1 = excluded); returns the folder names, each followed by ':'. */
	static String subFolderInfo(int[] status, int count, String root) {
		List<String> l = fseFolders.get(normalise(root));
		if (l == null)
			l = subFolders(root);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < l.size() && i < count; i++) {
			String path = l.get(i);
			if (status != null && i < status.length)
				status[i] = excluded.contains(path) ? 1 : 0;
			sb.append(path.substring(path.lastIndexOf('/') + 1)).append(':');
		}
		return sb.toString();
	}

	/** Applies statuses (1 = excluded) to the folders in the order listed; 1 if anything changed. */
	static int processExclusion(int[] status, int n) {
		Set<String> next = new HashSet<String>(excluded);
		int i = 0;
		for (String root : fseRoots) {
			for (String path : fseFolders.get(root)) {
				if (status == null || i >= Math.min(n, status.length))
					break;
				if (status[i++] == 1)
					next.add(path);
				else
					next.remove(path);
			}
		}
		if (next.equals(excluded))
			return 0;
		excluded.clear();
		excluded.addAll(next);
		save();
		return 1;
	}

	// ---------------------------------------------------------------- search and bookmarks

	/**
	 * MusicSearch: mergeCode 1 adds the token to the search, 0 takes it out again (the suggestion
	 * provider's edited token). The result is the tracks whose title (0x000F), album (0x00F0),
	 * artist (0x0F00) or genre (0xF000) contain every token, with the fields the latest one matched.
	 */
	static int search(String token, int[] ids, int[] fields, int mergeCode, int max) {
		String q = token == null ? "" : token.trim().toLowerCase(Locale.ROOT);
		if (mergeCode == 0)
			searchTokens.remove(q);
		else if (q.length() > 0)
			searchTokens.add(q);
		int n = 0, cap = Math.min(max, Math.min(ids.length, fields.length));
		for (int id : searchTokens.isEmpty() ? Collections.<Integer>emptyList() : flat(0)) {
			Track t = tracks.get(id);
			int mask = 0;
			for (String s : searchTokens) {
				mask = (t.title.toLowerCase(Locale.ROOT).contains(s) ? 0x000F : 0)
						| (t.album.toLowerCase(Locale.ROOT).contains(s) ? 0x00F0 : 0)
						| (t.artist.toLowerCase(Locale.ROOT).contains(s) ? 0x0F00 : 0)
						| (t.genre.toLowerCase(Locale.ROOT).contains(s) ? 0xF000 : 0);
				if (mask == 0)
					break;
			}
			if (mask != 0 && n < cap) {
				ids[n] = id;
				fields[n++] = mask;
			}
		}
		return n;
	}

	static String[] bookmarkNames(int trackId) {
		TreeMap<Integer, String> m = bookmarks.get(trackId);
		return m == null ? new String[0] : m.values().toArray(new String[0]);
	}

	/** Names are "<ms>_<title>": 0 added, 1 one exists at that time, -1 no such track. */
	static int addBookmark(int trackId, int ms) {
		Track t = tracks.get(trackId);
		if (t == null || ms < 0)
			return -1;
		TreeMap<Integer, String> m = bookmarks.get(trackId);
		if (m == null)
			bookmarks.put(trackId, m = new TreeMap<Integer, String>());
		if (m.containsKey(ms))
			return 1;
		m.put(ms, ms + "_" + t.title);
		save();
		return 0;
	}

	static void removeBookmark(int trackId, String name) {
		TreeMap<Integer, String> m = bookmarks.get(trackId);
		if (m != null && m.values().remove(name)) {
			if (m.isEmpty())
				bookmarks.remove(trackId);
			save();
		}
	}
}
