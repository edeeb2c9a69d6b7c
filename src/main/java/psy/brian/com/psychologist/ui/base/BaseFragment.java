/*
 * Base class for fragments that inflate their layout once and reuse it, building the toolbar,
 * title and content in a fixed order. onCreate registers the fragment on EventBus and creates the
 * presenter. onCreateView either returns the cached rootView or inflates and injects a new one,
 * then runs initToolbar, loadTitle and initView, which in turn calls initData. Subclasses receive
 * presenter results on the bus and pass failures to showEventError, which picks a toast, an inline
 * message or the page-state error view. The progress dialog is created lazily and dropped on
 * detach, and the bus registration is undone in onDestroy.
 */
package psy.brian.com.psychologist.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.gyf.barlibrary.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.x;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.event.BaseEvent;
import psy.brian.com.psychologist.ui.presenter.BasePresenter;
import psy.brian.com.psychologist.ui.widget.PageStateLayout;
import psy.brian.com.psychologist.ui.widget.dialog.LoadingDialog;
import psy.brian.com.psychologist.util.IntentHelper;
import com.isat.lib.util.ToastUtil;

public abstract class BaseFragment<P extends BasePresenter> extends Fragment implements Toolbar.OnMenuItemClickListener {
    public PageStateLayout pageStateLayout;

    public Toolbar toolbar;

    public P presenter;

    /**
     * Set from shouldShowBack in onCreate and read by initToolbar. It only decides whether the
     * back icon is drawn; the navigation listener is set either way.
     */
    boolean showBack = true;
    public View rootView;
    public TextView titleView;


    /**
     * Created on the first showProgressDialog call and reused until onDetach nulls it, so the
     * cancelable flag and message from that first call stay in effect.
     */
    ProgressDialog progressDialog;

    /**
     * Uses the application context, so a fragment can be built before any activity is at hand.
     */
    public static Fragment newInstance(String className, Bundle args) {
        return Fragment.instantiate(ISATApplication.getContext(), className, args);
    }

    protected boolean userVisible;

    protected ImmersionBar immersionBar;

    /**
     * With retention on, the fragment object keeps rootView and presenter across configuration
     * changes, which lets onCreateView hand back the cached view.
     */
    public boolean shouldRetainInstance() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(shouldRetainInstance());
        setHasOptionsMenu(true);
        showBack = shouldShowBack();
        presenter = createPresenter();
        // EventBus throws if the same subscriber is registered twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the view when it exists. For example, with a page-state layout whose needsReload
        // is false, the old view is returned and initToolbar, loadTitle and initView are not run
        // again.
        if (rootView != null) {
            pageStateLayout = rootView.findViewById(R.id.mLayout);
            if (pageStateLayout == null || !pageStateLayout.needsReload()) {
                return rootView;
            }
        }
        // The layout id must be positive; zero or a negative value stops creation here.
        if (getLayoutId() <= 0) throw new IllegalArgumentException("布局id不正确");
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Fills the @ViewInject fields from the new view; this must come before initView, where
        // subclasses use those fields.
        x.view().inject(this, rootView);
        pageStateLayout = rootView.findViewById(R.id.mLayout);
        if (pageStateLayout != null) {
            pageStateLayout.setErrorClickListener(errorClickListener);
        }

