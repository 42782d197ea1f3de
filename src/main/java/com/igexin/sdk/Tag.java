/*
 * Holds a tag name that is stored only when it is non-empty and made solely of CJK ideographs
 * U+4E00 to U+9FA5, ASCII letters and digits, or the characters + - * _ space : and the full stop.
 */
package com.igexin.sdk;

import java.io.Serializable;

public class Tag implements Serializable
{

	/**
	 * 检查是否只包含合法字符,为空返回false
	 */
	private boolean hasValidChars(String key)
	{
		if (key.length() == 0)
			return false;

		// Scans from the end and rejects the key at the first character not allowed, e.g. "tag#1"
		// fails on '#'.
		for (int i = key.length() - 1; i >= 0; i--)
		{
			char c = key.charAt(i);

			/*
			 * 整理下合法字符范围<br> 1,汉字[\u4E00-\u9FA5]<br> 2,字母[a-z][A-Z]<br> 3,数字[0-9]<br> 4,+-*_[space]:.<br>
			 */
			if (!((c >= 0x4E00 && c <= 0x9FA5) // 汉字
					|| (c >= 0x41 && c <= 0x5A) // A-Z
					|| (c >= 0x61 && c <= 0x7A) // a-z
					|| (c >= 0x30 && c <= 0x39) // 数字
					|| (c == 0x2B)
					|| (c == 0x2D)
					|| (c == 0x2A)
					|| (c == 0x5F)
					|| (c == 0x20)
					|| (c == 0x3A)
					|| (c == 0x2E) // '.'字符
			))
				return false;
		}

		return true;
	}

	/**
	 * 合法性检测,不合法或为空,返回false
	 */
	private boolean isValid(String val)
	{
		if (hasValidChars(val))
			return true;
		return false;
	}

	private String name;

	/**
	 * 返回tag的值
	 */
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		// An invalid or empty value is ignored and keeps the previous name, while null throws from
		// length().
		if (isValid(name))
			this.name = name;
	}
}
