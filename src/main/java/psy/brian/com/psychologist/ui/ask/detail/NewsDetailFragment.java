/*
 * Shows one news article and lets the reader comment on it, favorite it and share it. The News
 * passed in the arguments is only fully bound after NewsPresenter answers with a NewsDetailEvent.
 * bindNewsData then fills a lazily inflated WebView, the title texts, and either a cover image or
 * an ExoPlayer audio/video panel. A second presenter, WishCommentPresenter, handles comments and
 * favorites, and each @Subscribe handler acts only on events from its matching presenter instance.
 * Player position is saved in onStop and restored in onResume, and rotating to landscape makes the
 * video full screen.
 */
package psy.brian.com.psychologist.ui.ask.detail;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.util.Util;
import com.gyf.barlibrary.ImmersionBar;
import com.gyf.barlibrary.OnKeyboardListener;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.image.ImageLoader;
import psy.brian.com.psychologist.util.HtmlUtils;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.util.WebHelper;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.model.entity.news.ResInfo;
import psy.brian.com.psychologist.model.event.AddCommentEvent;
import psy.brian.com.psychologist.model.event.AddFavEvent;
import psy.brian.com.psychologist.model.event.CommentListEvent;
import psy.brian.com.psychologist.model.event.NewsDetailEvent;
import psy.brian.com.psychologist.model.request.BusiTypeRequest;
import psy.brian.com.psychologist.ui.activity.ISatCommonActivity;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;
import psy.brian.com.psychologist.ui.presenter.WishCommentPresenter;
import psy.brian.com.psychologist.ui.widget.KnockTextView;
import psy.brian.com.psychologist.ui.widget.ObservableScrollView;
import psy.brian.com.psychologist.ui.widget.dialog.ShareDialog;

import com.isat.lib.util.ToastUtil;
import com.isat.lib.util.ScreenUtil;

public class NewsDetailFragment extends BaseFragment implements View.OnClickListener, ObservableScrollView.OnScrollChangedListener {
    /**
     * Starts as the parcel from the arguments and is replaced by the full article in the
     * NewsDetailEvent handler; the click listeners read busiId from it, so they expect the
     * argument to be present.
     */
    News news;

    @ViewInject(R.id.img_bg)
    ImageView bgImage;
    @ViewInject(R.id.view_stub_web)
    ViewStub webStub;
    /**
     * Inflated from webStub on the first bind and reused afterwards, since a ViewStub can only be
     * inflated once.
     */
    WebView newsWebView;

    @ViewInject(R.id.tv_title)
    TextView titleText;
    @ViewInject(R.id.tv_title_sub)
    TextView subtitleText;
    @ViewInject(R.id.tv_author)
    TextView authorText;


    @ViewInject(R.id.ll_content)
    LinearLayout contentLayout;

    @ViewInject(R.id.fl_bottom)
    RelativeLayout bottomLayout;


    @ViewInject(R.id.tv_fav_num)
    KnockTextView favNumView;
    @ViewInject(R.id.tv_comment_num)
    KnockTextView commentNumView;
    @ViewInject(R.id.et_comment)
    EditText commentEdit;
    @ViewInject(R.id.scrollView)
    ObservableScrollView scrollView;

