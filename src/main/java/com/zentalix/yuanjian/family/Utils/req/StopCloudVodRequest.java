package com.zentalix.yuanjian.family.Utils.req;

/**
 * 停止云存储录像播放：停止当前播放，不带参数
 */
public class StopCloudVodRequest extends BaseRequest
{
}
