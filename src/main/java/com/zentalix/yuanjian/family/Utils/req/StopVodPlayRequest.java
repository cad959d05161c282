package com.zentalix.yuanjian.family.Utils.req;

/**
 * 停止录像点播：停止当前播放，不带参数
 */
public class StopVodPlayRequest extends BaseRequest
{
}
