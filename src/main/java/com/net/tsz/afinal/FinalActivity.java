/*
 * Fills view fields marked with ViewInject and wires their click handlers by reflection. Each
 * setContentView override calls initInjectedView after the content is set, so the views can be
 * found. The static forms work for any object, searching a given view. Click handlers are resolved
 * by method name each time a click happens.
 */
package com.net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.net.tsz.afinal.annotation.view.ViewInject;

/**
 * 一个在 setContentView 之后自动注入 @ViewInject 字段的 Activity.
 * 其它 Activity 也可在 setContentView 之后调用 initInjectedView(this).
 */
public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection must follow super.setContentView; before it, the layout's views are not yet in
		// the window.
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		initInjectedView(this);
	}

	/** 按 id 查找控件填入带 @ViewInject 的字段, 有 click 时把点击交给同名方法. */
	public static void initInjectedView(Activity activity) {
		// The decor view spans the whole window, so ids anywhere in the content are found.
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	public static void initInjectedView(final Object injectedSource, View sourceView) {
		// Walks from the object's class up its superclasses and stops at Object or at the first
		// android.* class, so framework fields are never scanned. For MyActivity extends
		// FinalActivity extends Activity, only MyActivity and FinalActivity are checked.
		for (Class<?> c = injectedSource.getClass(); c != null && c != Object.class
				&& !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = sourceView.findViewById(inject.id());
				if (view == null) {
					// 布局中没有该 id 时字段保持 null, 与 findViewById 的约定一致
					continue;
				}
				try {
					// setAccessible lets private fields be filled.
					field.setAccessible(true);
					field.set(injectedSource, view);
				} catch (IllegalAccessException e) {
					// Wrapped as unchecked, so callers need no throws clause.
					throw new IllegalStateException(e);
				}
				// An empty click value means no listener is set.
				if (inject.click().length() > 0) {
					view.setOnClickListener(new EventListener(injectedSource, inject.click()));
				}
			}
		}
	}

	/** 把点击转给目标对象上名为 methodName(View) 的方法. */
	static class EventListener implements View.OnClickListener {
		private final Object handler;
		private final String methodName;

		EventListener(Object handler, String methodName) {
			this.handler = handler;
			this.methodName = methodName;
		}

		@Override
		public void onClick(View v) {
			// Looked up on every click; the method may be private or inherited and must take a
			// single View.
			Method m = findMethod(handler.getClass(), methodName);
			if (m == null) {
				throw new IllegalStateException("no method " + methodName + "(View) in " + handler.getClass().getName());
			}
			try {
				m.setAccessible(true);
				m.invoke(handler, v);
			} catch (java.lang.reflect.InvocationTargetException e) {
				// Unwraps the handler's own exception, so a RuntimeException surfaces unchanged
				// rather than inside InvocationTargetException.
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}

		private static Method findMethod(Class<?> c, String name) {
			// The nearest declaration wins, so a subclass method hides a superclass method of the
			// same name.
			for (; c != null; c = c.getSuperclass()) {
				try {
					return c.getDeclaredMethod(name, View.class);
				} catch (NoSuchMethodException e) {
					// 继续在父类中查找
				}
			}
			return null;
		}
	}
}
