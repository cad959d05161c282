package net.calririo.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 实体与数据库行之间的转换：build 把游标当前行读成实体，deconstruct 把实体拆成要写入的列。
 * networkCode / network 供需要按账号(network)分开存放的表使用。
 */
public abstract class DatabaseBuilder<T> {

	/** 从游标当前行构造实体。 */
	public abstract T build(Cursor c);

	/** 把实体转成 ContentValues。 */
	public abstract ContentValues deconstruct(T model, int networkCode, String network);
}
