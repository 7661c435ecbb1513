/*
 * Shows a list of image addresses in a pager that opens at a chosen page, with a "current/total"
 * label and pinch zoom on each image. The ImageBrowser extra supplies both the addresses and the
 * start index. The adapter builds one ImageView per page, loads it through ImageLoader and
 * attaches its own scale detector. Zoom state lives in the view's scale, so a page the pager
 * recreates starts unzoomed again.
 */
package cn.norletro.dp.activity.other;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norletro.dp.R;
import cn.norletro.dp.activity.base.BaseActivity;
import cn.norletro.dp.entityClass.ImageBrowser;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 图片浏览：左右翻看，双指缩放（1到4倍）
 */
public class PinchActivity extends BaseActivity {
    private TextView indexText;
    private List<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinch);
        ImageBrowser imageBrowser = (ImageBrowser) getIntent().getSerializableExtra("imageBrowser");
        images = imageBrowser.getImages();
        indexText = (TextView) findViewById(R.id.pinch_index);
        ViewPager pager = (ViewPager) findViewById(R.id.pinch_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so identity is the
                // test.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PinchActivity.this);
                ImageLoader.getInstance().displayImage(images.get(position), imageView);
                setPinch(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pairs with instantiateItem: the pager removes pages it no longer keeps nearby.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        pager.setCurrentItem(imageBrowser.getIndex());
        // Called directly because onPageSelected does not fire when the start index is already the
        // current page, such as index 0.
        showIndex(pager.getCurrentItem());
    }

    private void showIndex(int position) {
        // Positions are zero-based and the label adds one, so position 2 of 5 images shows "3/5".
        indexText.setText((position + 1) + "/" + images.size());
    }

    private void setPinch(final ImageView imageView) {
        final ScaleGestureDetector detector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the current scale by the gesture's factor and clamps the result to 1
                // through 4. Example: at 3x a factor of 1.5 would give 4.5, which is held at 4;
                // shrinking stops at 1.
                float scale = Math.max(1f, Math.min(4f, imageView.getScaleX() * detector.getScaleFactor()));
                imageView.setScaleX(scale);
                imageView.setScaleY(scale);
                return true;
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch goes to the detector, which only changes the scale. The view is
                // never moved, so zoom happens around the view's pivot, which is its centre by
                // default.
                return detector.onTouchEvent(event);
            }
        });
    }
}
