/*
 * Finds which keywords occur in a string. wordListToMap groups the keywords by first character.
 * filter then scans the source left to right and, at each position, tests only the keywords
 * starting there. It takes the first match in list order, records it once, and jumps past it.
 */
package net.calririo.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WordFilter {
	/**
	 * 根据List<String> 生成Map<Char, List<String>>
	 * @param wordList 切分出来的单词组成的List<String>
	 * @return 生成的 Map<Char, List<String>>
	 */
	private static Map<Character, List<String>> wordListToMap(List<String> wordList) {
		Map<Character, List<String>> hash = new HashMap<Character, List<String>>();
		for (String string : wordList) {
			// An empty keyword throws StringIndexOutOfBoundsException here.
			char first = string.charAt(0);
			List<String> strList = hash.get(first);
			if (strList == null) {
				strList = new ArrayList<String>();
				hash.put(first, strList);
			}
			strList.add(string);
		}
		return hash;
	}
	
	/**
	 * 找出源字符串中含有的关键字 然后返回
	 * @param source 需要检查的源字符串
	 * @param wordList 关键字列表
	 * @return 匹配到的关键字（不重复）
	 */
	public static ArrayList<String> filter(String source, List<String> wordList) {
		Map<Character, List<String>> hash = wordListToMap(wordList);
		ArrayList<String> resultList=new ArrayList<String>();
		StringBuilder s = new StringBuilder();
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char ch = source.charAt(i);
			String match = null;
			if (hash.containsKey(ch)) {
				List<String> candidates = hash.get(ch);
				for (String candidate : candidates) {
					// The end is clamped to len: at i=1 in "abc", the candidate "bcd" is compared
					// with "bc" and fails instead of throwing.
					if (candidate.equals(source
							.substring(i, candidate.length() > len - i ? len
									: i + candidate.length()))) {
						match = candidate;
						break;
					}
				}
			}
			if (match != null) {
				//筛出的词汇不能重复
				if(!resultList.contains(match)){
					resultList.add(match);
				}
				// The -1 offsets the loop's i++. With ["ab","ba"] on "abab", "ab" matches at 0 and
				// 2, so "ba" at 1 is never tested.
				i = i + match.length() - 1;
			}
		}
		return resultList;
	}
}
