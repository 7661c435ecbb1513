/*
 * Signs a batch of data described by the RequestBean in the "batchRequstBean" extra, uploads the
 * signed result and returns a JSON ResultBean under "signBack". onCreate sends the request through
 * the presenter and moves mStep to STEP_SIGN. signDataCallBack records the ids missing from the
 * signing result, converts the rest into a SignedBatchBean and uploads it. batchSignSuccess then
 * builds the final result and either finishes or opens RememberActivity under request 3001, moving
 * mStep to STEP_PIN_EXEMPT. onSaveInstanceState saves mStep with the request, the signed batch and
 * the result, so checkInstanceState can resume at the matching step after recreation.
 */
package cn.org.bjca.sdk.core.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.org.bjca.sdk.core.a.f;
import cn.org.bjca.sdk.core.activity.view.MaterialDialog;
import cn.org.bjca.sdk.core.activity.view.SignetView;
import cn.org.bjca.sdk.core.b.b;
import cn.org.bjca.sdk.core.b.c;
import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.beans.NetBean;
import cn.org.bjca.sdk.core.inner.beans.RequestBean;
import cn.org.bjca.sdk.core.inner.beans.SignBean;
import cn.org.bjca.sdk.core.inner.beans.SignedBatchBean;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.inner.values.a;
import cn.org.bjca.sdk.core.utils.DialogUtils;
import cn.org.bjca.sdk.core.utils.Logs;
import cn.org.bjca.sdk.core.utils.ResUtil;
import cn.org.bjca.signet.sdk.ResultEntity;
import cn.org.bjca.signet.sdk.SignDataReturnInfo;
import cn.org.bjca.wsecx.outter.WSecurityEnginePackage;

import java.util.ArrayList;
import java.util.List;

public class SignDataActivity extends BaseActivity implements SignetView {

