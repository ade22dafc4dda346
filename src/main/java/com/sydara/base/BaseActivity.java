package com.sydara.base;

import android.app.Activity;

/**
 * Common base of the registration search and choice screens and of the avatar drawing screen.
 * They use it as a plain Activity: each one sets up its own window, layout and listeners.
 */
public class BaseActivity extends Activity {
}
