/*
 * Holds one day's weather as plain fields filled through setters. Getters exist only for the
 * condition, the four temperatures and the day of the week. WeatherReportClock reads the condition
 * and tempF or tempC from it.
 */
package com.mo.android.livehome.widget.clock;

import java.util.Date;

/**
 * One day of weather as WeatherNetMsg reads it: the forecast information, the current conditions
 * (merged into the first day) and the day's forecast. Temperatures are the strings of the reply.
 */
public class WeatherBean {
	private String city;
	private String postalCode;
	private String latitude;
	private String longitude;
	private String forecastDate;
	/**
	 * The only field kept as a Date; the rest stay as the strings they were set with.
	 */
	private Date currentDateTime;
	private String unitSystem;
	private String condition;
	/**
	 * The current temperature in Fahrenheit. WeatherReportClock shows this one when
	 * temperaturestyle is 1, and tempC otherwise.
	 */
	private String tempF;
	private String tempC;
	private String humidity;
	private String icon;
	private String windCondition;
	/**
	 * The weekday of the forecast day this bean stands for.
	 */
	private String dayOfWeek;
	/**
	 * The forecast low and high of the day, kept apart from the current tempF and tempC.
	 */
	private String tempL;
	private String tempH;

	public void setCity(String city) {
		this.city = city;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setForecastDate(String forecastDate) {
		this.forecastDate = forecastDate;
	}

	public void setCurrentDateTime(Date currentDateTime) {
		this.currentDateTime = currentDateTime;
	}

	public void setUnitSystem(String unitSystem) {
		this.unitSystem = unitSystem;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getTempF() {
		return tempF;
	}

	public void setTempF(String tempF) {
		this.tempF = tempF;
	}

	public String getTempC() {
		return tempC;
	}

	public void setTempC(String tempC) {
		this.tempC = tempC;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setWindCondition(String windCondition) {
		this.windCondition = windCondition;
	}

	public String getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public String getTempL() {
		return tempL;
	}

	public void setTempL(String tempL) {
		this.tempL = tempL;
	}

	public String getTempH() {
		return tempH;
	}

	public void setTempH(String tempH) {
		this.tempH = tempH;
	}
}
