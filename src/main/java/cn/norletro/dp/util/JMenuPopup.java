/*
 * Builds a drop-down menu whose rows come from a JSON array, and forwards a tapped row to a
 * JavaScript handler in a bridge web view. The constructor inflates the layout, fixes the width to
 * a third of the screen and gives a provisional height. initViewFromJsonConfig then resizes the
 * window and appends one row per entry. Each row's icon and text view ids map to that entry's
 * JSON, which onClick reads back to pick the handler and payload. showPopupWindow must run before
 * a tap, since it stores the web view that onClick calls.
 */
package cn.norletro.dp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.norletro.dp.R;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JMenuPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private LinearLayout linearLayout;
    public View mView;
    /**
     * Maps a generated view id to the menu entry's JSONObject; each row adds two keys (icon and
     * text) pointing at the same object.
     */
    private HashMap map_ID_ActionJson = new HashMap<Integer, Object>();
    private BridgeWebView bridgeWebView;
    /**
     * Row height in dip; menuHeightSpace is the dip gap above every row after the first, and
     * menuDropDownSpace is both the first row's top gap and the leftward show offset.
     */
    private static int menuHeight = 35;//dip
    private static int menuHeightSpace = 1;
    private static int menuDropDownSpace = 15;//下拉距离

    public JMenuPopup(Activity context) {
        // With a null activity nothing is set up and context stays null, so showPopupWindow later
        // returns without showing anything.
        if (context == null) return;
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(R.layout.j_menu_popup, null);
        initView();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(mView);
        // 设置弹出窗体的宽
        this.setWidth(w / 3);
        // 设置弹出窗体的高
        this.setHeight(DensityUtil.dip2px(context, 500));

        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        AppManager.getAppManager().currentJFragment().putViewOn();
    }

    /**
     * @param jsonArray Json格式的菜单信息
     */
    public void initViewFromJsonConfig(JSONArray jsonArray) {
        //首先修正高度
        this.setHeight(DensityUtil.dip2px(context, jsonArray.length() * (menuHeight + menuHeightSpace) + menuDropDownSpace));
        // A malformed entry is logged and skipped, and the remaining entries are still built;
        // calling this again appends rows after the existing ones.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                initMenuItem(jsonObject, i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent, BridgeWebView webView) {
        if (context == null) return;
        bridgeWebView = webView;
        // Acts as a toggle: a second call while the window is visible dismisses it instead.
        if (!this.isShowing()) {
            // Shifts the window left by menuDropDownSpace (15 dip) relative to the anchor's left
            // edge.
            this.showAsDropDown(parent, -DensityUtil.dip2px(context, menuDropDownSpace), 0);
        } else {
            this.dismiss();
        }

    }

    private void initMenuItem(JSONObject jsonObject, int i) {

        try {
            // getString throws JSONException when a key is absent, so an entry missing any of
            // these six keys produces no row.
            String icon = jsonObject.getString("icon");
            String text = jsonObject.getString("text");
            String textColor = jsonObject.getString("textColor");
            String menuBgColor = jsonObject.getString("menuBgColor");
            String action = jsonObject.getString("action");
            String param = jsonObject.getString("param");
            // The container's background is reset for every entry, so the last successfully read
            // entry's color is the one left visible.
            linearLayout.setBackgroundColor(Color.parseColor(menuBgColor));
            LinearLayout linearLayout_item = new LinearLayout(mView.getContext());
            linearLayout_item.setBackgroundColor(Color.parseColor(menuBgColor));
            // The first row sits 15 dip below the top and later rows are separated by 1 dip,
            // matching the height formula in initViewFromJsonConfig.
            int realHeightSpace = i == 0 ? menuDropDownSpace : menuHeightSpace;

            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, menuHeight));
            lp2.topMargin = DensityUtil.dip2px(context, realHeightSpace);
            int paddingSpace = DensityUtil.dip2px(context, 10);
            linearLayout_item.setPadding(paddingSpace, 0, paddingSpace, 0);
            linearLayout_item.setOrientation(LinearLayout.HORIZONTAL);
            // 图标
            LinearLayout.LayoutParams lp_icon = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

            ImageView imageView = new ImageView(mView.getContext());
            imageView.setImageResource(FileUtil.getResource(icon));
            imageView.setId(View.generateViewId());
            // Registering both the icon and the text lets a tap on either part of the row resolve
            // to the same entry in onClick.
            map_ID_ActionJson.put(imageView.getId(), jsonObject);
            imageView.setOnClickListener(this);
            linearLayout_item.addView(imageView, lp_icon);
            // 文字
            LinearLayout.LayoutParams lp_font = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            TextView textView = new TextView(mView.getContext());
            textView.setId(View.generateViewId());
            map_ID_ActionJson.put(textView.getId(), jsonObject);
            textView.setOnClickListener(this);
            textView.setText(text);
            textView.setTextSize(16.0f);
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            lp_font.leftMargin = DensityUtil.dip2px(context, 10);
            textView.setTextColor(Color.parseColor(textColor));
            linearLayout_item.addView(textView, lp_font);

            linearLayout.addView(linearLayout_item, lp2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化view
     */
    private void initView() {
        linearLayout = (LinearLayout) mView.findViewById(R.id.j_center_actionbar);
    }

    @Override
    public void onClick(View v) {
        // Uses the id generated in initMenuItem to recover the entry's JSON for this row.
        JSONObject jsonObject = (JSONObject) map_ID_ActionJson.get(v.getId());
        try {
            String action = jsonObject.getString("action");
            String param = jsonObject.getString("param");
            JSONObject param_JSONObject = new JSONObject();
            param_JSONObject.put("param", param);
            // The payload sent to JavaScript is {"param": <entry param>, "key": <tapped view id>},
            // so the icon and the text of one row send different keys.
            param_JSONObject.put("key", v.getId());
            // The entry's "action" string is used as the handler name; the reply callback is
            // empty, so any data returned is discarded.
            bridgeWebView.callHandler(action, param_JSONObject.toString(), new CallBackFunction() {

                @Override
                public void onCallBack(String data) {

                }
            });
            dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
