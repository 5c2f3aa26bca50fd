package com.app.okxueche.activity;

/**
 * 支付方式
 */
public class PayMethodActivity extends PlainScreenActivity {
}
