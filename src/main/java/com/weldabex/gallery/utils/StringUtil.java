package com.weldabex.gallery.utils;

import android.text.TextUtils;

import com.weldabex.gallery.json.bean.Lname;

import java.util.List;

public class StringUtil {

	/** 短信中称谓的占位符 */
	private static final String CALL_NAME = "#称谓";

	/** 是否11位手机号码 */
	public static boolean isPhoneNum(String number) {
		// The whole string must match: a 1, a digit from 3 to 9, then 9 more digits. "13800138000"
		// passes; "12345678901" fails on its second digit. A null number throws.
		return number.matches("1[3-9]\\d{9}");
	}

	/** 以逗号连接 */
	public static String listToString(List<String> list) {
		// ["a", "b"] gives "a,b"; an empty list gives "".
		return TextUtils.join(",", list);
	}

	/** 不足两位补0 */
	public static String numberAdd(int number) {
		// 7 gives "07" and 12 gives "12".
		return number < 10 ? "0" + number : String.valueOf(number);
	}

	/** 用称谓替换占位符 */
	public static String replaceCallName(String name, String content) {
		return content.replace(CALL_NAME, name);
	}

	/** 拆分姓名为"姓,名"，按名字开头最长的姓氏；没有匹配的姓氏时返回原名 */
	public static String splitString(String name, List<Lname> surnames) {
		String surname = "";
		if (surnames != null) {
			for (Lname lname : surnames) {
				if (lname.getName().length() > surname.length() && name.startsWith(lname.getName())) {
					surname = lname.getName();
				}
			}
		}
		// The longest matching surname wins, whatever the list order. With 欧 and 欧阳 listed, 欧阳娜
		// gives "欧阳,娜".
		return surname.length() == 0 ? name : surname + "," + name.substring(surname.length());
	}

	/** 备份中逗号分隔的号码 */
	public static String[] getPhones(String phones) {
		return split(phones);
	}

	/** 备份中逗号分隔的邮箱 */
	public static String[] getEmail(String emails) {
		return split(emails);
	}

	/** 号码去掉空格、横线等分隔符，按备份格式保存 */
	public static String convertPhnoe(String number) {
		// Only digits, +, * and # are kept, so "010-1234 5678" gives "01012345678".
		return number.replaceAll("[^0-9+*#]", "");
	}

	/** 备份中的分组编号换成本次还原新建的分组编号 */
	public static String[] oIdToNid(String gids) {
		String[] ids = split(gids);
		for (int i = 0; i < ids.length; i++) {
			ids[i] = GroupIdMapping.getNewId(ids[i]);
		}
		return ids;
	}

	private static String[] split(String text) {
		// Null or "" gives an empty array rather than {""}. String.split drops trailing empty
		// parts, so "a,," gives one element.
		return TextUtils.isEmpty(text) ? new String[0] : text.split(",");
	}
}
