package com.app.okxueche.activity;

/**
 * 拼团价格
 */
public class FightCarMainPriceActivity extends PlainScreenActivity {
}
