/*
 * Turns scanned QR text into a signing request, uploads the signed data and returns a JSON
 * ResultBean to the caller under the "signBack" extra. onCreate parses the text through the
 * presenter and sends a RequestBean whose only sign-data id is the code's content.
 * signDataCallBack, the SignetView callback, converts a successful result into a SignedBatchBean
 * and uploads it with mHandler attached. A 1007 message then reaches signSuccess, which sets the
 * result and either finishes or first opens RememberActivity under request code 3001; that
 * screen's reply ends the activity with the saved result.
 */
package cn.org.bjca.sdk.core.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.org.bjca.qrcode.sdk.QREntity;
import cn.org.bjca.sdk.core.a.a;
import cn.org.bjca.sdk.core.a.f;
import cn.org.bjca.sdk.core.activity.view.MaterialDialog;
import cn.org.bjca.sdk.core.activity.view.SignetView;
import cn.org.bjca.sdk.core.b.c;
import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.beans.NetBean;
import cn.org.bjca.sdk.core.inner.beans.RequestBean;
import cn.org.bjca.sdk.core.inner.beans.SignBean;
import cn.org.bjca.sdk.core.inner.beans.SignedBatchBean;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.inner.values.b;
import cn.org.bjca.sdk.core.utils.DeviceUtil;
import cn.org.bjca.sdk.core.utils.DialogUtils;
import cn.org.bjca.sdk.core.utils.Logs;
import cn.org.bjca.sdk.core.utils.ResUtil;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignDataReturnInfo;
import cn.org.bjca.wsecx.outter.WSecurityEnginePackage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class QrSignActivity extends BaseActivity implements SignetView {

    private FrameLayout mFrameLayout;
    /**
     * Created in onCreate and bound to this view; finish() releases it and sets it to null, so
     * code that can run after finish checks it before use.
     */
    private c<SignetView> mPresenter;
    private String mClientId;  //返回时使用
    private String mQrText;
    private List<String> mUniqueIds;
    private SignedBatchBean mSignedBatchBean;
    private ProgressDialog mLoadingDialog;
    public MaterialDialog mMaterialDialog = null;
    /**
     * Passed with each presenter request; messages it receives are dispatched by
     * MyHandler.handleMessage.
     */
    private MyHandler mHandler = new MyHandler(QrSignActivity.this);
    /**
     * Holds the last result built by onFinish or signSuccess; onActivityResult sends it back when
     * the 3001 remember screen returns.
     */
    private ResultBean mSignResultBean;  //onSaveInstanceState恢复Activity使用
    private TextView mTvLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initRootView());
        // Created here but shown only once a successful signing result starts the upload; onFinish
        // and signSuccess dismiss it.
        mLoadingDialog = DialogUtils.getLoading(this, b.j);
        mPresenter = new c<>(this);
        mPresenter.a(this);
        Intent intent = getIntent();
        // The security engine is initialised with the application context on fresh starts and
        // recreations alike, before any request is built.
        WSecurityEnginePackage.init(getApplicationContext());
        // Only a fresh start sends a request; after recreation only the client id, the QR text and
        // the saved result are restored, so a pending 3001 reply can still return that result.
        if (savedInstanceState == null) {
            try {
                mClientId = intent.getStringExtra("clientId");
                mQrText = intent.getStringExtra("qrData");
                QREntity qrEntity = mPresenter.a(mQrText);
                // If the code cannot be parsed or its content is empty, no request is sent and the
                // activity ends with "007x001".
                if (qrEntity == null || TextUtils.isEmpty(qrEntity.getContent())) {
                    onFinish("007x001", b.l, null);
                    return;
                }
                String id = qrEntity.getContent();
                RequestBean requestBean = new RequestBean();
                requestBean.setClientId(mClientId);
                requestBean.setDeviceId(DeviceUtil.getDeviceId(QrSignActivity.this));
                requestBean.setOpenId(a.a(QrSignActivity.this).d());
                // The QR content is the single sign-data id; for content "X" the request carries
                // the list ["X"].
                mUniqueIds = new ArrayList<>();
                mUniqueIds.add(id);
                requestBean.setSignDataIdList(mUniqueIds);
                if (mPresenter != null) {
                    mPresenter.a(requestBean, mHandler);
                }
            } catch (Exception e) {
                // Any exception while parsing or building the request ends the activity with
                // "007x001" and the exception message.
                Logs.e("QrSignActivity", e);
                onFinish("007x001", e.getMessage(), null);
            }
        } else {
            mClientId = savedInstanceState.getString("clientId");
            mQrText = savedInstanceState.getString("mQrText");
            mSignResultBean = (ResultBean) savedInstanceState.getSerializable("mSignResultBean");
        }
    }

    /**
     * Builds a full-screen frame with a centred logo image and, laid over it, a white loading text
     * that starts hidden.
     */
    private FrameLayout initRootView() {
        mFrameLayout = new FrameLayout(QrSignActivity.this);
        mFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTvLoading = new TextView(QrSignActivity.this);
        mTvLoading.setText(b.j);
        mTvLoading.setBackgroundColor(Color.WHITE);
        mTvLoading.setVisibility(View.GONE);
        mTvLoading.setGravity(Gravity.CENTER);
        ImageView mBackGroundImageView = new ImageView(this);
        mBackGroundImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mBackGroundImageView.setPadding(100, 0, 100, 0);
        int id = ResUtil.getMipmapId(QrSignActivity.this, "mo_ywqmodule_sign_loge");
        mBackGroundImageView.setImageResource(id);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((ViewGroup.LayoutParams.MATCH_PARENT),
                (ViewGroup.LayoutParams.MATCH_PARENT));
        params.gravity = Gravity.CENTER;
        mFrameLayout.addView(mBackGroundImageView, params);
        mFrameLayout.addView(mTvLoading, params);
        return mFrameLayout;
    }

    /**
     * Ends with RESULT_OK whatever the code, with the ResultBean JSON under "signBack"; a given
     * SignBean supplies the single unique id of the result's id list. The result is kept in
     * mSignResultBean before finish().
     */
    @Override
    public void onFinish(String errCode, String errMsg, SignBean signBean) {
        Intent toClientIntent = new Intent();
        ResultBean result = new ResultBean(errCode, errMsg);
        if (signBean != null) {
            List<String> uniqueIdsList = new ArrayList<>();
            uniqueIdsList.add(signBean.getUniqueId());
            result.setUniqueIds(uniqueIdsList);
        }
        //onSaveInstanceState恢复Activity使用
        mSignResultBean = result;
        toClientIntent.putExtra("signBack", result.toJson());
        setResult(Activity.RESULT_OK, toClientIntent);
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        QrSignActivity.this.finish();
    }

    @Override
    public void signDataCallBack(ResultEntity signResult) {
        if (signResult == null) {
            onFinish("3000", b.l, null);
        } else {
            if (TextUtils.equals(signResult.getStatus(), "0000")) {
                String localPin = signResult.getUserPin();
                String businessGroupId = signResult.getSignId();
                // The user PIN from the result is handed to the shared values object before the
                // upload starts.
                cn.org.bjca.sdk.core.inner.values.a.a().a(localPin);
                List<SignDataReturnInfo> batchSignDatas = signResult.getSignDatas();
                // show() is posted with runOnUiThread so it runs on the main thread whichever
                // thread delivers this callback; the isShowing check avoids showing it twice.
                if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingDialog.show();
                        }
                    });
                }
                // The returned sign datas become one SignedBatchBean, which carries the client id
                // and the entity's sign id as business group id into the upload.
                SignedBatchBean signedBatchBean = mPresenter.a(batchSignDatas);
                signedBatchBean.setClientId(mClientId);
                signedBatchBean.setBusinessGroupId(businessGroupId);
                if (mPresenter != null) {
                    mPresenter.a(QrSignActivity.this, signedBatchBean, mHandler);
                }
            } else if (signResult.getStatus().equals("E0006")) {
                onFinish("3000", signResult.getMsg(), null);
            } else {
                onFinish("007x001", signResult.getMsg(), null);
            }
        }
    }

    /**
     * Only request code 3001, from the RememberActivity opened in savePin, is handled: the stored
     * mSignResultBean, if any, is returned with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3001) {
            Intent toClientIntent = new Intent();
            if (mSignResultBean != null) {
                toClientIntent.putExtra("signBack", mSignResultBean.toJson());
            }
            QrSignActivity.this.setResult(RESULT_OK, toClientIntent);
            QrSignActivity.this.finish();
        }
        // RESULT_CANCELED from any request, including 3001, replaces the result set above with
        // RESULT_CANCELED and no data.
        if (resultCode == RESULT_CANCELED) {
            QrSignActivity.this.setResult(RESULT_CANCELED);
            QrSignActivity.this.finish();
        }
    }

    /**
     * Looks up the activity through a WeakReference and drops any message once the reference is
     * empty.
     */
    private class MyHandler extends Handler {
        private WeakReference<QrSignActivity> mWeakRef;

        public MyHandler(QrSignActivity activity) {
            mWeakRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            QrSignActivity activity = mWeakRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // 1007 goes to signSuccess; 1005 passes msg.obj as text to a.a(activity).b.
                case 1007:
                    activity.signSuccess(msg);
                    break;
                case 1005:
                    String log = String.valueOf(msg.obj);
                    a.a(activity).b(activity, log);
                    break;
            }
        }

        /**
         * Called from onDestroy: empties the reference and removes every queued callback and
         * message, since a null token matches all of them.
         */
        public void clear() {
            mWeakRef.clear();
            this.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Acts only while mLoadingDialog is non-null; finish() sets it to null, so a 1007 message
     * arriving after finish is ignored. The result takes its code from the NetBean status mapped
     * through ErrorCode.getErrorCode, the client id from the "signedData" bundle entry, the
     * request ids, and the stamp values from f.
     */
    private void signSuccess(Message msg) {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            Intent successIntent = new Intent();
            NetBean netBean = (NetBean) msg.obj;
            Bundle bundle = msg.getData();
            ResultBean result = new ResultBean(ErrorCode.getErrorCode(netBean.getStatus()), netBean.getMessage());
            SignedBatchBean signedBatchBean = bundle.get("signedData") instanceof SignedBatchBean ? (SignedBatchBean) bundle.get("signedData") : null;
            result.setClientId(signedBatchBean.getClientId());
            result.setUniqueIds(mUniqueIds);
            String stamp = f.b(QrSignActivity.this);
            String stampPic = f.c(QrSignActivity.this);
            result.setStamp(stamp);
            result.setStampPic(stampPic);
            successIntent.putExtra("signBack", result.toJson());
            // RESULT_OK is set before savePin, so the result stands even when the remember screen
            // opens; in that case finishing waits for the 3001 reply.
            setResult(Activity.RESULT_OK, successIntent);
            //onSaveInstanceState恢复Activity使用
            mSignResultBean = result;
            if (!savePin()) {
                finish();
            }
        }
    }

    /**
     * Returns true after opening RememberActivity for request 3001 when the shared values object's
     * d() is true; otherwise opens nothing and returns false.
     */
    private boolean savePin() {
        if (cn.org.bjca.sdk.core.inner.values.a.a().d()) {
            startActivityForResult(new Intent(QrSignActivity.this, RememberActivity.class), 3001);
            return true;
        }
        return false;
    }

    /**
     * Nulling mLoadingDialog makes signSuccess ignore late messages; the presenter is released
     * with a() and dropped.
     */
    @Override
    public void finish() {
        mLoadingDialog = null;
        if (mPresenter != null) {
            mPresenter.a();
        }
        mPresenter = null;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.a();
        }
        mHandler.clear();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("clientId", mClientId);
        outState.putString("mQrText", mQrText);
        outState.putSerializable("mSignResultBean", mSignResultBean);
    }
}
