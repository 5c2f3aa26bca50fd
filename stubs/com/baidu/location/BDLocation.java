// Stand-in for the Baidu location SDK's BDLocation: a position with its address parts, filled by util.BaiduMapManager.
package com.baidu.location;

/**
 * Holds no location type, unlike Baidu's BDLocation, whose getLocType tells a GPS, network or
 * failed fix apart.
 */
public class BDLocation {
	private String city, district, street, streetNumber, addrStr;
	private double latitude, longitude;
	private float radius;

	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getDistrict() { return district; }
	public void setDistrict(String district) { this.district = district; }
	public String getStreet() { return street; }
	public void setStreet(String street) { this.street = street; }
	public String getStreetNumber() { return streetNumber; }
	public void setStreetNumber(String streetNumber) { this.streetNumber = streetNumber; }
	public String getAddrStr() { return addrStr; }
	public void setAddrStr(String addrStr) { this.addrStr = addrStr; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public float getRadius() { return radius; }
	public void setRadius(float radius) { this.radius = radius; }
}
