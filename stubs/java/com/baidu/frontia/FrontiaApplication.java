// Stand-in for Baidu Frontia's application class (the SDK is not served): the app only extends it,
// so it is a plain Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
