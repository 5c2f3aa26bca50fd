package com.app.okxueche.activity;

/**
 * 注册
 */
public class RegistActivity extends PlainScreenActivity {
}
