/*
 * Stores user, session, order and UI-flag values in Android SharedPreferences through one static
 * getter/setter pair per entry. Each call looks up its file by name through the passed Context. A
 * getter then reads one key, returning a fixed or caller-supplied default when the key is absent.
 * A setter writes that key through an Editor. The user id and user image are also held in static
 * fields that act as a read-through cache, so those two setters update memory and disk together.
 * Some keys end with HttpRequestUtils.getVersionName(context), which gives each value returned by
 * that call its own separate entry.
 */
package com.nornetra.ejy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Static accessors over six preference files: "userinfo" (PREFERENCES_NAME), "nornetra",
 * "validate", "inforforum", "edriving" and "edriveorder". Every setter calls commit(), which
 * writes on the calling thread before returning, so any getter can read the value as soon as the
 * setter returns. Renaming a key or file constant stops existing stored values from being read.
 */
public class SharedPreferencesUtil {

	/**
	 * File name for order and booking details: orderId, bookingId, bookingType, driverId and the
	 * polling state and count. Order presence and the token go to EDRIVING_NAME instead, so
	 * clearing one file does not reset the other.
	 */
	public static final String EDRIVING_ORDER = "edriveorder";
	/**
	 * File name for the haveOrder flag, the eFirstLogin flag and the etoken string.
	 */
	public static final String EDRIVING_NAME = "edriving";

	
	/**
	 * Default file for most accessors. Several methods further down spell the literal "userinfo"
	 * instead of this constant and so reach the same file.
	 */
	public static final String PREFERENCES_NAME = "userinfo";
	
	public static final String EJYAPP_NAME = "nornetra";
	
	public static final String EJYAPP_VALIDATE = "validate";


