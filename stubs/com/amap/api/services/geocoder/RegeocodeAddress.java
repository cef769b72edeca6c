// Stand-in for AMap's RegeocodeAddress: the address parts of the nearest place in the stand-in place table.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	private final String province, city, district, township, formatAddress;

	RegeocodeAddress(String province, String city, String district, String township, String formatAddress) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.township = township;
		this.formatAddress = formatAddress;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getTownship() {
		return township;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
