/*
 * Builds and sends the app's user-account requests, such as login, registration, profile updates,
 * SMS codes and invitation links, to one fixed server base path. Each request method puts its
 * fields into a string map and passes the map with a shared secret to HttpUtils.getHash. It then
 * adds the result under "hash" and either posts the map through MyVolleyUtils.post or, for
 * lookups, turns it into a URL with HttpUtils.getURL and calls MyVolleyUtils.get. Either way, the
 * outcome reaches the caller's VolleyListener. The head-portrait upload instead goes through a
 * shared AsyncHttpClient, and getRrrCodeMsg turns server error codes into user-facing messages.
 */
package com.nornetra.ejy.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class UserUtils {
	/**
	 * Created eagerly when the class loads; with the private constructor this is the only
	 * instance, reached through getInstance.
	 */
	private static UserUtils user = new UserUtils();
	/**
	 * Static, so one client is shared; in this class only updateHeadPortrait sends through it.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Base for every endpoint; each method appends a path such as "/vipUser/login" or
	 * "/invitation/getMyUpper" to it.
	 */
	private String serverPath = "https://api.service.example/CarFormat_Server";
	static {
		// Runs once at class load, before any upload can be sent; 30000 ms is a 30-second timeout.
		client.setTimeout(30000);
	}

	private UserUtils() {

	}

	public static UserUtils getInstance() {
		return user;
	}

	/**
	 * 用户部分错误码
	 */
	public static String getRrrCodeMsg(String errCode) {
		// Compares with the literal first, so a null code matches nothing and falls through to the
		// generic "失败！". A code not listed, e.g. "1004", also gets that generic message.
		if ("1001".equals(errCode)) {
			return "系统错误！";
		} else if ("1002".equals(errCode)) {
			return "参数空值！";
		} else if ("1003".equals(errCode)) {
			return "hash错误！";
		} else if ("1006".equals(errCode)) {
			return "字段超出长度 ！";
		} else if ("1008".equals(errCode)) {
			return "用户名不存在,请再次确认！";
		} else if ("1009".equals(errCode)) {
			return "登录密码错误,请再次确认！";
		} else if ("1010".equals(errCode)) {
			return "验证码发送失败 ！";
		} else if ("1011".equals(errCode)) {
			return "手机号码格式错误,请重新输入！";
		} else if ("1012".equals(errCode)) {
			return "验证码已过期，请重新发送！";
		} else if ("1013".equals(errCode)) {
			return "该手机号码已被注册请再次确认！";
		} else if ("1014".equals(errCode)) {
			return "该会员卡号已被注册，请再次确认！";
		} else if ("1015".equals(errCode)) {
			return "会员卡号格式错误,请重新输入！";
		} else if ("1016".equals(errCode)) {
			return "验证码错误，请重新输入！";
		} else if ("1027".equals(errCode)) {
			return "该手机号不存在，请重新输入！";
		} else if ("1031".equals(errCode)) {
			return "您输入的邀请码不存在！";
		} else if ("1035".equals(errCode)) {
			return "车牌号格式错误，请重新再试！";
		} else if ("1036".equals(errCode)) {
			return "身份证格式错误，请重新再试！";
		} else if ("1037".equals(errCode)) {
			return "订单删除失败，请联系客服！";
		} else if ("1038".equals(errCode)) {
			return "该线路不存在, 请重新选择！";
		} else if ("1039".equals(errCode)) {
			return "您是领队，暂无权限修改此编队！";
		} else if ("1040".equals(errCode)) {
			return "推荐图片暂无，请自行选择！";
		} else if ("1041".equals(errCode)) {
			return "该线路已成团，暂不能退款，请联系客服！";
		} else if ("1042".equals(errCode)) {
			return "该手机号未注册，请重新输入！";
		} else if ("1064".equals(errCode)) {
			return "已经申请过邀请码！";
		} else if ("1065".equals(errCode)) {
			return "绑定的用户不能是自己！";
		} else if ("1067".equals(errCode)) {
			return "绑定的用户不能是自己的下级！";
		} else {
			return "失败！";
		}
	}

	/**
	 * 验证用户登录
	 */
	public void login(Context context, String userName, String password,
			VolleyListener listener) {
		String url = serverPath + "/vipUser/login";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", userName);
		params.put("password", password);
		// The hash is computed before the "hash" key is added, so the signature covers only
		// userName and password; adding it first would make the signature include itself.
		String hash = HttpUtils.getHash(params, "YOUR_HASH_SECRET");
		params.put("hash", hash);
		// Goes through MyVolleyUtils rather than the shared client; the listener gets either the
		// response string or the error.
		MyVolleyUtils.post(context, url, params, listener);
	}

	/**
	 * 检查会员卡号在系统中是否存在
	 */
	public void checkUserInfo(Context context, String memberShipCard,
			VolleyListener listener) {
		String url = serverPath + "/vipUser/checkUserInfo";
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberShipCard", memberShipCard);
		// Same sign-then-add order: the hash covers only memberShipCard.
		String hash = HttpUtils.getHash(params, "YOUR_HASH_SECRET");
		params.put("hash", hash);
		MyVolleyUtils.post(context, url, params, listener);
	}

	/**
	 * 添加用户
	 */
	public void addUserInfo(Context context, String memberShipCard,
			String phone, String password, String name, int sex,
			String plateNumber, VolleyListener listener) {
		String url = serverPath + "/vipUser/addUserInfo";
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberShipCard", memberShipCard);// 用户会员卡号
		params.put("phone", phone);// 手机
		params.put("password", password);// 密码。
		params.put("name", name);// 用户真实姓名
		// The int is sent as its decimal text, e.g. sex 1 becomes "1", since the map holds only
		// strings.
		params.put("sex", String.valueOf(sex));
		// Unused profile fields are still sent as empty strings, so they are part of the map that
		// is hashed and posted.
		params.put("nickname", "");// 用户昵称
		params.put("area", "");// 所属地区XX省（自治区）
		params.put("city", "");// 所属地区XX城市
		params.put("workUnit", "");// 工作单位
		params.put("homeAddress", "");// 住家地址
		params.put("plateNumber", plateNumber);// 车牌号
		params.put("shopCarDate", "");// 购车日期
		params.put("licenseNumber", "");// 证驾号
		// The hash covers all thirteen fields, the empty ones included, so leaving one out here
		// would change the signature.
		String hash = HttpUtils.getHash(params, "YOUR_HASH_SECRET");
		params.put("hash", hash);
		MyVolleyUtils.post(context, url, params, listener);
	}

	/**
	 * 通过会员表主键id查询用户信息
	 */
	public void getUserInfoById(Context context, String userId,
			VolleyListener listener) {
		String url = serverPath + "/vipUser/getUserInfoById";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		String hash = HttpUtils.getHash(params, "YOUR_HASH_SECRET");
		params.put("hash", hash);
		// Combines the base URL with the signed map, hash included, so this lookup is sent as a
		// GET rather than a form post.
		String URL = HttpUtils.getURL(params, url);
		MyVolleyUtils.get(context, URL, listener);
	}

	/**
	 * 更改用户头像
	 */
	public void updateHeadPortrait(Context context, String userId,
			String imgFormat, String imgBase64,
			AsyncHttpResponseHandler listener) {
		String url = serverPath + "/vipUser/updateHeadPortrait";
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("imgFormat", imgFormat);
		// the image data is sent but not included in the hash
		String hash = HttpUtils.getHash(map, "YOUR_HASH_SECRET");
		// A separate loopj RequestParams is built because the shared client takes that type; it
		// repeats the two hashed fields and adds imgBase64 and the hash.
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("imgFormat", imgFormat);
		params.put("imgBase64", imgBase64);
		params.put("hash", hash);
		// Uses the static client with its 30-second timeout; context is not passed on, and the
		// result goes to the AsyncHttpResponseHandler rather than a VolleyListener.
		client.post(url, params, listener);
	}

	/**
	 * 更新用户信息
	 */
	public void updateUserInfo(Context context, String userId,
			String user_pass, String newPassword, String plateNumber,
			String name, String nickname, String carModel,
			String engineNumber, VolleyListener listener) {
		String url = serverPath + "/vipUser/updateUserInfo";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		// Both the current password (user_pass) and newPassword are sent and hashed together with
		// the other profile fields.
		params.put("user_pass", user_pass);
		params.put("newPassword", newPassword);
		params.put("plateNumber", plateNumber);
		params.put("name", name);
		params.put("nickname", nickname);
		params.put("carModel", carModel);
		params.put("engineNumber", engineNumber);
		// The hash covers all eight fields, so every argument must be set as the server expects
		// before signing.
		String hash = HttpUtils.getHash(params, "YOUR_HASH_SECRET");
		params.put("hash", hash);
		MyVolleyUtils.post(context, url, params, listener);
	}

	/**
	 * 重置密码
	 */
	public void updatePassword(Context context, String phone, String password,
			String sms_code, VolleyListener listener) {
		String url = serverPath + "/vipUser/updatePassword";
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		// The new password travels with the phone and sms_code; all three go into the hash.
		params.put("password", password);
		params.put("sms_code", sms_code);
		String hash = HttpUtils.getHash(params, "YOUR_HASH_SECRET");
		params.put("hash", hash);
		MyVolleyUtils.post(context, url, params, listener);
	}

	/**
	 * 用户绑定会员卡
	 */
	public void bindUserCard(Context context, String userId, String card,
			String name, String idCard, String plateNum, String sex,
			VolleyListener listener) {
		String url = serverPath + "/vipUser/bindUserCard";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("card", card);
		params.put("name", name);
		params.put("idCard", idCard);
		params.put("plateNum", plateNum);
		// Sex arrives here already as a string, unlike addUserInfo, which converts an int.
		params.put("sex", sex);
		String hash = HttpUtils.getHash(params, "YOUR_HASH_SECRET");
		params.put("hash", hash);
		MyVolleyUtils.post(context, url, params, listener);
	}

	/**
	 * 获取下级列表(分页)
	 */
	public void getLowerList(Context context, String userId, int pages,
			int count, VolleyListener listener) {
		String url = serverPath + "/vipUser/getLowerList";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		// Paging values become text before hashing, e.g. pages 2 and count 10 are signed and sent
		// as "2" and "10".
		params.put("pages", String.valueOf(pages));
		params.put("count", String.valueOf(count));
		String hash = HttpUtils.getHash(params, "YOUR_HASH_SECRET");
		params.put("hash", hash);
		// Paged lookup, so the signed map is appended to the URL and sent as a GET.
		String URL = HttpUtils.getURL(params, url);
		MyVolleyUtils.get(context, URL, listener);
	}

	/**
	 * 根据手机和验证码登录
	 */
	public void loginBySmsCode(Context context, String phone, String sms_code,
			VolleyListener listener) {
		String url = serverPath + "/vipUser/loginBySmsCode";
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("sms_code", sms_code);
		// The hash covers phone and sms_code only.
		String hash = HttpUtils.getHash(params, "YOUR_HASH_SECRET");
		params.put("hash", hash);
		MyVolleyUtils.post(context, url, params, listener);
	}

	/**
	 * 用户绑定手机号码
	 */
	public void bindPhone(Context context, String userId, String phone,
			String sms_code, VolleyListener listener) {
		String url = serverPath + "/vipUser/bindPhone";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("phone", phone);
		params.put("sms_code", sms_code);
		// The hash covers userId, phone and sms_code.
		String hash = HttpUtils.getHash(params, "YOUR_HASH_SECRET");
		params.put("hash", hash);
		MyVolleyUtils.post(context, url, params, listener);
	}

	/**
	 * 获取验证码
	 */
	public void getSMSCode(Context context, String phone, String flag,
			VolleyListener listener) {
		// Uses the "/smsUser" path rather than "/vipUser"; flag is passed through unchanged and is
		// part of the hash.
		String url = serverPath + "/smsUser/getSMSCode";
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("flag", flag);
		String hash = HttpUtils.getHash(params, "YOUR_HASH_SECRET");
		params.put("hash", hash);
		MyVolleyUtils.post(context, url, params, listener);
	}

	/**
	 * 添加用户
	 */
	public void addSMSUser(Context context, String phone, String password,
			String sms_code, String club_id, VolleyListener listener) {
		String url = serverPath + "/smsUser/addSMSUser";
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);// 手机
		params.put("password", password);// 密码。
		params.put("sms_code", sms_code);// 验证码
		params.put("club_id", club_id);// 车友会id
		// The hash covers the phone, password, SMS code and club id.
		String hash = HttpUtils.getHash(params, "YOUR_HASH_SECRET");
		params.put("hash", hash);
		MyVolleyUtils.post(context, url, params, listener);
	}

	/**
	 * 为当前登录用户生成邀请码
	 */
	public void addInvitation(Context context, String userId,
			VolleyListener listener) {
		// Invitation calls use the "/invitation" path; only userId is sent and signed.
		String url = serverPath + "/invitation/addInvitation";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		String hash = HttpUtils.getHash(params, "YOUR_HASH_SECRET");
		params.put("hash", hash);
		MyVolleyUtils.post(context, url, params, listener);
	}

	/**
	 * 查询本人的上级
	 */
	public void getMyUpper(Context context, String userId, VolleyListener listener) {
		String url = serverPath + "/invitation/getMyUpper";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		String hash = HttpUtils.getHash(params, "YOUR_HASH_SECRET");
		params.put("hash", hash);
		// A lookup, so it is sent as a GET built from the signed map.
		String URL = HttpUtils.getURL(params, url);
		MyVolleyUtils.get(context, URL, listener);
	}

	/**
	 * 通过邀请码查询上级
	 */
	public void getUpperByCode(Context context, String code,
			VolleyListener listener) {
		String url = serverPath + "/invitation/getUpperByCode";
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		String hash = HttpUtils.getHash(params, "YOUR_HASH_SECRET");
		params.put("hash", hash);
		// The code is the only signed field; it is sent as a GET built from the signed map.
		String URL = HttpUtils.getURL(params, url);
		MyVolleyUtils.get(context, URL, listener);
	}

	/**
	 * 绑定上级
	 */
	public void bindUpperUser(Context context, String userId, String upperId,
			VolleyListener listener) {
		String url = serverPath + "/invitation/bindUpperUser";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		// Both ids are signed and posted together.
		params.put("upperId", upperId);
		String hash = HttpUtils.getHash(params, "YOUR_HASH_SECRET");
		params.put("hash", hash);
		MyVolleyUtils.post(context, url, params, listener);
	}

	/**
	 * 第三方账号快速登录
	 */
	public void quickLogin(Context context, String openId, String type,
			String headPortrait, String nickName, String sex, String area,String city,
			VolleyListener listener) {
		// Third-party login uses its own "/quickLogin" path; all seven profile fields, as given,
		// go into the hash.
		String url = serverPath + "/quickLogin/login";
		Map<String, String> params = new HashMap<String, String>();
		params.put("openId", openId);
		params.put("type", type);
		params.put("headPortrait", headPortrait);
		params.put("nickName", nickName);
		params.put("sex", sex);
		params.put("area", area);
		params.put("city", city);
		String hash = HttpUtils.getHash(params, "YOUR_HASH_SECRET");
		params.put("hash", hash);
		MyVolleyUtils.post(context, url, params, listener);
	}
}
