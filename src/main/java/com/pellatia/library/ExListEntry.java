/*
 * Groups a parent EntryPair with a list of child EntryPairs, a level and a playlist name and id.
 */
package com.pellatia.library;

import java.util.ArrayList;
import java.util.List;

class ExListEntry
{		
	EntryPair epParent = new EntryPair();
	List<EntryPair> epChildren = new ArrayList<EntryPair>();
	int iLevel;
	String szPlaylistName;
	int iPlaylistId;

	public ExListEntry() {}
}
