package psy.brian.com.psychologist.ui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * 所有页面 Activity 的基类
 */
public class BaseActivity extends AppCompatActivity {
}
