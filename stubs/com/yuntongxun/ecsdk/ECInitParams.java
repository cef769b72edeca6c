// Stand-in for the yuntongxun voice SDK's ECInitParams: the account a device logs in with.
package com.yuntongxun.ecsdk;

public class ECInitParams {

	private String userid;

	public static ECInitParams createParams() {
		return new ECInitParams();
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserid() {
		return userid;
	}
}
