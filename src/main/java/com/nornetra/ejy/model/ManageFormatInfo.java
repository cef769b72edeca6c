package com.nornetra.ejy.model;

/**
 * @功能描述: 管理行程
 */
public class ManageFormatInfo {

	public String formatId; // 行程id
	public String formatName; // 行程名称
	public String imgSmall; // 行程图片
	public String startPlace; // 出发地
	public String endPlace; // 目的地
	public String startDate; // 开始时间
	public String endDate; // 结束时间
	/**
	 * Days, prices and limits are strings, so callers must parse them and handle null or
	 * non-numeric text.
	 */
	public String totalDays; // 总天数
	public String adultPrice; // 成人价
	public String childPrice; // 儿童价
	public String remarks; // 行程说明
	public String upperLimit; // 上限人数
	public String label; // 标签名
	public String labelKey; // 标签key值
	/**
	 * Yes/no values are strings too; compare them as text.
	 */
	public String interested; // 是否感兴趣
	public String attention; // 是否关注领队
	public String interested_num; // 感兴趣的人数
	public String userCount; // 报名人数
	public String clubName; // 俱乐部
	public String leaderName; // 领队
	public String creatorType; // 创建人类型
	public String tipsurl; // 提醒信息

	public String palnurl; // 行程详情

	public String token; // 登陆后有，登录验证

}
