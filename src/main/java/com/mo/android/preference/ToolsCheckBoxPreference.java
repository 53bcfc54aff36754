/*
 * Check-box preference that hides its summary and shows a toolbar module icon to the left of its
 * title. initParams builds a list of preference keys whose positions line up with toolsDrawables.
 * onBindView looks up the preference's own key in that list and uses the drawable at the same
 * index, so a key that is not in the list shows no icon.
 */
package com.mo.android.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mo.android.livehome.R;

import java.util.Arrays;
import java.util.List;

/**
 * 自定义底板按钮偏好选择框
 * */
public class ToolsCheckBoxPreference extends CheckBoxPreference {

	/**
	 * The order must match the moudleNames array in initParams, because a key's index selects its
	 * drawable.
	 */
	private int[] toolsDrawables = new int[] {
			R.drawable.menubar_thumb, R.drawable.menubar_setting,
			R.drawable.menubar_taskmanager, R.drawable.menubar_theme,
			R.drawable.menubar_wallpaper, R.drawable.menubar_icon,
			R.drawable.menubar_effect };

	private List<String> moudleList = null;

	public ToolsCheckBoxPreference(Context context) {
		super(context, null);
		initParams();
	}

	public ToolsCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.checkBoxPreferenceStyle);
		initParams();
	}

	public ToolsCheckBoxPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initParams();
	}

	private void initParams() {
		// Every constructor calls this, and the null check keeps the list from being rebuilt.
		if (moudleList == null) {
			String[] moudleNames = new String[] { "MenuHandleBg",
					"moudleSetting", "moudleTaskmgr", "moudleTheme",
					"moudleWallpaper", "moudleIconmgr", "moudleTransition" };
			moudleList = Arrays.asList(moudleNames);
		}
	}

	@Override
	protected void onBindView(View view) {

		super.onBindView(view);

		// When the row root is a LinearLayout, its content is aligned vertically centred and to
		// the left.
		if (view instanceof LinearLayout) {
			((LinearLayout)view).setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		}
		TextView summary = ((TextView) view.findViewById(android.R.id.summary));
		summary.setVisibility(android.view.View.GONE);

		TextView title = ((TextView) view.findViewById(android.R.id.title));
		// For example, the key "moudleTheme" is at index 3 and gets menubar_theme; an unknown or
		// null key gives -1 and the title is left unchanged.
		int moudlePos = moudleList.indexOf(getKey());
		if (moudlePos >= 0) {
			title.setCompoundDrawablesWithIntrinsicBounds(getContext()
					.getResources().getDrawable(toolsDrawables[moudlePos]),
					null, null, null);
		}
	}

}
