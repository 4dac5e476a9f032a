package com.pellatia.utils;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.StringTokenizer;

public class musicProviderNew extends ContentProvider
{
	String 								TAG			= "musicProviderNew";
	public static String 							AUTHORITY = "com.pellatia.utils.musicProviderNew";

	/**
	 * The MIME type for word.
	 */
	public static final String WORDS_MIME_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.pellatia.utils";

	/**
	 * The MIME type for definition.
	 */
	public static final String DEFINITION_MIME_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.pellatia.utils";
	int noOfRecords = 10  ;
	/**
	 * Content URI for this provider.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/music");


	static CCommandFramework m_cf;
	static int[] m_DisplayRecordResult = new int[100];
	static int[] m_DisplayFieldResult = new int[100];
	static int m_noOfRecords;
	String m_searchQuery = null;

	private static final int SEARCH_WORDS = 0;
	private static final int GET_WORD = 1;
	private static final int SEARCH_SUGGEST = 2;
	private static final int REFRESH_SHORTCUT = 3;
	String lastSearchToken = null;
	String lastSearchString = "";
	/**
	 * Nothing to initialize.
	 */
	public boolean onCreate() 
	{
		return true;
	}

	/**
	 * Queries the provider.
	 * 
	 * @param uri the URI to query.
	 * @param projection the columns to return for each row.
	 * @param selection the selection criteria.
	 * @param selectionArgs the selection criteria.
	 * @param unusedOrderBy unused.
	 * @return a cursor over the results.
	 * @throws IllegalArgumentException if selectionArgs are missing for a search.
	 * @throws IllegalArgumentException if the Uri format is invalid.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String unusedOrderBy) 
	{
		Cursor cursor = null; 
		
		// Codes come from sURIMatcher; any URI it does not map ends in IllegalArgumentException.
		switch (sURIMatcher.match(uri)) {
		case SEARCH_WORDS:
			if (selectionArgs == null) {
				throw new IllegalArgumentException(
						"selectionArgs must be provided for the Uri: " + uri);
			}
			cursor =  search(selectionArgs[0]);
			break;
		case GET_WORD:
			cursor =  getWord(uri);
			break;
		case SEARCH_SUGGEST:
			if (selectionArgs == null) {
				throw new IllegalArgumentException(
						"selectionArgs must be provided for the Uri: " + uri);
			}
			cursor =  getSuggestions(selectionArgs[0]);
			break;
		case REFRESH_SHORTCUT:
			// Only this case stores the query; refreshShortcut() itself returns null.
			m_searchQuery = selectionArgs != null ? selectionArgs[0] : null;
			cursor =  refreshShortcut(uri);			
			break;
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}

		return cursor;
	}

	private synchronized Cursor getSuggestions(String query) 
	{
		
		// Only the last getresults() call decides the returned cursor; stays null if no call is
		// made.
		Cursor temp = null;
		String holdString = null;
		if (lastSearchString != null) {
			// Query grew: rerun the previous token with 0, then every space-separated token with
			// 1. E.g. "ab" then "ab cd" calls (last token,0), ("ab",1), ("cd",1).
			if (query.length() > lastSearchString.length()) {
				if (lastSearchToken != null) {
					temp = searchMusic.getresults(lastSearchToken, 0,
							noOfRecords, this.getContext());
				}

				// space
				StringTokenizer st = new StringTokenizer(query);
				while (st.hasMoreTokens()) {
					holdString = st.nextToken();
					if (holdString != null) {
						temp = searchMusic.getresults(holdString, 1,
								noOfRecords, this.getContext());
					}
				}
			} else/* remve and search in all recs */
			{
				// Query same length or shorter: rerun the previous token with 0, then only the
				// final token with 1.
				if (lastSearchToken != null) {
					temp = searchMusic.getresults(lastSearchToken, 0,
							noOfRecords, this.getContext());
				}

				// space
				StringTokenizer st = new StringTokenizer(query);
				while (st.hasMoreTokens()) {
					holdString = st.nextToken();
				}
				if (holdString != null) {
					temp = searchMusic.getresults(holdString, 1, noOfRecords,
							this.getContext());
				} else {
					searchMusic.resetSearchParams();

				}
			}
		}
		// These fields persist across calls on this instance, so each result depends on the
		// previous query.
		lastSearchString = query;
		// Holds the last token seen, or null when the query had none.
		lastSearchToken = holdString;

		return temp;
	}

	private Cursor getWord(Uri uri) 
	{
		Cursor temp = null;
		
		return temp;
	}

	private Cursor search(String query) 
	{
		return null;
	}

	private Cursor refreshShortcut(Uri uri) 
	{
		return null;
	}

	/**
	 * Returns the MIME type of the data at the given URI.
	 * 
	 * @param uri the URI to query.
	 * @return a MIME type string.
	 */
	@Override
	public String getType(Uri uri) {
		String result;
		// Must cover the same codes as query(), which dispatches on the same matcher.
		switch (sURIMatcher.match(uri)) {
		case SEARCH_WORDS:
			result = WORDS_MIME_TYPE;
			break;
		case GET_WORD:
			result = DEFINITION_MIME_TYPE;
			break;
		case SEARCH_SUGGEST:
			result = SearchManager.SUGGEST_MIME_TYPE;
			break;
		case REFRESH_SHORTCUT:
			result = SearchManager.SHORTCUT_MIME_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return result;
	}

	/**
	 * This method is required in order to query the supported types. It's also
	 * useful in our own query() method to determine the type of Uri received.
	 */
	private static final UriMatcher sURIMatcher = buildUriMatcher();

	/**
	 * Builds up a UriMatcher for search suggestion and shortcut refresh
	 * queries.
	 */
	private static UriMatcher buildUriMatcher() {
		String authority = AUTHORITY;
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(authority, "music", SEARCH_WORDS);
		// "#" matches only a numeric last segment.
		matcher.addURI(authority, "music/#", GET_WORD);
		// The bare path and the path with a trailing segment share one code.
		matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY,
				SEARCH_SUGGEST);
		matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
				SEARCH_SUGGEST);
		// Both shortcut forms map to REFRESH_SHORTCUT.
		matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT,
				REFRESH_SHORTCUT);
		matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_SHORTCUT
				+ "/*", REFRESH_SHORTCUT);
		return matcher;
	}

	/* The following methods are required, but not relevant. */

	/**
	 * The content provider can only be read, not modified.
	 * 
	 * @throws UnsupportedOperationException if called.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The content provider can only be read, not modified.
	 * 
	 * @throws UnsupportedOperationException if called.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The content provider can only be read, not modified.
	 * 
	 * @throws UnsupportedOperationException if called.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
