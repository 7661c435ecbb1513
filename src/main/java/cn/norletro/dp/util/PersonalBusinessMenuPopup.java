/*
 * Shows a fixed two-row drop-down menu from a layout resource. One row opens the capture screen,
 * and the other asks the bridge web view to run its role-choosing handler. showPopupWindow toggles
 * visibility and stores the web view that the role row needs. The window is a third of the screen
 * wide and a fixed 100 dip tall.
 */
package cn.norletro.dp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.norletro.dp.R;
import cn.norletro.dp.appliaction.MyApplication;
import cn.norletro.dp.zxing.activity.CaptureActivity;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

public class PersonalBusinessMenuPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private LinearLayout scanningLinear, roleLinear;
    public View mView;
    private BridgeWebView bridgeWebView;

    public PersonalBusinessMenuPopup(Activity context) {
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(R.layout.persional_business_menu_popup, null);
        initView();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(mView);
        // 设置弹出窗体的宽
        this.setWidth(w / 3);
        // 设置弹出窗体的高
        this.setHeight(DensityUtil.dip2px(context, 100));

        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent, BridgeWebView webView) {
        bridgeWebView = webView;
        if (!this.isShowing()) {
            // The leftward offset is 300 raw pixels, not dip, so its visual size varies with
            // screen density.
            this.showAsDropDown(parent, -300, 0);
        } else {
            this.dismiss();
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        scanningLinear = (LinearLayout) mView.findViewById(R.id.menu_scanning_linear);
        roleLinear = (LinearLayout) mView.findViewById(R.id.menu_role_linear);
        scanningLinear.setOnClickListener(this);
        roleLinear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_scanning_linear:
                dismiss();
                // The intent is started from the application context rather than an activity,
                // which is why FLAG_ACTIVITY_NEW_TASK is set on the next line.
                Intent mIntent = new Intent(MyApplication.getInstance(), CaptureActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                MyApplication.getInstance().startActivity(mIntent);
                break;
            case R.id.menu_role_linear: {
                // Before showPopupWindow has supplied a web view, tapping this row does nothing
                // and leaves the menu open.
                if (bridgeWebView == null) return;
                dismiss();
                // Sends no payload to the "appBridgeChooseRole" handler and ignores its reply.
                bridgeWebView.callHandler("appBridgeChooseRole", null, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
                break;
            }
            default:
                break;
        }
    }
}
