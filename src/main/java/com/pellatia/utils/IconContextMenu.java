package com.pellatia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A dialog listing items, each a caption with an optional skinned icon. Picking one hands its
 * action id to the IconContextMenuOnClickListener.
 */
public class IconContextMenu {
	public interface IconContextMenuOnClickListener {
		public abstract void onClick(int menuId);
	}

	private final Activity parentActivity;
	private final ArrayList<String> m_alTitles = new ArrayList<String>();
	private final ArrayList<Integer> m_alIcons = new ArrayList<Integer>();
	private final ArrayList<Integer> m_alActions = new ArrayList<Integer>();
	private IconContextMenuOnClickListener clickHandler;

	/** id names the menu for its caller; the dialog is not managed by the activity. */
	public IconContextMenu(Activity parent, int id) {
		parentActivity = parent;
	}

	/** iconId is a skinned drawable id, or -1 for none. */
	public void addItem(Resources res, String title, int iconId, int actionId) {
		m_alTitles.add(title);
		m_alIcons.add(iconId);
		m_alActions.add(actionId);
	}

	/** titleId is a skinned string id. */
	public void addItem(Resources res, int titleId, int iconId, int actionId) {
		addItem(res, CSkinManager.getSkinnedString(titleId), iconId, actionId);
	}

	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		clickHandler = listener;
	}

	public Dialog createMenu(String menuItitle, int iconId) {
		final CSkinManager skin = CSkinManager.getObj(parentActivity);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(parentActivity, android.R.layout.select_dialog_item,
				android.R.id.text1, m_alTitles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				int iIcon = m_alIcons.get(position);
				tv.setCompoundDrawablesWithIntrinsicBounds(iIcon == -1 ? null : skin.getSkinDrawable(iIcon), null, null, null);
				return tv;
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setTitle(menuItitle);
		if (iconId != -1)
			builder.setIcon(skin.getSkinDrawable(iconId));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (clickHandler != null)
					clickHandler.onClick(m_alActions.get(which));
				dialog.dismiss();
			}
		});
		return builder.create();
	}
}
