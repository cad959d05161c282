package net.calririo.entities;

/**
 * @Description 推送消息实体类
 * 
 */
public class NoticeEntity {
}
