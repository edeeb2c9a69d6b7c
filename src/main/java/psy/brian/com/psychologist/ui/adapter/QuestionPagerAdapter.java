/*
 * Builds one fragment per question page for a ViewPager. It chooses the fragment class from the
 * question's queType and falls back to an error fragment when the detail is missing or the type is
 * not handled. A SparseArray keyed by position caches the fragments: getItem fills it,
 * setPrimaryItem stores the fragment actually shown, and destroyItem clears the entry before the
 * state adapter tears the page down.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

import psy.brian.com.psychologist.model.entity.course.QuestionPageType;
import psy.brian.com.psychologist.ui.base.course.SubjectErrorFragment;
import psy.brian.com.psychologist.ui.question.FillQuestionFragment;
import psy.brian.com.psychologist.ui.question.SingleChoiceQuestionFragment;

public class QuestionPagerAdapter extends FragmentStatePagerAdapter{

    List<QuestionPageType> questionPages;

    int pageCount;

    private SparseArray<Fragment> fragmentCache = new SparseArray<>();

    public QuestionPagerAdapter(FragmentManager fm, List<QuestionPageType> questionPages, int pageCount){
        super(fm);
        this.questionPages = questionPages;
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // A cached fragment is returned as is, so a page whose fragment still exists is not
        // rebuilt.
        Fragment fragment = fragmentCache.get(position);
        if(fragment == null){
            QuestionPageType question = questionPages.get(position);
            // Pages with no detail get the error fragment but are not cached here. They enter the
            // cache only later, through setPrimaryItem.
            if(question.questionDetail == null){
                fragment = SubjectErrorFragment.createInstance(question);
            }
            else{
                // queType 1014001 maps to the single-choice fragment and 1014002 to the fill-in
                // fragment. Any other value gets the error fragment.
                switch (question.questionDetail.queType){
                    case 1014001:
                        fragment = SingleChoiceQuestionFragment.newInstance(question);
                        break;
                    case 1014002:
                        fragment = FillQuestionFragment.newInstance(question);
                        break;
                    default:
                        fragment = SubjectErrorFragment.createInstance(question);
                        break;
                }
                fragmentCache.put(position,fragment);
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // A null page list counts as zero pages.
        return questionPages == null ? 0 : questionPages.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object instanceof Fragment)
            fragmentCache.put(position, (Fragment)object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed first, so a later getItem at this position builds a fresh fragment
        // instead of returning the one being destroyed.
        fragmentCache.remove(position);
        super.destroyItem(container,position,object);
    }
}
