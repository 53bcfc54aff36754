/*
 * A screen for picking a city from the bundled city database. It hands the pick back as a
 * Parcelable CityInfo under the extra "city_info", with result code CITY_CHOOSE_RESULT. onCreate
 * makes sure the database file exists, then reads every row, sorted by the city name in the
 * current language, into the cities array. The same objects, in the same order, go into the list
 * adapter and into the auto-complete suggestions as "city,country" strings. Tapping a list row
 * returns that city at once, and tapping a suggestion only scrolls the list to it. The OK button
 * returns a city only when the typed text matches one. Array index and list position depend on
 * that shared order.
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

public class CityChooseActivity extends Activity{

    public static final int CITY_CHOOSE_RESULT = 0x24C;        //返回时的处理标志

    private CityDB citydb = null;

    private CityListAdapter adapter;               //城市列表内容的适配器，用来实现遍历后ListView的显示

    private CityInfo[] cities;
    private AutoCompleteTextView homeCity;         //要更改的其中一个文本框，用输入法方面的控件优化用户体验

    //AutoCompleteTextView的OnItemClickListener监听，点击弹出的提示项时，将城市列表定位到对应城市
    private AdapterView.OnItemClickListener onCityTextClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The suggestion text is a CityInfo.toString, so the first city with an equal string
            // is scrolled to. With no match the list stays put.
            String text= ((TextView)view).getText().toString();
            for(int index=0;index< cities.length;index++){
                if(cities[index].toString().equals(text)){
                    ((ListView)findViewById(R.id.city_list)).setSelection(index);
                    break;
                }
            }
        }
    };

    //OnClickLister方法可实现点击直接返回
    AdapterView.OnItemClickListener cityClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent result = new Intent();
            // The list position indexes cities because the adapter received the items
            // in the same order.
            result.putExtra("city_info",cities[position]);
            // Callers must test for CITY_CHOOSE_RESULT, not RESULT_OK.
            setResult(CITY_CHOOSE_RESULT,result);
            //完成
            CityChooseActivity.this.finish();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any language code containing "zh" selects the Chinese name columns and sort order, both
        // here and in the loop below.
        String lang = Locale.getDefault().getLanguage();
        setContentView(R.layout.clock_choosecity_layout);
        // If the database file can't be provided, the layout stays on screen with no data and no
        // listeners attached.
        if(!CityDB.checkCityDB(CityChooseActivity.this)){
            return;
        }
        citydb = new CityDB(CityChooseActivity.this);
        citydb.openOrCreateCityDatabase(CityChooseActivity.this);

        Cursor cursor=null;
        if (lang.contains("zh")) {
            cursor = citydb.selectAllRowsSortByCN();
        }else {
            cursor = citydb.selectAllRowsSortByEN();
        }
        cursor.moveToFirst();
        cities = new CityInfo[cursor.getCount()];
        adapter = new CityListAdapter(CityChooseActivity.this);
        ArrayAdapter<String> cityadapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line);

        // Column indexes follow the all_city order: 0 City_num, 1 CountryName_en, 2
        // CountryName_cn, 3 CityName_en, 4 CityName_cn, 5 gmt.
        for(int i=0;i<cursor.getCount();i++){
            cities[i]=new CityInfo();
            if (lang.contains("zh")) {
                cities[i].setCityName(cursor.getString(4));
                cities[i].setCountryName(cursor.getString(2));
            }else {
                cities[i].setCityName(cursor.getString(3));
                cities[i].setCountryName(cursor.getString(1));
            }
            // The float offset is kept as a string, such as "5.75", and parsed again later by
            // BigDialClock.
            cities[i].setGmt(cursor.getString(5));
            // The English name is stored in every locale, so CityDB.selectCity can tell apart
            // cities that share a display name.
            cities[i].setCity_name_standard(cursor.getString(3));
            cities[i].setNum(cursor.getInt(0));
            adapter.addItem(cities[i]);
            cityadapter.add(cities[i].toString());
            cursor.moveToNext();
        }
        cursor.close();

        findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnOkClick();
            }
        });

        // 设置城市输入进行预测匹配
        homeCity = (AutoCompleteTextView)findViewById(R.id.search_input);
        homeCity.setAdapter(cityadapter);
        homeCity.setOnItemClickListener(onCityTextClickListener);

        ListView citylist = (ListView)findViewById(R.id.city_list);
        citylist.setAdapter(adapter);
        citylist.setCacheColorHint(0);

        citylist.setSelector(R.drawable.list_selector);
        citylist.setOnItemClickListener(cityClickListener);
    }

    /** 城市列表确定按钮处理 **/
    private void btnOkClick(){
        setHomeCityTag();
        // The tag is set only when setHomeCityTag finds a match. Otherwise the activity stays
        // open.
        if(homeCity.getTag()!=null){
            Intent result = new Intent();
            result.putExtra("city_info",(CityInfo)homeCity.getTag());
            setResult(CITY_CHOOSE_RESULT,result);
            CityChooseActivity.this.finish();
        }
    }


    /**
     * Text with a comma after its first character is split on commas, and both city and country
     * must match exactly: "Paris,France" matches, "Paris, France" does not because of the leading
     * space. Other text must equal a city name, and the first such city wins.
     */
    private void setHomeCityTag(){
        String home = homeCity.getText().toString();
        if(home.indexOf(",")>0){
            String[] tmp=home.split(",");
            for(CityInfo item:cities){
                if(tmp[0].equals(item.getCityName()))
                    if(tmp.length > 1 && tmp[1].equals(item.getCountryName())){
                        homeCity.setTag(item);
                        return;
                    }
            }
        }
        else{
            for(CityInfo item:cities){
                if(home.equals(item.getCityName())){
                    homeCity.setTag(item);
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // citydb is still null when checkCityDB failed and onCreate returned early.
        if(citydb!=null)
            citydb.close();
    }

}
