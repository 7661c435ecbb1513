/*
 * Tests the configured tab shell under Robolectric by opening groups or single pages through the
 * shared AppManager, building whatever activity each open queued, and acting as the page's
 * JavaScript through TestSupport.call or send against named bridge handlers. Assertions read the
 * controller's pager, its tab bar views, the WebView's last loaded URL and reload count, the
 * callbacks queued for the page, and the visible screen text. Robolectric only records started
 * intents and does not launch them, so each open must be followed by next() before the new screen
 * can be checked.
 */
package cn.norletro.dp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.norletro.dp.activity.JBarWeb.ThirdBigTabBarViewController;
import cn.norletro.dp.activity.ScanningOrLoginActivity;
import cn.norletro.dp.activity.base.BasePopFullscreenActivity;
import cn.norletro.dp.activity.base.BaseTabBarViewController;
import cn.norletro.dp.fragment.JFragment;
import cn.norletro.dp.util.AppManager;
import cn.norletro.dp.util.FileUtil;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The config-driven tab shell (JBarWeb): openers, JFragment pages and the bridge's navigation and page-chrome handlers. */
@RunWith(RobolectricTestRunner.class)
public class TabShellTest {
    private static final AppManager AM = AppManager.getAppManager();

    @Before
    public void setUp() {
        // The AppManager stack outlives a single test. Emptying it first keeps the stack sizes
        // asserted later (1 or 3) counting only what the current test opened. The null check
        // covers a stack that has not been created yet.
        if (AM.getStackActivity() != null) AM.getStackActivity().clear();
        // Runs before any group or page is opened, so whatever it prepares is in place before a
        // page loads.
        new FileUtil().UnzipAssets();
    }

