/*
 * Holds a city's number, display names, English standard name and UTC offset string, and travels
 * between components as a Parcelable. All fields are written into one Bundle keyed by field name
 * and read back from that Bundle in the Parcel constructor, so the keys in writeToParcel and the
 * constructor must stay identical. toString gives "city,country", the form the chooser's
 * suggestions and typed-text matching compare against.
 */
package com.mo.android.livehome.widget.clock;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class CityInfo implements Parcelable{
    public int num;
    public String gmt;
    public String country_name;
    public String city_name;       
    public String city_name_standard;

    /**
     * These values are used only until the setters overwrite them with a database row.
     */
    public CityInfo() {
        num = 1;
        country_name = "American";
        city_name = "New York";
        city_name_standard = "New York";
        gmt = "-4";
    }

    public CityInfo(Parcel in) {
        Bundle data = in.readBundle();
        num = data.getInt("num");
        country_name = data.getString("country_name");
        city_name = data.getString("city_name");
        city_name_standard = data.getString("city_name_standard");
        gmt = data.getString("gmt");
    }
    
    public int getNum() {
        return num;
    }
    
    public void setNum(int num) {
        this.num = num;
    }

	public String getGmt() {
        return gmt;
    }
	
	public void setGmt(String gmt) {
        this.gmt = gmt;
    }
    
    public String getCity_name_standard() {
        return city_name_standard;
    }
    
    public void setCity_name_standard(String city_name_standard) {
        this.city_name_standard = city_name_standard;
    }

    public static CityInfo getDefaultCityInfo() {
        return null;
    }

    public String getCityName() {
        return city_name;
    }

    public void setCityName(String cityName) {
        city_name = cityName;
    }

    public String getCountryName() {
        return country_name;
    }

    public void setCountryName(String countryName) {
        country_name = countryName;
    }

    public void reLoadData() {

    }
    
    @Override
    public String toString(){
    	StringBuilder b = new StringBuilder();
    	b.append(city_name).append(",").append(country_name);
    	return b.toString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written to the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Bundle data = new Bundle();
        data.putInt("num", num);
        data.putString("country_name", country_name);
        data.putString("city_name", city_name);
        data.putString("city_name_standard", city_name_standard);
        data.putString("gmt", gmt);
        parcel.writeBundle(data);
    }

    /**
     * Parcelable needs this static CREATOR to rebuild objects; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<CityInfo> CREATOR = new Creator<CityInfo>() {
        public CityInfo createFromParcel(Parcel in) {
            return new CityInfo(in);
        }

        public CityInfo[] newArray(int size) {
            return new CityInfo[size];
        }
    };

}