        // The toolbar step finds titleView, so it must run before loadTitle; initView runs last,
        // once the toolbar and title are in place.
        initToolbar();
        loadTitle();
        initView();
        return rootView;
    }

    public void initToolbar() {
        toolbar = rootView.findViewById(R.id.toolbar);
        titleView = rootView.findViewById(R.id.tv_center_title);
        if (toolbar != null) {
            toolbar.getMenu().clear();
            if (showBack) {
                toolbar.setNavigationIcon(R.drawable.ic_back);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });

            inflateToolbarMenu();
            toolbar.setOnMenuItemClickListener(this);
        }
    }

    /**
     * The bar is kept in a field so onDestroy can release it.
     */
    protected void setStatusBarDarkFont(boolean isDarkFont) {
        immersionBar = ImmersionBar.with(this).statusBarDarkFont(isDarkFont);
        immersionBar.init();
    }

    public void inflateToolbarMenu() {

        toolbar.getMenu().clear();
        // -1 means the subclass has no menu, and the toolbar stays empty.
        if (getMenuResId() != -1)
            toolbar.inflateMenu(getMenuResId());

    }

    /**
     * Subclasses that override this must call super, or initData is never reached.
     */
    public void initView() {
        initData();
    }

    public void initData() {

    }

    View.OnClickListener errorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            retryLoad();
        }
    };

    public void loadTitle() {
        setTitleText(getTitleText());
    }

    /**
     * Run by the page-state error view's click listener, so a retry repeats the initial data load.
     */
    public void retryLoad() {
        initData();
    }

    public void setTitleText(String title) {
        // A null title leaves the existing text unchanged.
        if (titleView != null && title != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics pages are keyed by the subclass's simple name, with onPageStart here paired
        // with onPageEnd in onPause.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(getContext());
    }

    public abstract int getLayoutId();

    public abstract String getTitleText();

    public abstract P createPresenter();

    public int getMenuResId() {
        return -1;
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // action_commit goes to onCommit, and home finishes the activity. The method returns false
        // for every item.
        switch (item.getItemId()) {
            case R.id.action_commit:
                onCommit();
                break;
            case android.R.id.home:
                getActivity().finish();
                break;
        }
        return false;
    }

    public void onCommit() {
    }

    /**
     * Presenter subscriptions are dropped on detach, before onDestroy runs. The loading dialog
     * belongs to the detached activity, so the next one is made for the new activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (presenter != null)
            presenter.unsubscribeAll();
        dismissProgressDialog();
        progressDialog = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

    // 显示错误事件：未加载页面布局时弹出提示；页面内容已显示时弹出提示或交给 showInlineMessage；否则在页面布局中显示错误
    public void showEventError(BaseEvent event) {
        showEventError(event, false);
    }

    /**
     * The dialog is dismissed first so an error never sits under a spinner. Without a page-state
     * layout the message is a toast. While content is shown, it is a toast, or goes to
     * showInlineMessage when showInline is true. Otherwise the layout switches to its error state.
     */
    public void showEventError(BaseEvent event, boolean showInline) {
        dismissProgressDialog();
        String message = IntentHelper.getErrorMessage(ISATApplication.getContext(), event);
        if (pageStateLayout == null) {
            ToastUtil.show(getActivity(), message);
        } else if (pageStateLayout.isContentShown()) {
            if (showInline) {
                showInlineMessage(message);
            } else {
                ToastUtil.show(getActivity(), message);
            }
        } else {
            pageStateLayout.showError(message);
        }
    }

    public void goBack() {
        // Does nothing once the fragment is detached.
        if (getActivity() != null) {
            getActivity().finish();
            hideKeyboard();
        }
    }

    public void showInlineMessage(String message) {

    }

    public boolean shouldShowBack() {
        return true;
    }

    public void showLoading() {
        showProgressDialog(true);
    }

    public void showProgressDialog(boolean cancelable) {
        // The cancelable flag applies only when the dialog is created.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
            progressDialog.setCancelable(cancelable);
        }
        progressDialog.show();
    }

    /**
     * The message is set only when the dialog is created; later calls with other text show the
     * first message.
     */
    public void showProgressDialog(boolean cancelable, String msg) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
            progressDialog.setCancelable(cancelable);
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Subscribe
    public void onEvent(String value) {

    }

    // 隐藏键盘
    public void hideKeyboard() {
        // Needs an attached activity; goBack checks that before calling.
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            IBinder token = currentFocus.getWindowToken();
            if (token != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public View getDefaultEmptyView() {
        return createEmptyView(null, getString(R.string.no_data));
    }

    public View getEmptyView(View.OnClickListener onClickListener) {
        return createEmptyView(onClickListener, getString(R.string.no_data));
    }

    /**
     * Inflated without a parent, so the layout's root parameters are not applied. A null listener
     * leaves the view without a click handler.
     */
    public View createEmptyView(View.OnClickListener onClickListener, String text) {
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_custom_empty, null, false);
        if (onClickListener != null) {
            emptyView.setOnClickListener(onClickListener);
        }
        ImageView img = emptyView.findViewById(R.id.iv_empty);
        TextView textView = emptyView.findViewById(R.id.tv_empty);
        textView.setText(text);
        return emptyView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // userVisible mirrors the hint so subclasses can read it as a field.
        if (getUserVisibleHint()) {
            userVisible = true;
        } else {
            userVisible = false;
        }
    }
}
