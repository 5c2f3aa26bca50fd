package com.app.okxueche.activity;

/**
 * 推荐有奖
 */
public class RecommendStudentMainActivity extends PlainScreenActivity {
}
