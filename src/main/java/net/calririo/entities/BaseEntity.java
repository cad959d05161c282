/*
 * Parses a reply where only result, message and query matter, reading query through QueryText so
 * that any JSON type ends up as a String.
 */
package net.calririo.entities;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 只关心结果的回复, Gson 解析: {"result":0,"message":"...","query":...}
 * query 以文本保存 (如新建相册的编号); 若服务器给的是数字/对象/数组, 保存其 JSON 文本.
 */
public class BaseEntity {

	public int result;
	public String message;
	@JsonAdapter(QueryText.class)
	public String query;

	@Override
	public String toString() {
		return "BaseEntity{result=" + result + ", message='" + message + "', query='" + query + "'}";
	}

	/**
	 * 把任意 JSON 值读成文本: 字符串取其值, null 为 null, 其它取 JSON 文本.
	 */
	public static class QueryText extends TypeAdapter<String> {

		@Override
		public void write(JsonWriter out, String value) throws IOException {
			// Writes the text back as a JSON string, so a query that was read from an object is
			// written as a quoted string, not as an object.
			out.value(value);
		}

		@Override
		public String read(JsonReader in) throws IOException {
			JsonToken token = in.peek();
			if (token == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			// nextString returns a number as it was written, so 12 and "12" both give "12".
			if (token == JsonToken.STRING || token == JsonToken.NUMBER) {
				return in.nextString();
			}
			// Objects, arrays and booleans are read as one whole value and turned back into JSON
			// text, e.g. {"id":3} becomes {"id":3} and true becomes "true".
			JsonElement element = JsonParser.parseReader(in);
			return element.toString();
		}
	}
}
