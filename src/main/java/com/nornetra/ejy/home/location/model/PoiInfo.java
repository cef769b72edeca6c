/*
 * Starting-point descriptor pairing a name and starting place with x/y coordinates and a fromType
 * flag whose 0 and 1 values mark two origins; the constructor sets every field.
 */
package com.nornetra.ejy.home.location.model;

public class PoiInfo {
	
	/**
	 * 格放首页
	 * @param formatname
	 * @param startplace
	 */
	public PoiInfo(String formatname, String startplace, double xAxis, double yAxis, short fromType) {
		super();
		this.formatname = formatname;
		this.startplace = startplace;
		this.gXaxis = xAxis;
		this.gYaxis = yAxis;
		this.fromType = fromType; 
	}

	public String formatname;//格放名称
	public String startplace;//起点，人数多个地方
	public double gXaxis = 0.0d;
	public double gYaxis = 0.0d;
	public short fromType = 0;//0:格放行 / 1:附近城市
}
