package com.zentalix.yuanjian.family.Utils.req;

/**
 * 所有交给 PersonManager 的同观请求的基类；PersonManager 按请求码把它转换成具体请求。
 */
public abstract class BaseRequest
{
}
