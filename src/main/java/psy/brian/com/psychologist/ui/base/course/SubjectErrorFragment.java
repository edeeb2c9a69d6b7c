/*
 * A question page that only supplies its own layout: its view setup, data load and content hooks
 * are empty, it returns a null title so the toolbar text stays unchanged, and it reports a null
 * answer. Instances come from createInstance, which builds arguments with newArguments.
 */
package psy.brian.com.psychologist.ui.base.course;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.course.QuestionPageType;

public class SubjectErrorFragment extends QuestionFragment {
    public static QuestionFragment createInstance(QuestionPageType pageType) {
        SubjectErrorFragment fragment = new SubjectErrorFragment();
        fragment.setArguments(newArguments(pageType));
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_subject_error;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initContent() {
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public String getAnswer() {
        return null;
    }
}
