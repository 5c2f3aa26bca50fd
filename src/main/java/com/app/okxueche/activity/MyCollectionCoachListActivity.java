package com.app.okxueche.activity;

/**
 * 收藏的教练
 */
public class MyCollectionCoachListActivity extends PlainScreenActivity {
}
