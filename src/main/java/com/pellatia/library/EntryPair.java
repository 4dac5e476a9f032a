/*
 * Plain record holding a name plus an index, a count and an id.
 */
package com.pellatia.library;

class EntryPair
{
	String szName;
	int iIndex;
	int iCount;
	int iID;
}
