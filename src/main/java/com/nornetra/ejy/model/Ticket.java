package com.nornetra.ejy.model;

/**
 * 优惠券实体类
 *
 */
public class Ticket {
	/**
	 * Compare money and using_limit numerically after parsing; as strings, "9.00" sorts after
	 * "10.00".
	 */
	public String money; // 优惠券面值：10.00
	public String using_limit; // 使用条件：100.00
	public String flag; // 使用条件：床上用品消费满55元可使用
	public String checked; // checked判断是否可用
	public String correlation_id; // 关联id
	public String source_way; // 来源渠道
	public String coupon_kind; // 类型（art 文章）
	public String coupon_batches; // 批次
	public String creatorid; // 创建人
	public String describe_one; // 描述1：如上所写
	public String describe_two; // 描述2：实际价格
	public String createdate; // 创建日期：yyyyMMddhhmmss
	public String validity_began; // 有效期起
	public String updatedate; // 更新日期
	public String validity_end; // 有效期止
	public String coupon_name; // 优惠券名称：新年大礼包
	public String coupons_form_id; // 优惠券系列id
	public String release_num; // 发行总数（0无限制）
	public String coupon_scope; // 使用范围（04，住宿）
	public String coupon_type; // 优惠券类型
	public String state; // 状态：1：未使用 2：已使用
	public String coupon_id; // 优惠券id

	/**
	 * All fields start null; nothing is validated or defaulted here.
	 */
	public Ticket() {
	}

}
