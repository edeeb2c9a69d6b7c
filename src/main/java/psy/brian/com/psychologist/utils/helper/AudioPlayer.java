/*
 * Plays one audio file stream at a time through a single shared MediaPlayer. A new play first
 * notifies the stop listener so the previous caller can react, and the same listener also fires
 * when playback completes. Duration lookups use a separate temporary player, so they never disturb
 * playback.
 */
package psy.brian.com.psychologist.utils.helper;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

import psy.brian.com.psychologist.ISATApplication;

/**
 *  音频播放器
 */
public class AudioPlayer {

    private MediaPlayer player;
    private static AudioPlayer instance = new AudioPlayer();
    private OnStopListener stopListener;

    private AudioPlayer() {
        player = new MediaPlayer();
    }

    public static AudioPlayer getInstance() {
        return instance;
    }

    //设置停止播放回调函数
    public void setStopListener(OnStopListener listener) {
        // The completion listener calls this listener when a track ends by itself. stopListener is
        // kept separately so that play can also notify when a track is replaced.
        if (player != null)
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    listener.onStop();
                }
            });

        stopListener = listener;
    }

    /**
     * 播放音频流
     * @param fis 音频流
     */
    public void play(FileInputStream fis) {

        try {

            // Notifies before the reset because no completion event fires for a track that is cut
            // off.
            if (stopListener != null) {
                stopListener.onStop();
            }

            // reset returns the player to the idle state that setDataSource requires, whether it
            // was playing, finished or idle.
            player.reset();// 把各项参数恢复到初始状态
            player.setDataSource(fis.getFD());
            // prepare blocks the calling thread until the file is ready. On an IOException the
            // error is only logged and playback does not start.
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e("MediaUtil", "play error:" + e.toString());
        }
    }


    /**
     * 停止播放.
     */
    public void stop() {
        // stop is skipped when nothing is playing, and it does not call the stop listener.
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    /**
     * 加载音频并获取播放时间
     * @param path 文件路径
     * @return 时间
     */
    public long loadAndGetDuration(String path) {
        // A player of its own reads the duration, so the playing one keeps its state and listener.
        MediaPlayer loaded = MediaPlayer.create(ISATApplication.getInstance(), Uri.parse(path));
        long duration = loaded.getDuration();
        // Released right away so the temporary player does not keep hold of its resources.
        loaded.release();
        return duration;
    }

    /*
        定义播放完成回调函数
     */
    public interface OnStopListener {
        void onStop();
    }

}