    /**
     * Kept apart from the base presenter so comment and favorite events can be told apart from
     * detail events by presenter identity.
     */
    WishCommentPresenter commentPresenter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_news_detail;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    /**
     * Reads the News parcel and fixes the video panel height at 80% of screen width; on a
     * 1080-pixel-wide screen, round(1080 × 0.8) gives 864 pixels.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        news = getArguments().getParcelable("news");
        videoHeight = Math.round(ScreenUtil.getScreenWidth(getActivity()) * 0.8F);
        LogUtil.i("onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i("onResume");
        // After onStop has released the player, this rebuilds it and seeks back to the saved
        // position; on the first resume mediaUrl is still null because no detail has arrived, so
        // playMedia returns at once.
        playMedia(mediaUrl);
    }

    /**
     * Sets transparent bars with light status text and pan keyboard mode; it is called again after
     * each rotation so the settings are reapplied to the new configuration.
     */
    private void initImmersionBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.transparentBar().statusBarDarkFont(false).keyboardEnable(true).navigationBarEnable(false).keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        immersionBar.setOnKeyboardListener(new OnKeyboardListener() {
            @Override
            public void onKeyboardChange(boolean isPopup, int keyboardHeight) {
                LogUtil.i("onKeyboardChange isPopup:" + isPopup + " keyboardHeight:" + keyboardHeight + " scrollView.getBottom():" + scrollView.getBottom());
                if (isPopup) {
                    // When the keyboard opens, scrolls further by the keyboard height so the lower
                    // part of the page moves above it.
                    scrollView.smoothScrollTo(0, scrollView.getBottom() + keyboardHeight);
                }
            }
        });
        immersionBar.init();
    }

    /**
     * Wires the comment box, the two count buttons, the one-shot header measurement, and the back
     * and share buttons before the base initView runs.
     */
    @Override
    public void initView() {
        LogUtil.i("onBindView");

        initImmersionBar();

        commentPresenter = new WishCommentPresenter();
        commentEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtil.i(">>>>>>>keyCode:" + keyCode + " event.getaction:" + event.getAction());
                // Submits only on key-down of key code 66, so the matching key-up does not send a
                // second comment; blank or whitespace-only text shows a toast instead. Returning
                // false still passes the key to the EditText.
                if (keyCode == 66 && event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
                        ToastUtil.showToast(getContext(), "评论内容不能为空");
                    } else {
                        // The AddCommentEvent handler dismisses the progress dialog when the
                        // result arrives.
                        showLoading();
                        commentPresenter.addComment(news.busiId, 1013004, commentEdit.getText().toString().trim());
                    }
                }
                return false;
            }
        });
        commentNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("busiId", news.busiId);
                // The same constant is the busiType used by addComment and loadCommentList, so the
                // list screen shows this article's comments.
                bundle.putLong("busiType", 1013004L);
                IntentHelper.startCommonActivityWithBundle(getContext(), CommentListFragment.class.getName(), bundle);
            }
        });
        favNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back as AddFavEvent, whose success branch reloads the detail to
                // refresh the icon and count.
                commentPresenter.addFav(new BusiTypeRequest(news.busiId, 1005300110L));
            }
        });

        // The header height is only known after the first layout pass. The listener removes itself
        // so it runs once. The scroll listener is attached only after that point, so
        // onScrollChanged never divides by a height of zero.
        headerContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Stored as a float so onScrollChanged divides in floating point.
                searchViewHeight = headerContent.getHeight();
                LogUtil.i("searchViewHeight:" + searchViewHeight);

                scrollView.setOnObservableScrollViewListener(NewsDetailFragment.this);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goBack is overridden below, so in landscape this first leaves full screen.
                goBack();
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (news != null) {
                    // The share link is the URL returned for this constant with the article's
                    // busiId appended; nothing is shown while news is null.
                    String url = new NewsPresenter().getShareUrl(1004100216L);
                    new ShareDialog(getActivity(), news.title, news.titleSub, null, url + news.busiId).showAtBottom();
                }
            }
        });
        super.initView();
    }

    /**
     * Fills the page from news on every successful NewsDetailEvent, including the reload after a
     * favorite toggle, so each step must be safe to repeat.
     */
    private void bindNewsData() {
        if (news != null) {

            if (newsWebView == null) {
                newsWebView = (WebView) webStub.inflate();
                WebHelper.setupWebView(newsWebView);
            }
            // webView
            if (!TextUtils.isEmpty(news.outLinks)) {
                // An external link takes priority over inline HTML; with neither, a placeholder
                // page saying there is no content is loaded.
                newsWebView.loadUrl(news.outLinks);
            } else if (!TextUtils.isEmpty(news.htmlContent)) {
                newsWebView.loadData(HtmlUtils.getHtmlData(news.htmlContent), "text/html; charset=UTF-8", null);
            } else {
                newsWebView.loadData(HtmlUtils.getHtmlData("暂无内容"), "text/html; charset=UTF-8", null);
            }

            // title
            titleText.setText(news.title);

            // subTitle
            if (TextUtils.isEmpty(news.category)) {
                // Without a category a default-category label is shown; otherwise the category is
                // framed as "- name -".
                subtitleText.setText("- 默认分类 -");
            } else {
                subtitleText.setText("- " + news.category + " -");
            }

            // author
            if (news.basUserInfo != null && !TextUtils.isEmpty(news.basUserInfo.nickName)) {
                authorText.setText("作者：" + news.basUserInfo.nickName);
            } else {
                // Falls back to a dash after the author prefix when there is no user info or the
                // nickname is empty.
                authorText.setText("作者：-");
            }

            ResInfo resInfo = news.getDetailPic();
            if (resInfo != null) {
                // coverUrl changes only when a detail picture exists, so a later bind without one
                // keeps the earlier URL.
                coverUrl = resInfo.getImgUrl();
            }
            // 纯音视频
            LogUtil.i("新闻类型：" + news.newsStyle);
            // Styles 1011010 and 1011009 hide the cover and build the player; initVideoView then
            // uses the audio resource for 1011010 and the video resource for the other.
            if (news.newsStyle == 1011010 || news.newsStyle == 1011009) {
                bgImage.setVisibility(View.GONE);
                initVideoView();
            } else {
                // 其他
                bgImage.getLayoutParams().height = ImageUtils.getImageHeight();
                // Other styles show the cover at the height from ImageUtils and load it only when
                // a URL is known, using gray as both placeholder and error color.
                bgImage.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(coverUrl)) {
                    ImageLoader.getInstance().display(
                            ISATApplication.getContext(),
                            bgImage,
                            Uri.parse(coverUrl),
                            true,
                            true,
                            R.color.gray,
                            R.color.gray
                    );
                }
            }
            // num1 feeds the favorite button and num2 the comment button.
            favNumView.setText(String.valueOf(news.num1));
            commentNumView.setText(String.valueOf(news.num2));

            updateFavView();
        }
    }

    /**
     * favStatus 1 gets the selected icon and red text; any other value gets the plain icon. Both
     * branches rewrite the count from num1.
     */
    private void updateFavView() {
        if (news.favStatus == 1) {
            favNumView.setTextColor(R.color.global_color_red);
            favNumView.setImgTitle(R.drawable.ic_favorite_selected);
            favNumView.setText(String.valueOf(news.num1));
        } else {
            favNumView.setTextColor(R.color.text_gray);
            favNumView.setImgTitle(R.drawable.ic_favorite);
            favNumView.setText(String.valueOf(news.num1));
        }
    }

    @Override
    public void initData() {
        super.initData();

        // Records a read, loads the comment list and requests the detail; all three answer through
        // events, and the page is bound only when the detail event arrives.
        if (news != null) {
            ((NewsPresenter) presenter).addNewsReadNum(news.busiId);
            commentPresenter.loadCommentList(news.busiId, 1013004L, true);

            ((NewsPresenter) presenter).loadNewsDetail(news.busiId);
        }
    }

    /**
     * presenter is cast to NewsPresenter elsewhere in this fragment, which matches the type
     * created here.
     */
    @Override
    public NewsPresenter createPresenter() {
        return new NewsPresenter();
    }

    /**** 以下是音频和视频相关 ****/
    ImageView fullScreenView;
    SimpleExoPlayerView playerView;
    /**
     * Looked up and inflated on the first initVideoView; non-null means videoView already exists
     * and must not be inflated again.
     */
    ViewStub videoStub;
    ImageView audioPicView;
    @ViewInject(R.id.img_menu)
    ImageView menuButton;

    TextView errorText;
    @ViewInject(R.id.img_back)
    ImageView backButton;
    ProgressBar progressBar;
    @ViewInject(R.id.ll_header_content)
    LinearLayout headerContent;
    ImmersionBar immersionBar;
    private String coverUrl;
    /**
     * Set from the audio or video resource in initVideoView; empty until then, which keeps
     * playMedia a no-op.
     */
    private String mediaUrl;
    SimpleExoPlayer player;
    /**
     * Play flag applied on every playMedia call; captured from the player on release and cleared
     * when playback ends.
     */
    private boolean playWhenReady;
    /**
     * Saved window index, or C.INDEX_UNSET when there is nothing to resume; playMedia seeks only
     * when it is set.
     */
    private int resumeWindowIndex;
    /**
     * Saved position in milliseconds, or C.TIME_UNSET when the window was not seekable.
     */
    private long resumePosition;
    /**
     * Forces playMedia to prepare the source again on an existing player; set when playback ends
     * and cleared once prepared.
     */
    private boolean prepareRequired;
    View videoView;

    /**
     * Portrait height of the video panel, restored when leaving full screen.
     */
    int videoHeight;

    /**
     * Creates the player on first use, applies playWhenReady, and prepares the source only when
     * the player is new or prepareRequired is set. Otherwise, as when initVideoView runs again
     * after a detail reload, only the play flag changes and playback keeps its place.
     */
    public void playMedia(String mediaUrl) {
        if (TextUtils.isEmpty(mediaUrl)) {
            return;
        }
        // Recorded before the block below makes player non-null, so a freshly built player always
        // gets a source.
        boolean needRetrySource = player == null;
        if (player == null) {
            com.google.android.exoplayer2.upstream.BandwidthMeter bandwidthMeter =
                    new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);
            com.google.android.exoplayer2.trackselection.TrackSelector trackSelector =
                    new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(videoTrackSelectionFactory);

            player = com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(
                    getContext(), trackSelector);

            //监听播放情况
            player.addListener(new ExoPlayer.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest) {
                    LogUtil.e("onTimelineChanged");
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    LogUtil.e("onTracksChanged");
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    //监听视频是否缓冲
                    LogUtil.e("onLoadingChanged:" + isLoading);

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // When playback ends, the media is paused, its resume point cleared and the
                    // source prepared again, leaving it at the start without playing.
                    if (playbackState == ExoPlayer.STATE_ENDED) {//播放结束
                        NewsDetailFragment.this.playWhenReady = false;
                        prepareRequired = true;
                        resetPlayerState();
                        playMedia(mediaUrl);

                    } else if (playbackState == ExoPlayer.STATE_READY) {//资源准备播放
                        // The spinner is hidden once the player has enough data to play.
                        progressBar.setVisibility(View.GONE);
                    }
                    LogUtil.e("onPlayerStateChanged:" + playWhenReady + "---" + playbackState);

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    LogUtil.e("onPlayerError");
                    // Errors hide the spinner and show a load-failed message in the panel.
                    progressBar.setVisibility(View.GONE);
                    errorText.setText("加载失败");
                    errorText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPositionDiscontinuity() {
                    LogUtil.e("onPositionDiscontinuity");

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    LogUtil.e("onPlaybackParametersChanged");
                }
            });
            // Done only when a player is created; after a release, the new player is attached to
            // the same view.
            playerView.setPlayer(player);
        }

        player.setPlayWhenReady(playWhenReady);
        if (needRetrySource || prepareRequired) {
            // With a saved window the player seeks first and then prepares with resetPosition
            // false, so the seek survives; stopped at window 0 and 12000 ms, playback resumes at
            // 12000 ms. Without one, prepare starts at the default position.
            boolean haveResumePosition = resumeWindowIndex != C.INDEX_UNSET;
            if (haveResumePosition) {
                //Seeks to a specific time in the specified window.
                player.seekTo(resumeWindowIndex, resumePosition);
            }
            /*
             *通过DataSource工厂构造一个DataSource 实例
             * ExoPlayer 使用DataSource 获取媒体数据
             *将原始数据流转换为被解析后可以在Android 设备上播放的媒体样本
             *ExoPlayer 使用 Extractor 提取原始数据流中的数据。
             */

            com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = new
                    com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
            com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory = new
                    com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(getContext(),
                     Util.getUserAgent(getContext(), getString(R.string.app_name)), bandwidthMeter);
            //构造 Extractors 的实例，然后将从一个简单的ExtractorMediaSource 中得到 DataSource 构造出一个MediaSource
            com.google.android.exoplayer2.extractor.ExtractorsFactory extractorsFactory = new
                    com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();
            // Plays a single progressive file through the data source factory; no handler or
            // listener is passed.
            com.google.android.exoplayer2.source.MediaSource mediaSource = new
                    com.google.android.exoplayer2.source.ExtractorMediaSource(Uri.parse(mediaUrl),
                    dataSourceFactory, extractorsFactory,
                    null, null);
            //准备读取内容
            //重置和准备标记指示是否播放器着准备调用当前视频。如果为false且正在播放，提供一个继续当前视频播放。
            player.prepare(mediaSource, !haveResumePosition, false);
            prepareRequired = false;
        }
    }

    /**
     * Method that releases the player
     */
    private void releasePlayer() {
        // Saves the play flag and position before releasing so a later playMedia can continue;
        // nulling player makes the next playMedia build a new one, and a second call does nothing.
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            savePlayerState();
            player.release();
            player = null;
        }
    }

    /**
     * Reset the state of the player
     */
    private void resetPlayerState() {
        // Clearing both makes the next prepare start from the default position with no seek.
        resumeWindowIndex = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    /**
     * Method that saves the current state of the player in order to resume properly upon user returning to the player
     */
    private void savePlayerState() {
        if (player != null) {
            resumeWindowIndex = player.getCurrentWindowIndex();
            // Negative positions are clamped to 0; a window that cannot be seeked stores
            // C.TIME_UNSET while still keeping its index.
            resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                    : C.TIME_UNSET;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releasePlayer();
        hideKeyboard();
    }

    /**
     * Turns on autoplay, clears any saved position and finds the panel's views; later binds reuse
     * videoView and only look its children up again.
     */
    private void initVideoView() {
        playWhenReady = true;
        resetPlayerState();

        if (videoStub == null) {
            videoStub = rootView.findViewById(R.id.viewStub_video);
            videoView = videoStub.inflate();
        }
        videoView.getLayoutParams().height = videoHeight;

        fullScreenView = videoView.findViewById(R.id.iv_full_screen);
        errorText = videoView.findViewById(R.id.tv_error_content);
        progressBar = videoView.findViewById(R.id.videoProgress);
        audioPicView = videoView.findViewById(R.id.img_audio_pic);
        playerView = videoView.findViewById(R.id.simple_player_view);

        // Audio and video both take their URL from ResInfo.getImgUrl; a missing resource shows an
        // error text and hides the audio picture, and the video case also shows a toast.
        if (news.newsStyle == 1011010) {
            ResInfo audioRes = news.getAudioRes();
            if (audioRes != null) {
                mediaUrl = audioRes.getImgUrl();
                LogUtil.i("音频地址" + mediaUrl);
                playMedia(mediaUrl);
            } else {
                progressBar.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                audioPicView.setVisibility(View.GONE);
                errorText.setText("音频地址不存在");
            }
        } else {
            ResInfo videoRes = news.getVideoRes();
            if (videoRes != null) {
                mediaUrl = videoRes.getImgUrl();
                LogUtil.i("视频地址" + mediaUrl);
                playMedia(mediaUrl);
            } else {
                progressBar.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("视频地址不存在");
                audioPicView.setVisibility(View.GONE);
                ToastUtil.showToast(getContext(), "视频地址不存在...");
            }
        }
        if (fullScreenView != null) {
            fullScreenView.setOnClickListener(this);
        }
    }

    @Override
    public void goBack() {
        // In landscape, back goes to portrait through the full-screen button instead of leaving;
        // in portrait it uses the base behavior.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullScreenView.performClick();
        } else {
            super.goBack();
        }
    }

    /**
     * Toggles from the full-screen button: portrait requests landscape and stretches the panel to
     * MATCH_PARENT, landscape requests portrait and restores videoHeight. Other view ids do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        int orientation = getResources().getConfiguration().orientation;
        if (v.getId() == R.id.iv_full_screen) {
            hideKeyboard();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                videoView.getLayoutParams().height = videoHeight;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                videoView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i("onStop");
        // The player is released rather than paused while the screen is hidden; onResume rebuilds
        // it from the saved state.
        releasePlayer();
    }

    /**
     * Landscape hides the article text and bottom bar and switches the activity to full screen;
     * portrait reverses both. The immersion bar is set up again either way.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.i("onConfigurationChanged newConfig.orientation:" + newConfig.orientation);
        setFullScreenMode(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            initImmersionBar();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            initImmersionBar();
            contentLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setFullScreenMode(boolean fullScreenMode) {
        // The host activity must be an ISatCommonActivity, or this cast fails.
        ISatCommonActivity activity = (ISatCommonActivity) getActivity();
        if (fullScreenMode) {
            activity.setFullScreen();
        } else {
            activity.setNormalScreen();
        }
    }

    @Subscribe
    public void onEvent(AddCommentEvent event) {
        // Only results from this fragment's commentPresenter are handled; events from other
        // presenters are ignored.
        if (event.presenter != null && event.presenter == commentPresenter) {
            dismissProgressDialog();
            switch (event.eventType) {
                case 1000: {
                    ToastUtil.showToast(getContext(), "评论成功！");
                    try {
                        // Adds one to the shown count at once; if the text is not a number, the
                        // count stays as it is. The reload below then replaces it with the total
                        // from CommentListEvent.
                        commentNumView.setText(String.valueOf(Integer.valueOf(commentNumView.getText().toString()) + 1));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    commentEdit.setText("");
                    commentPresenter.loadCommentList(news.busiId, 1013004L, true);
                }
                break;
                case 1001: {
                    showEventError(event);
                }
                break;
            }
        }
    }

    @Subscribe
    public void onEvent(CommentListEvent event) {
        if (event.presenter != null && event.presenter == commentPresenter) {
            switch (event.eventType) {
                case 1000: {
                    // The total from the list response overwrites any local count.
                    commentNumView.setText(String.valueOf(event.total));
                }
                break;
                case 1001: {
                    showEventError(event);
                }
                break;
            }
        }
    }

    @Subscribe
    public void onEvent(NewsDetailEvent event) {
        if (event.presenter != null && event.presenter == presenter) {
            switch (event.eventType) {
                case 1000: {
                    // Replaces the argument parcel with the full article before binding.
                    news = event.newsInfo;
                    bindNewsData();
                }
                break;
                case 1001: {
                    showEventError(event);
                }
                break;
            }
        }
    }

    @Subscribe
    public void onEvent(AddFavEvent event) {
        if (event.presenter != null && event.presenter == commentPresenter) {
            switch (event.eventType) {
                case 1000: {
                    // Shows the server message when present, otherwise a generic success toast,
                    // and reloads the detail so the favorite icon and count show the new state.
                    if (!TextUtils.isEmpty(event.rtnMsg))
                        ToastUtil.showToast(getContext(), event.rtnMsg);
                    else
                        ToastUtil.showToast(getContext(), "操作成功！");
                    ((NewsPresenter) presenter).loadNewsDetail(news.busiId);
                }
                break;
                case 1001: {
                    showEventError(event);
                }
                break;
            }
        }
    }

    /*********以下是下拉过程中标题变色的效果*******/

    float searchViewHeight;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bar object exists only after initView, so a fragment destroyed earlier has nothing
        // to release.
        if (immersionBar != null)
            immersionBar.destroy();
    }

    /**
     * Only the vertical offset t is used. At or above the top, the header is transparent with
     * white icons; within the header height, white alpha grows with t; past it, the header is
     * opaque white. With a 200-pixel header and t = 50, scale is 0.25 and alpha 63.75, cast to 63.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (t <= 0) {   //设置标题的背景颜色
            LogUtil.i("顶部图处于最顶部，标题栏透明");
            headerContent.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            backButton.setImageResource(R.drawable.ic_back_white);
            menuButton.setImageResource(R.drawable.ic_share_white);

            immersionBar.statusBarDarkFont(false).init();
        } else if (t > 0 && t < searchViewHeight) { //滑动过程中，渐变
            float scale = (float) t / searchViewHeight;
            float alpha = (255 * scale);
            // Only the alpha changes; the color channels stay white, so the header fades from
            // see-through to solid white.
            headerContent.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
            backButton.setImageResource(R.drawable.ic_back);
            menuButton.setImageResource(R.drawable.ic_share_gray);
            LogUtil.i("滑动过程中，渐变 alpha:" + alpha);

            immersionBar.statusBarDarkFont(true).init();
        } else {    //过顶部图区域，标题栏定色
            immersionBar.statusBarDarkFont(true).init();

            LogUtil.i("过顶部图区域，标题栏定色");
            backButton.setImageResource(R.drawable.ic_back);
            menuButton.setImageResource(R.drawable.ic_share_gray);
            headerContent.setBackgroundColor(Color.argb(255, 255, 255, 255));
        }
    }

}
