/*
 * Shows a popup of action items, inflated from a layout that the skin manager picks, and places it
 * relative to an anchor view. Callers add ActionItems and then call one of the show methods. Each
 * show method runs preShow and measures the root, then works out a screen position and an up or
 * down animation from where the anchor sits. It then builds or refreshes the item views in mTrack,
 * shows the window, and plays the track animation if that is enabled. Item views are only ever
 * appended, so later shows reuse existing views and add views only for items added since.
 * setDisplayPosition overrides the anchor geometry, but only for the vertical path of show(int).
 */
package com.pellatia.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pellatia.empNew.R;

import java.util.ArrayList;

/**
 * QuickAction popup, shows an action list as icons and text.
 * 
 * Has a fancy animation too.
 * 
 * Contains a list of ActionItems that are displayed as list
 */
public class QuickAction extends CustomPopupWindow {
	private final View root;
	private final LayoutInflater inflater;
	private final Context context;
	
	protected static final int ANIM_AUTO = 4;
	public final static int ANIM_GROW_FROM_LEFT = 1;
	public final static int ANIM_GROW_FROM_RIGHT = 2;
	public final static int ANIM_GROW_FROM_CENTER = 3;

	/**
	 * Holds one child view per action item, in actionList order; createActionList relies on that
	 * order.
	 */
	private ViewGroup mTrack;
	
	private final Animation mTrackAnim;
	/**
	 * The default ANIM_AUTO matches no case in setAnimationStyle, so the window's animation style
	 * is left as it was.
	 */
	private int animStyle;
	private boolean animateTrack;
	
	private int TextSize;
	
	/**
	 * Stays true until the first show of any kind. From then on, createActionList only refreshes icons
	 * and builds no new item views.
	 */
	private boolean bAddFurtherView = true;

	private int XOffset = 0;
	/**
	 * Items in display order; index i corresponds to child i of mTrack once shown.
	 */
	private ArrayList<ActionItem> actionList;
    private int flag = 0;
    private int hId = 0;

    // Position where to position popup window at, default values => Do not change
    private Rect m_AnchorRect = new Rect(-1, -1, -1, -1);
    /**
     * A -1 in either slot means no override is set; show(int) checks both slots.
     */
    private int [] m_iaLocations = { -1, -1 };

	public void animateTrack(boolean animateTrack) {
		this.animateTrack = animateTrack;
	}

	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public QuickAction(View anchor) {
		super(anchor);
		actionList = new ArrayList<ActionItem>();
		context = anchor.getContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A result of 0 from the skin lookup means the skin has no layout, so the default layout
		// is used instead.
		int iLayoutId = CSkinManager.getObj(context).getSkinLayout(8702);
		if (iLayoutId == 0)
			iLayoutId = CSkinManager.getObj(context).getDefaultLayout(8702);

		// Inflated without a parent, so show sets WRAP_CONTENT layout params before measuring.
		root = (ViewGroup) inflater.inflate(iLayoutId, null);
        // Returns false so that key events go on to default handling.
        root.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
		setContentView(root);
		
		ScrollView hsv = (ScrollView) root.findViewById(CSkinManager.getObj(context).getSkinId(11059));
		hsv.setBackgroundColor(CSkinManager.getObj(context).getSkinColor(4495));
		
		mTrackAnim = AnimationUtils.loadAnimation(anchor.getContext(), R.anim.rail);

		// Worked values: t=0 gives 1.2-1.21=-0.01, the peak of 1.2 is at t≈0.71 where the inner
		// term is 0, and t=1 gives 1.2-0.2025=0.9975.
		mTrackAnim.setInterpolator(new Interpolator() {
			public float getInterpolation(float t) {
				// Pushes past the target area, then snaps back into place.
				// Equation for graphing: 1.2-((x*1.55)-1.1)^2
				final float inner = (t * 1.55f) - 1.1f;
				return 1.2f - inner * inner;
			}
		});
		mTrack = (ViewGroup) root.findViewById(CSkinManager.getObj(context).getSkinId(11082));
		animStyle = ANIM_AUTO;
		animateTrack = true;
		bAddFurtherView = true;
	}

	public void addActionItem(ActionItem action) {
		actionList.add(action);
	}

