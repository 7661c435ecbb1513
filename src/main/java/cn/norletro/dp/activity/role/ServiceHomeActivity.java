/*
 * Drives the same four-tab fragment screen and layout as ExpertHomeActivity, but takes its badge
 * counts from the service request. onCreate reuses fragments restored by tag and hooks up the tab
 * views. It then opens tab 0 and fetches the counts. A tab change greys all tabs, hides all added
 * fragments, and adds or shows the chosen one in a single committed transaction, then hands it to
 * AppManager. The web bridge hook only refreshes the counts.
 */
package cn.norletro.dp.activity.role;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norletro.dp.R;
import cn.norletro.dp.activity.base.BarWebViewActivity;
import cn.norletro.dp.entityClass.RoleBtnNumber;
import cn.norletro.dp.fragment.GroupFragment;
import cn.norletro.dp.fragment.MolecularFragment;
import cn.norletro.dp.fragment.MyFragment;
import cn.norletro.dp.fragment.PersonalHomeFragment;
import cn.norletro.dp.network.CustomResponseObject;
import cn.norletro.dp.network.HttpError;
import cn.norletro.dp.network.ResponseData;
import cn.norletro.dp.util.AppManager;

import com.github.lzyzsd.jsbridge.BridgeWebView;

public class ServiceHomeActivity extends BarWebViewActivity {

