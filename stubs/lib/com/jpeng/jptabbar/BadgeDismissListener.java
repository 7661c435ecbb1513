/* Stand-in for the JPTabBar library's BadgeDismissListener (not served by any registry): told when a tapped badge was hidden. */
package com.jpeng.jptabbar;

public interface BadgeDismissListener {
    void onDismiss(int position);
}
