/*
 * Groups two callback interfaces: item clicks, with or without an extra int, and clicks by
 * position.
 */
package net.calririo.interfaces;

public class CustomClickEvent {
	
	public interface ItemClickListener{
		void actionItemClick(Object clickObj);
		void actionItemClick(Object clickObj,int value);
	}
	
	public interface ClickListener{
		void actionClick(int position);
	}

}
