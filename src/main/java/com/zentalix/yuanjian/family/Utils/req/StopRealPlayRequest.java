package com.zentalix.yuanjian.family.Utils.req;

/**
 * 停止实时流：停止 PersonManager 记下的当前播放，不带参数
 */
public class StopRealPlayRequest extends BaseRequest
{
}
