/*
 * Lets the user pick a home city and a travel city from a city database and returns both as
 * CityInfo extras. onCreate reads every row into the cities array and fills two adapters in the
 * same order: a CityListAdapter for the scrolling list and a string adapter shared by both
 * auto-complete fields. A city becomes chosen when it is stored as the tag of a field, either by a
 * list click while that field has focus or by the text match that runs when OK is pressed. OK
 * returns a result only when both fields carry a tag.
 */
package com.mo.android.livehome.widget.clock;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.mo.android.livehome.R;

import java.util.Locale;

public class TravelColockCityChoose extends Activity {

	/**
	 * Each of these fields keeps its chosen CityInfo in its view tag, and btnOkClick reads the
	 * tags.
	 */
	private AutoCompleteTextView homeCity;
	private AutoCompleteTextView travelCity;
	CityDB citydb = null;
	/**
	 * Holds the cities in cursor order, so an index into this array is also a position in the city
	 * list.
	 */
	CityInfo[] cities;
	CityListAdapter adapter;
	/**
	 * Result code passed to setResult together with the two city extras.
	 */
	public static final int CITY_CHOOSE_RESULT = 588;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The language code picks the sort order and which name columns fill each CityInfo.
		String lang = Locale.getDefault().getLanguage();

		setContentView(R.layout.clock_travelcity_layout);
		// When this check fails, the views are never wired up and cities stays null.
		if (CityDB.checkCityDB(TravelColockCityChoose.this)) {
			citydb = new CityDB(TravelColockCityChoose.this);
			citydb.openOrCreateCityDatabase(TravelColockCityChoose.this);

			Cursor c = null;

			if (lang.contains("zh")) {
				c = citydb.selectAllRowsSortByCN();
			} else {
				c = citydb.selectAllRowsSortByEN();
			}
			c.moveToFirst();

			// The array is sized from the row count, and the loop below advances the cursor
			// exactly once per slot.
			TravelColockCityChoose.this.cities = new CityInfo[c.getCount()];
			this.adapter = new CityListAdapter(this);
			// A single string adapter serves both fields, so each drop-down offers the same
			// toString values of the cities.
			ArrayAdapter<String> cityadapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
			for (int i = 0; i < c.getCount(); i++) {
				this.cities[i] = new CityInfo();
				// For "zh", columns 4 and 2 become the city and country names; otherwise columns 3
				// and 1 do. Column 3 also always fills the standard city name.
				if (lang.contains("zh")) {
					this.cities[i].setCityName(c.getString(4));
					this.cities[i].setCountryName(c.getString(2));
				} else {

					this.cities[i].setCityName(c.getString(3));
					this.cities[i].setCountryName(c.getString(1));
				}
				this.cities[i].setGmt(c.getString(5));
				this.cities[i].setCity_name_standard(c.getString(3));
				this.cities[i].setNum(c.getInt(0));
				adapter.addItem(this.cities[i]);
				cityadapter.add(this.cities[i].toString());
				c.moveToNext();
			}

			c.close();

			homeCity = (AutoCompleteTextView) findViewById(R.id.homeCity);
			homeCity.setAdapter(cityadapter);
			homeCity.setOnItemClickListener(onCityTextClickListener);

			travelCity = (AutoCompleteTextView) findViewById(R.id.travelCity);
			travelCity.setAdapter(cityadapter);
			travelCity.setOnItemClickListener(onCityTextClickListener);

			findViewById(R.id.btnOK).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							btnOkClick();
						}
					});

			ListView citylist = (ListView) findViewById(R.id.city_list);
			citylist.setAdapter(adapter);
			// A cache colour hint of 0 makes the list draw without a solid cached background while
			// scrolling.
			citylist.setCacheColorHint(0);
			citylist.setSelector(R.drawable.list_selector);
			citylist.setOnItemClickListener(cityClickListener);
		}

	}

	// Scrolls the city list to the entry picked from the auto-complete drop-down.
	private AdapterView.OnItemClickListener onCityTextClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TextView itemView = (TextView) view;
			String value = itemView.getText().toString();
			// Matches on text rather than position, because a filtered drop-down position does not
			// line up with the cities array.
			for (int i = 0; i < cities.length; i++) {
				if (cities[i].toString().equals(value)) {
					ListView citylist = (ListView) TravelColockCityChoose.this
							.findViewById(R.id.city_list);
					citylist.setSelection(i);
					break;
				}
			}

		}
	};

	/**
	 * The tag setters run first so that typed text which matches a city counts as a choice.
	 */
	private void btnOkClick() {
		setHomeCityTag();
		setTravelCityTag();
		// If either city is still unresolved, the activity stays open and sets no result.
		if (homeCity.getTag() == null || travelCity.getTag() == null)
			return;
		Intent data = new Intent();
		data.putExtra("homeCity", (CityInfo) homeCity.getTag());
		data.putExtra("travelCity", (CityInfo) travelCity.getTag());
		setResult(CITY_CHOOSE_RESULT, data);
		TravelColockCityChoose.this.finish();
	}

	AdapterView.OnItemClickListener cityClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// This indexes cities directly, since the list adapter received its items in the same
			// order.
			CityInfo city = cities[position];
			// The choice goes to whichever field has focus; if neither has it, the click is
			// ignored.
			if (homeCity.isFocused()) {
				homeCity.setText(city.toString());
				homeCity.setTag(city);

			} else if (travelCity.isFocused()) {
				travelCity.setText(city.toString());
				travelCity.setTag(city);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// citydb is still null when the database check failed, so there is nothing to close.
		if (citydb != null)
			citydb.close();

	}

	private void setHomeCityTag() {
		String home = this.homeCity.getText().toString();
		// Text with a comma after its first character is read as city and country; for example
		// "Paris,France" needs both parts to match. A comma at index 0 falls through to the
		// exact-name branch.
		if (home.indexOf(",") > 0) {
			String[] tmp = home.split(",");
			for (CityInfo item : cities) {
				if (tmp.length > 1 && tmp[0].equals(item.getCityName()) && tmp[1].equals(item.getCountryName())) {
					homeCity.setTag(item);
					return;
				}

			}
			// If nothing matches, any tag set earlier by a list click is left in place.
			return;

		} else {
			// Without a comma, the first city whose name equals the whole text wins.
			for (CityInfo item : cities) {
				if (home.equals(item.getCityName())) {
					this.homeCity.setTag(item);
					break;
				}
			}
		}
	}

	/**
	 * Same matching as setHomeCityTag, applied to the travel field.
	 */
	private void setTravelCityTag() {
		String travel = travelCity.getText().toString();
		if (travel.indexOf(",") > 0) {
			String[] tmp = travel.split(",");
			for (CityInfo item : cities) {
				if (tmp.length > 1 && tmp[0].equals(item.getCityName())
						&& tmp[1].equals(item.getCountryName())) {
					travelCity.setTag(item);
					return;
				}

			}
			return;

		} else {
			for (CityInfo item : cities) {
				if (travel.equals(item.getCityName())) {
					this.travelCity.setTag(item);
					break;
				}
			}
		}
	}
}
