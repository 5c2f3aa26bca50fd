/*
 * Shared singleton that passes strings straight to PinYin.getPinYin.
 */
package com.app.okxueche.view.sidebar;

import com.app.okxueche.util.PinYin;

/**
 * 汉字转拼音（交给 PinYin）
 */
public class CharacterParser {

	private static CharacterParser instance = new CharacterParser();

	public static CharacterParser getInstance() {
		return instance;
	}

	public String getSelling(String chs) {
		return PinYin.getPinYin(chs);
	}
}