    private TextView myTxt, homeTxt, groupTxt, molecularTxt, groupTxtNumber, molecularTxtNumber;
    private ImageView myImg, homeImg, groupImg, molecularImg;
    private RelativeLayout myRelativeLayout, homeRelativeLayout, groupRelativeLayout, molecularRelativeLayout;
    /**
     * ARGB tab colours: gray for idle tabs and blue for the active tab, applied to both the icon
     * filter and the label.
     */
    private int gray = 0xFF929292;
    private int blue = 0xFF22ACFD;
    private FragmentManager fManager;
    /**
     * Recreated on every tab switch, since a fragment transaction can be committed only once.
     */
    private FragmentTransaction transaction;
    /**
     * A tab fragment is null until first selected or found by tag after recreation; the null
     * checks below depend on this.
     */
    private PersonalHomeFragment homeFg;
    private GroupFragment groupFg;
    private MolecularFragment molecularFg;
    private MyFragment myFg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the expert layout, so all view ids below carry the expert_ prefix; it must be set
        // before initView runs.
        setContentView(R.layout.activity_role_expert_home);
        fManager = getSupportFragmentManager();
        // After recreation the fragment manager has brought the tabs back: take them, not new ones.
        homeFg = (PersonalHomeFragment) fManager.findFragmentByTag("homeFg");
        groupFg = (GroupFragment) fManager.findFragmentByTag("groupFg");
        molecularFg = (MolecularFragment) fManager.findFragmentByTag("molecularFg");
        myFg = (MyFragment) fManager.findFragmentByTag("myFg");
        hideActionBar();
        initView();
        // Comes after initView because it touches the tab views.
        setChoiceItem(0);
        responseBtnNumber();
    }

    /**
     * The web view argument is unused; the call only repeats the badge request.
     */
    public void registerAppBridgeNavCountChange(BridgeWebView bridgeWebView) {
        responseBtnNumber();
    }


    /**
     * Every tab layout gets this activity as its click listener, so taps arrive in onClick; the
     * two badge views are kept for setBtnTxtNumber.
     */
    public void initView() {
        molecularTxtNumber = (TextView) findViewById(R.id.expert_molecular_btn_number);
        groupTxtNumber = (TextView) findViewById(R.id.expert_group_btn_number);
        myRelativeLayout = (RelativeLayout) findViewById(R.id.expert_my_relativeLayout);
        homeRelativeLayout = (RelativeLayout) findViewById(R.id.expert_home_relativeLayout);
        groupRelativeLayout = (RelativeLayout) findViewById(R.id.expert_group_relativeLayout);
        molecularRelativeLayout = (RelativeLayout) findViewById(R.id.expert_molecular_relativeLayout);

        myImg = (ImageView) findViewById(R.id.expert_my_img);
        homeImg = (ImageView) findViewById(R.id.expert_home_img);
        groupImg = (ImageView) findViewById(R.id.expert_group_img);
        molecularImg = (ImageView) findViewById(R.id.expert_molecular_img);

        myTxt = (TextView) findViewById(R.id.expert_my_txt);
        homeTxt = (TextView) findViewById(R.id.expert_home_txt);
        groupTxt = (TextView) findViewById(R.id.expert_group_txt);
        molecularTxt = (TextView) findViewById(R.id.expert_molecular_txt);

        myRelativeLayout.setOnClickListener(this);
        homeRelativeLayout.setOnClickListener(this);
        groupRelativeLayout.setOnClickListener(this);
        molecularRelativeLayout.setOnClickListener(this);
    }


    /**
     * 0 is home, 1 group, 2 molecular, 3 my. An unknown index leaves every tab grey and every
     * fragment hidden, and still commits. Example: selecting 2 for the first time hides the others
     * and adds a new MolecularFragment tagged "molecularFg"; selecting it again only shows it.
     */
    public void setChoiceItem(int index) {
        transaction = fManager.beginTransaction();
        clearChoice();
        // All fragments are hidden first, so the chosen one ends up the only visible tab content.
        hideFragments(transaction);
        switch (index) {
            case 0:
                homeImg.setImageResource(R.mipmap.icon_home_click);
                homeImg.setColorFilter(blue);
                homeTxt.setTextColor(blue);
                if (homeFg == null) {
                    homeFg = new PersonalHomeFragment();
                    // This tag is what onCreate searches for. A mismatch would make a recreated
                    // activity add a duplicate fragment.
                    transaction.add(R.id.expert_content, homeFg, "homeFg");
                } else {
                    transaction.show(homeFg);
                }
                AppManager.getAppManager().setCurrentFragment(homeFg);
                break;
            case 1:
                groupImg.setImageResource(R.mipmap.ic_bule_person_selected);
                groupImg.setColorFilter(blue);
                groupTxt.setTextColor(blue);
                if (groupFg == null) {
                    groupFg = new GroupFragment();
                    transaction.add(R.id.expert_content, groupFg, "groupFg");
                } else {
                    transaction.show(groupFg);
                }
                AppManager.getAppManager().setCurrentFragment(groupFg);
                break;
            case 2:
                molecularImg.setImageResource(R.mipmap.ic_bottom_frozen_selected);
                molecularImg.setColorFilter(blue);
                molecularTxt.setTextColor(blue);
                if (molecularFg == null) {
                    molecularFg = new MolecularFragment();
                    transaction.add(R.id.expert_content, molecularFg, "molecularFg");
                } else {
                    transaction.show(molecularFg);
                }
                AppManager.getAppManager().setCurrentFragment(molecularFg);
                break;
            case 3:
                myImg.setImageResource(R.mipmap.icon_my_click);
                myImg.setColorFilter(blue);
                myTxt.setTextColor(blue);
                if (myFg == null) {
                    myFg = new MyFragment();
                    transaction.add(R.id.expert_content, myFg, "myFg");
                } else {
                    transaction.show(myFg);
                }
                AppManager.getAppManager().setCurrentFragment(myFg);
                break;
        }
        // The commit is applied asynchronously on the main thread. It throws if made after the
        // activity has saved its state.
        transaction.commit();
    }

    /**
     * Puts every tab back to its idle icon and gray tint before setChoiceItem highlights one.
     */
    public void clearChoice() {
        homeImg.setImageResource(R.mipmap.icon_home_unable);
        homeImg.setColorFilter(gray);
        homeTxt.setTextColor(gray);
        groupImg.setImageResource(R.mipmap.ic_bule_person_normal);
        groupImg.setColorFilter(gray);
        groupTxt.setTextColor(gray);
        molecularImg.setImageResource(R.mipmap.ic_bottom_frozen_normal);
        molecularImg.setColorFilter(gray);
        molecularTxt.setTextColor(gray);
        myImg.setImageResource(R.mipmap.icon_my_unable);
        myImg.setColorFilter(gray);
        myTxt.setTextColor(gray);
    }

    /**
     * Only fragments that exist are hidden; never-opened tabs are still null.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homeFg != null) {
            transaction.hide(homeFg);
        }
        if (groupFg != null) {
            transaction.hide(groupFg);
        }
        if (molecularFg != null) {
            transaction.hide(molecularFg);
        }
        if (myFg != null) {
            transaction.hide(myFg);
        }
    }

    @Override
    public void onClick(View view) {
        // The base class handles its clicks first; non-tab ids fall through without effect.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.expert_home_relativeLayout:
                setChoiceItem(0);
                break;
            case R.id.expert_group_relativeLayout:
                setChoiceItem(1);
                break;
            case R.id.expert_molecular_relativeLayout:
                setChoiceItem(2);
                break;
            case R.id.expert_my_relativeLayout:
                setChoiceItem(3);
                break;
            default:
                break;
        }
    }

    /**
     * Asynchronous service badge request. A success result that is not a RoleBtnNumber fails the
     * cast. A failure only shows a toast with the error message.
     */
    public void responseBtnNumber() {
        new ResponseData().responseServiceBtnNumber(new CustomResponseObject() {
            @Override
            public void onSuccess(Object object) {
                RoleBtnNumber roleBtnNumber = (RoleBtnNumber) object;
                setBtnTxtNumber(roleBtnNumber);
            }

            @Override
            public void onFailure(HttpError error) {
                showToast(error.getMessage());
            }
        });

    }


    /**
     * The group badge follows getOther and the molecular badge follows getFrozen. A value of 1 to
     * 99 shows the number, anything above 99 shows "99+", and 0 or below hides the badge with
     * GONE. Example: other 120 shows "99+"; frozen 3 shows "3".
     */
    public void setBtnTxtNumber(RoleBtnNumber roleBtnNumber) {
        if (roleBtnNumber.getOther() > 0) {
            groupTxtNumber.setVisibility(View.VISIBLE);
            if (roleBtnNumber.getOther() > 99) {
                groupTxtNumber.setText("99+");
            } else {
                groupTxtNumber.setText(String.valueOf(roleBtnNumber.getOther()));
            }
        } else {
            groupTxtNumber.setVisibility(View.GONE);
        }
        if (roleBtnNumber.getFrozen() > 0) {
            molecularTxtNumber.setVisibility(View.VISIBLE);
            if (roleBtnNumber.getFrozen() > 99) {
                molecularTxtNumber.setText("99+");
            } else {
                molecularTxtNumber.setText(String.valueOf(roleBtnNumber.getFrozen()));
            }
        } else {
            molecularTxtNumber.setVisibility(View.GONE);
        }
    }

}
