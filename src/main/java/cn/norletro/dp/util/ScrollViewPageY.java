/*
 * A ViewPager whose swiping can be switched off: when the flag is false, both touch handlers
 * return false without reaching ViewPager's own handling, so drags are ignored while
 * setCurrentItem still changes pages.
 */
package cn.norletro.dp.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 用于控制viewpage是否发生滚动
 */
public class ScrollViewPageY extends ViewPager {
    /**
     * Starts true, so the pager swipes normally until setCanScroll(false) is called.
     */
    private boolean isCanScroll = true;

    public ScrollViewPageY(Context context) {
        super(context);
    }

    public ScrollViewPageY(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isCanScroll && super.onTouchEvent(ev);
    }

}