    private FrameLayout mFrameLayout;
    private c<SignetView> mPresenter;
    private String mClientId;
    private List<String> mUniqueIds;
    /**
     * Ids of the request that the signing result did not return; it is built only when fewer
     * results than ids come back and otherwise stays as it was.
     */
    private List<String> mFailureUniqueIds;
    private b mHandler;
    private SignedBatchBean mSignedBatchBean;
    private RequestBean mSignRequestBean;
    public ProgressDialog mLoadingDialog;
    public MaterialDialog mMaterialDialog = null;
    private ResultBean mSignResultBean;  //onSaveInstanceState恢复Activity使用
    private TextView mTvLoading;
    private String pin = "";
    /**
     * The step is saved under "step": STEP_NOTHING before the request is handed over, STEP_SIGN
     * once it is, and STEP_PIN_EXEMPT while the remember screen is open.
     */
    public final int STEP_NOTHING = 0;
    public final int STEP_SIGN = 1;
    public final int STEP_PIN_EXEMPT = 2;
    public static String mAppIdTemp;
    public int mStep = STEP_NOTHING;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initRootView());
        mLoadingDialog = DialogUtils.getLoading(this, cn.org.bjca.sdk.core.inner.values.b.j);
        mPresenter = new c<>(this);
        mPresenter.a(this);
        mHandler = new b(SignDataActivity.this);
        WSecurityEnginePackage.init(getApplicationContext());
        Intent intent = getIntent();
        if (savedInstanceState != null) {
            checkInstanceState(savedInstanceState);
        } else {
            try {
                mClientId = intent.getStringExtra("clientId");
                // A missing or wrongly typed extra makes this or the next line throw, which ends
                // the activity with "007x001".
                mSignRequestBean = (RequestBean) intent.getSerializableExtra("batchRequstBean");
                mUniqueIds = mSignRequestBean.getSignDataIdList();
                // mStep changes only after the request is handed over, so a failure before this
                // point leaves STEP_NOTHING and a recreation resends the request.
                mPresenter.a(mSignRequestBean, mHandler);
                //activity状态更新为签署中
                mStep = STEP_SIGN;
            } catch (Exception e) {
                Logs.e(e);
                onFinish("007x001", e.getMessage(), null);
            }
        }
    }

    /**
     * Reads the ids and the request first, since the resend and upload branches below need
     * mSignRequestBean and later steps need mUniqueIds.
     */
    private void checkInstanceState(Bundle savedInstanceState) {
        mStep = savedInstanceState.getInt("step", STEP_NOTHING);
        mClientId = savedInstanceState.getString("clientId");
        mUniqueIds = savedInstanceState.getStringArrayList("uniqueIds");
        mSignRequestBean = (RequestBean) savedInstanceState.getSerializable("mSignRequestBean");
        // STEP_NOTHING resends the original request. STEP_SIGN re-uploads the saved signed batch,
        // or resends the request if the batch was not produced yet. STEP_PIN_EXEMPT only reloads
        // the result that the 3001 reply will return.
        switch (mStep) {
            case STEP_NOTHING:
                mPresenter.a(mSignRequestBean, mHandler);
                break;
            case STEP_SIGN:
                mSignedBatchBean = (SignedBatchBean) savedInstanceState.getSerializable("mSignedBatchBean");
                mFailureUniqueIds = savedInstanceState.getStringArrayList("failureUniqueIds");
                if (mSignedBatchBean != null) {
                    mPresenter.a(SignDataActivity.this, mSignedBatchBean, mHandler);
                } else {
                    mPresenter.a(mSignRequestBean, mHandler);
                }
                break;
            case STEP_PIN_EXEMPT:
                mSignResultBean = (ResultBean) savedInstanceState.getSerializable("mSignResultBean");
                break;
        }
        try {
            mClientId = savedInstanceState.getString("clientId");
            mUniqueIds = savedInstanceState.getStringArrayList("uniqueIds");
        } catch (Exception e) {
            Logs.e(e);
            onFinish("007x001", e.getMessage(), null);
        }
    }

    /**
     * Full-screen frame with a centred logo and a hidden white loading text laid over it.
     */
    private FrameLayout initRootView() {
        mFrameLayout = new FrameLayout(SignDataActivity.this);
        mFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTvLoading = new TextView(SignDataActivity.this);
        mTvLoading.setText(cn.org.bjca.sdk.core.inner.values.b.j);
        mTvLoading.setBackgroundColor(Color.WHITE);
        ImageView mBackGroundImageView = new ImageView(this);
        mBackGroundImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mBackGroundImageView.setPadding(100, 0, 100, 0);
        int id = ResUtil.getMipmapId(SignDataActivity.this, "mo_ywqmodule_sign_loge");
        mBackGroundImageView.setImageResource(id);
        mTvLoading.setVisibility(View.GONE);
        mTvLoading.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageLayoutParams.gravity = Gravity.CENTER;
        mFrameLayout.addView(mBackGroundImageView, imageLayoutParams);
        mFrameLayout.addView(mTvLoading,imageLayoutParams);
        return mFrameLayout;
    }


    @Override
    public void onFinish(String errCode, String errMsg, SignBean signBean) {
        Intent toClientIntent = new Intent();
        ResultBean result = new ResultBean(errCode, errMsg);
        if (signBean != null) {
            List<String> uniqueIdsList = new ArrayList<>();
            uniqueIdsList.add(signBean.getUniqueId());
            result.setUniqueIds(uniqueIdsList);
            result.setFailUniqueIds(mFailureUniqueIds);
        }
        toClientIntent.putExtra("signBack", result.toJson());
        if (errCode.equals("3000")) {
            setResult(Activity.RESULT_CANCELED, toClientIntent);
        } else {
            setResult(Activity.RESULT_OK, toClientIntent);
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        SignDataActivity.this.finish();
    }

    @Override
    public void signDataCallBack(ResultEntity signResult) {
        if (signResult == null) {
            onFinish("3000", cn.org.bjca.sdk.core.inner.values.b.l, null);
        } else {
            if (TextUtils.equals(signResult.getStatus(), "0000")) {
                List<SignDataReturnInfo> signDataReturnInfos = signResult.getSignDatas();
                // Example: ids [A, B, C] with results for A and C leave failure ids [B]; when as
                // many results as ids come back, the list is not rebuilt.
                if (mUniqueIds.size() > signDataReturnInfos.size()) {
                    //记录未返回签署结果的数据
                    mFailureUniqueIds = new ArrayList<>();
                    mFailureUniqueIds.addAll(mUniqueIds);
                    for (int i = 0; i < signDataReturnInfos.size(); i++) {
                        mFailureUniqueIds.remove(signDataReturnInfos.get(i).getBusinessId());
                    }
                }
                String localPin = signResult.getUserPin();
                String businessGroupId = signResult.getSignId();
                // Only a non-empty PIN is passed to the shared values object.
                if (!TextUtils.isEmpty(localPin)) {
                    a.a().a(localPin);
                }

                List<SignDataReturnInfo> batchSignDatas = signResult.getSignDatas();
                if (mPresenter != null) {
                    SignedBatchBean signedBatchBean = mPresenter.a(batchSignDatas);
                    signedBatchBean.setClientId(mClientId);
                    signedBatchBean.setBusinessGroupId(businessGroupId);
                    // The presenter's return value is kept as mSignedBatchBean; batchSignSuccess
                    // reads the client id from it, and onSaveInstanceState saves it so that
                    // STEP_SIGN can upload it again.
                    mSignedBatchBean = mPresenter.a(SignDataActivity.this, signedBatchBean, mHandler);
                }
            } else {
                // Status "E0006" maps to "3000" and so to RESULT_CANCELED; a message containing
                // "网络连接" (network connection) maps to "2001"; anything else maps to "007x001".
                if (signResult.getStatus().equals("E0006")) {
                    onFinish("3000", signResult.getMsg(), null);
                } else {
                    if (signResult.getMsg().contains("网络连接")) {
                        onFinish("2001", signResult.getMsg(), null);
                    } else {
                        onFinish("007x001", signResult.getMsg(), null);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3001) {
            Intent toClientIntent = new Intent();
            if (mSignResultBean != null) {
                toClientIntent.putExtra("signBack", mSignResultBean.toJson());
            }
            SignDataActivity.this.setResult(RESULT_OK, toClientIntent);
            SignDataActivity.this.finish();
        }
        if (resultCode == RESULT_CANCELED) {
            SignDataActivity.this.setResult(RESULT_CANCELED);
            SignDataActivity.this.finish();
        }
    }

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
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.a();
        }
        mHandler.a();
    }

    /**
     * Acts only while mLoadingDialog is non-null. The result takes its code from the NetBean
     * status through ErrorCode.getErrorCode, the client id from mSignedBatchBean, all requested
     * ids plus the failure ids, and the stamp values from f.
     */
    public void batchSignSuccess(Message msg) {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            Intent successIntent = new Intent();
            NetBean netBean = (NetBean) msg.obj;
            ResultBean result = new ResultBean(ErrorCode.getErrorCode(netBean.getStatus()), netBean.getMessage());
            result.setClientId(mSignedBatchBean.getClientId());
            result.setUniqueIds(mUniqueIds);
            result.setFailUniqueIds(mFailureUniqueIds);
            String stamp = f.b(SignDataActivity.this);
            String stampPic = f.c(SignDataActivity.this);
            result.setStamp(stamp);
            result.setStampPic(stampPic);
            mSignResultBean = result;
            successIntent.putExtra("signBack", result.toJson());
            setResult(Activity.RESULT_OK, successIntent);
            // When the remember screen opens, mStep becomes STEP_PIN_EXEMPT, so a recreation
            // restores mSignResultBean for the 3001 reply instead of signing again.
            if (savePin()) {
                mStep = STEP_PIN_EXEMPT;
            } else {
                finish();
            }
        }
    }

    /**
     * Returns true after opening RememberActivity with request 3001 when the shared values
     * object's d() holds, and false otherwise.
     */
    private boolean savePin() {
        if (a.a().d()) {
            startActivityForResult(new Intent(SignDataActivity.this, RememberActivity.class), 3001);
            return true;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("clientId", mClientId);
        outState.putStringArrayList("uniqueIds", new ArrayList<>(mUniqueIds));
        outState.putSerializable("mSignRequestBean", mSignRequestBean);
        outState.putInt("step", mStep);
        // The signed batch and the unsigned ids are saved once produced; the result only once the
        // remember screen is open.
        outState.putSerializable("mSignedBatchBean", mSignedBatchBean);
        outState.putStringArrayList("failureUniqueIds", mFailureUniqueIds == null ? null : new ArrayList<>(mFailureUniqueIds));
        if (mStep == STEP_PIN_EXEMPT) {
            outState.putSerializable("mSignResultBean", mSignResultBean);
        }
    }
}
