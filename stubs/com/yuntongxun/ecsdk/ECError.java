// Stand-in for the yuntongxun voice SDK's ECError: the result of a request (errorCode 200 = success).
package com.yuntongxun.ecsdk;

public class ECError {

	public static final int SUCCESS = 200;
	public static final int ERROR_PARAMS = 400;
	public static final int ERROR_NOT_LOGGED_IN = 401;
	public static final int ERROR_MIC_NOT_HELD = 403;
	public static final int ERROR_NOT_IN_MEETING = 404;
	public static final int ERROR_NOT_INITIALIZED = 503;

	public int errorCode;
	public String errorMsg;

	public ECError(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	static ECError success() {
		return new ECError(SUCCESS, "");
	}
}
