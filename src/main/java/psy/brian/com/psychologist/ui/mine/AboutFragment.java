/*
 * Shows the about screen: it inflates the about layout, titles it from a string resource and pairs
 * it with an update presenter. Its initView writes the installed app's version name into the
 * version label before the base setup runs.
 */
package psy.brian.com.psychologist.ui.mine;

import android.widget.TextView;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.AppInfoUtils;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.AppUpdatePresenter;

/**
 * 关于
 */

public class AboutFragment extends BaseFragment{

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.about);
    }

    @Override
    public AppUpdatePresenter createPresenter() {
        return new AppUpdatePresenter();
    }

    @Override
    public void initView() {
        setStatusBarDarkFont(true);
        ((TextView)rootView.findViewById(R.id.tv_version)).setText("当前版本:"+ AppInfoUtils.getVersionName(getContext()));
        super.initView();
    }
}
