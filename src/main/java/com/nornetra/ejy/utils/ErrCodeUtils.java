/*
 * Turns a numeric error-code string into the Chinese message shown to the user, using one switch
 * over the known codes. A null or empty code gets the generic "错误！" text without being parsed.
 * Codes the switch does not list get that same generic text.
 */
package com.nornetra.ejy.utils;

/**
 * 全局错误码处理
 */
public class ErrCodeUtils {
	/**
	 * The result is never null, because every branch assigns a message. A code that is not
	 * numeric, such as "abc" or " 1001" with a leading space, throws NumberFormatException out to
	 * the caller instead of producing the generic text.
	 */
	public static String getRrrCodeMsg(String errCode) {
		String messg = null;
		// This check runs before parsing so that blank input returns the generic message rather
		// than failing inside Integer.parseInt.
		if ((null == errCode) || ("").equals(errCode)) {
			messg = "错误！";
		} else {
			// parseInt takes an optional sign and decimal digits only, so "1001" becomes 1001. A
			// value outside the int range throws the same NumberFormatException as non-numeric
			// text.
			int code = Integer.parseInt(errCode);
			switch (code) {
			case 1001:
				messg = "系统错误！";
				break;
			case 1002:
				messg = "参数空值！";
				break;
			case 1003:
				messg = "hash错误！";
				break;
			case 1004:
				messg = "您还不是房主，暂无权限！";
				break;
			case 1005:
				messg = "您已经加入过该编队,请重新选择！";
				break;
			case 1006:
				messg = "字段超出长度！";
				break;
			case 1007:
				messg = "文件格式错误！";
				break;
			case 1008:
				messg = "用户名不存在,请再次确认！";
				break;
			case 1009:
				messg = "登录密码错误 ,请再次确认！";
				break;
			case 1010:
				messg = "验证码发送失败！";
				break;
			case 1011:
				messg = "手机号码格式错误,请重新输入！";
				break;
			case 1012:
				messg = "验证码已过期，请重新发送！";
				break;
			case 1013:
				messg = "该手机号码已被注册请再次确认！";
				break;
			case 1014:
				messg = "该会员卡号已被注册，请再次确认！";
				break;
			case 1015:
				messg = "会员卡号格式错误,请重新输入！";
				break;
			case 1016:
				messg = "验证码错误，请重新输入！";
				break;
			case 1017:
				messg = "环信-当前没有群组！";
				break;
			case 1018:
				messg = "环信-注册失败！";
				break;
			case 1019:
				messg = "支付-没有账号信息！";
				break;
			case 1020:
				messg = "救援-没有救援人员接单！";
				break;
			case 1021:
				messg = "该线路已满，请重新选择！";
				break;
			case 1022:
				messg = "该线路已被下架，请重新选择！";
				break;
			case 1023:
				messg = "调用百度鹰眼，创建service_id出错！";
				break;
			case 1024:
				messg = "百度鹰眼为servic_id 创建自定义列出错！";
				break;
			case 1025:
				messg = "百度鹰眼 删除一个service服务出错！";
				break;
			case 1026:
				messg = "百度鹰眼 删除一个track_id出错！";
				break;
			case 1027:
				messg = "该手机号不存在，请重新输入！";
				break;
			case 1028:
				messg = "您是线路领队，不能退出线路！";
				break;
			case 1029:
				messg = "容联-未被抢占！";
				break;
			case 1030:
				messg = "该口令没有检索到编队，请重新再试！";
				break;
			case 1031:
				messg = "无所给定的邀请码！";
				break;
			case 1032:
				messg = "缓存服务器未开启！";
				break;
			case 1033:
				messg = "口令输入错误，请重新再试！";
				break;
			case 1034:
				messg = "您已下单，请先付款~";
				break;
			case 1035:
				messg = "车牌号格式错误，请重新再试！";
				break;
			case 1036:
				messg = "身份证格式错误，请重新再试！";
				break;
			case 1037:
				messg = "订单删除失败，请联系客服！";
				break;
			case 1038:
				messg = "该线路不存在, 请重新选择！";
				break;
			case 1039:
				messg = "您是领队，暂无权限修改此编队！";
				break;
			case 1040:
				messg = "推荐图片暂无，请自行选择！";
				break;
			case 1041:
				messg = "该线路已成团，暂不能退款，请联系客服！";
				break;
			case 1042:
				messg = "该手机号未注册，请重新输入！";
				break;
			case 1043:
				messg = "订单15分钟后自动取消，请重新下单！";
				break;
			case 1044:
				messg = "订单无法支付！";
				break;
			case 1045:
				messg = "标签最多只能选择三个！";
				break;
			case 1046:
				messg = "报团人数大于修改人数，请重新输入！";
				break;
			case 1047:
				messg = "总天数不能大于99天 ，请重新输入！";
				break;
			case 1048:
				messg = "该线路已下架，请重新选择！";
				break;
			case 1049:
				messg = "DB数据错误！";
				break;
			case 1050:
				messg = "当前已经是最新版本！";
				break;
			case 1051:
				messg = "暂无节日封面图片！";
				break;
			case 1052:
				messg = "报名时间已截止！";
				break;
			case 1053:
				messg = "加油卡号格式错误！";
				break;
			case 1054:
				messg = "全局检索发生错误！";
				break;
			case 1055:
				messg = "短信发送失败！";
				break;
			case 1056:
				messg = "通过该口令加入的人已满！";
				break;
			case 1057:
				messg = "您已退出该编队，请刷新列表！";
				break;
			case 1058:
				messg = "口令已过期！";
				break;
			case 1059:
				messg = "全局检索数据分类参数错误！";
				break;
			case 1060:
				messg = "状态错误(查询列表formatType参数错误)！";
				break;
			case 1061:
				messg = "此优惠券不能使用！";
				break;
			case 1062:
				messg = "没有搜到结果！";
				break;
			// Apart from the unbroken run 1001 to 1062, this is the one listed code. Anything from
			// 1063 to 1083 therefore falls to the default, so "1070" returns "错误！".
			case 1084:
				messg = "创建群组已达上限";
				break;
			// This is the same text as the null or empty case, so callers cannot tell an unknown
			// code from a missing one by the message alone.
			default:
				messg = "错误！";
				break;
			}
		}

		return messg;
	}
}
