/*
 * Keeps a map from names to activities; removing a name that is absent does nothing.
 */
package com.fennonor.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字记录打开的页面
 */
public class AppManager {
    private final Map<String, Activity> activities = new HashMap<>();

    public void removeActivity(String name) {
        activities.remove(name);
    }
}