    /** Builds the activity the last step started. */
    private static Activity next() throws Exception {
        // Takes the next recorded start intent off Robolectric's queue, or gets null when there is
        // none. A null here fails on the next line, so callers must have triggered a start first.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Resolves the concrete class from the intent's component, so that a plain controller, a
        // ThirdBigTabBarViewController or a pop activity is built with the same intent and extras
        // the app sent.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume. The idle that follows then
        // drains work those steps posted to the main looper.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    /**
     * Opens the named group on the tab at index with param, passing false through unchanged. The
     * cast fails if the started activity is not a tab controller.
     */
    private static BaseTabBarViewController group(String name, String param, int index) throws Exception {
        AM.openGroup(name, param, index, false);
        return (BaseTabBarViewController) next();
    }

    private static BridgeWebView page(BaseTabBarViewController controller) {
        // Follows currentJFragment, so the WebView returned changes when the controller switches
        // tabs.
        return controller.currentJFragment.bridgeWebView;
    }

    /** The data of the page's queued call to handler (the page's JavaScript side), or null. */
    private static String called(BridgeWebView web, String handler) throws Exception {
        // Scans the messages queued for the page and returns the data of the first one whose
        // handlerName matches. If that message has no data, optString gives an empty string. The
        // method returns null only when no message for the handler is queued.
        for (JSONObject message : TestSupport.fetch(web)) {
            if (handler.equals(message.optString("handlerName"))) return message.optString("data");
        }
        return null;
    }

    private static String url(BaseTabBarViewController controller) {
        // Tests match with endsWith, so only the tail counts, for example
        // "page.html?page=cases&param=abc".
        return shadowOf(page(controller)).getLastLoadedUrl();
    }

    private static View tab(BaseTabBarViewController controller, int index, String part) {
        // Two tag lookups. The index is autoboxed to an Integer, which findViewWithTag compares
        // with equals to find the tab, and then the child tagged "title" or "badge" is found
        // inside it.
        return controller.mBottomTabbar.findViewWithTag(index).findViewWithTag(part);
    }

    @Test
    public void startOpensNextStartGroupAndPageSetsTheNextOne() throws Exception {
        // Points the server settings at the local backend before the launcher activity below runs.
        TestSupport.backend();
        BaseTabBarViewController main = group("main", "", 0);
        // An empty-string reply is the expected acknowledgement, as opposed to the null a JSON
        // null reply maps to.
        assertEquals("", TestSupport.call(page(main), "appBridgeSetNextStartGroup", "{\"group_name\":\"work\"}"));
        // A fresh launcher is expected to start the group stored just above. "work" builds a
        // ThirdBigTabBarViewController, as the test at 168 also shows.
        Robolectric.buildActivity(ScanningOrLoginActivity.class).setup();
        assertTrue(next() instanceof ThirdBigTabBarViewController);
    }

    @Test
    public void openGroupShowsTabByIndexOrPageNameWithParam() throws Exception {
        // Index 1 of "main" is the "cases" page, and param ends up in the URL as "&param=abc".
        BaseTabBarViewController byIndex = group("main", "abc", 1);
        assertEquals(1, byIndex.mPager.getCurrentItem());
        assertEquals(AM.getJFragment("cases"), byIndex.currentJFragment);
        assertTrue(url(byIndex).endsWith("page.html?page=cases&param=abc"));
        // This overload takes a page name in place of an index; "mine" is expected at pager
        // position 2.
        AM.openGroup("main", "x", "mine", false);
        BaseTabBarViewController byName = (BaseTabBarViewController) next();
        assertEquals(2, byName.mPager.getCurrentItem());
        assertEquals(0xFF22ACFD, ((TextView) tab(byName, 2, "title")).getCurrentTextColor());

        // only the shown page of the top controller may open; then the old group closes when asked
        TestSupport.call(AM.getJFragment("cases").bridgeWebView, "appBridgeGroupUrlOpen", "{\"groupName\":\"main\",\"param\":\"\",\"groupIndex\":0}");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // send is used because the test does not wait for a reply here. closePreviousGroup is
        // expected to finish both earlier controllers.
        TestSupport.send(page(byName), "appBridgeGroupUrlOpen", "{\"groupName\":\"main\",\"param\":\"q\",\"groupIndex\":2,\"closePreviousGroup\":true}");
        BaseTabBarViewController opened = (BaseTabBarViewController) next();
        assertTrue(byIndex.isFinishing() && byName.isFinishing());
        assertEquals(2, opened.mPager.getCurrentItem());
        assertTrue(url(opened).endsWith("page.html?page=mine&param=q"));
        // Only `opened` remains, which holds only because setUp emptied the stack.
        assertEquals(1, AM.getStackActivity().size());
    }

    @Test
    public void openUrlAndCommonUrlShowOnePage() throws Exception {
        // openUrl takes a JSON string with page and param. A single-page controller is expected to
        // hide its bottom tab bar.
        AM.openUrl("{\"page\":\"case_detail\",\"param\":\"42\"}");
        BaseTabBarViewController detail = (BaseTabBarViewController) next();
        assertEquals(View.GONE, detail.mBottomTabbar.getVisibility());
        assertTrue(url(detail).endsWith("page.html?page=case_detail&param=42"));
        assertTrue(TestSupport.screen(detail).contains("病例详情"));

        // call turns a JSON-null responseData into null, so this expects the handler to reply with
        // null.
        assertNull(TestSupport.call(page(detail), "appBridgeUrlOpen", "{\"page\":\"slide_view\",\"param\":\"s1\"}"));
        BaseTabBarViewController slide = (BaseTabBarViewController) next();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, slide.getRequestedOrientation());
        assertTrue(url(slide).endsWith("page.html?page=slide_view&param=s1"));

        // An absolute URL is expected to load exactly as given, with its title shown in the bar.
        TestSupport.call(page(slide), "appBridgeCommonUrlOpen", "{\"url\":\"https://example.org/report\",\"title\":\"外部报告\"}");
        BaseTabBarViewController common = (BaseTabBarViewController) next();
        assertEquals("https://example.org/report", url(common));
        assertTrue(TestSupport.screen(common).contains("外部报告"));
        // detail, slide and common are all still stacked; none of the opens finished its opener.
        assertEquals(3, AM.getStackActivity().size());
    }

