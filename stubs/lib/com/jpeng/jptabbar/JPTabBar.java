/* Stand-in for the JPTabBar library's JPTabBar (not served by any registry): a bottom tab bar. Each tab (tagged with its
 * Integer index) is a vertical child holding an ImageView tagged "icon" (with a badge TextView tagged "badge" on its corner)
 * and a TextView tagged "title". An optional middle view, inflated from the layout named by the XML attribute TabMiddleView,
 * sits in the middle of the row and is not a tab. */
package com.jpeng.jptabbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class JPTabBar extends LinearLayout {
    private final List<View> tabs = new ArrayList<View>();
    private String[] titles = new String[0];
    private int[] normalIcons = new int[0];
    private int[] selectedIcons = new int[0];
    private int middleLayout;
    private View middleView;
    private int textSize = 12;
    private int normalColor = Color.GRAY;
    private int selectedColor = Color.rgb(0x1E, 0x88, 0xE5);
    private int selected = -1;
    private ViewPager pager;
    private OnTabSelectListener tabListener;
    private BadgeDismissListener dismissListener;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // A change this bar made itself (setSelectTab) already has position == selected.
            if (position != selected) setSelectTab(position);
        }
    };

    public JPTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (attrs == null) return;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            // Only TabMiddleView is read here, found by attribute name; the library also reads its
            // other TabBar XML attributes, such as colours, text and icon sizes and the selection
            // animation, which this stub ignores.
            if ("TabMiddleView".equals(attrs.getAttributeName(i))) middleLayout = attrs.getAttributeResourceValue(i, 0);
        }
    }

    public JPTabBar setTitles(String... titles) {
        this.titles = titles;
        return this;
    }

    public JPTabBar setNormalIcons(int... res) {
        normalIcons = res;
        return this;
    }

    public JPTabBar setSelectedIcons(int... res) {
        selectedIcons = res;
        return this;
    }

    public void generate() {
        removeAllViews();
        tabs.clear();
        int n = titles.length;
        for (int i = 0; i < n; i++) {
            if (i == n / 2 && middleLayout != 0) {
                if (middleView == null) middleView = LayoutInflater.from(getContext()).inflate(middleLayout, this, false);
                addView(middleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
            final int index = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setTag(i);
            FrameLayout iconBox = new FrameLayout(getContext());
            ImageView icon = new ImageView(getContext());
            icon.setTag("icon");
            iconBox.addView(icon, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));
            final TextView badge = new TextView(getContext());
            badge.setTag("badge");
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            badge.setGravity(Gravity.CENTER);
            GradientDrawable dot = new GradientDrawable();
            dot.setColor(Color.RED);
            dot.setCornerRadius(dp(8));
            badge.setBackground(dot);
            badge.setVisibility(GONE);
            // In this stub a tap on the badge hides it and reports the dismissal, while the
            // library's badges are dismissed by dragging them away.
            badge.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideBadge(index);
                    if (dismissListener != null) dismissListener.onDismiss(index);
                }
            });
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
            iconBox.setPadding(dp(8), 0, dp(8), 0);
            iconBox.addView(badge, badgeParams);
            tab.addView(iconBox);
            TextView title = new TextView(getContext());
            title.setTag("title");
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            tab.addView(title);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectTab(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tabs.add(tab);
        }
        selected = n > 0 ? 0 : -1;
        restyle();
    }

    public View getMiddleView() {
        return middleView;
    }

    public void setTabTextSize(int sp) {
        textSize = sp;
        restyle();
    }

    public void setNormalColor(int color) {
        normalColor = color;
        restyle();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        restyle();
    }

    public void setContainer(ViewPager viewPager) {
        if (pager != null) pager.removeOnPageChangeListener(pageListener);
        pager = viewPager;
        if (pager != null) pager.addOnPageChangeListener(pageListener);
    }

    public void setTabListener(OnTabSelectListener listener) {
        tabListener = listener;
    }

    public void setDismissListener(BadgeDismissListener listener) {
        dismissListener = listener;
    }

    public void setSelectTab(int index) {
        if (index < 0 || index >= tabs.size()) return;
        selected = index;
        restyle();
        if (pager != null && pager.getCurrentItem() != index) pager.setCurrentItem(index, false);
        if (tabListener != null) tabListener.onTabSelect(index);
    }

    public void hideBadge(int position) {
        TextView badge = badge(position);
        if (badge != null) badge.setVisibility(GONE);
    }

    public void showCircleBadge(int position) {
        showBadge(position, "", dp(8));
    }

    public void showBadge(int position, String text) {
        showBadge(position, text, dp(16));
    }

    private void showBadge(int position, String text, int minSize) {
        TextView badge = badge(position);
        if (badge == null) return;
        badge.setText(text);
        badge.setMinWidth(minSize);
        badge.setMinHeight(minSize);
        badge.setPadding(dp(text.isEmpty() ? 0 : 4), 0, dp(text.isEmpty() ? 0 : 4), 0);
        badge.setVisibility(VISIBLE);
    }

    private TextView badge(int position) {
        return position >= 0 && position < tabs.size() ? (TextView) tabs.get(position).findViewWithTag("badge") : null;
    }

    /**
     * Selection here only swaps the icon and the title colour, with none of the tab animations the
     * library can play on selection.
     */
    private void restyle() {
        for (int i = 0; i < tabs.size(); i++) {
            boolean on = i == selected;
            int[] icons = on ? selectedIcons : normalIcons;
            if (i < icons.length) ((ImageView) tabs.get(i).findViewWithTag("icon")).setImageResource(icons[i]);
            TextView title = (TextView) tabs.get(i).findViewWithTag("title");
            title.setTextColor(on ? selectedColor : normalColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
