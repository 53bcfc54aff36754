/*
 * Mutable holder filled through setters; the name can be read back, while the code is only stored.
 */
package com.mo.android.livehome.widget.clock;

/**
 * A country of the weather service's country list: its name and ISO code.
 */
public class CountryCodeInfo {
	private String countryName;
	private String countryCode;

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
