/*
 * Builds a group-buy summary from a response's "data" object. Missing fields fall back to "", 0
 * and an empty members list through the AppUtil readers, which accept null; so does a null object.
 */
package com.app.okxueche.entiy;

import com.app.okxueche.util.AppUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 拼团信息（groupPurchase.do 的 data）
 */
public class GroupPurchase {

	public String dialogMsg;
	/** 拼团人数 */
	public int itemType;
	/** 成员：name, headPortraitUrl, memberType（1 = 团长） */
	public List<Map<String, Object>> members;

	public static GroupPurchase constructGroupPurchase(JSONObject data) {
		GroupPurchase groupPurchase = new GroupPurchase();
		groupPurchase.dialogMsg = AppUtil.getJsonStringValue(data, "dialogMsg");
		groupPurchase.itemType = AppUtil.getJsonIntegerValue(data, "itemType");
		groupPurchase.members = AppUtil.JsonArrayToList(AppUtil.getJsonArray(data, "members"));
		return groupPurchase;
	}
}
