package com.zentalix.yuanjian.family.service;

/**
 * 主界面动作监听的类型，MsgService.getMainActionListener 按需创建并在服务生命周期内复用。
 * 现有界面没有通过它发起动作，所以不声明方法。
 */
public interface MainListeners {
}
