/*
 * Marks a field to be filled with the view whose id is value(). Runtime retention is what lets
 * BaseActivity find the mark by reflection.
 */
package com.app.okxueche.tag;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件注入：BaseActivity 在 setContentView 之后用 findViewById(value) 填充字段
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int value();
}
