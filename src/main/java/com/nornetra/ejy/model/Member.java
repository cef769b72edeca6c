package com.nornetra.ejy.model;

/**
 * 领队-俱乐部-成员
 *
 */
public class Member {
	public String userId; // 用户id
	public String nickName; // 用户名
	public String headPortrait; // 头像
	public String phone; // 手机号
	public String joinDate; // 加入日期
	public String outDate; // 删除日期
	public String state; // 状态
	/**
	 * Compare as a string, e.g. "1"; flag is not an int.
	 */
	public String flag; // 0=成员 1=管理员

}
