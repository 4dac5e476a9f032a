/*
 * Builds a share popup for one file and, when an entry is picked, sends the file and the preset
 * texts to the matching app. Image_Share asks the package manager which activities accept a send
 * intent of the content type, matches their names against fixed keys, and adds one ActionItem per
 * matched key to a QuickAction that it shows at once. A click on an item runs initShareItent for
 * that key, which attaches the extras and opens the system chooser for the first matching app. The
 * context, file path and current popup are static, so every instance shares them and
 * Image_ShareHide can close the popup without an instance.
 */
package com.pellatia.library;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.View;

import com.pellatia.utils.ActionItem;
import com.pellatia.utils.CSkinManager;
import com.pellatia.utils.QuickAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageShareMenu {
	/**
	 * These fields are static, so a newly constructed menu replaces the context and path that
	 * earlier menus' item clicks will use.
	 */
	static Context m_context;
	static QuickAction qa = null;
	public static String mInputPath;
	
	private String strSubject;
	private String strBody;
	private String strType;
	private String strSmsText;

	public ImageShareMenu(final Context context, final String FilePath) {
		this.strSubject = "";
		this.strBody = "";
		this.strType = "*/*";
		this.strSmsText = "";
		m_context = context;
		mInputPath = FilePath;
	}

	public void setSubject(final String szSub) {
		this.strSubject = szSub;
	}

	public void setBodyText(final String szBodyText) {
		this.strBody = szBodyText;
	}

	public void setContentType(final String szMimeType) {
		this.strType = szMimeType;
	}

	public void setSmsText(final String szSmsText) {
		this.strSmsText = szSmsText;
	}

	public void Image_Share(final int offset, View ShareMenu) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(this.strType);
		// Lower-case keys matched as substrings of each activity's lower-cased package and class
		// name; a key's index is also its menu id and picks the title and fallback icon in the
		// switch below.
		String[] SharingPlace = { "email", "gmail", "face", "twi", "picasa",
				"gplus", "blue", "mms" };
		// One flag per slot, set to 1 when a target matched; the match loop runs only over the
		// eight keys, so slot 8 stays 0.
		Integer[] Services = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		List<ResolveInfo> resInfo = m_context.getPackageManager().queryIntentActivities(share, 0);
		List<Drawable> DrawableIds = new ArrayList<Drawable>();
		for(int i=0;i<Services.length;i++)
			DrawableIds.add(null);
		if (!resInfo.isEmpty()) {
			// Every target is tested against every key, so one activity can fill several slots,
			// and a later match for the same key replaces the icon. Example: a package containing
			// "blue" sets slot 6 and stores its icon there.
			for (ResolveInfo info : resInfo) {
				for (int i = 0; i < SharingPlace.length; i++) {
					if (info.activityInfo.packageName.toLowerCase().contains(
							SharingPlace[i])
							|| info.activityInfo.name.toLowerCase().contains(
									SharingPlace[i])) {
						Services[i] = 1;
						DrawableIds.set(i, info.activityInfo.loadIcon(m_context.getPackageManager()));
					}
				}
			}
		}

		final List<ActionItem> ShareList = new ArrayList<ActionItem>();
		
		final QuickAction popup = new QuickAction(ShareMenu);
		qa = popup;
		// An item is made for every slot, matched or not, so ShareList index equals slot index
		// when items are picked out below.
		for (int i = 0; i < Services.length; i++) {
			final ActionItem Mode = new ActionItem();
			switch (i) {
			case 0:
				if (Services[i] == 1) {
					Mode.setTitle(CSkinManager.getSkinnedString(13150));
					if (DrawableIds.get(i) !=null)
						Mode.setIcon(DrawableIds.get(i));
					else
						Mode.setIcon(CSkinManager
							.getObj(m_context).getSkinDrawable(2220));
				}
				break;
			case 1:
				if (Services[i] == 1) {
					Mode.setTitle(CSkinManager.getSkinnedString(13146));
					if (DrawableIds.get(i) !=null)
						Mode.setIcon(DrawableIds.get(i));
					else
						Mode.setIcon(CSkinManager
							.getObj(m_context).getSkinDrawable(2199));
				}
				break;
			case 2:
				if (Services[i] == 1) {
					Mode.setTitle(CSkinManager.getSkinnedString(13145));
					if (DrawableIds.get(i) !=null)
						Mode.setIcon(DrawableIds.get(i));
					else
						Mode.setIcon(CSkinManager
							.getObj(m_context).getSkinDrawable(2177));
				}
				break;
			case 3:
				if (Services[i] == 1) {
					Mode.setTitle(CSkinManager.getSkinnedString(13153));
					if (DrawableIds.get(i) !=null)
						Mode.setIcon(DrawableIds.get(i));
					else
						Mode.setIcon(CSkinManager
							.getObj(m_context).getSkinDrawable(2428));
				}
				break;
			case 4:
				if (Services[i] == 1) {
					Mode.setTitle(CSkinManager.getSkinnedString(13151));
					if (DrawableIds.get(i) !=null)
						Mode.setIcon(DrawableIds.get(i));
					else
						Mode.setIcon(CSkinManager
							.getObj(m_context).getSkinDrawable(2326));
				}

				break;
			case 5:
				if (Services[i] == 1) {
					Mode.setTitle(CSkinManager.getSkinnedString(13147));
					if (DrawableIds.get(i) !=null)
						Mode.setIcon(DrawableIds.get(i));
					else
						Mode.setIcon(CSkinManager
							.getObj(m_context).getSkinDrawable(2200));
				}
				break;
			case 6:
				if (Services[i] == 1) {
					Mode.setTitle(CSkinManager.getSkinnedString(13144));
					if (DrawableIds.get(i) !=null)
						Mode.setIcon(DrawableIds.get(i));
					else
						Mode.setIcon(CSkinManager
							.getObj(m_context).getSkinDrawable(2078));
				}
				break;
			case 7:
				if (Services[i] == 1) {
					Mode.setTitle(CSkinManager.getSkinnedString(13149));
					if (DrawableIds.get(i) !=null)
						Mode.setIcon(DrawableIds.get(i));
					else
						Mode.setIcon(CSkinManager
							.getObj(m_context).getSkinDrawable(2078));
				}
				break;
			default:
				break;
			}
			Mode.setMenuId(i);
			ShareList.add(Mode);
			// The id is read back from the item so the right key is shared; qa is read at click
			// time.
			Mode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					qa.hide();
					initShareItent(SharingPlace[Mode.getMenuId()]);
				}
			});

		}

		// Only matched slots are added, in key order.
		for (int i = 0; i < Services.length; i++) {
			if (Services[i] == 1) {
				qa.addActionItem(ShareList.get(i));
			}
		}
		// Clicking the anchor reopens the same popup; qa is reassigned first because
		// Image_ShareHide sets it to null.
		ShareMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				qa = popup;
				qa.setAnimStyle(3);
				qa.setoffset(offset);
				qa.show(1);
			}
		});
		qa.setHId(-1);
		qa.setAnimStyle(3);
		qa.setoffset(offset);
		qa.show(1);
		qa.setFlag(1);

	}

	void initShareItent(String type) {
		boolean found = false;
		Intent share  = null;
		// The mms key uses a view intent with the mms-sms type instead of a send intent with the
		// configured type.
		if(type.equalsIgnoreCase("mms"))
		{
			share  = new Intent(Intent.ACTION_VIEW);
			share.setType("vnd.android-dir/mms-sms"); 
		}
		else
		{
			share  = new Intent(Intent.ACTION_SEND);
			share.setType(this.strType);
		}
		File PictureFile =  null;
		// An empty path means no file is attached.
		if (mInputPath.length() !=0)
			PictureFile = new File(mInputPath);
		List<ResolveInfo> resInfo = m_context.getPackageManager().queryIntentActivities(share, 0);

		if (!resInfo.isEmpty()) {
			// The first activity whose package or class name contains the key gets all extras, and
			// setPackage limits the chooser to that app. If none match, nothing is launched.
			for (ResolveInfo info : resInfo) {
				if (info.activityInfo.packageName.toLowerCase().contains(type)
						|| info.activityInfo.name.toLowerCase().contains(type)) {
					share.putExtra(Intent.EXTRA_SUBJECT, this.strSubject);
					share.putExtra(Intent.EXTRA_TEXT,
							Html.fromHtml(this.strBody));
					share.putExtra("sms_body", this.strSmsText);
					share.putExtra("compose_mode", true);	
					if (PictureFile !=null)
						share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(PictureFile));
					share.setPackage(info.activityInfo.packageName);
					found = true;
					break;
				}
			}
			
			if (!found)
				return;
			m_context.startActivity(Intent.createChooser(share, "Select"));
		}

	}
	/**
	 * Returns true only when a popup was showing and got hidden; clearing qa makes a second call
	 * return false.
	 */
	public static boolean Image_ShareHide()
	{
		boolean bFound = false;
		if (qa !=null && qa.window.isShowing())
		{
			qa.hide();
			qa = null;
			bFound = true;
		}
		return bFound;
	}
}