	public static final String INFOR_FORUM = "inforforum";
	/**
	 * In-memory copy of the stored user id, shared by every caller in the process. Null or empty
	 * means "not loaded yet", so an empty stored value is re-read on each getUserId call.
	 */
	private static String userId;
	/**
	 * In-memory copy of the stored user image string, cached the same way as userId.
	 */
	private static String userImg;
	/**
	 * Returns the "stubcount" string from "userinfo", or "" when it was never written.
	 */
	public static String getStubData(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("stubcount", "");
	}
	public static void setStubData(Context context, String stubcount) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("stubcount", stubcount);
		editor.commit();
	}
	/**
	 * The three post_* values live in "inforforum", apart from the user data. Each has its own
	 * setter, so they are written as three separate commits rather than one.
	 */
	public static void setPostModelid(Context context, String modelid) {
		SharedPreferences pref = context.getSharedPreferences(INFOR_FORUM,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("post_modelid", modelid);
		editor.commit();
	}
	public static void setPostTitle(Context context, String title) {
		SharedPreferences pref = context.getSharedPreferences(INFOR_FORUM,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("post_title", title);
		editor.commit();
	}
	public static void setPostUserId(Context context, String userid) {
		SharedPreferences pref = context.getSharedPreferences(INFOR_FORUM,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("post_userid", userid);
		editor.commit();
	}
	/**
	 * The post_* getters default to "", so TextUtils.isEmpty tells callers the value is unset.
	 */
	public static String getPostTitle(Context context) {
		SharedPreferences pref = context.getSharedPreferences(INFOR_FORUM,
				Context.MODE_PRIVATE);
		return pref.getString("post_title", "");
	}
	public static String getPostModelid(Context context) {
		SharedPreferences pref = context.getSharedPreferences(INFOR_FORUM,
				Context.MODE_PRIVATE);
		return pref.getString("post_modelid", "");
	}
	public static String getPostUserId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(INFOR_FORUM,
				Context.MODE_PRIVATE);
		return pref.getString("post_userid", "");
	}


	/**
	 * Returns "0" rather than "" when "chat_id" is absent, so an isEmpty check cannot detect the
	 * unset case; compare against "0" instead. The chat_name and chat_pwd getters use the same "0"
	 * default.
	 */
	public static String getEM_userId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("chat_id", "0");
	}
	
	/**
	 * The parameter is named chat_ID here and in the name and pwd setters, but each setter writes
	 * only its own key.
	 */
	public static void setEM_userId(Context context, String chat_ID) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("chat_id", chat_ID);
		editor.commit();
	}

	public static String getEM_userName(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("chat_name", "0");
	}
	
	public static void setEM_userName(Context context, String chat_ID) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("chat_name", chat_ID);
		editor.commit();
	}
	
	public static String getEM_userPwd(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("chat_pwd", "0");
	}
	
	public static void setEM_userPwd(Context context, String chat_ID) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("chat_pwd", chat_ID);
		editor.commit();
	}
	
	/**
	 * "isinroom" is kept as a String, with "0" returned before any write. Callers compare text,
	 * not a boolean.
	 */
	public static String getIsInRoom(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("isinroom", "0");
	}
	
	public static void setIsInRoom(Context context, String isinroom) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("isinroom", isinroom);
		editor.commit();
	}
	
	/**
	 * Defaults to the text "offline" when "stateline" was never written.
	 */
	public static String getStateLine(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("stateline", "offline");
	}
	
	public static void setStateLine(Context context, String stateline) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("stateline", stateline);
		editor.commit();
	}
	/**
	 * 移动支付返回值
	 */
	public static String get_pay_token(Context context) {
		// Reads "paytoken", falling back to "0" when unset.
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("paytoken", "0");
	}
	
	public static void set_pay_token(Context context, String paytoekn) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("paytoken", paytoekn);
		editor.commit();
	}
	
	
	/**
	 * 订单消息id 值
	 */
	public static String get_Fly_orderid(Context context) {
		// Reads the same "orderid" key in "userinfo" that getAnShiFu_Orderid and
		// setAnShiFu_Orderid use. A write through either pair is seen by both; this getter returns
		// "0" when the key is absent.
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("orderid", "0");
	}
	
	public static void set_Fly_orderid(Context context, String orderid) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("orderid", orderid);
		editor.commit();
	}
	
	/**
	 * "area_token" and "recordId" both hold Strings, but they default differently: "0" here and ""
	 * in getRecordId.
	 */
	public static String getArea_Token(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("area_token", "0");
	}
	
	public static void setArea_Token(Context context, String recordId) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("area_token", recordId);
		editor.commit();
	}
	
	
	//版本信息
	public static String getVersionID(Context context) {
		// Returns "0" until setVersionID stores a value.
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("version","0");
	}

	public static void setVersionID(Context context, String recordId) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("version", recordId);
		editor.commit();
	}
	
	public static String getRecordId(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("recordId", "");
	}

	public static void setRecordId(Context context, String recordId) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("recordId", recordId);
		editor.commit();
	}
	
	/**
	 * When no value is stored, the fixed "315" is returned; the key "citycode_location" is
	 * separate from "citycode" below.
	 */
	public static String getCityCode_Location(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("citycode_location", "315");
	}

	public static void setCityCode_Location(Context context, String citycode_location) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("citycode_location", citycode_location);
		editor.commit();
	}
	
	
	/**
	 * When "citycode" is absent, the fixed string "101190101" is returned. Callers therefore
	 * always get a non-empty code, even before any location has been saved.
	 */
	public static String getCityCode(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("citycode", "101190101");
	}
	
	public static void setCityCode(Context context, String citycode) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("citycode", citycode);
		editor.commit();
	}
	
	

	public static String getRoomName(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("roomname", "");
	}
	
	public static void setRoomName(Context context, String roomname) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("roomname", roomname);
		editor.commit();
	}
	
	
	
	/**
	 * "name", "nickname" and "username" are three distinct keys in "userinfo". Writing one leaves
	 * the other two untouched, and all three default to "".
	 */
	public static String getName(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("name", "");
	}
	
	public static void setName(Context context, String name) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("name", name);
		editor.commit();
	}
	
	public static String getNickName(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("nickname", "");
	}
	
	public static void setNickName(Context context, String nickname) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("nickname", nickname);
		editor.commit();
	}
	
	
	/**
	 * The key is "Phone" with a capital P. Keys are case-sensitive, so any other accessor must use
	 * exactly this spelling to see the same value.
	 */
	public static String getPhone(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("Phone", "");
	}
	
	public static void setPhone(Context context, String Phone) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("Phone", Phone);
		editor.commit();
	}
	
	

	public static String getInviteCode(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("invite_code", "");
	}

	public static void setInviteCode(Context context, String inviteCode) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("invite_code", inviteCode);
		editor.commit();
	}
	
	
	/**
	 * The second argument is the fallback, returned only when "Token" is absent. Key "Token" is a
	 * different entry from the lowercase "token" used by getToken and setToken, even though both
	 * are in "userinfo".
	 */
	public static String getAnShiFu_Token(Context context, String Token) {
		SharedPreferences pref = context.getSharedPreferences(
				"userinfo", Context.MODE_APPEND);
		return pref.getString("Token", Token);
	}
	
	public static void setAnShiFu_Token(Context context, String Token) {
		SharedPreferences pref = context.getSharedPreferences(
				"userinfo", Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("Token", Token);
		editor.commit();
	}
	
	
	/**
	 * Reads "orderid", the same entry as get_Fly_orderid, but returns the caller's orderid
	 * argument when the key is absent instead of "0".
	 */
	public static String getAnShiFu_Orderid(Context context, String orderid) {
		SharedPreferences pref = context.getSharedPreferences(
				"userinfo", Context.MODE_APPEND);
		return pref.getString("orderid", orderid);
	}
	
	/**
	 * Overwrites the value also returned by get_Fly_orderid, because both pairs share the
	 * "orderid" key.
	 */
	public static void setAnShiFu_Orderid(Context context, String orderid) {
		SharedPreferences pref = context.getSharedPreferences(
				"userinfo", Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("orderid", orderid);
		editor.commit();
	}
	/**
	 * 判断订单是否调用
	 * @param context
	 * @param dingdanflag
	 * @return
	 */
	
	public static boolean getAnShiFu_dingdanflag(Context context, boolean dingdanflag) {
		// Returns the stored "dingdanflag" boolean, or the caller's dingdanflag argument when it
		// has never been set.
		SharedPreferences pref = context.getSharedPreferences(
				"userinfo", Context.MODE_APPEND);
		return pref.getBoolean("dingdanflag", dingdanflag);
	}
	
	public static void setAnShiFu_dingdanflag(Context context, boolean dingdanflag) {
		SharedPreferences pref = context.getSharedPreferences(
				"userinfo", Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("dingdanflag", dingdanflag);
		editor.commit();
	} 
	
	
	
	/**
	 * Defaults to a string of thirteen '0' characters, so an unset card number is never empty.
	 */
	public static String getMemberShipCard(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				"userinfo", Context.MODE_APPEND);
		return pref.getString("memberShipCard", "0000000000000");
	}

	public static void setMemberShipCard(Context context, String memberShipCard) {
		SharedPreferences pref = context.getSharedPreferences(
				"userinfo", Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("memberShipCard", memberShipCard);
		editor.commit();
	}
	
	
	/**
	 * Defaults to "A" when "levelDesc" was never written.
	 */
	public static String getlevelDesc(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				"userinfo", Context.MODE_APPEND);
		return pref.getString("levelDesc", "A");
	}

	public static void setlevelDesc(Context context, String levelDesc) {
		SharedPreferences pref = context.getSharedPreferences(
				"userinfo", Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("levelDesc", levelDesc);
		editor.commit();
	}
	   
	
	/**
	 * Read-through cache: the file is consulted only while the static userId is null or empty.
	 * Once a non-empty id is loaded or set, later calls return the field without touching disk or
	 * calling getVersionName.
	 */
	public static String getUserId(Context context) {
		if (TextUtils.isEmpty(userId)) {
			SharedPreferences pref = context.getSharedPreferences(
					"userinfo", Context.MODE_APPEND);
			// The key is "userId" followed by the current getVersionName result. An id saved while
			// that call returned one value is not found once it returns another; the method then
			// yields "".
			userId = pref.getString("userId" + HttpRequestUtils.getVersionName(context), "");
		}

		return userId;
	}

	/**
	 * Sets the static cache first, then persists under the version-suffixed key. A getUserId on
	 * any thread after this returns the new id without reading the file.
	 */
	public static void setUserId(Context context, String userid) {
		// Passing "" stores an empty id. The next getUserId then finds the cache empty and
		// re-reads the key, which also yields "".
		userId = userid;
		SharedPreferences pref = context.getSharedPreferences(
				"userinfo", Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("userId" + HttpRequestUtils.getVersionName(context), userid);
		editor.commit();
	}
	//用户性别
	public static String getUseSex(Context context) {
		// "usersex" is a String that defaults to "0". The getter is spelled getUseSex while the
		// setter is setUserSex.
		SharedPreferences pref = context.getSharedPreferences(
				"userinfo", Context.MODE_APPEND);
		return pref.getString("usersex", "0");
	}

	public static void setUserSex(Context context, String sex) {
		SharedPreferences pref = context.getSharedPreferences(
				"userinfo", Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("usersex", sex);
		editor.commit();
	}

	
	/**
	 * Same caching rule as getUserId: the file is read only while userImg is null or empty, and
	 * the key "userImg" has no version suffix.
	 */
	public static String getUserImg(Context context) {
		if (TextUtils.isEmpty(userImg)) {
			SharedPreferences pref = context.getSharedPreferences(
					"userinfo", Context.MODE_APPEND);
			userImg = pref.getString("userImg", "");
		}
		return userImg;
	}

	public static void setUserImg(Context context, String userimg) {
		// Assigned before the write, so the putString below stores this same value through the
		// field.
		userImg = userimg;
		SharedPreferences pref = context.getSharedPreferences(
				"userinfo", Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("userImg", userImg);
		editor.commit();
	}
	
	public static String getUserName(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("username", "");
	}
	
	public static void setUserName(Context context, String username) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("username", username);
		editor.commit();
	}

	/**
	 * Returns true for each new getVersionName result until setFristOpenApp stores a value under
	 * that result's key. Example: the flag is set false for one version name; after that call
	 * starts returning a different name, the new key is absent and this returns true again.
	 */
	public static boolean getFristOpenApp(Context context) {
		SharedPreferences pref = context.getSharedPreferences(EJYAPP_NAME,
				Context.MODE_APPEND);
		boolean fristopen = pref.getBoolean("fristopen" + HttpRequestUtils.getVersionName(context),
				true);
		return fristopen;
	}

	/**
	 * Writes under the same version-suffixed key that getFristOpenApp reads, in the "nornetra"
	 * file. The flag therefore survives calls that clear only "userinfo".
	 */
	public static void setFristOpenApp(Context context, boolean fristopen) {
		SharedPreferences pref = context.getSharedPreferences(EJYAPP_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("fristopen" + HttpRequestUtils.getVersionName(context), fristopen);
		editor.commit();
	}

	/**
	 * The password is kept as a plain String under "password", defaulting to "".
	 */
	public static String getPassword(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("password", "");
	}

	public static void setPassword(Context context, String password) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("password", password);
		editor.commit();
	}

	/**
	 * Returns false until setRememberPsw stores a value.
	 */
	public static boolean isRememberPsw(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getBoolean("isRemember", false);
	}

	public static void setRememberPsw(Context context, boolean isRemember) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("isRemember", isRemember);
		editor.commit();
	}
	
	
	
	/**
	 * Coordinates are stored as Strings. The second argument is the value returned when "userlon"
	 * was never written, so the caller chooses the fallback.
	 */
	public static String getUserLon(Context context, String userlon) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("userlon", userlon);
	}
			
	public static void setUserLon(Context context, String userlon) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("userlon", userlon);
		editor.commit();
	}
	
	/**
	 * Same pattern as getUserLon for "userlat". Both coordinates are written by separate commits,
	 * so they are saved independently.
	 */
	public static String getUserLat(Context context, String userlat) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("userlat", userlat);
	}
	
	public static void setUserLat(Context context, String userlat) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("userlat", userlat);
		editor.commit();
	}
	
	/**
	 * "cityname" and "poicity" are separate entries, both defaulting to "".
	 */
	public static String getCityName(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("cityname", "");
	}
	
	public static void setCityName(Context context, String cityname) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("cityname", cityname);
		editor.commit();
	}
	
	//POI城市名字
	public static String getPOICityName(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("poicity", "");
	}
	
	public static void setPOICityName(Context context, String poicity) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("poicity", poicity);
		editor.commit();
	}
	
	
	
	
	/**
	 * Stored with putLong, so the entry must stay a long. getLong throws ClassCastException if
	 * another type was ever written under "code". The argument is returned when the key is absent.
	 */
	public static long getCode(Context context, long code) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getLong("code", code);
	}

	public static void setCode(Context context, long code) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("code", code);
		editor.commit();
	}
	
	/**
	 * Writes lowercase "token", which is separate from the "Token" entry used by the AnShiFu pair.
	 */
	public static void setToken(Context context, String token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("token", token);
		editor.commit();
	}
	
	/**
	 * Returns the caller's token argument when "token" is absent.
	 */
	public static String getToken(Context context, String token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("token", token);
	}
	
	
	
	
	public static void setVipFlag(Context context, String VipFlag) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("VipFlag", VipFlag);
		editor.commit();
	}
	
	/**
	 * "VipFlag" is a String, and the second argument is returned when it was never written.
	 */
	public static String getVipFlag(Context context, String VipFlag) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		return pref.getString("VipFlag", VipFlag);
	}
	
	
	
	
	
			//订单Id
			public static String getOrderId(Context context){
				// Key "orderId" (capital I) in "edriveorder" is a different entry from "orderid"
				// in "userinfo". Defaults to "0".
				SharedPreferences preferences = context.getSharedPreferences(EDRIVING_ORDER,
						Context.MODE_PRIVATE);
				return preferences.getString("orderId", "0");
			}
			public static void setOrderId(Context context, String orderId){
				SharedPreferences preferences = context.getSharedPreferences(EDRIVING_ORDER,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("orderId", orderId);
				editor.commit();
			}
	
	/** 获取是否有订单*/
		public static boolean getHaveOrder(Context context){
			// Reads "haveOrder" from the "edriving" file and returns false when absent. It is not
			// updated by setOrderId, which writes to the other file.
			SharedPreferences preferences = context.getSharedPreferences(EDRIVING_NAME,
					Context.MODE_PRIVATE);
			return preferences.getBoolean("haveOrder", false);
		}
		
		
		public static void setHaveOrder(Context context, boolean haveOrder){
			SharedPreferences preferences = context.getSharedPreferences(EDRIVING_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("haveOrder", haveOrder);
			editor.commit();
		}
		
		/**
		 * 获取轮询方式
		 * */
		public static String getPollingState(Context context){
			// Returns "" until setPollingState stores a value.
			SharedPreferences preferences = context.getSharedPreferences(EDRIVING_ORDER,
					Context.MODE_PRIVATE);
			return preferences.getString("pollingState", "");
		}
		/**
		 * 设置轮询方式
		 * */
		public static void setPollingState(Context context, String pollingState){
			SharedPreferences preferences = context.getSharedPreferences(EDRIVING_ORDER,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("pollingState", pollingState);
			editor.commit();
		}
		
		/**
		 * 获取轮询次数
		 * */
		public static String getPollingCount(Context context){
			// The count is stored as text and defaults to "1", so callers parse it before using it
			// as a number.
			SharedPreferences preferences = context.getSharedPreferences(EDRIVING_ORDER,
					Context.MODE_PRIVATE);
			return preferences.getString("pollingCount", "1");
		}
		/**
		 * 设置轮询次数
		 * */
		public static void setPollingCount(Context context, String pollingCount){
			SharedPreferences preferences = context.getSharedPreferences(EDRIVING_ORDER,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("pollingCount", pollingCount);
			editor.commit();
		}
		
		/**
		 * 是否第一次进入代驾模式
		 * */
		public static void setEFirstLogin(Context context, boolean eFirstLogin){
			// Stores the "eFirstLogin" flag in "edriving".
			SharedPreferences preferences = context.getSharedPreferences(EDRIVING_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("eFirstLogin", eFirstLogin);
			editor.commit();
		}
		
		/**
		 * Returns true until setEFirstLogin stores a value, so an unset flag reads as first entry.
		 */
		public static boolean getEFirstLogin(Context context){
			SharedPreferences preferences = context.getSharedPreferences(EDRIVING_NAME,
					Context.MODE_PRIVATE);
			return preferences.getBoolean("eFirstLogin", true);
			
		}
	
	
	
	/**
	 * 存储返回 token
	 * @param context
	 */
	public static void setEToken(Context context, String etoken) {
		SharedPreferences pref = context.getSharedPreferences(EDRIVING_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("etoken", etoken);
		editor.commit();
	}
	
	/**
	 * Returns "0" when "etoken" is absent. This token is stored in "edriving", apart from the
	 * "token" and "Token" entries in "userinfo".
	 */
	public static String getEToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(EDRIVING_NAME,
				Context.MODE_PRIVATE);
		return pref.getString("etoken", "0");
	}
	
	
	public static void setBookingId(Context context, String bookingId){
		SharedPreferences preferences = context.getSharedPreferences(EDRIVING_ORDER,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("bookingId", bookingId);
		editor.commit();
	}
	
	/**
	 * bookingId, bookingType and driverId all default to "0" when unset.
	 */
	public static String getBookingId(Context context){
		SharedPreferences preferences = context.getSharedPreferences(EDRIVING_ORDER,
				Context.MODE_PRIVATE);
		return preferences.getString("bookingId", "0");
 	}
	
	
	public static void setBookingType(Context context, String bookingType){
		SharedPreferences preferences = context.getSharedPreferences(EDRIVING_ORDER,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("bookingType", bookingType);
		editor.commit();
	}
	
	public static String getBookingType(Context context){
		SharedPreferences preferences = context.getSharedPreferences(EDRIVING_ORDER,
				Context.MODE_PRIVATE);
		return preferences.getString("bookingType", "0");
	}
	
	

	

	/**
	 * 获取司机ID
	 * */
	public static String getDriverId(Context context){
		// Reads "driverId" from "edriveorder", the same file as the order and booking ids.
		SharedPreferences preferences = context.getSharedPreferences(EDRIVING_ORDER,
				Context.MODE_PRIVATE);
		return preferences.getString("driverId", "0");
	}
	/**
	 * 设置司机ID
	 * */
	public static void setDriverId(Context context, String driverId){
		SharedPreferences preferences = context.getSharedPreferences(EDRIVING_ORDER,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("driverId", driverId);
		editor.commit();
	}
	
	//车型
	public static String getCarModel(Context context){
		// Opened with MODE_PRIVATE, unlike most other "userinfo" accessors. The file is chosen by
		// name, so carModel shares the store with every other "userinfo" key.
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		return preferences.getString("carModel", "");
	}
	public static void setCarModel(Context context, String carModel){
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("carModel", carModel);
		editor.commit();
	}
	
	//车牌号
	public static String getPlateNumber(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		return preferences.getString("plateNumber", "");
	}
	public static void setPlateNumber(Context context, String plateNumber){
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("plateNumber", plateNumber);
		editor.commit();
	}
	
	/**
	 * Writes "idCard" into "userinfo" as a plain String.
	 */
	public static void setIdCard(Context context, String idCard){
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("idCard", idCard);
		editor.commit();
	}
	public static String getIdCard(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		return preferences.getString("idCard", "");
	}
	
	
	//车品牌
		public static String getVehicleBrand(Context context){
			// Returns "" until setVehicleBrand stores a value.
			SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
					Context.MODE_PRIVATE);
			return preferences.getString("vehicleBrand", "");
		}
		public static void setVehicleBrand(Context context, String vehicleBrand){
			SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("vehicleBrand", vehicleBrand);
			editor.commit();
		}
		
		
		
		/**
		 * The key is "newupdatetime" plus the current getVersionName result, so each value of that
		 * call keeps its own update time in "nornetra".
		 */
		public static void setUpdateTime(Context context, String updateTime) {
			SharedPreferences pref = context.getSharedPreferences(
					EJYAPP_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("newupdatetime" + HttpRequestUtils.getVersionName(context), updateTime);
			editor.commit();
		}
		
		/**
		 * Returns "" whenever nothing has been stored under the current version-suffixed key,
		 * including right after getVersionName starts returning a new value.
		 */
		public static String getUpdateTime(Context context) {
			SharedPreferences pref = context.getSharedPreferences(
					EJYAPP_NAME, Context.MODE_PRIVATE);
			return pref.getString("newupdatetime" + HttpRequestUtils.getVersionName(context), "");
		}
		
		
		/**
		 * Uses the caller's rlId directly as the key and groupId as the value. Each rlId maps to
		 * at most one group, and a later call with the same rlId replaces the earlier group.
		 */
		public static void setJoinGroup(Context context, String rlId, String groupId) {
			SharedPreferences pref = context.getSharedPreferences(
					EJYAPP_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(rlId, groupId);
			editor.commit();
		}
		
		public static boolean getJoinStatus(Context context, String rlId, String groupId) {
			SharedPreferences pref = context.getSharedPreferences(
					EJYAPP_NAME, Context.MODE_PRIVATE);
			// rlId itself is the key in the "nornetra" file. An rlId equal to another key stored
			// there, such as "game_guide" or a "fristopen" key, reads or overwrites that entry. If
			// a boolean is stored under that key, getString throws ClassCastException.
			String _groupId = pref.getString(rlId, "");
			// True only when the stored group equals the argument exactly. An unset rlId yields
			// "", which matches only a groupId of "". A null groupId always gives false.
			return _groupId.equals(groupId);
		}
		
		
		/**
		 * Stores the flag under "game_guide" in "nornetra", the same file that holds
		 * setJoinGroup's rlId keys.
		 */
		public static void setGiftGuide(Context context, boolean isFirst) {
			SharedPreferences pref = context.getSharedPreferences(
					EJYAPP_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("game_guide", isFirst);
			editor.commit();
		}
		
		
		/**
		 * Returns true until setGiftGuide stores a value, so a new install reads as "not yet
		 * shown".
		 */
		public static boolean getGiftGuide(Context context) {
			SharedPreferences pref = context.getSharedPreferences(
					EJYAPP_NAME, Context.MODE_PRIVATE);
			return pref.getBoolean("game_guide", true);
		}
		
		
		/**
		 * Stores the "service_guide" flag in "nornetra".
		 */
		public static void setServiceGuide(Context context, boolean isFirst) {
			SharedPreferences pref = context.getSharedPreferences(
					EJYAPP_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("service_guide", isFirst);
			editor.commit();
		}
		
		
		/**
		 * Defaults to true, like the other guide getters.
		 */
		public static boolean getServiceGuide(Context context) {
			SharedPreferences pref = context.getSharedPreferences(
					EJYAPP_NAME, Context.MODE_PRIVATE);
			return pref.getBoolean("service_guide", true);
		}
		
		
		/**
		 * Stores the "location_guide" flag in "nornetra".
		 */
		public static void setLocationGuide(Context context, boolean isFirst) {
			SharedPreferences pref = context.getSharedPreferences(
					EJYAPP_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("location_guide", isFirst);
			editor.commit();
		}
		
		
		/**
		 * Defaults to true until setLocationGuide stores a value.
		 */
		public static boolean getLocationGuide(Context context) {
			SharedPreferences pref = context.getSharedPreferences(
					EJYAPP_NAME, Context.MODE_PRIVATE);
			return pref.getBoolean("location_guide", true);
		}

		/**
		 * Stores the "triproute_guide" flag in "nornetra".
		 */
		public static void setTripRouteGuide(Context context, boolean isFirst) {
			SharedPreferences pref = context.getSharedPreferences(
					EJYAPP_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("triproute_guide", isFirst);
			editor.commit();
		}

		/**
		 * Defaults to true until setTripRouteGuide stores a value.
		 */
		public static boolean getTripRouteGuide(Context context) {
			SharedPreferences pref = context.getSharedPreferences(
					EJYAPP_NAME, Context.MODE_PRIVATE);
			return pref.getBoolean("triproute_guide", true);
		}
		
		/**
		 * The time values go to the separate "validate" file, one key per suffix: 1, 2, 3, 7, 10,
		 * 14, 15, 16, 17 and 18. Each setter commits only its own key.
		 */
		public static void setTime1(Context context, String time1) {
			SharedPreferences pref = context.getSharedPreferences(EJYAPP_VALIDATE,
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("time1", time1);
			editor.commit();
		}
		
		/**
		 * Each time getter returns "" when its key was never written, so isEmpty marks a missing
		 * time.
		 */
		public static String getTime1(Context context) {
			SharedPreferences pref = context.getSharedPreferences(EJYAPP_VALIDATE,
					Context.MODE_APPEND);
			return pref.getString("time1", "");
		}
		
		public static void setTime2(Context context, String time2) {
			SharedPreferences pref = context.getSharedPreferences(EJYAPP_VALIDATE,
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("time2", time2);
			editor.commit();
		}
		
		public static String getTime2(Context context) {
			SharedPreferences pref = context.getSharedPreferences(EJYAPP_VALIDATE,
					Context.MODE_APPEND);
			return pref.getString("time2", "");
		}
		public static void setTime3(Context context, String time3) {
			SharedPreferences pref = context.getSharedPreferences(EJYAPP_VALIDATE,
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("time3", time3);
			editor.commit();
		}
		
		public static String getTime3(Context context) {
			SharedPreferences pref = context.getSharedPreferences(EJYAPP_VALIDATE,
					Context.MODE_APPEND);
			return pref.getString("time3", "");
		}
		public static void setTime7(Context context, String time7) {
			SharedPreferences pref = context.getSharedPreferences(EJYAPP_VALIDATE,
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("time7", time7);
			editor.commit();
		}
		
		public static String getTime7(Context context) {
			SharedPreferences pref = context.getSharedPreferences(EJYAPP_VALIDATE,
					Context.MODE_APPEND);
			return pref.getString("time7", "");
		}
		/**
		 * Stores "time10" in "validate"; it does not touch time1.
		 */
		public static void setTime10(Context context, String time10) {
			SharedPreferences pref = context.getSharedPreferences(EJYAPP_VALIDATE,
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("time10", time10);
			editor.commit();
		}
		
		public static String getTime10(Context context) {
			SharedPreferences pref = context.getSharedPreferences(EJYAPP_VALIDATE,
					Context.MODE_APPEND);
			return pref.getString("time10", "");
		}
		public static void setTime15(Context context, String time15) {
			SharedPreferences pref = context.getSharedPreferences(EJYAPP_VALIDATE,
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("time15", time15);
			editor.commit();
		}
		
		public static String getTime15(Context context) {
			SharedPreferences pref = context.getSharedPreferences(EJYAPP_VALIDATE,
					Context.MODE_APPEND);
			return pref.getString("time15", "");
		}
		public static void setTime16(Context context, String time16) {
			SharedPreferences pref = context.getSharedPreferences(EJYAPP_VALIDATE,
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("time16", time16);
			editor.commit();
		}
		
		public static String getTime16(Context context) {
			SharedPreferences pref = context.getSharedPreferences(EJYAPP_VALIDATE,
					Context.MODE_APPEND);
			return pref.getString("time16", "");
		}
		public static void setTime17(Context context, String time17) {
			SharedPreferences pref = context.getSharedPreferences(EJYAPP_VALIDATE,
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("time17", time17);
			editor.commit();
		}
		
		public static String getTime17(Context context) {
			SharedPreferences pref = context.getSharedPreferences(EJYAPP_VALIDATE,
					Context.MODE_APPEND);
			return pref.getString("time17", "");
		}
		public static void setTime18(Context context, String time18) {
			SharedPreferences pref = context.getSharedPreferences(EJYAPP_VALIDATE,
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("time18", time18);
			editor.commit();
		}
		
		public static String getTime18(Context context) {
			SharedPreferences pref = context.getSharedPreferences(EJYAPP_VALIDATE,
					Context.MODE_APPEND);
			return pref.getString("time18", "");
		}
		public static void setTime14(Context context, String time14) {
			SharedPreferences pref = context.getSharedPreferences(EJYAPP_VALIDATE,
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("time14", time14);
			editor.commit();
		}
		
		/**
		 * Returns "" until setTime14 stores a value.
		 */
		public static String getTime14(Context context) {
			SharedPreferences pref = context.getSharedPreferences(EJYAPP_VALIDATE,
					Context.MODE_APPEND);
			return pref.getString("time14", "");
		}
		
		
}
