package com.zentalix.yuanjian.family.Utils.req;

/**
 * 注销请求：注销当前登录句柄，不带参数
 */
public class LogoutRequest extends BaseRequest
{
}
