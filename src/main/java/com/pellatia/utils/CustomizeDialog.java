/*
 * Builds a skinned, title-less dialog listing plain text items. Callers add items with addItem,
 * then call Show, which inflates the layout, colours the title, sets an optional title image,
 * fills a list whose rows alternate background tint and finally displays the dialog. Tapping any
 * row or calling onClick only dismisses it, and the tapped item is not reported.
 */
package com.pellatia.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellatia.empNew.R;

import java.util.ArrayList;
import java.util.List;

public class CustomizeDialog extends Dialog implements View.OnClickListener
{
	/**
	 * -1 means no title image; any other value is a skin drawable id.
	 */
	private int mTitleImage = -1; // Resource ID for Title Image

	private ArrayList<String> mItems = new ArrayList<String>();
	private Context mContext;
	private String mTitle;

	public CustomizeDialog(Context context, String szTitle, int iTitleImgResource)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mTitle = szTitle;
		mContext = context;
		mTitleImage = iTitleImgResource;
	}


	public void addItem(String szItemName)
	{
		mItems.add(szItemName);
	}




	/**
	 * Rebuilds the content view and a fresh adapter from the current items on every call, so items
	 * added after one Show appear the next time it is called.
	 */
	public void Show()
	{
		 setContentView(R.layout.dlg_main);

		TextView tv = (TextView) findViewById(R.id.textTitle);
		tv.setText(mTitle);
		tv.setTextColor(CSkinManager.getObj(mContext).getSkinColor(4523));
		if (mTitleImage != -1)
		{
			tv.setCompoundDrawablesWithIntrinsicBounds(CSkinManager.getObj(mContext).getSkinDrawable(mTitleImage), null, null, null);
		}
		else
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

		String [] ids= mItems.toArray(new String[mItems.size()]);
		ArrayAdapter<String> adapter = new CarListAdapter(mContext, R.layout.custom_listitem, ids);
		ListView lv = (ListView) findViewById(R.id.TextView01);
		lv.setBackgroundDrawable(CSkinManager.getObj(mContext).getSkinDrawable(2076));
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The isShowing checks keep dismiss from running on a dialog that is already
				// closed.
				if (isShowing())
					dismiss();
			}});
		show();

	}

	public void onClick(View v) { 

		if (isShowing())
			dismiss();

	}

	public class CarListAdapter extends ArrayAdapter<String> {
		/**
		 * Translucent black and grey, alternating by row: position 3 gives 3 % 2 = 1, the grey
		 * tint.
		 */
		private int[] colors = new int[] { 0x30000000, 0x30808080 };

		public CarListAdapter(Context context, int resource,
				int textViewResourceId, List<String> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		public CarListAdapter(Context context, int resource,
				int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
		}

		public CarListAdapter(Context context, int resource,
				int textViewResourceId) {
			super(context, resource, textViewResourceId);
		}

		public CarListAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		public CarListAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			int colorPos = position % colors.length;
			view.setBackgroundColor(colors[colorPos]);
			((TextView) view).setTextColor(CSkinManager.getObj(mContext).getSkinColor(4523));
			return view;
		}
	}

	/**
	 * Returning false suppresses the search key while the dialog is open.
	 */
	@Override
	public boolean onSearchRequested() { // Disable search
		return false;
	}
}
