/*
 * Plain public-field holder with no logic; callers fill every field directly.
 */
package net.calririo.entities;

import android.graphics.drawable.Drawable;

/**
 * 分享/操作菜单的一项: 显示名称与图标, 以及要打开的应用包名和界面类名.
 */
public class ShareEntity {

	public String name;
	public Drawable ico;
	public String pName;
	public String cName;
}
