/*
 * Base for every page, each of which must name itself through getPageName, used in log lines.
 */
package com.fennonor.home;

import android.app.Activity;

/**
 * 页面基类，每个页面给出自己的统计页面名
 */
public abstract class VActivity extends Activity {
    public abstract String getPageName();
}
