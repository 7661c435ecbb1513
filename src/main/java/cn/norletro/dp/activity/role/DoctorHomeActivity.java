/*
 * Hosts a bottom bar of five tabs, each backed by a fragment that is shown in the R.id.content
 * container. onCreate takes back any tab fragments the fragment manager restored, finds the bar
 * views, asks the server for badge counts and opens tab 0. A tap on a tab goes through onClick to
 * setChoiceItem, which greys every tab, hides every existing fragment and then colours and shows
 * or adds the chosen one, all in one committed transaction. The counts reply fills the badges on
 * three of the tabs.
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
import cn.norletro.dp.fragment.IhcFragment;
import cn.norletro.dp.fragment.MolecularFragment;
import cn.norletro.dp.fragment.MyFragment;
import cn.norletro.dp.fragment.PersonalHomeFragment;
import cn.norletro.dp.fragment.base.BaseFragment;
import cn.norletro.dp.network.CustomResponseObject;
import cn.norletro.dp.network.HttpError;
import cn.norletro.dp.network.ResponseData;
import cn.norletro.dp.util.AppManager;

public class DoctorHomeActivity extends BarWebViewActivity {
    /**
     * Index of the tab chosen last, written by every setChoiceItem call; onCreate leaves it at 0.
     */
    public int fgNumber = 0;
    /**
     * Each tab fragment stays null until its tab is first chosen or the fragment manager restores
     * it, and hideFragments and setChoiceItem both rely on that null.
     */
    public BaseFragment homeFg;
    public BaseFragment groupFg;
    public BaseFragment molecularFg;
    public BaseFragment ihcFg;
    public BaseFragment myFg;
    public FragmentManager fManager;
    private RelativeLayout homeRelativeLayout;
    private TextView homeTxt;
    private TextView groupTxtNumber;
    private RelativeLayout groupRelativeLayout;
    private TextView groupTxt;
    private TextView molecularTxtNumber;
    private RelativeLayout molecularRelativeLayout;
    private TextView molecularTxt;
    private TextView ihcTxtNumber;
    private RelativeLayout ihcRelativeLayout;
    private TextView ihcTxt;
    private RelativeLayout myRelativeLayout;
    private TextView myTxt;
    private ImageView homeImg;
    private ImageView groupImg;
    private ImageView molecularImg;
    private ImageView ihcImg;
    private ImageView myImg;
    /**
     * Opaque tint used for unselected tabs; blue below is the tint for the selected one.
     */
    private int gray = 0xff929292;
    private int blue = 0xff22acfd;
    /**
     * Replaced by a fresh transaction on each setChoiceItem call and committed at its end.
     */
    public FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_persion_business);
        fManager = getSupportFragmentManager();
        // After recreation the fragment manager has brought the tabs back: take them, not new ones.
        homeFg = (BaseFragment) fManager.findFragmentByTag("homeFg");
        groupFg = (BaseFragment) fManager.findFragmentByTag("groupFg");
        molecularFg = (BaseFragment) fManager.findFragmentByTag("molecularFg");
        ihcFg = (BaseFragment) fManager.findFragmentByTag("ihcFg");
        myFg = (BaseFragment) fManager.findFragmentByTag("myFg");
        // initView must run before the next two calls, since both write to the views it looks up.
        hideActionBar();
        initView();
        responseBtnNumber();
        // Opens tab 0 on every creation, even when the fragments were restored.
        setChoiceItem(0);
    }


    /**
     * Looks up the bar's icons, labels and badge views and makes the activity the click listener
     * for the five tab layouts.
     */
    public void initView() {
        ihcTxtNumber = (TextView) findViewById(R.id.ihc_btn_number_txt);
        molecularTxtNumber = (TextView) findViewById(R.id.molecular_btn_number_txt);
        groupTxtNumber = (TextView) findViewById(R.id.group_btn_number_txt);
        myRelativeLayout = (RelativeLayout) findViewById(R.id.my_relativeLayout);
        homeRelativeLayout = (RelativeLayout) findViewById(R.id.home_relativeLayout);
        groupRelativeLayout = (RelativeLayout) findViewById(R.id.group_consultation_relativeLayout);
        molecularRelativeLayout = (RelativeLayout) findViewById(R.id.molecular_detection_relativeLayout);
        ihcRelativeLayout = (RelativeLayout) findViewById(R.id.ihc_relativeLayout);
        myImg = (ImageView) findViewById(R.id.my_img);
        homeImg = (ImageView) findViewById(R.id.home_img);
        groupImg = (ImageView) findViewById(R.id.group_consultation_img);
        molecularImg = (ImageView) findViewById(R.id.molecular_detection_img);
        ihcImg = (ImageView) findViewById(R.id.ihc_img);
        myTxt = (TextView) findViewById(R.id.my_txt);
        homeTxt = (TextView) findViewById(R.id.home_txt);
        groupTxt = (TextView) findViewById(R.id.group_consultation_txt);
        molecularTxt = (TextView) findViewById(R.id.molecular_detection_txt);
        ihcTxt = (TextView) findViewById(R.id.ihc_txt);

        // Since the activity itself is registered, taps on these layouts arrive in onClick.
        myRelativeLayout.setOnClickListener(this);
        homeRelativeLayout.setOnClickListener(this);
        groupRelativeLayout.setOnClickListener(this);
        molecularRelativeLayout.setOnClickListener(this);
        ihcRelativeLayout.setOnClickListener(this);

    }

    /**
     * Chooses a tab in one transaction: clear all styling, hide all existing fragments, then style
     * the chosen tab and show its fragment or create it. An index outside 0 to 4 still clears
     * every tab and hides every fragment, so nothing stays visible.
     */
    public void setChoiceItem(int index) {
        transaction = fManager.beginTransaction();
        fgNumber = index;
        // Resetting all five tabs first means only the case below paints a tab blue, whichever tab
        // was chosen before.
        clearChoice();
        // Hiding everything first keeps two tab fragments from being visible together.
        hideFragments(transaction);
        switch (index) {
            case 0:
                homeImg.setImageResource(R.mipmap.icon_home_click);
                homeImg.setColorFilter(blue);
                homeTxt.setTextColor(blue);
                // The first choice of a tab creates and adds its fragment; later choices only show
                // it again, so the fragment and its state are kept while other tabs are used.
                if (homeFg == null) {
                    homeFg = new PersonalHomeFragment();
                    // The tag matches the one onCreate passes to findFragmentByTag, so this
                    // fragment is found again after the activity is recreated.
                    transaction.add(R.id.content, homeFg, "homeFg");
                } else {
                    transaction.show(homeFg);
                }
                // Hands the fragment now shown to AppManager, whether it was just created or shown
                // again.
                AppManager.getAppManager().setCurrentFragment(homeFg);
                break;
            case 1:

                groupImg.setImageResource(R.mipmap.icon_diagnosis_click);
                groupImg.setColorFilter(blue);
                groupTxt.setTextColor(blue);
                if (groupFg == null) {
                    groupFg = new GroupFragment();
                    transaction.add(R.id.content, groupFg, "groupFg");
                } else {
                    transaction.show(groupFg);
                }
                AppManager.getAppManager().setCurrentFragment(groupFg);

                break;

            case 2:

                molecularImg.setImageResource(R.mipmap.icon_molecule_click);
                molecularImg.setColorFilter(blue);
                molecularTxt.setTextColor(blue);
                if (molecularFg == null) {
                    molecularFg = new MolecularFragment();
                    transaction.add(R.id.content, molecularFg, "molecularFg");
                } else {
                    transaction.show(molecularFg);
                }
                AppManager.getAppManager().setCurrentFragment(molecularFg);
                break;
            case 3:

                ihcImg.setImageResource(R.mipmap.icon_immune_click);
                ihcImg.setColorFilter(blue);
                ihcTxt.setTextColor(blue);
                if (ihcFg == null) {
                    ihcFg = new IhcFragment();
                    transaction.add(R.id.content, ihcFg, "ihcFg");
                } else {
                    transaction.show(ihcFg);
                }
                AppManager.getAppManager().setCurrentFragment(ihcFg);
                break;
            case 4:
                myImg.setImageResource(R.mipmap.icon_my_click);
                myImg.setColorFilter(blue);
                myTxt.setTextColor(blue);
                if (myFg == null) {
                    myFg = new MyFragment();
                    transaction.add(R.id.content, myFg, "myFg");
                } else {
                    transaction.show(myFg);
                }
                AppManager.getAppManager().setCurrentFragment(myFg);
                break;
        }
        // The hides, the show or add and nothing else are applied together when this commit runs.
        transaction.commit();
    }

    /**
     * Sets all five tabs to their unselected icon and the gray tint on both icon and label.
     */
    public void clearChoice() {

        homeImg.setImageResource(R.mipmap.icon_home_unable);
        homeImg.setColorFilter(gray);
        homeTxt.setTextColor(gray);

        groupImg.setImageResource(R.mipmap.icon_diagnosis_unable);
        groupImg.setColorFilter(gray);
        groupTxt.setTextColor(gray);

        molecularImg.setImageResource(R.mipmap.icon_molecule_unble);
        molecularImg.setColorFilter(gray);
        molecularTxt.setTextColor(gray);

        ihcImg.setImageResource(R.mipmap.icon_immune_unable);
        ihcImg.setColorFilter(gray);
        ihcTxt.setTextColor(gray);

        myImg.setImageResource(R.mipmap.icon_my_unable);
        myImg.setColorFilter(gray);
        myTxt.setTextColor(gray);

    }

    /**
     * Queues a hide only for fragments that exist; on a first start with nothing restored all five
     * are null and this adds nothing.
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
        if (ihcFg != null) {
            transaction.hide(ihcFg);
        }
        if (myFg != null) {
            transaction.hide(myFg);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first; then the tapped layout's id picks the tab index.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.home_relativeLayout:
                setChoiceItem(0);

                break;
            case R.id.group_consultation_relativeLayout:
                setChoiceItem(1);
                break;
            case R.id.molecular_detection_relativeLayout:
                setChoiceItem(2);
                break;
            case R.id.ihc_relativeLayout:
                setChoiceItem(3);
                break;


            case R.id.my_relativeLayout:
                setChoiceItem(4);
                break;
        }
    }

    /**
     * Requests the badge counts; the reply object is cast to RoleBtnNumber and passed to
     * setBtnTxtNumber, while a failure only shows the error message as a toast.
     */
    public void responseBtnNumber() {
        new ResponseData().responseDoctorBtnNumber(new CustomResponseObject() {
            @Override
            public void onSuccess(Object object) {
                RoleBtnNumber number = (RoleBtnNumber) object;
                setBtnTxtNumber(number);
            }

            @Override
            public void onFailure(HttpError error) {
                showToast(error.getMessage());
            }
        });
    }

    /**
     * Each of the three badges follows one rule: a count of 0 or less hides it, 1 to 99 shows the
     * number, and more shows "99+". For example 7 shows "7", 99 shows "99" and 150 shows "99+".
     */
    public void setBtnTxtNumber(RoleBtnNumber number) {
        // The group tab's badge is driven by getCaseX.
        if (number.getCaseX() > 0) {
            groupTxtNumber.setVisibility(View.VISIBLE);
            if (number.getCaseX() > 99) {
                groupTxtNumber.setText("99+");
            } else {
                groupTxtNumber.setText(String.valueOf(number.getCaseX()));
            }
        } else {
            groupTxtNumber.setVisibility(View.GONE);
        }
        // The molecular tab's badge is driven by getMolecular.
        if (number.getMolecular() > 0) {
            molecularTxtNumber.setVisibility(View.VISIBLE);
            if (number.getMolecular() > 99) {
                molecularTxtNumber.setText("99+");
            } else {
                molecularTxtNumber.setText(String.valueOf(number.getMolecular()));
            }
        } else {
            molecularTxtNumber.setVisibility(View.GONE);
        }
        // The ihc tab's badge is driven by getAdvice; the home and my tabs have no badge.
        if (number.getAdvice() > 0) {
            ihcTxtNumber.setVisibility(View.VISIBLE);
            if (number.getAdvice() > 99) {
                ihcTxtNumber.setText("99+");
            } else {
                ihcTxtNumber.setText(String.valueOf(number.getAdvice()));
            }
        } else {
            ihcTxtNumber.setVisibility(View.GONE);
        }

    }
}
