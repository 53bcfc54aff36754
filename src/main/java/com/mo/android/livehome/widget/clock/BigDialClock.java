/*
 * Shows a large analog clock set to one city's time, with the city name in a white-text bubble
 * below it, stacked vertically and centered. The constructor turns the CityInfo's offset string
 * into minutes through setCalendarWithGMT and then adds the clock and the label in that order.
 * refresh passes straight on to the clock's reFresh.
 */
package com.mo.android.livehome.widget.clock;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mo.android.livehome.R;

public class BigDialClock extends LinearLayout implements GmtTimeIfc{

    BigDialLabelClock labelClock = null;
    TextView locationView = null;
    CityInfo cityInfo = null;
    boolean isShowLoc = true; // 是否显示地理位置


    public BigDialClock(Context context,CityInfo info) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        labelClock = new BigDialLabelClock(context);
        // labelClock must already exist at this point, because setCalendarWithGMT writes to it.
        setCalendarWithGMT(info.getGmt());
        setPadding(0, 5, 0, 5);
        locationView = new TextView(context);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lParams.topMargin = 6;
        locationView.setPadding(6, 3, 6, 3);
        locationView.setLayoutParams(lParams);
        addView(labelClock);
        addView(locationView);
        locationView.setText(info.getCityName());
        locationView.setTextSize(16);
        locationView.setTextColor(Color.WHITE);
        locationView.setBackgroundResource(R.drawable.clock_bubble);

    }

    public void refresh(){
        labelClock.reFresh();
    }

    /**
     * Hours become whole minutes: "5.75" gives 345 and "-5" gives -300. A null or non-numeric
     * string makes parseFloat throw before the clock is touched.
     */
    @Override
    public void setCalendarWithGMT(String gmt) {
        // gmt is the city's offset in hours, such as "-5" or "5.75".
        labelClock.setTimeOffset((int) (Float.parseFloat(gmt) * 60));
    }
}
