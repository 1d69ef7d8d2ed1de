package com.selsaza.core.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selsaza.core.manager.SystemExitManager;

/**
 * Base activity: each one is tracked from creation to destruction so that
 * SystemExitManager.exitSystem can close them all.
 */
public abstract class _BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemExitManager.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        SystemExitManager.removeActivity(this);
        super.onDestroy();
    }
}
