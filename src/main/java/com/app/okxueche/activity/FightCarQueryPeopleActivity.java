package com.app.okxueche.activity;

/**
 * 我的拼团学车
 */
public class FightCarQueryPeopleActivity extends PlainScreenActivity {
}
