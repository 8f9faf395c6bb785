/*
 * Stand-in for Baidu Frontia's com.baidu.frontia.FrontiaApplication (not served by any registry):
 * the Application base class the SDK asks apps to extend. It adds nothing to android.app.Application.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
