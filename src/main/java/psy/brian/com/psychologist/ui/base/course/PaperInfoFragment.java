/*
 * Shows a paper's introduction screen: a header video played with ExoPlayer, an HTML description
 * in a WebView, title, category and author, and buttons for the key-points dialog, the test guide
 * and a share sheet. The paper comes from the "paper" argument in onCreate and fills the views in
 * initView. playVideo creates or re-prepares the player. releasePlayer, run from onStop and
 * onDestroyView, saves the window, position and playWhenReady, and onResume rebuilds the player
 * from them. The full-screen button switches orientation, onConfigurationChanged hides or shows
 * the text content, and scrolling fades the header from transparent to opaque white.
 */
package psy.brian.com.psychologist.ui.base.course;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.gyf.barlibrary.ImmersionBar;
import com.isat.lib.util.ScreenUtil;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.HtmlUtils;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.util.WebHelper;
import psy.brian.com.psychologist.model.entity.course.PaperDetail;
import psy.brian.com.psychologist.ui.activity.ISatCommonActivity;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.CoursePresenter;
import psy.brian.com.psychologist.ui.widget.ObservableScrollView;
import psy.brian.com.psychologist.ui.widget.dialog.ShareDialog;
import psy.brian.com.psychologist.ui.widget.dialog.WebContentDialog;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;

/**
 * 测试说明界面
 */

public class PaperInfoFragment extends BaseFragment implements View.OnClickListener, ObservableScrollView.OnScrollChangedListener {
    @ViewInject(R.id.scrollView) ObservableScrollView scrollView;
    /**
     * Measured once in the global-layout callback of initView; onScrollChanged uses it as the
     * scroll distance over which the header becomes opaque.
     */
    float titleBarHeight;//标题bar高度
    @ViewInject(R.id.ll_header_content) LinearLayout headerContent;
    @ViewInject(R.id.img_back) ImageView backButton;
    @ViewInject(R.id.img_menu) ImageView menuButton;
    /**
     * Kept so that onScrollChanged and onConfigurationChanged can switch the status-bar font on
     * the same ImmersionBar instance.
     */
    ImmersionBar immersionBar2;

    @ViewInject(R.id.img_bg) ImageView bgImage;



    /**
     * Set only when the paper has a video URL; it stays null otherwise, and playVideo then returns
     * at once when onResume passes it in.
     */
    private String videoUrl;
    private String currentUrl;
    /**
     * Carries the play/pause wish across player rebuilds: read back from the player in
     * releasePlayer and applied again in playVideo.
     */
    private boolean playWhenReady;
    /**
     * C.INDEX_UNSET here means there is no resume point, so the next prepare starts from the
     * beginning.
     */
    private int resumeWindow;
    private long resumePosition;
    /**
     * Set when playback ends so that playVideo prepares the source again even though the player
     * already exists.
     */
    private boolean restartPending;

    @ViewInject(R.id.btn_start_test) Button startTestButton;
    View videoLayout;
    SimpleExoPlayerView playerView;
    SimpleExoPlayer player;
    ImageView fullScreenButton;
    TextView errorText;
    ProgressBar progressBar;
    PaperDetail paper;

    @ViewInject(R.id.ll_content) LinearLayout contentLayout;
    @ViewInject(R.id.img_point) ImageView pointButton;
    @ViewInject(R.id.tv_author) TextView authorText;
    @ViewInject(R.id.tv_title_sub)TextView titleSubText;
    @ViewInject(R.id.tv_title) TextView titleText;

    /**
     * The video area's height in portrait, also restored when leaving full screen.
     */
    int videoHeight;

    @ViewInject(R.id.view_stub_web) ViewStub webViewStub;
    WebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A PaperDetail must be passed under "paper"; initView reads its fields without a null
        // check.
        paper = getArguments().getParcelable("paper");
        // Sets the video height to 60 % of the screen width, for example 1080 px wide gives 648
        // px.
        videoHeight = Math.round(ScreenUtil.getScreenWidth(getActivity()) * 0.6f);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_acbt_paper_info;
    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public CoursePresenter createPresenter() {
        return new CoursePresenter();
    }