    @Test
    public void middleButtonGroupOpensPopAndSetsTabBadges() throws Exception {
        BaseTabBarViewController work = group("work", "", 0);
        assertTrue(work instanceof ThirdBigTabBarViewController);
        assertEquals("消息", ((TextView) tab(work, 2, "title")).getText());
        View middle = work.mBottomTabbar.getMiddleView();
        assertEquals("新建", ((TextView) middle.findViewById(R.id.bottomMiddleTextView)).getText());
        // The middle button of the ThirdBig tab bar is expected to open a pop whose URL has no
        // param part.
        middle.performClick();
        BasePopFullscreenActivity pop = (BasePopFullscreenActivity) next();
        assertTrue(shadowOf(pop.bridgeWebView).getLastLoadedUrl().endsWith("page.html?page=new_case"));
        TestSupport.send(pop.bridgeWebView, "appBridgeClose", "{}");
        assertTrue(pop.isFinishing());

        // type 3 with value "5" shows the badge with that text, and type 2 shows it with no text.
        // Tab 3 is not named, so its badge stays GONE. A later type 1 hides the badge again.
        assertEquals("", TestSupport.call(page(work), "appBridgeSetPageBadgeValue",
                "[{\"page_name\":\"messages\",\"value\":\"5\",\"type\":3},{\"page_name\":\"cases\",\"value\":\"\",\"type\":2}]"));
        TextView messages = (TextView) tab(work, 2, "badge"), cases = (TextView) tab(work, 1, "badge");
        assertTrue(messages.getVisibility() == View.VISIBLE && "5".equals(messages.getText().toString()));
        assertTrue(cases.getVisibility() == View.VISIBLE && cases.getText().length() == 0);
        assertEquals(View.GONE, tab(work, 3, "badge").getVisibility());
        TestSupport.call(page(work), "appBridgeSetPageBadgeValue", "[{\"page_name\":\"messages\",\"value\":\"\",\"type\":1}]");
        assertEquals(View.GONE, messages.getVisibility());
    }

