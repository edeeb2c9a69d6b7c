/*
 * Onboarding pager: three welcome images are inflated once into ImageViews and served by a
 * ViewPager, and a start button fades in only while the last page is selected. The adapter hands
 * out the cached page views, so swiping back and forth reuses them instead of inflating new ones.
 * Callers wire navigation through setBtnClickListener, which gives the start button and the skip
 * text the same listener.
 */
package psy.brian.com.psychologist.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import psy.brian.com.psychologist.R;

public class GuideView extends FrameLayout {

    ViewPager viewPager;
    Button btnGo;
    TextView tvSkip;

    private Context context;
    LayoutInflater inflater;
    private List<View> pageViews;

    public GuideView(Context context) {
        super(context);
        init(context);
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Instance field initializers run after super() and before the constructor body, so
     * guideImages and adapter are both set by the time init calls initPages.
     */
    private int[] guideImages = {R.drawable.bg_welcome01, R.drawable.bg_welcome02,
            R.drawable.bg_welcome03};

    /**
     * 初始化相关操作类
     *
     * @param context
     */
    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        View viewGuide = inflater.inflate(R.layout.layout_guide, this);
        btnGo = (Button) viewGuide.findViewById(R.id.btn_go_main);
        viewPager = (ViewPager) findViewById(R.id.guide_viewPager);
        tvSkip = (TextView) viewGuide.findViewById(R.id.tv_skip);
        initPages();
    }

    /**
     * Call only after construction. A listener that must tell the two views apart has to check the
     * clicked view's id.
     */
    public void setBtnClickListener(View.OnClickListener listener) {
        btnGo.setOnClickListener(listener);
        tvSkip.setOnClickListener(listener);
    }

    private void initPages() {
        pageViews = new ArrayList<>();
        for (int i : guideImages) {
            //loading imageView
            ImageView imageView = (ImageView) inflater.inflate(R.layout.tab_guide, null, false);
            imageView.setImageResource(i);
            pageViews.add(imageView);
        }
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With three images getCount() is 3, so selecting position 2 fades the button in
                // from 10% to full opacity over one second; moving to 0 or 1 hides it with GONE.
                if (position == adapter.getCount() - 1) {
                    Animation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
                    alphaAnimation.setDuration(1000);
                    btnGo.startAnimation(alphaAnimation);
                    btnGo.setVisibility(VISIBLE);

                } else {
                    btnGo.setVisibility(GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // matches each key to its view.
            return arg0 == arg1;
        }

        // Removes the page from the pager but keeps it in pageViews, so instantiateItem can add
        // the same view back later.
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }
    };


}
