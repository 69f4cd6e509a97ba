/*
 * Keeps one shared RelativeLayout over the activity for placing views, created lazily from
 * NativeUtilities.get_activity() and reused afterwards. get_cleaned_activity_layout returns it
 * detached from any parent, so add_layout_to_unity can attach it again to the activity content at
 * full size. The other methods change its gravity, children and visibility, and do nothing until
 * it has been created.
 */
package com.drarotra;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class AdvertisingUtilities {

	public static enum ViewPosition
	{
		Bottom, Top
	}
			
	private static RelativeLayout s_activity_layout = null;

	public static RelativeLayout get_cleaned_activity_layout()
	{
		if(s_activity_layout == null)
		{
			s_activity_layout = new RelativeLayout(NativeUtilities.get_activity());
		}
		else
		{
			// Detaching is needed because a view that already has a parent cannot be added again.
			// The cast expects a FrameLayout parent; any other parent type throws
			// ClassCastException.
			FrameLayout parent = (FrameLayout)s_activity_layout.getParent();
			
			if(parent != null)
			{
				parent.removeView(s_activity_layout);
			}
		}
		return s_activity_layout;
	}
	
	public static void set_layout_position(ViewPosition position)
	{
		int gravity = 0;
		
		// A null position throws NullPointerException here. Gravity 0 is only a default and is
		// replaced in both cases.
		switch(position)
		{
			case Bottom:
				gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				break;
			case Top:
				gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				break;
		}

		Logger.log(Logger.LOG_LEVEL.DEBUG, "Advertising Utilities: Setting Gravity to " + position.toString());

		// Gravity is stored on the layout itself, so a call made before the layout exists is lost
		// and is not applied later.
		if (s_activity_layout != null) {
			s_activity_layout.setGravity(gravity);
		}
	}

	public static void add_layout_to_unity(RelativeLayout layout)
	{
		if(layout != null)
		{
			Activity unity_activity = NativeUtilities.get_activity();
			unity_activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
	
	public static void remove_layout_view(View view)
	{
		if(s_activity_layout != null)
		{
			s_activity_layout.removeView(view);
		}
	}
	
	public static void reset_activity_layout()
	{
		if(s_activity_layout != null)
		{
			s_activity_layout.removeAllViews();
			s_activity_layout.setVisibility(View.GONE);
		}
	}

	public static void reset_activity_layout(View view)
	{
		if(s_activity_layout != null)
		{
			int child_index = s_activity_layout.indexOfChild(view);
			// Clears the layout only when the given view is still one of its children; otherwise
			// the layout and all its other views are left as they are.
			if(child_index != -1)
			{
				s_activity_layout.removeAllViews();
				s_activity_layout.setVisibility(View.GONE);
			}
		}
	}

	public static void set_activity_layout_visible(Boolean visible)
	{
		if(s_activity_layout != null)
		{
			if(visible)
			{
				s_activity_layout.setVisibility(View.VISIBLE);
			}
			else
			{
				s_activity_layout.setVisibility(View.GONE);
			}
		}
	}
	
	public static boolean activity_layout_children_visible()
	{
		if(s_activity_layout == null){
			Logger.log(Logger.LOG_LEVEL.DEBUG, "Advertising Utilities: activity_layout_children_visible layout not present");
			return false;
		}else if(s_activity_layout.getVisibility() != View.VISIBLE){
			Logger.log(Logger.LOG_LEVEL.DEBUG, "Advertising Utilities: activity_layout_children_visible layout not visible");
			return false;
		}
		
		Boolean layout_children_visible = true;

		int view_count = s_activity_layout.getChildCount();
		// There is no early exit, so each hidden child is logged. A visible layout with no
		// children gives true.
		for(int index = 0; index < view_count; ++index)
		{
			final View view = s_activity_layout.getChildAt(index);

			if(view.getVisibility() != View.VISIBLE)
			{
				Logger.log(Logger.LOG_LEVEL.DEBUG, "Advertising Utilities: activity_layout_children_visible view not visible Application : "+view.getContentDescription());
				layout_children_visible = false;
			}
		}
		return layout_children_visible;
	}
	
}
