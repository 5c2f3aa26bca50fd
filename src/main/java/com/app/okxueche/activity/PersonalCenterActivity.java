package com.app.okxueche.activity;

/**
 * 个人中心
 */
public class PersonalCenterActivity extends PlainScreenActivity {
}
