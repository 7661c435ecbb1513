// Stand-in for the signing SDK's BaseActivity: the plain Activity its screens extend.
package cn.org.bjca.sdk.core.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
