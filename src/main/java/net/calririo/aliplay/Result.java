/*
 * Splits the raw SDK string on semicolons and picks out each key's value from inside its braces.
 * parseResult must run first; until it does, the public fields hold only empty strings.
 */
package net.calririo.aliplay;

/**
 * 解析支付 SDK 返回的结果字符串, 格式为 resultStatus={9000};memo={...};result={...}.
 * resultStatus 含 "9000" 表示支付成功; isSignOk 表示返回的 result 中带有 success="true".
 */
public class Result {

	private final String rawResult;
	public String resultStatus = "";
	public String memo = "";
	public String result = "";
	public boolean isSignOk;

	public Result(String rawResult) {
		this.rawResult = rawResult == null ? "" : rawResult;
	}

	/** 解析 resultStatus, memo, result 三段 */
	public void parseResult() {
		resultStatus = getValue("resultStatus");
		memo = getValue("memo");
		result = getValue("result");
		isSignOk = result.contains("success=\"true\"");
	}

	private String getValue(String key) {
		String prefix = key + "={";
		for (String part : rawResult.split(";")) {
			// A part counts only if it starts with key={ and ends with }. For example,
			// resultStatus={9000} yields 9000; an absent key yields an empty string.
			if (part.startsWith(prefix) && part.endsWith("}")) {
				return part.substring(prefix.length(), part.length() - 1);
			}
		}
		return "";
	}
}
