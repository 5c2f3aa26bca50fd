package com.app.okxueche.activity;

/**
 * 教练介绍
 */
public class CoachIntroductionActivity extends PlainScreenActivity {
}
