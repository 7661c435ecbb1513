/*
 * Runs a four-tab bottom navigation screen that hides the base activity's action bar and swaps
 * fragments in one content area. onCreate takes back any tab fragments the fragment manager
 * restored by tag, then wires the four tab layouts to onClick. It then selects tab 0 and requests
 * the badge counts. Each tab switch greys every tab, hides every existing fragment, then adds the
 * chosen fragment on first use or shows it, all in one transaction, and passes it to AppManager.
 * Badge counts arrive asynchronously and set or hide two badges; the bridge hook repeats that
 * request.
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

public class ExpertHomeActivity extends BarWebViewActivity {

    private ImageView myImg, homeImg, groupImg, molecularDetectionImg;
    private TextView myTxt, homeTxt, groupTxt, molecularTxt, groupTxtNumber, molecularTxtNumber;
    private RelativeLayout myRelativeLayout, homeRelativeLayout, groupRelativeLayout, molecularRelativeLayout;
    /**
     * Tab colours as ARGB ints: gray marks unselected tabs and blue the selected one, used both as
     * icon colour filter and as label text colour.
     */
    private int gray = 0xFF929292;
    private int blue = 0xFF22ACFD;
    private FragmentManager fManager;
    /**
     * Holds only the transaction begun by the latest setChoiceItem call; each call overwrites it
     * because a committed transaction cannot be reused.
     */
    private FragmentTransaction transaction;
    /**
     * Each tab fragment stays null until its tab is first opened or it is restored by tag;
     * setChoiceItem and hideFragments treat null as "not added yet".
     */
    private PersonalHomeFragment homeFg;
    private GroupFragment groupFg;
    private MolecularFragment molecularFg;
    private MyFragment myFg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, or every findViewById returns null and the first
        // setOnClickListener throws.
        setContentView(R.layout.activity_role_expert_home);
        fManager = getSupportFragmentManager();
        // After recreation the fragment manager has brought the tabs back: take them, not new ones.
        homeFg = (PersonalHomeFragment) fManager.findFragmentByTag("homeFg");
        groupFg = (GroupFragment) fManager.findFragmentByTag("groupFg");
        molecularFg = (MolecularFragment) fManager.findFragmentByTag("molecularFg");
        myFg = (MyFragment) fManager.findFragmentByTag("myFg");
        hideActionBar();
        initView();
        // Must follow initView, because setChoiceItem recolours the tab views that initView looks
        // up.
        setChoiceItem(0);
        responseBtnNumber();
    }

    /**
     * Looks up the two badge views and the image, label and clickable layout of each tab. Passing
     * this to setOnClickListener routes every tab tap to onClick.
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
        molecularDetectionImg = (ImageView) findViewById(R.id.expert_molecular_img);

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
     * Ignores the given web view and only fetches the badge counts again.
     */
    public void registerAppBridgeNavCountChange(BridgeWebView bridgeWebView) {
        responseBtnNumber();
    }


    /**
     * Indexes 0 to 3 select home, group, molecular and my. Any other index still greys all tabs
     * and hides all fragments, so nothing is shown and the current fragment is not updated.
     * Example: on the first tap of tab 1, homeFg is hidden and groupFg is null, so a new
     * GroupFragment is added with tag "groupFg". Later taps of tab 1 only show it.
     */
    public void setChoiceItem(int index) {
        transaction = fManager.beginTransaction();
        clearChoice();
        // Hiding every added fragment before showing one keeps at most one of the four visible.
        hideFragments(transaction);
        switch (index) {
            case 0:
                homeImg.setImageResource(R.mipmap.icon_home_click);
                homeImg.setColorFilter(blue);
                homeTxt.setTextColor(blue);
                if (homeFg == null) {
                    homeFg = new PersonalHomeFragment();
                    // The tag must match the lookup in onCreate. Otherwise, after recreation, the
                    // restored fragment would not be found and a second copy would be added on
                    // top.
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
                molecularDetectionImg.setImageResource(R.mipmap.ic_bottom_frozen_selected);
                molecularDetectionImg.setColorFilter(blue);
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
        // commit schedules the change on the main thread rather than applying it at once. Calling
        // this after the activity state is saved makes commit throw IllegalStateException.
        transaction.commit();
    }

    /**
     * Resets all four tabs to their unselected icon and gray tint, so setChoiceItem only needs to
     * recolour the chosen tab.
     */
    public void clearChoice() {
        homeImg.setImageResource(R.mipmap.icon_home_unable);
        homeImg.setColorFilter(gray);
        homeTxt.setTextColor(gray);
        groupImg.setImageResource(R.mipmap.ic_bule_person_normal);
        groupImg.setColorFilter(gray);
        groupTxt.setTextColor(gray);
        molecularDetectionImg.setImageResource(R.mipmap.ic_bottom_frozen_normal);
        molecularDetectionImg.setColorFilter(gray);
        molecularTxt.setTextColor(gray);
        myImg.setImageResource(R.mipmap.icon_my_unable);
        myImg.setColorFilter(gray);
        myTxt.setTextColor(gray);
    }

    /**
     * The null checks skip tabs that were never opened; hiding a null fragment would throw.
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
        // super.onClick runs first so the base bar's own click handling still applies; ids that
        // are not tabs reach the empty default branch.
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
     * Fires the expert badge request and returns at once. onSuccess casts the result to
     * RoleBtnNumber, so any other result type throws ClassCastException. onFailure shows the error
     * message as a toast and leaves the badges unchanged.
     */
    public void responseBtnNumber() {
        new ResponseData().responseExpertBtnNumber(new CustomResponseObject() {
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
     * The group badge shows getOther and the molecular badge shows getFrozen. A count above 0
     * makes its badge visible; above 99 it reads "99+". Zero or less sets the badge to GONE, so it
     * takes no space. Example: other 7 shows "7", frozen 150 shows "99+", frozen 0 hides the
     * molecular badge.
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
