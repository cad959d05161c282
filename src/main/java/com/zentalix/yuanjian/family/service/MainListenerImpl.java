package com.zentalix.yuanjian.family.service;

/**
 * MainListeners 的默认实现，由 MsgService 创建。
 */
public class MainListenerImpl implements MainListeners {
}