	/**
	 * Horizontal orientation (any value except VERTICAL) shows at x=0 and the y computed below.
	 * VERTICAL discards both and derives position and gravity from estimated menu height.
	 */
	public void show(int iOrientation)
	{
		preShow();

		int xPos = 0, yPos=0;

        int[] location = new int[2];

		// Screen coordinates, so anchorRect and every comparison below are in screen pixels.
		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(
				location[0],
				location[1],
				location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		root.getMeasuredWidth();
		
		int rootHeight = root.getMeasuredHeight();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		yPos = anchorRect.top - rootHeight;


		boolean onTop = true;

		// This reduces to rootHeight > anchor height. Example: anchor 500..560, rootHeight 200
		// gives 200*2+300=700>560, so y=500 and onTop stays true. Otherwise y moves to the
		// anchor's bottom.
		if(rootHeight*2 + yPos  > anchorRect.bottom)
		{
			yPos = anchorRect.top;
			onTop = true;
		}
		else if (yPos < anchorRect.top) 
		{
			yPos = anchorRect.bottom;
			onTop = false;
		}
		
		// Not enough room above the anchor overrides the choice above. Example: top 100,
		// rootHeight 200 gives y = anchor bottom.
		if (rootHeight > anchorRect.top ) {
			yPos = anchorRect.bottom;
			onTop = false;
		}

		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
		// Must run before bAddFurtherView is cleared: the first show builds all views, and later
		// shows only refresh icons and append new ones.
		createActionList();
		bAddFurtherView = false;

		if (iOrientation == LinearLayout.VERTICAL) {
			// The cast requires the track view in the skin layout to be a LinearLayout.
			LinearLayout l = (LinearLayout) mTrack;
			l.setOrientation(iOrientation);
			// Each item is estimated at 48dp; at density 2.0 that is 96px, so 5 items give an
			// estimated menu height of 480px.
			int iApproxHeightOfMenuItem = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());

			int iApproxHeightOfMenu = iApproxHeightOfMenuItem * actionList.size();
			int iGravity = Gravity.NO_GRAVITY;

			// Use one of location RECT
			if ((m_iaLocations[0] != -1) && (m_iaLocations[1] != -1)) {
				anchorRect = m_AnchorRect;
				location = m_iaLocations;
			}

			// An empty rectangle or a (0,0) location centres the popup on screen with zero
			// offsets.
			if (anchorRect.isEmpty() || ((location[0] == 0) && (location[1] == 0))) {
				iGravity = Gravity.CENTER;
				xPos = yPos = 0;
			} else {
				// If the anchor plus the menu estimate would fill the screen minus 25dp, the track
				// gets that top padding; nothing here resets it on later shows.
				int iTopPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, context.getResources().getDisplayMetrics());
				if ((anchorRect.height() + iApproxHeightOfMenu) >= (screenHeight - iTopPadding))
					l.setPadding(l.getPaddingLeft(), iTopPadding, l.getPaddingRight(), l.getPaddingBottom());

				// With BOTTOM gravity the y value is an offset from the screen bottom, here the
				// anchor's height.
				if ((anchorRect.bottom + iApproxHeightOfMenuItem) >= screenHeight) {
					// Assumption - There is a button below the textview
					iGravity = Gravity.BOTTOM | Gravity.LEFT;
					xPos = location[0];
					yPos = anchorRect.height();
				} else if ((anchorRect.top - iApproxHeightOfMenuItem) <= 0) {
					// Assumption - There is a button above the textview
					iGravity = Gravity.TOP | Gravity.LEFT;
					xPos = location[0];
					yPos = anchorRect.height();
				} else {
					// Get the entire menu appear next to the button
					iGravity = Gravity.TOP | Gravity.LEFT;
					xPos = location[0];
					yPos = location[1];
						
				}
			}
				
			window.showAtLocation(anchor, iGravity, xPos, yPos);
		} else
			window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