    /**
     * Makes the status bar transparent and lays the header under it with light status-bar icons.
     * It is called again after every orientation change so the bar is set up for the new layout.
     */
    private void initImmersionBar() {
        immersionBar2 = ImmersionBar.with(this);
        immersionBar2.titleBar(headerContent).transparentBar().statusBarDarkFont(false);
        immersionBar2.init();
    }


    @Override
    public void initView() {
        initImmersionBar();
        super.initView();
        // A ViewStub can be inflated only once, so the WebView is created and configured only the
        // first time initView runs.
        if(webView==null){
            webView = (WebView) webViewStub.inflate();
            WebHelper.setupWebView(webView);
        }

        // A paper with no HTML gets a placeholder page instead of a blank WebView.
        if(!TextUtils.isEmpty(paper.htmlContent)) {
            webView.loadData(HtmlUtils.getHtmlData(paper.htmlContent),"text/html; charset=UTF-8",null);
        }else{
            webView.loadData(HtmlUtils.getHtmlData("暂无内容"),"text/html; charset=UTF-8",null);
        }

        titleText.setText(paper.papName);
        titleSubText.setText(paper.categoryName);
        authorText.setText("作者："+paper.author);

        // Shows the paper's key points as HTML in a dialog.
        pointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebContentDialog dialog = new WebContentDialog(getContext());
                dialog.setContent(paper.point);
                dialog.show();
            }
        });

        // Opens the test guide in a common activity with the same paper, then closes this screen.
        startTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("paper",paper);

                IntentHelper.startCommonActivityWithBundle(getContext() ,TestGuideFragment.class.getName(),bundle);
                goBack();
            }
        });

        initVideoView();
        // The header height is known only after layout. The listener removes itself, so it runs
        // just once. The scroll listener is attached only afterwards, so onScrollChanged never
        // divides by a titleBarHeight of 0.
        headerContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // The header height in pixels becomes the fade distance used in onScrollChanged.
                titleBarHeight = headerContent.getHeight();
                LogUtil.i("searchViewHeight:" + titleBarHeight);

                scrollView.setOnObservableScrollViewListener(PaperInfoFragment.this);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });


        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommit();
            }
        });
    }


    /**
     * INDEX_UNSET for the window marks that there is no saved position, and playVideo then
     * prepares from the start.
     */
    private void resetPlaybackState() {

        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    /**
     * Nothing is saved when there is no player. For a stream that cannot be seeked only the window
     * is kept and the position becomes TIME_UNSET; otherwise a negative position is clamped to 0.
     */
    private void savePlaybackState() {

        if (player != null) {
            resumeWindow = player.getCurrentWindowIndex();
            resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                    : C.TIME_UNSET;
        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player here too, so it does not outlive the views it renders into.
        releasePlayer();
    }
    /**
     * Inflates the video stub and looks up its child views. It then either starts the video or,
     * when the paper has no URL, hides the whole video area and shows a placeholder image in its
     * place.
     */
    private void initVideoView() {


        playWhenReady = true;
        resetPlaybackState();

        // Inflated on each call, so initVideoView must run only once per view hierarchy.
        videoLayout =  ((ViewStub) rootView.findViewById(R.id.viewStub_video)).inflate();
        videoLayout.getLayoutParams().height = videoHeight;
        fullScreenButton = (ImageView) videoLayout.findViewById(R.id.iv_full_screen);
        errorText = (TextView) videoLayout.findViewById(R.id.tv_error_content);
        progressBar = (ProgressBar) videoLayout.findViewById(R.id.videoProgress);
        playerView = (SimpleExoPlayerView) videoLayout.findViewById(R.id.simple_player_view);
        if(!TextUtils.isEmpty(paper.videoUrl)) {
            videoUrl = paper.videoUrl;
            LogUtil.i("视频地址"+videoUrl);
            playVideo(videoUrl);
        }else {
            progressBar.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            bgImage.setImageResource(R.drawable.ic_no_course);
            bgImage.setVisibility(View.VISIBLE);
        }

        // The click goes to this fragment's onClick, which toggles the orientation.
        if(fullScreenButton!=null)
        fullScreenButton.setOnClickListener(this);
    }

    /**
     * Does nothing for an empty URL. When there is no player it builds one with adaptive track
     * selection and attaches it to the view. Then it applies playWhenReady and prepares a new
     * media source only for a new player or after playback has ended; an existing player simply
     * keeps its current source.
     */
    public void playVideo(String url) {
        if (!TextUtils.isEmpty(url)) {

        // Decides both whether a player is built here and whether the source is prepared further
        // down.
        boolean needNewPlayer = player == null;
        if (needNewPlayer) {


            com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);
            com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(videoTrackSelectionFactory);

            player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);
            player.addListener(new ExoPlayer.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest) {

                    LogUtil.e("onTimelineChanged");
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
                    LogUtil.e("onTracksChanged");
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    LogUtil.e("onLoadingChanged:"+isLoading);
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    // 4：播放结束，从头重新播放
                    if (playbackState == ExoPlayer.STATE_ENDED) {
                        // When playback ends, the clip reloads from the start in a paused state.
                        // playWhenReady is set to false, restartPending forces a new prepare, and
                        // the cleared resume point makes prepare reset the position to 0.
                        PaperInfoFragment.this.playWhenReady=false;
                        restartPending = true;
                        resetPlaybackState();
                        playVideo(url);
                    // 3：准备就绪，隐藏加载进度
                    }else if(playbackState == ExoPlayer.STATE_READY){
                            // STATE_READY means enough data is buffered, so the loading spinner is
                            // hidden.
                            progressBar.setVisibility(View.GONE);
                    }
                    LogUtil.e("onPlayerStateChanged:" + playWhenReady + "---" + playbackState);
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    LogUtil.e("onPlayerError");
                    // On any playback error the spinner is replaced by a fixed error message.
                    progressBar.setVisibility(View.GONE);
                    errorText.setText("视频加载失败");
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

            playerView.setPlayer(player);
        }

            // Applied on every call, so onResume also restores the paused or playing state that
            // releasePlayer saved.
            player.setPlayWhenReady(playWhenReady);
            if (currentUrl != null) {
            }
            // True after releasePlayer saved a window; false on first play and after the clip
            // ended, because resetPlaybackState cleared it.
            boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
        if (needNewPlayer || restartPending) {
            if (haveResumePosition) {
                // Seeks before prepare so that the rebuilt player continues where the old one
                // stopped, for example at window 0 and 42000 ms.
                player.seekTo(resumeWindow, resumePosition);
            }
            com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
            com.google.android.exoplayer2.upstream.DefaultDataSourceFactory mediaDataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(getContext(),
                    com.google.android.exoplayer2.util.Util.getUserAgent(getContext(), getString(R.string.app_name)), bandwidthMeter);

            com.google.android.exoplayer2.extractor.DefaultExtractorsFactory extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();
            com.google.android.exoplayer2.source.ExtractorMediaSource mediaSource = new com.google.android.exoplayer2.source.ExtractorMediaSource(Uri.parse(url),
                    mediaDataSourceFactory, extractorsFactory, null, null);
            // The second argument, resetPosition, is true only when there is no resume point. That
            // keeps the seek done above; resetState is false.
            player.prepare(mediaSource, !haveResumePosition, false);
            // Cleared so that a later onResume with the same player does not prepare the source
            // again.
            restartPending = false;

        }
        }
    }

    /**
     * Saves playWhenReady and the position before releasing, and sets the field to null so that
     * playVideo builds a fresh player next time.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            savePlaybackState();
            player.release();
            player = null;
        }
    }

    /**
     * Only the full-screen button is handled. It asks for the opposite orientation and resizes the
     * video area: full height in landscape, videoHeight back in portrait.
     */
    @Override
    public void onClick(View v) {
        int orientation = getResources().getConfiguration().orientation;
        if (v.getId() == R.id.iv_full_screen) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE){
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                videoLayout.getLayoutParams().height =  videoHeight;
            }else if (orientation == Configuration.ORIENTATION_PORTRAIT){
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                videoLayout.getLayoutParams().height =  ViewGroup.LayoutParams.MATCH_PARENT;
            }

        }
    }

    @Override
    public void onResume() {


        super.onResume();
        // Rebuilds the player released in onStop; with no video URL the call returns without doing
        // anything.
        playVideo(videoUrl);
    }

    /**
     * Works only when the hosting activity is an ISatCommonActivity, because of the cast.
     */
    public void setFullScreen(boolean isFullScreen) {
        ISatCommonActivity activity = (ISatCommonActivity) getActivity();
        if (isFullScreen) {
                activity.setFullScreen();
        } else {
                activity.setNormalScreen();
        }
    }

    /**
     * Releasing here, instead of only pausing, makes onResume always go through the
     * rebuild-and-seek path.
     */
    @Override
    public void onStop() {
        super.onStop();
        // 只中止播放器的播放
        releasePlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape is treated as full screen: the text content, the key-points button and the
        // start button are hidden so that the video fills the screen; portrait shows them again.
        boolean isFullScreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        setFullScreen(isFullScreen);
        if (isFullScreen) {
            contentLayout.setVisibility(View.GONE);
            pointButton.setVisibility(View.GONE);
            startTestButton.setVisibility(View.GONE);
            initImmersionBar();

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            initImmersionBar();

            contentLayout.setVisibility(View.VISIBLE);
            pointButton.setVisibility(View.VISIBLE);
            startTestButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_share_white;
    }

    @Override
    public void onCommit() {
        super.onCommit();
        // The share link is the URL returned for a fixed id, with the paper's course id appended
        // to it.
        String shareUrl = new NewsPresenter().getShareUrl(1004100214L);
        ShareDialog shareDialog = new ShareDialog(getActivity(), paper.papName, paper.testGuide, null, shareUrl + paper.courseId);
        shareDialog.showAtBottom();
    }

    @Override
    public void goBack() {
        // In landscape, back first leaves full screen by clicking the full-screen button; only in
        // portrait does it close the screen.
        if ( getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
            fullScreenButton.performClick();
        }else {
            super.goBack();
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Fades the header by scroll offset t. At t ≤ 0 it is transparent with white icons and a
        // light status-bar font. Between 0 and titleBarHeight the alpha is 255·t/titleBarHeight,
        // so with a 150 px header and t = 75 the alpha is 127. Past the header it is opaque white
        // with dark icons.
        float baseAlpha = 255;
        if (t<= 0) {
            headerContent.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            backButton.setImageResource(R.drawable.ic_back_white);
            menuButton.setImageResource(R.drawable.ic_share_white);
            immersionBar2.statusBarDarkFont(false).init();
        } else if (t> 0 && t< titleBarHeight) {
            float scale = (float) t / titleBarHeight;
            float alpha = baseAlpha * scale;
            headerContent.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
            backButton.setImageResource(R.drawable.ic_back);
            menuButton.setImageResource(R.drawable.ic_share_gray);
            immersionBar2.statusBarDarkFont(true).init();

        } else {
            immersionBar2.statusBarDarkFont(true).init();
            backButton.setImageResource(R.drawable.ic_back);
            menuButton.setImageResource(R.drawable.ic_share_gray);
            headerContent.setBackgroundColor(Color.argb(255, 255, 255, 255));
        }
    }
}
