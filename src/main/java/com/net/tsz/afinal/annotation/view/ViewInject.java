/*
 * Runtime-retained field marker that is read by reflection; id is required and click may be left
 * out.
 */
package com.net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注一个控件字段: id 为布局中的控件 id, click 为点击时调用的方法名(参数为 View), 为空则不设点击.
 * 由 FinalActivity.initInjectedView 填充.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	String click() default "";
}
