/*
 * Holds request-wide settings shared through static members: a context set once by init, fixed
 * server addresses and keys, and a lookup that turns a numeric server error code into a Chinese
 * message for display. Nothing here keeps per-request state.
 */
package com.nornetra.ejy.base;

import android.content.Context;

/**
 * 请求相关
 */
public class BaseRequest {

    /**
     * Null until init is called (BaseApplication.onCreate does so); protected so that subclasses
     * can read it.
     */
    protected static Context mContext;

    /**
     * Overwrites any earlier context; a later call replaces the one stored by the application.
     */
    public static void init(Context context) {
        mContext = context;
    }

    /**
     * 盐值
     */
    public static final String SALT = "YOUR_SALT";

    /**
     * 文件服务器地址
     */
    public static final String FILE_SERVER_PATH = "http://files.example:8099";

    /**
     * 文件上传服务器地址
     */
    public static final String FILE_UPLOAD_PATH = "http://files.example:9010";

    /**
     * 服务器地址
     */
    public static final String SERVER_PATH = "http://api.example";

    /**
     *  版本更新的所有更新内容
     */
    public static final String VERSON_PATH = "http://api.example";

    /**
     * 新闻服务器地址
     */
    public static final String NEWS_SERVER_PATH = "http://api.example";

    /**
     * 商城服务器
     */
    public static final String SHOP_SERVER_PATH = "http://api.example";

    /**
     * 客户端分享地址
     */
    public static final String SERVER_SHARE_PATH = "http://share.example";

    /**
     * 支付服务器地址
     */
    public static final String CMBCPAY_PATH = "http://api.example";

    /**
     * 通信密钥
     */
    public static final String CMBC = "YOUR_CMBC_KEY";

    /**
     * 根据错误返回码提示用
     *
     * @param errcode 错误返回码
     */
    public static String getErrorMsgByCode(int errcode) {
        // Always assigned by the switch, because the default branch covers every code without a
        // case, so the method never returns null.
        String msg;
        // Cases cover 1001–1030, 1068–1074 and 9001. For example, 1016 returns "验证码错误 " and 1031
        // falls to the default "本地异常".
        switch (errcode) {
            case 1001:
                msg = "系统错误 ";
                break;
            case 1002:
                msg = "参数有空值 ";
                break;
            case 1003:
                msg = "hash错误 ";
                break;
            case 1004:
                msg = "不是房主，没有权限 ";
                break;
            case 1005:
                msg = "用户已经加入过该编队 ";
                break;
            case 1006:
                msg = "字段超出长度 ";
                break;
            case 1007:
                msg = "文件格式错误 ";
                break;
            case 1008:
                msg = "用户名不存在 ";
                break;
            case 1009:
                // Many messages keep trailing spaces, and this one has two; callers that show or
                // compare the text get the spaces verbatim.
                msg = "登录密码错误  ";
                break;
            case 1010:
                msg = "验证码发送失败 ";
                break;
            case 1011:
                msg = "手机号码格式错误 ";
                break;
            case 1012:
                // Unlike the others, this message also begins with a space.
                msg = " 验证码过期  ";
                break;
            case 1013:
                msg = "手机号码已被注册  ";
                break;
            case 1014:
                msg = "会员卡号已被注册";
                break;
            case 1015:
                msg = "会员卡号格式错误 ";
                break;
            case 1016:
                msg = "验证码错误 ";
                break;
            case 1017:
                msg = "容联-当前没有群组  ";
                break;
            case 1018:
                msg = "容联-注册失败";
                break;
            case 1019:
                msg = "支付-没有账号信息 ";
                break;
            case 1020:
                msg = "救援-没有救援人员接单 ";
                break;
            case 1021:
                msg = "编队已满  ";
                break;
            case 1022:
                msg = "编队已被删除 ";
                break;
            case 1023:
                msg = "调用百度鹰眼，创建service_id出错 ";
                break;
            case 1024:
                msg = "百度鹰眼为servic_id 创建自定义列出错";
                break;
            case 1025:
                msg = "百度鹰眼 删除一个service服务出错";
                break;
            case 1026:
                msg = "百度鹰眼 删除一个track_id出错 ";
                break;
            case 1027:
                msg = "手机号不存在 ";
                break;
            case 1028:
                msg = "房主不能编队 ";
                break;
            case 1029:
                msg = "容联-未被抢占";
                break;
            case 1030:
                msg = "未知异常 ";
                break;

            // Codes 1031 through 1067 have no case and return the default message.
            case 1068:
                msg = "活动或奖品信息不存在 ";
                break;
            case 1069:
                msg = "已领取过奖品 ";
                break;
            case 1070:
                msg = "奖品被领完了 ";
                break;
            case 1071:
                msg = "活动结束了 ";
                break;
            case 1072:
                msg = "活动没开始 ";
                break;
            case 1073:
                msg = "没有奖品可以兑换 ";
                break;
            case 1074:
                msg = "以超过截止兑换时间 ";
                break;

            // 9001 stands apart from the numbered ranges and maps to a data-parsing error message.
            case 9001:
                msg = "数据解析异常";
                break;
            // Catches zero, negative and every unlisted code alike.
            default:
                msg = "本地异常";
                break;
        }
        return msg;
    }
}
