package com.app.okxueche.activity;

/**
 * 题库
 */
public class QuestionMainActivity extends PlainScreenActivity {
}
