/*
 * Robolectric tests that run the signing screens from their Intents and read the "signBack" JSON
 * each screen sets as its result. The presenter signs on background threads and posts its answers
 * to the main looper. For that reason, await and awaitAnswer sleep and poll, at most 300 rounds of
 * 10 ms, and idle or step the looper by hand. The cases cover unreadable input, the scan-then-sign
 * path, batches with ids the presenter will not sign, and screens rebuilt from saved state. Some
 * steps hold the WSecurityEnginePackage class lock, so any engine call that synchronizes on that
 * class waits until the step is done.
 */
package cn.org.bjca.sdk.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import cn.norletro.dp.TestSupport;
import cn.norletro.dp.zxing.activity.CaptureActivity;
import cn.org.bjca.sdk.core.inner.beans.RequestBean;
import cn.org.bjca.wsecx.outter.WSecurityEnginePackage;

import com.fenlan.easyui.util.EasyUIManage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SignActivitiesTest {

    /** Idles the main looper while the signing threads work, until the screen finishes or asks to remember the PIN. */
    private static ShadowActivity.IntentForResult await(Activity a) throws InterruptedException {
        ShadowActivity s = shadowOf(a);
        // The loop is capped at about 3 seconds. peek leaves the started request in place so that
        // the get below can take it.
        for (int i = 0; i < 300 && !a.isFinishing() && s.peekNextStartedActivityForResult() == null; i++) {
            // The sleep gives the signing thread time to post its answer, and idle() then runs
            // whatever has been posted to the main looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns the remember request and consumes it, or null if the screen finished first or
        // the wait timed out.
        return s.getNextStartedActivityForResult();
    }

    /** Runs the screen to its end (answering the remember screen if asked) and returns its signBack JSON. */
    private static JSONObject signBack(Activity a) throws Exception {
        ShadowActivity.IntentForResult remember = await(a);
        if (remember != null) {
            // The remember screen is not run here: RESULT_OK goes straight back under request code
            // 3001, which must be the code the screen started it with.
            assertEquals(RememberActivity.class.getName(), remember.intent.getComponent().getClassName());
            shadowOf(a).callOnActivityResult(3001, Activity.RESULT_OK, new Intent());
        }
        // The screen must finish on its own and still report RESULT_OK, even for an error status
        // such as 007x001.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return new JSONObject(shadowOf(a).getResultIntent().getStringExtra("signBack"));
    }

    /**
     * The client id is set on the RequestBean and also as its own extra, so a test can check that
     * it comes back in the result.
     */
    private static Intent batch(String clientId, String... ids) {
        RequestBean request = new RequestBean();
        request.setClientId(clientId);
        request.setSignDataIdList(Arrays.asList(ids));
        return new Intent(RuntimeEnvironment.getApplication(), SignDataActivity.class)
                .putExtra("clientId", clientId).putExtra("batchRequstBean", request);
    }

    private static Intent qr(String qrData) {
        return new Intent(RuntimeEnvironment.getApplication(), QrSignActivity.class)
                .putExtra("clientId", "client-qr").putExtra("qrData", qrData);
    }

    @Test
    public void qrTextWithoutContentEndsWith007x001() throws Exception {
        // "not a sign code" is not JSON, so the presenter's QR parser returns null instead of a
        // QREntity.
        QrSignActivity a = Robolectric.buildActivity(QrSignActivity.class, qr("not a sign code")).setup().get();
        assertEquals("007x001", signBack(a).getString("status"));
    }

    @Test
    public void standaloneScanSignsTheScannedCode() throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        TestSupport.showQrCode(capture, "{\"content\":\"case-77\"}");
        ShadowActivity.IntentForResult sign = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(EasyUIManage.getEasyUIManage().easyUIConfig.caClientId, sign.intent.getStringExtra("clientId"));
        // Robolectric records the started activity but does not launch it, so the sign screen is
        // built by hand from the recorded intent.
        QrSignActivity qr = Robolectric.buildActivity(QrSignActivity.class, sign.intent).setup().get();
        JSONObject r = signBack(qr);
        assertEquals("0x0000", r.getString("status"));
        assertEquals(sign.intent.getStringExtra("clientId"), r.getString("clientId"));
        // "case-77" matches the presenter's id pattern [\w-]{1,64}, so it is signed.
        assertEquals("[\"case-77\"]", r.getJSONArray("uniqueIds").toString());
        // Returns the sign screen's result to the capture screen, which shows the result's msg as
        // a toast and then finishes.
        shadowOf(capture).receiveResult(sign.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        assertEquals(r.getString("msg"), ShadowToast.getTextOfLatestToast());
        assertTrue(capture.isFinishing());
    }

    @Test
    public void batchSignListsUnsignedIdsAsFailed() throws Exception {
        // "case 2" contains a space, so it fails the [\w-]{1,64} check and is left unsigned. The
        // status is still 0x0000 because the other two ids are signed.
        JSONObject r = signBack(Robolectric.buildActivity(SignDataActivity.class, batch("client-b", "case-1", "case 2", "case-3")).setup().get());
        assertEquals("0x0000", r.getString("status"));
        assertEquals("client-b", r.getString("clientId"));
        // uniqueIds lists every requested id in order, whether or not it was signed.
        assertEquals("[\"case-1\",\"case 2\",\"case-3\"]", r.getJSONArray("uniqueIds").toString());
        assertEquals("[\"case 2\"]", r.getJSONArray("failUniqueIds").toString());
    }

    @Test
    public void batchWithoutRequestEndsWith007x001() throws Exception {
        // The intent has no batchRequstBean extra, so there is no id list to sign.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignDataActivity.class).putExtra("clientId", "client-b");
        assertEquals("007x001", signBack(Robolectric.buildActivity(SignDataActivity.class, intent).setup().get()).getString("status"));
    }

    /** Waits until a signing thread's answer is on the main looper. */
    private static ShadowLooper awaitAnswer() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Loops while nothing is queued on the main looper and returns as soon as a task is
        // pending, without running it; the caller chooses runOneTask or idle. The looper is
        // returned even if the wait times out.
        for (int i = 0; i < 300 && looper.isIdle(); i++) {
            Thread.sleep(10);
        }
        return looper;
    }

    /** The system destroys the screen now, keeping its state for the new one. */
    private static Bundle destroyed(ActivityController<SignDataActivity> c) {
        Bundle state = new Bundle();
        // Takes the screen down the way the system does, saving state between pause and stop. The
        // returned Bundle goes to setup(state) of a fresh controller.
        c.pause().saveInstanceState(state).stop().destroy();
        return state;
    }

    @Test
    public void recreatedWhileSigningOrUploadingStillAnswers() throws Exception {
        // saved before the signing answered (the engine is busy): the new screen sends the request again
        Intent intent = batch("client-u", "case-5");
        Bundle state;
        // With the lock held, the first screen is destroyed before the signing answer can land, so
        // the rebuilt screen has to sign again.
        synchronized (WSecurityEnginePackage.class) {
            state = destroyed(Robolectric.buildActivity(SignDataActivity.class, intent).setup());
        }
        assertEquals("[\"case-5\"]", signBack(Robolectric.buildActivity(SignDataActivity.class, intent).setup(state).get())
                .getJSONArray("uniqueIds").toString());
        // saved once the signed batch was made and sent up: the new screen sends the saved batch up again
        intent = batch("client-u", "case-6", "case 7");
        ActivityController<SignDataActivity> first;
        synchronized (WSecurityEnginePackage.class) {
            first = Robolectric.buildActivity(SignDataActivity.class, intent).setup();
        }
        ShadowLooper looper = awaitAnswer();
        synchronized (WSecurityEnginePackage.class) {
            // Runs only the signing answer, which starts the upload. The screen is then destroyed
            // while the lock still holds back the upload's verification.
            looper.runOneTask();
            state = destroyed(first);
        }
        // Drains the upload answer aimed at the destroyed screen before the new screen exists.
        awaitAnswer().idle();
        SignDataActivity next;
        synchronized (WSecurityEnginePackage.class) {
            next = Robolectric.buildActivity(SignDataActivity.class, intent).setup(state).get();
        }
        // no second signing: the first answer the new screen gets is the upload's
        awaitAnswer().runOneTask();
        assertTrue(next.isFinishing() || shadowOf(next).peekNextStartedActivityForResult() != null);
        JSONObject r = signBack(next);
        // "case 7" fails the id pattern, so it is the only failed id. Joining the three values
        // into one string shows all of them if the assertion fails.
        assertEquals("0x0000 client-u [\"case 7\"]", r.getString("status") + " " + r.getString("clientId") + " " + r.getJSONArray("failUniqueIds"));
    }

    @Test
    public void recreatedScreenAnswersRememberWithStoredResult() throws Exception {
        ActivityController<SignDataActivity> c = Robolectric.buildActivity(SignDataActivity.class, batch("client-r", "case-9")).setup();
        SignDataActivity first = c.get();
        ShadowActivity.IntentForResult ask = await(first);
        // The screen has already set its result before it asks about the PIN. That stored JSON is
        // what the recreated screen must return.
        String stored = shadowOf(first).getResultIntent().getStringExtra("signBack");
        c.recreate();
        assertNotSame(first, c.get());
        RememberActivity remember = Robolectric.buildActivity(RememberActivity.class, ask.intent).setup().get();
        // The first child of the content view is the stub's LinearLayout. Its child 1 is the
        // remember button and child 0 is the question text.
        ViewGroup root = (ViewGroup) ((ViewGroup) remember.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
        // The answer goes to the new instance, using the request code the first instance started
        // the remember screen with.
        shadowOf(c.get()).callOnActivityResult(ask.requestCode, shadowOf(remember).getResultCode(), shadowOf(remember).getResultIntent());
        assertTrue(c.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        assertEquals(stored, shadowOf(c.get()).getResultIntent().getStringExtra("signBack"));
        assertTrue(new JSONObject(stored).getJSONArray("uniqueIds").toString().contains("case-9"));
    }
}
