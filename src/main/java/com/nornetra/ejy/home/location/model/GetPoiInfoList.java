/*
 * Holds result and error codes plus a ResData payload with a count and a POIInfo list, each entry
 * a serializable record of a point's name, address, price, sales, contact numbers, rating and
 * coordinates.
 */
package com.nornetra.ejy.home.location.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GetPoiInfoList {
	public String resCode;
	public String errCode;
	public ResData resData;

	public class POIInfo implements Serializable {

		private static final long serialVersionUID = 201603301919L;

		// INFO
		public String poiId;
		public String poiName;// 景点Name
		public String poiAddress;// 景点地址
		public String poiPrice;
		public String salesVolume;// 销量
		public String poi_label;
		
		public String telNo;//POI的联系电话

		public String searchKeyWord;// 查询关键字
		/**
		 * Numeric fields default to zero, so an entry whose distance or coordinates were never set
		 * reads as 0 rather than null.
		 */
		public long distance = 0;// 距离
		public double gYaxis = 0.0;// 纬度
		public double gXaxis = 0.0;// 经度
		
		public String thumbnail;//pic
		
		public String phoneNo;//本地电话
		public String phoneName;//游客服务电话户主姓名

		public short isPay = 0;//是否有门票
		
		public String rate;//用户评分
		
		public String order;//从附近城市规划中过来的，存在这个值，需要与poiid存一起
		public String isDetail;//1获取下7种图片信息，0:不获取;
		

	}

	public class ResData {
		public int count;

		public ArrayList<POIInfo> list = new ArrayList<POIInfo>();
	}
}
