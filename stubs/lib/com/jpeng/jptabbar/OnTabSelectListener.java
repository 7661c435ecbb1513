/* Stand-in for the JPTabBar library's OnTabSelectListener (not served by any registry): told which tab was selected. */
package com.jpeng.jptabbar;

public interface OnTabSelectListener {
    void onTabSelect(int index);
}
