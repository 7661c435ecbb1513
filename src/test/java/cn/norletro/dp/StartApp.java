package cn.norletro.dp;

import cn.norletro.dp.activity.ScanningOrLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as the host (Robolectric) runs it: the backend replacement on 127.0.0.1, the app's server
 * settings pointed at it, the launcher activity started; prints what its screen shows.
 * Run with: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("backend: " + TestSupport.backend().baseUrl());
        ScanningOrLoginActivity activity = Robolectric.buildActivity(ScanningOrLoginActivity.class).setup().get();
        TestSupport.idle();
        System.out.println("---- " + activity.getClass().getSimpleName() + " ----");
        System.out.print(TestSupport.screen(activity));
        System.out.println("----");
    }
}
