/*
 * Builds a form for asking a question: a title, a body capped at 400 characters with a live
 * remaining-count label, up to three user-entered tags in a flow layout, and an anonymous
 * checkbox. onCommit validates the fields and sends a PulishRequest through the UserListPresenter.
 * The result comes back as a PulishInfoEvent, and this fragment handles only events from its own
 * presenter. tagLabels and selectedTags are kept in parallel: new tags go in at index 0 of both,
 * and a placeholder stays last in tagLabels only, so any tag position below the placeholder points
 * at the same tag in both lists.
 */
package psy.brian.com.psychologist.ui.publish;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.isat.lib.util.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.event.PulishInfoEvent;
import psy.brian.com.psychologist.model.event.RefushHomeEvent;
import psy.brian.com.psychologist.model.request.PulishRequest;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.UserListPresenter;

public class AskPublishFragment extends BaseFragment{
    @ViewInject(R.id.et_title)
    EditText titleEdit;
    @ViewInject(R.id.et_content)
    EditText contentEdit;
    @ViewInject(R.id.tv_word_count)
    TextView wordCountView;
    @ViewInject(R.id.flowLayout_tag)
    TagFlowLayout tagLayout;
    @ViewInject(R.id.cb_niming)
    CheckBox anonymousCheck;
    TagAdapter tagAdapter;
    /**
     * Starts equal to maxLength because the body starts empty, and only the body's text watcher
     * changes it. A negative value means the body is over the limit, so 405 characters gives -5
     * and blocks onCommit.
     */
    int remainingCount = 400;
    int maxLength = 400;
    List<String> tagLabels = new ArrayList<>();
    List<String> selectedTags = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied to the hosting activity's window, so the layout resizes rather than being
        // covered when the soft keyboard opens; it also affects anything else in that activity.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pulish_ask;
    }

    @Override
    public String getTitleText() {
        return "我要提问";
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_pulish;
    }

    @Override
    public void onCommit() {
        super.onCommit();
        // Trimming makes a title of only spaces count as empty.
        String title = titleEdit.getText().toString().trim();
        String desc = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.showToast(getContext(), "标题不能为空！");
        } else if (TextUtils.isEmpty(desc)) {
            ToastUtil.showToast(getContext(), "详细描述不能为空！");
        }else if(remainingCount<0){
            ToastUtil.showToast(getContext(), "字数不能超过"+maxLength+"字");
        } else {
            hideKeyboard();
            // The loading state stays up until a PulishInfoEvent for this presenter arrives.
            showLoading();
            PulishRequest request=new PulishRequest();
            request.title=title;
            request.content=desc;
            request.busiType= 1012001L;
            // selectedTags is initialised at construction, so in practice this checks for
            // emptiness; with no tags, tagList is left unassigned instead of getting an empty
            // list.
            if(selectedTags!=null&&selectedTags.size()>0){
                request.tagList=selectedTags;
            }
            // The checkbox is sent as the integer 1 when checked and 0 otherwise.
            request.anonymous=anonymousCheck.isChecked()?1:0;
            ((UserListPresenter) presenter).publishInfo(request);
        }
    }

    @Subscribe
    public void onEvent(PulishInfoEvent event) {
        // The identity check drops events raised by other presenter instances, so another open
        // form's publish result is not handled here.
        if (event.presenter != null && event.presenter == presenter) {
            dismissProgressDialog();
            switch (event.eventType) {
                case 1000:
                    ToastUtil.showToast(getContext(), "发布成功!");
                    // Posts RefushHomeEvent to its subscribers before going back, only on event
                    // type 1000; type 1001 is shown as an error, and any other type only dismisses
                    // the progress dialog.
                    EventBus.getDefault().post(new RefushHomeEvent());
                    goBack();
                    break;
                case 1001:
                    showEventError(event);
                    break;
            }
        }
    }

    @Override
    public UserListPresenter createPresenter() {
        return new UserListPresenter();
    }
    @Override
    public void initView() {
        super.initView();
        setStatusBarDarkFont(true);
        // the last tag is the "add tag" placeholder
        tagLabels.add("请添加标签");
        // The placeholder is rendered with the same tag layout as real tags; only its position
        // tells them apart.
        tagAdapter=new TagAdapter<String>(tagLabels) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.layout_tag_text, parent, false);
                tv.setText(s);
                return tv;
            }
        };
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener(){

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Only the last position is the placeholder; a click there adds a tag, and any
                // other position offers to delete that tag.
                if(position==tagAdapter.getCount()-1){
                    // three tags plus the placeholder
                    if(tagAdapter.getCount()>=4){
                        ToastUtil.showToast(getContext(), "最多只能输入三个标签！");
                    }else{
                        final EditText input = new EditText(getContext());
                        // Limits a single tag to 10 characters.
                        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("请输入标签").setView(input).setNegativeButton("取消", new DialogInterface.OnClickListener()    {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // After cancelling, both form fields lose focus and stay editable.
                                contentEdit.clearFocus();
                                titleEdit.clearFocus();
                                hideKeyboard();
                            }
                        });
                        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String tag = input.getText().toString().trim();
                                // A blank tag only shows a toast and adds nothing, because the
                                // button still closes the dialog.
                                if (TextUtils.isEmpty(tag)) {
                                    ToastUtil.showToast(getContext(), "标签内容不能为空！");
                                } else {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    // Toggles the keyboard that the delayed runnable below opened
                                    // for the dialog's input.
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    // Inserting at 0 keeps the placeholder last and the two lists
                                    // aligned. Example: labels [A, placeholder] and tags [A];
                                    // adding B gives [B, A, placeholder] and [B, A], so clicking
                                    // position 1 removes A from both.
                                    tagLabels.add(0, tag);
                                    selectedTags.add(0, tag);
                                    tagAdapter.notifyDataChanged();
                                }
                            }
                        });
                        builder.show();
                        // The 300 ms delay lets the dialog attach its input before focus is
                        // requested and the keyboard is toggled.
                        input.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                input.requestFocus();
                                InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        },300);
                    }
                }else{
                    new AlertDialog.Builder(getContext())
                            .setMessage("要删除当前标签吗?")
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // position is always below the placeholder index here, so it
                                    // is a valid index into selectedTags too.
                                    tagLabels.remove(position);
                                    selectedTags.remove(position);
                                    tagAdapter.notifyDataChanged();
                                }
                            })
                            .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
                return false;
            }
        });
        tagLayout.setAdapter(tagAdapter);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses String.length(), which counts UTF-16 units; the label can show a negative
                // count once the limit is passed.
                remainingCount=maxLength-s.toString().length();
                wordCountView.setText(remainingCount+"字");
                LogUtil.i(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the soft keyboard this form may have opened, so it does not stay on screen after
        // the fragment goes.
        hideKeyboard();
    }
}
