/*
 * Shows a dialog that pages horizontally through two guide images, with a close button, and closes
 * on back or on a touch outside. The constructor builds everything at once through setupViews.
 * setupViews inflates one ImageView per entry of guideImages into guideViews and hands the list to
 * pagerAdapter. The adapter then serves those same prebuilt views to the ViewPager by position, so
 * the image array and the view list must stay the same length.
 */
package psy.brian.com.psychologist.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import psy.brian.com.psychologist.R;

public class HixuGuideDialog extends Dialog {

    LayoutInflater inflater;
    /**
     * Page order follows this array, and each entry becomes exactly one page.
     */
    private int[] guideImages = new int[]
            {
                    R.drawable.ic_guide_hi,
                    R.drawable.ic_guide_xu
            };

    private List<View> guideViews;

    ViewPager viewPager;

    public HixuGuideDialog(Context context, int theme) {
        super(context,theme);
        setupViews();
    }

    public HixuGuideDialog(Context context) {
        this(context, R.style.dialog_fullscreen);
    }

    /**
     * Runs from the constructor after super returns. By then the field initializers for
     * guideImages and pagerAdapter have already run, even though pagerAdapter is declared below
     * this method.
     */
    public void setupViews() {
        setContentView(R.layout.dialog_hixu_guide);
        inflater = LayoutInflater.from(getContext());

        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        guideViews = new ArrayList<View>();

        // 循环添加视图
        for (int guideImage : guideImages) {
            // The root of tab_guide2 must be an ImageView for this cast to succeed.
            ImageView imageView = (ImageView) inflater.inflate(R.layout.tab_guide2,null,false);
            imageView.setImageResource(guideImage);
            guideViews.add(imageView);
        }

        viewPager.setAdapter(pagerAdapter);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so the key and the view are
            // compared by identity.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(guideViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(guideViews.get(position), 0);
            return guideViews.get(position);
        }
    };
}
