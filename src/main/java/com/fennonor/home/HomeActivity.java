/*
 * Launch page. onCreate initialises the NativeCtrl engine with the installed package path and a
 * config.json path in the app's files directory, then opens SearchActivity straight away; the
 * button opens it again.
 */
package com.fennonor.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennonor.R;
import com.fennonor.util.AppManager;
import com.syvimex.jni.NativeCtrl;

import java.io.File;

/**
 * 启动页：启动引擎并打开搜索窗口，按钮可再次打开它
 */
public class HomeActivity extends VActivity {
    public static AppManager appManager = new AppManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Init is called before the first openSearch, so the engine has been started by the time
        // the search window is launched.
        NativeCtrl.getInstance().init(this, getApplicationInfo().sourceDir,
                new File(getFilesDir(), "config.json").getAbsolutePath());
        findViewById(R.id.home_open_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        openSearch();
    }

    private void openSearch() {
        startActivity(new Intent(this, SearchActivity.class));
    }

    @Override
    public String getPageName() {
        return "首页";
    }
}
