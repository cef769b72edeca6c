/*
 * Version record holding five strings from the constructor; the download address is reachable both
 * as a public field and through getVerurl.
 */
package com.nornetra.ejy.data;

/**
 * 版本信息
 */
public class VersionInfo {

	public String verid;// 版本号
	public String verurl;// apk下载地址
	public String verdate;// 发布日期
	public String verdesc;// 版本说明
	public String flag;// 更新标识

	public VersionInfo(String verid, String verurl, String verdate, String verdesc, String flag) {
		this.verid = verid;
		this.verurl = verurl;
		this.verdate = verdate;
		this.verdesc = verdesc;
		this.flag = flag;
	}

	public String getVerurl() {
		return verurl;
	}
}