    @Test
    public void popPageOpensAndSetsTopBars() throws Exception {
        BaseTabBarViewController main = group("main", "", 0);
        assertEquals("", TestSupport.call(page(main), "appBridgePopUrlOpen", "{\"url\":\"page.html?page=new_case\"}"));
        // peek leaves the intent queued so next() still builds it. The saved copy is reused at 211
        // to build a second pop.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        BasePopFullscreenActivity pop = (BasePopFullscreenActivity) next();
        // The relative url is expected to resolve to a path ending in "/h5/page.html".
        assertTrue(shadowOf(pop.bridgeWebView).getLastLoadedUrl().endsWith("/h5/page.html?page=new_case"));
        // bundle pages (file://) reach no other origin, in the pop and in the tab pages
        assertFalse(pop.bridgeWebView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(page(main).getSettings().getAllowUniversalAccessFromFileURLs());
        assertNull(TestSupport.call(pop.bridgeWebView, "appBridgeSetData", "{\"key\":\"draft\",\"value\":\"v1\"}"));
        // The stored value comes back JSON-encoded, so the reply keeps its quotes: "\"v1\"".
        assertEquals("\"v1\"", TestSupport.call(pop.bridgeWebView, "appBridgeGetData", "{\"key\":\"draft\"}"));
        // top bars of the page under the pop, of another page of the group, and of a page not open yet
        TestSupport.call(pop.bridgeWebView, "appBridgeSetTopBars", "{\"page_current\":{\"url\":\"page.html?page=home\",\"title\":\"工作台\"},"
                + "\"cases\":{\"url\":\"page.html?page=cases\",\"title\":\"全部病例\"},\"pop_report\":{\"url\":\"page.html?page=report\",\"title\":\"报告\"}}");
        // page_current is expected to title the page under the pop (home), and "cases" a tab of
        // the same group that is not shown. "pop_report" names a page that is not open yet; its
        // title is checked once it opens at 209.
        String screen = TestSupport.screen(main);
        assertTrue(screen.contains("工作台") && screen.contains("全部病例") && !screen.contains("待诊断"));

        // Opening a page from a pop is expected to finish the pop first.
        TestSupport.send(pop.bridgeWebView, "appBridgeUrlOpen", "{\"page\":\"pop_report\",\"param\":\"r1\"}");
        assertTrue(pop.isFinishing());
        BaseTabBarViewController report = (BaseTabBarViewController) next();
        assertTrue(url(report).endsWith("page.html?page=report&param=r1") && TestSupport.screen(report).contains("报告"));

        // A second pop is built from the peeked intent because the first one has finished. A
        // common-URL open with a relative url is expected to finish the pop as well.
        pop = Robolectric.buildActivity(BasePopFullscreenActivity.class, intent).setup().get();
        TestSupport.send(pop.bridgeWebView, "appBridgeCommonUrlOpen", "{\"url\":\"page.html?page=case_detail\",\"title\":\"详情\"}");
        assertTrue(pop.isFinishing());
        assertTrue(url((BaseTabBarViewController) next()).endsWith("page.html?page=case_detail"));
    }

    @Test
    public void closeByDepthOrToRootRefreshesAndCallsBack() throws Exception {
        BaseTabBarViewController root = group("main", "", 0);
        TestSupport.call(page(root), "appBridgeUrlOpen", "{\"page\":\"case_detail\",\"param\":\"1\"}");
        BaseTabBarViewController second = (BaseTabBarViewController) next();
        TestSupport.call(page(second), "appBridgeUrlOpen", "{\"page\":\"messages\",\"param\":\"\"}");
        BaseTabBarViewController third = (BaseTabBarViewController) next();
        // pageCloseNum 2 closes third and second. isRefresh reloads root's shown page once, and
        // param is delivered to the root page's onBack handler.
        TestSupport.send(page(third), "appBridgeClose", "{\"pageCloseNum\":2,\"isRefresh\":true,\"fnname\":\"onBack\",\"param\":\"saved\"}");
        assertTrue(third.isFinishing() && second.isFinishing() && !root.isFinishing());
        assertEquals(1, shadowOf(page(root)).getReloadInvocations());
        assertEquals("saved", called(page(root), "onBack"));
        // back on the root, its shown page is the current page again
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(root);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(root);
        TestSupport.idle();
        assertSame(root.currentJFragment, AM.currentJFragment());

        AM.openUrl("{\"page\":\"case_detail\",\"param\":\"2\"}");
        second = (BaseTabBarViewController) next();
        AM.openUrl("{\"page\":\"messages\",\"param\":\"\"}");
        third = (BaseTabBarViewController) next();
        // toRoot closes every controller above the root. No refresh flag is given, so the reload
        // count stays at the 1 from the earlier close.
        TestSupport.send(page(third), "appBridgeClose", "{\"toRoot\":true,\"fnname\":\"onRoot\",\"param\":\"r\"}");
        assertTrue(third.isFinishing() && second.isFinishing() && !root.isFinishing());
        assertEquals("r", called(page(root), "onRoot"));
        assertEquals(1, shadowOf(page(root)).getReloadInvocations());
        // the root page stays open and still gets its callback
        TestSupport.send(page(root), "appBridgeClose", "{\"fnname\":\"onStay\",\"param\":\"s\"}");
        assertFalse(root.isFinishing());
        assertEquals("s", called(page(root), "onStay"));
        // a close without data closes the page itself
        AM.openUrl("{\"page\":\"case_detail\",\"param\":\"3\"}");
        second = (BaseTabBarViewController) next();
        // null data is sent as the bridge message's data.
        TestSupport.send(page(second), "appBridgeClose", null);
        assertTrue(second.isFinishing() && !root.isFinishing());
    }

    @Test
    public void closeAllReloadsRootAndSwitchesTabOrOpensGroup() throws Exception {
        BaseTabBarViewController root = group("main", "", 0);
        AM.openUrl("{\"page\":\"case_detail\",\"param\":\"\"}");
        BaseTabBarViewController second = (BaseTabBarViewController) next();
        AM.openUrl("{\"page\":\"messages\",\"param\":\"\"}");
        BaseTabBarViewController third = (BaseTabBarViewController) next();
        // reloadAll is expected to reload each already-loaded root page once ("home" and "cases"),
        // and toPageName switches the root to "mine" at pager position 2.
        TestSupport.send(page(third), "appBridgeCloseAll", "{\"reloadAll\":true,\"toPageName\":\"mine\"}");
        // Drains work the handler posted after the close.
        TestSupport.idle();
        assertTrue(third.isFinishing() && second.isFinishing() && !root.isFinishing());
        assertEquals(1, shadowOf(AM.getJFragment("home").bridgeWebView).getReloadInvocations());
        assertEquals(1, shadowOf(AM.getJFragment("cases").bridgeWebView).getReloadInvocations());
        assertEquals(2, root.mPager.getCurrentItem());
        assertEquals(AM.getJFragment("mine"), root.currentJFragment);

        AM.openUrl("{\"page\":\"case_detail\",\"param\":\"\"}");
        second = (BaseTabBarViewController) next();
        // toGroupName is expected to finish the root too and open the "work" group on its
        // "messages" tab, leaving one controller on the stack.
        TestSupport.send(page(second), "appBridgeCloseAll", "{\"toGroupName\":\"work\",\"toPageName\":\"messages\"}");
        BaseTabBarViewController work = (BaseTabBarViewController) next();
        assertTrue(root.isFinishing() && second.isFinishing() && work instanceof ThirdBigTabBarViewController);
        assertEquals(AM.getJFragment("messages"), work.currentJFragment);
        assertEquals(2, work.mPager.getCurrentItem());
        assertEquals(1, AM.getStackActivity().size());
    }

    @Test
    public void topBarSegmentsDropdownMenuAndLeftView() throws Exception {
        BaseTabBarViewController main = group("main", "", 1);
        JFragment cases = main.currentJFragment;
        BridgeWebView web = cases.bridgeWebView;
        // The loading handler echoes its data back and shows the loading layout.
        assertEquals("{\"data\":1}", TestSupport.call(web, "appBridgeLoading", "{\"data\":1}"));
        assertEquals(View.VISIBLE, cases.getView().findViewById(R.id.j_loading_linearLayout).getVisibility());

        RadioGroup segments = (RadioGroup) cases.getView().findViewById(R.id.j_segments);
        segments.getChildAt(1).performClick();
        // The checked button's tint is expected to be white. The same index then comes back both
        // through onSegmentChange and through the appBridgeCurrentSegmentIndex reply.
        assertEquals(Color.WHITE, ((RadioButton) segments.getChildAt(1)).getButtonTintList().getColorForState(new int[]{android.R.attr.state_checked}, 0));
        assertEquals(1, new JSONObject(called(web, "onSegmentChange")).getInt("SegmentIndex"));
        assertEquals("{\"SegmentIndex\":1}", TestSupport.call(web, "appBridgeCurrentSegmentIndex", "{}"));

        // the top-bar button hands its view id to the page, which asks for a menu under it
        ((ViewGroup) cases.getView().findViewById(R.id.j_right_buttons)).getChildAt(0).performClick();
        // The button's callback carries its view id as "key". The menu request below is keyed by
        // that id, written as a JSON object key string.
        JSONObject button = new JSONObject(called(web, "onFilter"));
        assertEquals("filter", button.getString("param"));
        assertNull(TestSupport.call(web, "appBridgeDropdownMenu", "{\"" + button.getInt("key") + "\":[{\"icon\":\"icon_add_small\",\"text\":\"全部\","
                + "\"textColor\":\"#333333\",\"menuBgColor\":\"#FFFFFF\",\"action\":\"onMenu\",\"param\":\"all\"}]}"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View item = popup.getContentView().findViewById(R.id.j_center_actionbar);
        // Goes down the popup's content to the first row under j_center_actionbar, whose child at
        // index 1 is expected to be the item's text.
        item = ((ViewGroup) ((ViewGroup) item).getChildAt(0)).getChildAt(1);
        assertEquals("全部", ((TextView) item).getText());
        item.performClick();
        JSONObject chosen = new JSONObject(called(web, "onMenu"));
        // The item's callback carries the item view's own id as key, and choosing it dismisses the
        // popup.
        assertTrue("all".equals(chosen.getString("param")) && chosen.getInt("key") == item.getId() && !popup.isShowing());

        View left = cases.getView().findViewById(R.id.j_left_view);
        String items = "{\"items\":[{\"action\":\"onPick\",\"param\":\"p1\",\"text\":\"病理科\",\"isSelected\":true}]}";
        assertNull(TestSupport.call(web, "appBridgeShowLeftView", items));
        assertTrue(left.getVisibility() == View.VISIBLE && TestSupport.screen(main).contains("病理科"));
        ((ViewGroup) left).getChildAt(0).performClick();
        assertEquals("p1", new JSONObject(called(web, "onPick")).getString("param"));
        assertEquals(View.GONE, left.getVisibility());
        // Shown, then shown again, leaves the view GONE: a repeated show toggles it off.
        TestSupport.call(web, "appBridgeShowLeftView", items);
        TestSupport.call(web, "appBridgeShowLeftView", items);
        assertEquals(View.GONE, left.getVisibility());
        // Shown once more, then hidden explicitly, to check that appBridgeHideLeftView closes an
        // open left view.
        TestSupport.call(web, "appBridgeShowLeftView", items);
        assertNull(TestSupport.call(web, "appBridgeHideLeftView", "{}"));
        assertEquals(View.GONE, left.getVisibility());
    }
}
