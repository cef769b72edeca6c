/*
 * Plays audio through one MediaPlayer created in onCreate and released in onDestroy. Bound clients
 * get a MusicBinder and use it to start a track from a path or raw resource, or to pause, resume,
 * seek and query the current one. Each play call resets the player, prepares it asynchronously and
 * starts it from the prepared callback; the completion callback then stops or replays the track
 * according to playMode. The flags isQuick, isPause and isFirstTime are shared between binder
 * calls and these callbacks.
 */
package com.nornetra.ejy.app;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;

public class LocationService extends Service {

    /**
     * Single player reused by every play call through reset; set to null after release in
     * onDestroy.
     */
    private MediaPlayer mPlayer;

    // 标记是否是首次播放音乐
    private boolean isFirstTime = true;
    // 标记音乐是否已暂停
    private boolean isPause;

    // 本地音乐资源ID
    private int RESID;
    // 本地音乐路径
    private String MUSICPATH;

    // 标记是否正在准备播放
    private boolean isQuick;

    // 播放模式
    private PlayMode playMode = PlayMode.LOOP;

    @Override
    public void onCreate() {
        mPlayer = new MediaPlayer();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder is an inner instance acting on this
        // service's one player and fields.
        return new MusicBinder();
    }

    public class MusicBinder extends Binder {
        public void playMusic(String musicPath) {
            playAudioPath(musicPath);
        }

        public void playMusic(int resid) {
            playAudioRaw(resid);
        }

        public void pauseMusic() {
            isPause = true;
            mPlayer.pause();
        }

        public boolean isPlaying() {
            // Reports true while asynchronous preparation is pending, because
            // MediaPlayer.isPlaying stays false until the prepared callback starts playback.
            return isQuick ? isQuick : mPlayer.isPlaying();
        }

        public void resumeMusic() {
            isPause = false;
            mPlayer.start();
        }

        /**
         * True only until the first play call of either kind; nothing sets it back to true for
         * this service instance.
         */
        public boolean isFirst() {
            return isFirstTime;
        }

        public int getCurPosition() {
            return mPlayer.getCurrentPosition();
        }

        public void seekPosition(int position) {
            mPlayer.seekTo(position);
        }

        public String getMusicPath() {
            return MUSICPATH;
        }

        public void setMode(PlayMode mode) {
            // A null mode is ignored so playMode keeps its value; the new mode takes effect at the
            // next track completion.
            if (mode != null) {
                playMode = mode;
            }
        }

        public PlayMode getMode() {
            return playMode;
        }
    }

    public void playAudioPath(String musicPath) {

        try {
            MUSICPATH = musicPath;
            // isQuick marks the pending preparation; the prepared callback or any caught setup
            // exception clears it.
            isQuick = true;
            isPause = false;
            isFirstTime = false;
            // reset puts the player back in the idle state, the only state from which
            // setDataSource is allowed, whatever was playing before.
            mPlayer.reset();
            mPlayer.setDataSource(musicPath);
            // 进入异步缓存阶段
            mPlayer.prepareAsync();
            // Playback starts only from this callback, once asynchronous preparation has finished.
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPlayer.start(); //缓存完成，播放
                    isQuick = false;
                }
            });

        } catch (IllegalArgumentException e) {
            isQuick = false;
            e.printStackTrace();

        } catch (SecurityException e) {
            isQuick = false;
            e.printStackTrace();

        } catch (IllegalStateException e) {
            isQuick = false;
            e.printStackTrace();

        } catch (IOException e) {
            isQuick = false;
            e.printStackTrace();
        }

        // 播放完成后按播放模式处理
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // SINGLE stops after one pass; LOOP replays the stored path through the whole
                // reset-and-prepare sequence unless pauseMusic set isPause, and that replay
                // registers both listeners again.
                switch (playMode) {
                    case SINGLE:
                        mPlayer.stop();
                        break;
                    case LOOP:
                        if (!isPause) {
                            playAudioPath(MUSICPATH);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Same flow as playAudioPath but reads the track from a raw resource id, kept in RESID so the
     * loop can replay it.
     */
    public void playAudioRaw(int resid) {

        try {
            RESID = resid;
            isQuick = true;
            isPause = false;
            isFirstTime = false;
            mPlayer.reset();

            // 使用raw音频时需先打开文件描述 fd，设置资源后关闭 fd
            AssetFileDescriptor afd = getResources().openRawResourceFd(resid);
            // Without a descriptor the method returns at once, so no data source is set and no
            // completion listener is registered on this call.
            if (afd == null) {
                return;
            }
            // The raw resource lies inside the package file, so the player needs the descriptor
            // together with its start offset and length rather than the descriptor alone.
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mPlayer.prepareAsync();

            //进入准备缓存阶段
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                              @Override
                                              public void onPrepared(MediaPlayer mp) {
                                                  mPlayer.start(); // 开始播放
                                                  isQuick = false;
                                              }
                                          }

            );

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // 播放完成后按播放模式处理
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Same completion rule as the path variant, replaying the stored RESID.
                switch (playMode) {
                    case SINGLE:
                        mPlayer.stop();
                        break;
                    case LOOP:
                        if (!isPause) {
                            playAudioRaw(RESID);
                        }
                        break;
                }
            }
        });
    }

    /**
     * The completion switches handle both modes; LOOP is the default for a new service.
     */
    public enum PlayMode {
        SINGLE, LOOP
    }
}
