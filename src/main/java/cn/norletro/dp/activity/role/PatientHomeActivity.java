/*
 * Shows the base action bar with a fixed title and only the back button, using the return icon,
 * then loads a fixed web address into the base web view.
 */
package cn.norletro.dp.activity.role;

import android.os.Bundle;
import android.view.View;

import cn.norletro.dp.R;
import cn.norletro.dp.activity.base.BarWebViewActivity;

public class PatientHomeActivity extends BarWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar("", "华夏病理云诊断平台", "");
        rightTitle.setVisibility(View.GONE);
        linearBack.setVisibility(View.VISIBLE);
        backImg.setImageResource(R.mipmap.ic_nav_return_normal);
        linearRightImgOne.setVisibility(View.GONE);
        linearRightImgTwo.setVisibility(View.GONE);
        setWebViewUrl("http://wwww.baidu.com");
    }
}
