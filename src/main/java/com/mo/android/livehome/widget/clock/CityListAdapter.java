/*
 * Feeds CityInfo objects to a ListView in insertion order, one single-line TextView per row
 * showing its toString. Items are only appended through addItem and no change is announced, so
 * CityChooseActivity adds everything before setting the adapter.
 */
package com.mo.android.livehome.widget.clock;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mo.android.livehome.R;

import java.util.ArrayList;
import java.util.List;

public class CityListAdapter extends BaseAdapter{
    private final LayoutInflater mInflater;
    private List<CityInfo> mItems=new ArrayList<CityInfo>();
    private Context mContext;

    public CityListAdapter(Context context){
        mContext=context;
        mInflater=LayoutInflater.from(context);
    }

    public void addItem(CityInfo item){
        mItems.add(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CityInfo cityInfo=(CityInfo)getItem(position);
        final TextView city;
        // Recycled rows are reused as they are, which needs clock_city_view's root to be a
        // TextView.
        if(convertView==null){
            city=(TextView)mInflater.inflate(R.layout.clock_city_view, parent,false);
        }else{
            city=(TextView)convertView;
        }
        city.setSingleLine(true);
        city.setMarqueeRepeatLimit(100);
        // Long names scroll as a marquee, repeating at most 100 times, while the row is selected.
        city.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        city.setText(cityInfo.toString());

        return city;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0, so click handlers must use the position rather than the id.
        return 0;
    }
}
