/*
 * Gson-built lists of ids that have and have not read a message. The string getters join each list
 * with ", " for display.
 */
package net.calririo.entities;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Arrays;

/**
 * @Description 消息接收状态
 * 
 */
public class Receipt implements Serializable{

	private String[] NoRead;
	private String[] Read;

	public String[] getNoRead() {
		return NoRead;
	}
	public String[] getRead() {
		return Read;
	}
	public String getNoReadString() {
		// Arrays.toString gives "[a, b]", which becomes "a, b". A null array gives "null".
		// Brackets inside ids are stripped too.
		return Arrays.toString(NoRead).replace("[","").replace("]","");
	}
	public String getReadString() {
		return Arrays.toString(Read).replace("[","").replace("]","");
	}

	public static Receipt json2Bean(String json){
		return new Gson().fromJson(json, Receipt.class);
	}
}
