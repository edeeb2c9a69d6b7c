package psy.brian.com.psychologist.ui.activity;

/**
 * 扫码页（IntentHelper.startCaptureActivity 打开）；扫码需要相机，这里只是一个空页面
 */
public class CaptureActivity extends BaseActivity {
}
