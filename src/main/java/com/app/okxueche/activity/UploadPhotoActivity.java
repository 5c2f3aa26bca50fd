package com.app.okxueche.activity;

/**
 * 上传照片
 */
public class UploadPhotoActivity extends PlainScreenActivity {
}
