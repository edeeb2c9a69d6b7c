/*
 * Lets a user write a question to one advisor, whose id comes from the "advisor" argument. A
 * question has a title, a body of at most 400 characters, up to three tags and an anonymous flag.
 * In initView the tag layout always ends with a placeholder cell: tapping it opens an add-tag
 * dialog, and tapping any other tag offers to delete it. onCommit checks the fields, builds an
 * AdvisorPulishRequest and hands it to AdvisoryPresenter.publishAdvisory. onEvent then closes the
 * progress dialog and leaves the screen on success.
 */
package psy.brian.com.psychologist.ui.advisory;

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

import com.gyf.barlibrary.ImmersionBar;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.event.PulishAdvisoryEvent;
import psy.brian.com.psychologist.model.request.AdvisorPulishRequest;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.AdvisoryPresenter;
import com.isat.lib.util.ToastUtil;

/**
 * 发布心理咨询
 */
public class PublishAdvisoryFragment extends BaseFragment {
	@ViewInject(R.id.et_title)
	EditText         titleEdit;
	@ViewInject(R.id.et_content)
	EditText         contentEdit;
	@ViewInject(R.id.tv_word_count)
	TextView         wordCountView;
	@ViewInject(R.id.flowLayout_tag)
	TagFlowLayout    tagLayout;
	@ViewInject(R.id.cb_niming)
	CheckBox         anonymousCheckBox;
	long             advisorId;
	TagAdapter<String> tagAdapter;
	ImmersionBar     immersionBar9;
	/**
	 * Starts equal to maxWords and is recomputed on each change to the body; a negative value
	 * means the text is over the limit.
	 */
	int                         wordsLeft = 400;
	int                         maxWords  = 400;
	/**
	 * Holds selectedTags followed by exactly one placeholder at the end. Both lists insert at
	 * index 0, so the same index names the same tag in each; after adding "A" then "B",
	 * displayTags is [B, A, placeholder] and selectedTags is [B, A].
	 */
	List<String>                displayTags = new ArrayList<>();
	List<String>                selectedTags = new ArrayList<>();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks the window to resize when the soft keyboard opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Needs an argument bundle; if the "advisor" key is missing, the value read is 0.
		advisorId = getArguments().getLong("advisor");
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
		String title = titleEdit.getText().toString().trim();
		String content = contentEdit.getText().toString().trim();
		// The title and body are trimmed and checked in this order: empty title, empty body, then
		// length.
		if (TextUtils.isEmpty(title)) {
			ToastUtil.showToast(getContext(), "标题不能为空！");
		} else if (TextUtils.isEmpty(content)) {
			ToastUtil.showToast(getContext(), "详细描述不能为空！");
		} else if (wordsLeft < 0) {
			ToastUtil.showToast(getContext(), "字数不能超过" + maxWords + "字");
		} else {
			hideKeyboard();
			showLoading();
			AdvisorPulishRequest request = new AdvisorPulishRequest();
			request.title = title;
			request.content = content;
			// Every question is sent with this fixed business type.
			request.busiType = 1012012L;
			// tagList stays unset when no tags were added.
			if (selectedTags != null && selectedTags.size() > 0) {
				request.tagList = selectedTags;
			}
			request.advisor = advisorId;
			// The checkbox state is sent as 1 when checked and 0 otherwise.
			request.anonymous = anonymousCheckBox.isChecked() ? 1 : 0;
			((AdvisoryPresenter) presenter).publishAdvisory(request);
		}
	}

	@Subscribe
	public void onEvent(PulishAdvisoryEvent event) {
		if (event.presenter == null || event.presenter != presenter)
			return;
		// The progress dialog opened by showLoading in onCommit is closed for every event from
		// this presenter.
		dismissProgressDialog();
		switch (event.eventType) {
		case 1000:
			ToastUtil.showToast(getContext(), "发布成功!");
			// On success the screen closes after the toast.
			goBack();
			break;
		case 1001:
			showEventError(event);
			break;
		default:
			break;
		}
	}

	@Override
	public AdvisoryPresenter createPresenter() {
		return new AdvisoryPresenter();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != immersionBar9)
			immersionBar9.destroy();
		hideKeyboard();
	}

	@Override
	public void initView() {
		super.initView();
		//设置共同沉浸式样式
		immersionBar9 = ImmersionBar.with(this).keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		immersionBar9.statusBarDarkFont(true);
		immersionBar9.init();
		// The placeholder is added once here and stays the last item, because new tags are always
		// inserted in front of it.
		displayTags.add("请添加标签");
		tagAdapter = new TagAdapter<String>(displayTags) {

			@Override
			public View getView(FlowLayout parent, int position, String t) {
				TextView textView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.layout_tag_text, parent, false);
				textView.setText(t);
				return textView;
			}
		};
		//添加点击事件
		tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, final int position, FlowLayout parent) {
				// The last position is always the placeholder, so this branch adds a tag and the
				// else branch deletes one.
				if (position == tagAdapter.getCount() - 1) {
					// The count includes the placeholder, so 4 means three tags already exist.
					if (tagAdapter.getCount() >= 4) {
						ToastUtil.showToast(getContext(), "最多只能输入三个标签！");
						return false;
					}
					//点击了最后一个
					final EditText editText = new EditText(getContext());
					// Each tag is limited to 10 characters.
					editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle("请输入标签").setView(editText).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							contentEdit.clearFocus();
							titleEdit.clearFocus();
							hideKeyboard();
						}
					});
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String text = editText.getText().toString().trim();
							if (TextUtils.isEmpty(text)) {
								ToastUtil.showToast(getContext(), "标签内容不能为空！");
							} else if (selectedTags.contains(text)) {
								ToastUtil.showToast(getContext(), "标签内容已存在！");
                                hideKeyboard();
                            } else {
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								//隐藏软键盘
								imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								// Inserting at index 0 in both lists keeps their indices in step
								// and leaves the placeholder last.
								displayTags.add(0, text);
								selectedTags.add(0, text);
								tagAdapter.notifyDataChanged();
							}

						}
					});
					builder.show();
					// Focus and the keyboard toggle wait 300 ms so the dialog is on screen first.
					editText.postDelayed(new Runnable() {
						@Override
						public void run() {
							//请求焦点
							editText.requestFocus();
							//调用系统输入法
							InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}, 300);
				} else {
					new AlertDialog.Builder(getContext()).setMessage("要删除当前标签吗?").setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The same position is removed from both lists because their indices
							// match; the placeholder cannot reach this branch.
							displayTags.remove(position);
							selectedTags.remove(position);
							tagAdapter.notifyDataChanged();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
				}
				// Every branch returns false.
				return false;
			}
		});
		tagLayout.setAdapter(tagAdapter);
		//为输入框添加监听
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts every character of the current text, spaces included; for example, 380
				// characters show "20字" and 410 show "-10字".
				wordsLeft = maxWords - s.toString().length();
				wordCountView.setText(wordsLeft + "字");
				LogUtil.i(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
}
