package com.weldabex.gallery;

import android.app.Activity;

/**
 * 所有界面的基类
 */
public class CG_BaseActivity extends Activity {
}
