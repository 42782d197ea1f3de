package com.eldato.UI;

import android.media.MediaPlayer;
import android.view.View;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.engine.GameUtil;

import java.io.File;

/**
 * Without a logo the opening video plays instead (video/logo.mp4 in the game's folder), on the UI
 * thread; without the video, or when it can't play, the login screen follows at once.
 */
class OpenVideoRunnable implements Runnable {
    static final String VIDEO_FILE = "/video/logo.mp4";
    final LoginView owner;

    OpenVideoRunnable(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        File video = new File(GameUtil.getRootPath() + VIDEO_FILE);
        if (!video.isFile()) {
            DebugLog.info(LoginView.logTag, "openVideo", "无视频，进入登录");
            owner.openNext();
            return;
        }
        LoginView.screenState = LoginView.stateVideoPlay;
        owner.videoView = new MyVideoView(App.getInstance().getActivity());
        owner.videoView.setOnCompletionListener(owner);
        owner.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                owner.openNext();
                return true;
            }
        });
        owner.videoView.setOnTouchListener(owner);
        owner.videoView.setVisibility(View.VISIBLE);
        App.getInstance().getRootLayout().addView(owner.videoView);
        owner.videoView.setVideoPath(video.getPath());
        owner.videoView.start();
    }
}
