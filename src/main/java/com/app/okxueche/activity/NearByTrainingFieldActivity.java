package com.app.okxueche.activity;

/**
 * 附近练车场
 */
public class NearByTrainingFieldActivity extends PlainScreenActivity {
}
