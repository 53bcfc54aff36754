/*
 * Adapts a plain list of items for the dock, using each list position as the item id. It keeps the
 * list object it was given, so later changes to that list show through getCount and getItem.
 */
package com.mo.android.livehome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class DockApplicationsAdapter extends BaseAdapter {
    private List apps;
    private final LayoutInflater mInflater;
    private Context ctx;
    private Launcher launcher;
    
    public DockApplicationsAdapter(Context context, List appList) {
        apps=appList;
        ctx=context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the same list the adapter reads from, not a copy.
     */
    public List getApps() {
        return apps;
    }

    public int getCount() {
        return apps.size();
    }

    public Object getItem(int position) {
        return apps.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView when one is given, makes every cell focusable and shows an app's icon
     * above its title, as the grid drawer does.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every list entry must be an ItemInfo, or this cast fails.
        ItemInfo app=(ItemInfo)apps.get(position);
        if ( convertView == null) {
            convertView = mInflater.inflate(R.layout.application_boxed, parent, false);
        }
        convertView.setFocusable(true);
        // Only ApplicationInfo items get an icon and title; other ItemInfo kinds are left as the
        // inflated or recycled view shows them.
        if (app instanceof ApplicationInfo) {
            ((TextView) convertView).setCompoundDrawablesWithIntrinsicBounds(null, ((ApplicationInfo) app).icon, null, null);
            ((TextView) convertView).setText(((ApplicationInfo) app).title);
        }

        return convertView;
    }

    public void setLauncher( Launcher launcher){
        this.launcher=launcher;
    }
}
