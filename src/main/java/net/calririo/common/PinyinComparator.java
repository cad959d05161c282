/*
 * Sorts address-book entries for an indexed list: first by sort letter, and for equal letters by
 * the getSelling string of each name.
 */
package net.calririo.common;

import java.util.Comparator;

import net.calririo.entities.AddressBookEntity;

/**
 * @ClassName: PinyinComparator
 * @Description: 按排序字母比较联系人，"#" 排在最后；字母相同时按名字的拼音排。
 */
public class PinyinComparator implements Comparator<AddressBookEntity> {

	public int compare(AddressBookEntity o1, AddressBookEntity o2) {
		String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
		String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
		if (!l1.equals(l2)) {
			// A null letter counts as "#", and "#" goes after every other letter on either side,
			// so "#" against "A" gives 1 and "A" against "#" gives -1.
			if ("#".equals(l1)) {
				return 1;
			}
			if ("#".equals(l2)) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		CharacterParser parser = CharacterParser.getInstance();
		return parser.getSelling(o1.getName()).compareTo(parser.getSelling(o2.getName()));
	}
}
