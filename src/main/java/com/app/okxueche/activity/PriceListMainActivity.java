package com.app.okxueche.activity;

/**
 * 价格表
 */
public class PriceListMainActivity extends PlainScreenActivity {
}
