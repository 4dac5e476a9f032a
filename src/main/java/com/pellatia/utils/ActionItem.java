/*
 * Plain holder for one popup action's title, icon, click listener, tag, highlight id and menu id;
 * nothing is checked or derived.
 */
package com.pellatia.utils;

import android.graphics.drawable.Drawable;
import android.view.View.OnClickListener;

/**
 * One action of a QuickAction popup: title, icon, click listener, the tag handed to the item
 * view, and the highlight id (-1 for none).
 */
public class ActionItem {
	private String title;
	private Drawable icon;
	private OnClickListener listener;
	/**
	 * Set only through the four-argument constructor; the no-argument one leaves it 0.
	 */
	private int tag;
	/**
	 * -1 means no highlight until setHighlightId is called.
	 */
	private int highlightId = -1;
	/**
	 * Stays 0 unless setMenuId is called.
	 */
	private int menuId;

	public ActionItem() {
	}

	public ActionItem(String title, Drawable icon, OnClickListener listener, int tag) {
		this.title = title;
		this.icon = icon;
		this.listener = listener;
		this.tag = tag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public OnClickListener getListener() {
		return listener;
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	public int getTag() {
		return tag;
	}

	public int getHighlightId() {
		return highlightId;
	}

	public void setHighlightId(int highlightId) {
		this.highlightId = highlightId;
	}

	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}
}
