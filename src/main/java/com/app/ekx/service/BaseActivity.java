package com.app.ekx.service;

import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类：FragmentActivity，主界面用它来放订单列表的Fragment
 */
public class BaseActivity extends FragmentActivity {
}
