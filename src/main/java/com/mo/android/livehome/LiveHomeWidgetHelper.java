/*
 * Supplies the launcher's widget picker. It is a process-wide singleton that, once init has stored
 * the Launcher, reads paired name and value string arrays into LHWidgetBean entries and wraps them
 * in a fixed ListAdapter. Each bean turns its binding value, one of the BIND_ constants, into an
 * icon, an item type code and an Intent for the activity that sets that widget up. init must run
 * before getSelectActionAdapter or any bean method, because all of them use mLauncher for
 * resources, inflation or intent context.
 */
package com.mo.android.livehome;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mo.android.livehome.util.Common;
import com.mo.android.livehome.widget.bookmark.BookmarkChooseActivity;
import com.mo.android.livehome.widget.calendar.CalendarWidgetActivity;
import com.mo.android.livehome.widget.clock.ClockChooseActivity;
import com.mo.android.livehome.widget.contact.ContactChooseStyleActivity;
import com.mo.android.livehome.widget.gmail.GmailWidgetActivity;
import com.mo.android.livehome.widget.sms.SMSWidgetActivity;
import com.mo.android.livehome.widget.sysseting.SystemSwitchWidgetActivity;
import com.mo.android.livehome.widget.weather.WeatherWidgetActivity;

import java.util.ArrayList;
import java.util.List;

public class LiveHomeWidgetHelper{
	
	private static LiveHomeWidgetHelper mInstance=null;
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized LiveHomeWidgetHelper getInstance(){
		if(mInstance==null)
			mInstance=new LiveHomeWidgetHelper();
		return mInstance;
	}
	
	private LiveHomeWidgetHelper(){}
	
	/**
	 * Set by init and replaced on each later call; null until then.
	 */
	private Launcher mLauncher;
	public void init(Launcher launcher){
		mLauncher=launcher;
	}
	
    /**
     * Binding values as parsed from the values array; LHWidgetBean switches on them to choose
     * icon, type code and target activity.
     */
    protected static final int BIND_LHSETTING = 0;
	protected static final int BIND_LHCLOCK = 1;
	protected static final int BIND_LHSMS = 2;
    protected static final int BIND_LHCONTACT = 3;
    protected static final int BIND_LHBOOKMARK = 4;
	protected static final int BIND_LHWEATHER = 5;
	protected static final int BIND_LHCALENDAR = 6;
	protected static final int BIND_LHGMAIL = 7;
	

	private List<LHWidgetBean> getList() {
		
		List<LHWidgetBean> result=new ArrayList<LHWidgetBean>();
		String[] menuBindingsNames = mLauncher.getResources().getStringArray(R.array.lhwidgets_entries);
		String[] menuBindingsValues = mLauncher.getResources().getStringArray(R.array.lhwidgets_values);
		int len;
		int pos;
		// Below SDK 7 the first entry and the last two are skipped (pos 1, len = length minus 2):
		// with 8 values that reads indices 1 to 5, six beans, while SDK 7 and up reads all 8. Each
		// value must parse as an int or parseInt throws NumberFormatException, and the names array
		// must be at least as long as the indices read.
		if (Common.getSdkVersion() < 7) {
			len = menuBindingsValues.length - 2;
			pos = 1;
		} else {
			len = menuBindingsValues.length;
			pos = 0;
		}
		for (int i = pos; i < len; i++) {
			int value = Integer.parseInt(menuBindingsValues[i]);
			String name = menuBindingsNames[i];
			LHWidgetBean bean = new LHWidgetBean(value, name);
			result.add(bean);
		}
		return result;
	}
	