		// Runs on every show while animateTrack is true, which is the default.
		if (animateTrack) mTrack.startAnimation(mTrackAnim);
	}
	
	/**
	 * Same vertical placement as show(int) with horizontal layout, but the popup's left edge
	 * follows the anchor's left edge.
	 */
	public void show_album()
	{
		preShow();

		int xPos = 0, yPos=0;

		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(
				location[0],
				location[1],
				location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootWidth = root.getMeasuredWidth();
		
		
		int rootHeight = root.getMeasuredHeight();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		
		int screenHeight = windowManager.getDefaultDisplay().getHeight(); 
		CTrackInfo.logData(""+screenHeight);	
		
		// Shifts left when the popup would overflow. Example: screen 1080, anchor left 900, width
		// 300 gives 180>300 false, so x=780 and the right edge lands at 1080.
		xPos = (screenWidth-anchorRect.left)>rootWidth?anchorRect.left:(screenWidth-rootWidth);
		
		yPos = anchorRect.top - rootHeight;


		boolean onTop = true;

		if(rootHeight*2 + yPos  > anchorRect.bottom)
		{
			yPos = anchorRect.top;
			onTop = true;
		}
		else if (yPos < anchorRect.top) 
		{
			yPos = anchorRect.bottom;
			onTop = false;
		}
		
		if (rootHeight > anchorRect.top ) {
			yPos = anchorRect.bottom;
			onTop = false;
		}

		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
		createActionList();
		bAddFurtherView = false;
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		if (animateTrack) mTrack.startAnimation(mTrackAnim);
	}

	public void hide() {
		// Dismisses only when shown, so calling hide twice does nothing the second time.
		if (window != null && window.isShowing())
			window.dismiss();
	}

	public void setoffset(int offset) {
		XOffset = offset;
	}
	
	/**
	 * Places the popup at a fixed (60,60). Only y changes, to the anchor's bottom, when the popup
	 * is taller than the space above the anchor.
	 */
	public void show()
	{
		preShow();

		int xPos = 0, yPos=0;

		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(
				location[0],
				location[1],
				location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		root.getMeasuredWidth();
		
		
		int rootHeight = root.getMeasuredHeight();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();

		xPos = 0+60;
		
		yPos = 60;


		boolean onTop = true;

		if (rootHeight > anchorRect.top ) {
			yPos = anchorRect.bottom;
			onTop = false;
		}

		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
		createActionList();
		bAddFurtherView = false;
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		if (animateTrack) mTrack.startAnimation(mTrackAnim);
	}

	/**
	 * onTop selects the PopUp or PopDown variant of the left, right or centre style.
	 */
	private void setAnimationStyle(int screenWidth, final int requestedX, final boolean onTop) {
		switch (animStyle) {

		case ANIM_GROW_FROM_LEFT:
			window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			break;

		case ANIM_GROW_FROM_RIGHT:
			window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			break;

		case ANIM_GROW_FROM_CENTER:
			window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			break;
		}
	}


	/**
	 * mTrack holds one child per action shown before, in actionList order: their icons are
	 * refreshed, and actions added since get their views after them.
	 */
	private void createActionList() {
		View view;
		int iTag = 0;

		if (bAddFurtherView == false) {
			// Views already exist, only refresh the icons
			for (int i = 0; i < mTrack.getChildCount(); i++) {
				LinearLayout linear = (LinearLayout)mTrack.getChildAt(i);
			    ImageView img = (ImageView) linear.findViewById(R.id.icon);
			    img.setImageDrawable(actionList.get(i).getIcon());
			}
		}
		// Actions added since the last show have no view yet.
		if (mTrack.getChildCount() < actionList.size()) {
			// Starts at the current child count so existing views are not duplicated; for example,
			// 3 children and 5 items build views for items 3 and 4 only.
			for (int i = mTrack.getChildCount(); i < actionList.size(); i++) {
				String title = actionList.get(i).getTitle();
				Drawable icon = actionList.get(i).getIcon();
				View.OnClickListener listener = actionList.get(i).getListener();

				iTag = actionList.get(i).getTag();

				int iShowSelected = actionList.get(i).getHighlightId();

				view = getActionItem(title, icon, listener, iTag, iShowSelected);
				view.setFocusable(true);
				view.setClickable(true);
				// Index i equals the current child count here, so the view is appended.
				mTrack.addView(view,i);
			}
		}
	}
	
	public void setFlag(int i) {
		flag =i;
	}

	/**
	 * Inflates one action_item row and hides the icon or the title when it is null. It tags the
	 * image, text and container with iTag, so a shared listener can tell the rows apart through
	 * getTag.
	 */
	private View getActionItem(String title, Drawable icon,
	View.OnClickListener listener, int iTag, int iShowSelected) {
		 
		LinearLayout container = (LinearLayout) inflater.inflate(
								R.layout.action_item, null);
		
		ImageView img = (ImageView) container.findViewById(R.id.icon);
		TextView text = (TextView) container.findViewById(R.id.title);
		
		if (icon != null) 
		{
			img.setImageDrawable(icon);
			img.setTag(iTag);
			// Replaced in the title branch below whenever a title is present.
			text.setTextColor(CSkinManager.getObj(null).getSkinColorStateList(2368));
		} else {
			img.setVisibility(View.GONE);
		}
		 
		if (title != null) 
		{
			text.setText(title);
			text.setOnClickListener(listener);
			text.setTag(iTag);
			
			// No highlight: use the skin's color state list, otherwise the skin's highlight color
			if (iShowSelected == -1)
				text.setTextColor(CSkinManager.getObj(null).getSkinColorStateList(2368));
			else
				text.setTextColor(CSkinManager.getObj(null).getSkinColor(4499));
			
		} else {
			text.setVisibility(View.GONE);
		}
	
		if (listener != null)
		{
			// The container gets the click listener and the skin background only when a listener
			// exists.
			container.setOnClickListener(listener);
			container.setTag(iTag);
			container.setBackgroundDrawable(CSkinManager.getObj(null).getSkinDrawable(2367));
		}
		return container;
	}

	public void setHId(int Id) {		
		hId = Id;
	}

    /**
     * Stores the caller's rectangle and array as given, so later changes by the caller affect the
     * next show(int). Passing -1 in either array slot turns the override off.
     */
    public void setDisplayPosition(Rect r, int [] iaLocations) {
         m_AnchorRect = r;
         m_iaLocations = iaLocations;
    }
	
}
