package com.app.okxueche.activity;

/**
 * 推荐学员
 */
public class RecommendStudentActivity extends PlainScreenActivity {
}