	public ListAdapter getSelectActionAdapter() {
		// The list is read once here and the adapter keeps this snapshot; observer registration
		// does nothing, so the adapter never reports changes.
		final List<LHWidgetBean> lhWidgets=getList();
		return new ListAdapter(){

			@Override
			public int getCount() {
				return lhWidgets.size();
			}

			@Override
			public Object getItem(int position) {
				return lhWidgets.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getItemViewType(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled; the layout root must be a TextView for the cast below, and
				// both text and icon are set again on every call.
				if (convertView == null) {
			        convertView = mLauncher.getLayoutInflater().inflate(R.layout.lhwidget_list_item, parent, false);
			    }
				 LHWidgetBean bean=lhWidgets.get(position);
			     TextView textView = (TextView)convertView;
			     textView.setText(bean.getName());
			     textView.setCompoundDrawablesWithIntrinsicBounds(mLauncher.getResources().getDrawable(bean.getIconResourceId()), null, null, null);
				return convertView;
			}

			@Override
			public int getViewTypeCount() {
				return 1;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public boolean isEmpty() {
				return lhWidgets.isEmpty();
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer){
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
			}

			@Override
			public boolean areAllItemsEnabled() {
				return true;
			}

			@Override
			public boolean isEnabled(int position) {
				return true;
			}
			
		};
	}
    
    /**
     * An inner class rather than a static one, so its intents and icons rely on the enclosing
     * helper's Launcher.
     */
    public final class LHWidgetBean {
        /**
         * Binding value of the widget entry
         */
        private final int mBindingValue;
        private final String mName;
        
		/**
		 * Clock and any unlisted binding value keep the default 1006; e.g. BIND_LHSMS (2) gives
		 * 1003 and BIND_LHCALENDAR (6) gives 10007.
		 */
		public int getLHWidgetType(){
			int result=1006;
			switch (mBindingValue) {
				case BIND_LHSMS:
					result=1003;
					break;
				case BIND_LHCONTACT:
					result=1004;
					break;
				case BIND_LHBOOKMARK:
					result=1005;
					break;
				case BIND_LHWEATHER:
					result=10006;
					break;
				case BIND_LHGMAIL:
					result=1007;
					break;
				case BIND_LHSETTING:				
					result=1008;		
					break;
				case BIND_LHCALENDAR:
					result=10007;		
					break;
			}
			return result;
		}
		/**
		 * Never returns null: clock and any unknown value both open ClockChooseActivity.
		 */
		public Intent getLHWidgetIntent(){
			Intent intent=null;
			switch (mBindingValue) {
				case BIND_LHCLOCK:
					intent=new Intent(mLauncher,ClockChooseActivity.class);
					break;
				case BIND_LHSMS:
					intent=new Intent(mLauncher,SMSWidgetActivity.class);
					break;
				case BIND_LHCONTACT:
					intent=new Intent(mLauncher,ContactChooseStyleActivity.class);
					break;
				case BIND_LHBOOKMARK:
					intent=new Intent(mLauncher,BookmarkChooseActivity.class);
					break;
				case BIND_LHWEATHER:
					intent=new Intent(mLauncher,WeatherWidgetActivity.class);
					break;
				case BIND_LHGMAIL:
					intent=new Intent(mLauncher,GmailWidgetActivity.class);
					break;
				case BIND_LHSETTING:				
					intent=new Intent(mLauncher,SystemSwitchWidgetActivity.class);
					break;
				case BIND_LHCALENDAR:
					intent=new Intent(mLauncher,CalendarWidgetActivity.class);
					break;
				default:
					intent=new Intent(mLauncher,ClockChooseActivity.class);
					break;
			}
			return intent;
		}
        /**
         * Create a new LHWidgetBean.
         *
         * @param bindingValue binding value of the widget entry
         */
        public LHWidgetBean(int bindingValue, String name) {
            this.mBindingValue = bindingValue;
            mName = name;
            
        }

        public String getName() {
            return mName;
        }

        /**
         * Binding values not listed fall back to the generic widgets icon.
         */
        public int getIconResourceId() {
        	int iconResId=R.drawable.ic_launcher_lhwidgets;
        	switch (mBindingValue) {
			case BIND_LHCLOCK:
				iconResId=R.drawable.clock_widget;
				break;
			case BIND_LHSMS:
				iconResId=R.drawable.message_widget;
				break;
			case BIND_LHCONTACT:
				iconResId=R.drawable.contact_widget;
				break;
			case BIND_LHBOOKMARK:
				iconResId=R.drawable.bookmark_widget;
				break;
			case BIND_LHWEATHER:
				iconResId=R.drawable.weather_widget;
				break;
			case BIND_LHGMAIL:
				iconResId=R.drawable.gmail_widget;
				break;
			case BIND_LHSETTING:				
				iconResId=R.drawable.syswitch_widget;		
				break;
			case BIND_LHCALENDAR:				
				iconResId=R.drawable.calendar_widget;		
				break;
			}
            return iconResId;
        }

    }

}
