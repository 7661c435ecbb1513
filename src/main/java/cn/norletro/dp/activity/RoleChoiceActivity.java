/*
 * Lets the user pick a doctor or patient role, or leave, from one screen. Picking doctor stores
 * role id "301" through TokenUtil before opening the doctor home. Picking patient opens the
 * patient home without storing a role. Each path finishes this activity.
 */
package cn.norletro.dp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.norletro.dp.R;
import cn.norletro.dp.activity.role.DoctorHomeActivity;
import cn.norletro.dp.activity.role.PatientHomeActivity;
import cn.norletro.dp.util.TokenUtil;

import com.umeng.analytics.MobclickAgent;

public class RoleChoiceActivity extends Activity implements View.OnClickListener{
    private RelativeLayout patientImg, doctorImg;
    public ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_choice);
        //标题栏变白色
        whiteActionBar();
        initView();

    }

    /**
     * 标题栏变白色
     */
    public void whiteActionBar(){
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so older devices keep the
        // default status bar. LAYOUT_FULLSCREEN lets the layout draw under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Must run after setContentView, or findViewById finds no views and the listener calls below
     * fail on null.
     */
    private void initView(){
        back = (ImageView)findViewById(R.id.role_choice_back);
        patientImg = (RelativeLayout)findViewById(R.id.role_choice_patient);
        doctorImg = (RelativeLayout)findViewById(R.id.role_choice_doctor);
        back.setOnClickListener(this);
        doctorImg.setOnClickListener(this);
        patientImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.role_choice_back:
                this.finish();
                break;
            case R.id.role_choice_doctor:
                // The role is written before the doctor home starts.
                new TokenUtil().setAccountRoleId("301");
                startActivity(new Intent(this, DoctorHomeActivity.class));
                RoleChoiceActivity.this.finish();
                break;
            case R.id.role_choice_patient:
                startActivity(new Intent(this,PatientHomeActivity.class));
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so Umeng analytics can measure how long this screen is
        // visible.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
