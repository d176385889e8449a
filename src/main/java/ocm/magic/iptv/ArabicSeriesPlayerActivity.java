/*
 * Plays one series episode full screen in a VideoView, with a popup controller (seek bar, elapsed
 * and total time, play/pause button) and side swipes for volume and brightness. onCreate measures
 * the screen, binds the views, then looks up the selected entry and starts the stream, and the
 * prepare callback sets the seek bar range from the duration. Timed UI work goes through messages
 * on myHandler: showing and auto-hiding the controller, refreshing progress each second, ending a
 * burst of seek presses and hiding the volume/brightness overlay. The shared auto flag decides
 * whether the progress refresh keeps rescheduling itself. The seek bar counts whole seconds while
 * the player works in milliseconds.
 */
package ocm.magic.iptv;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import ocm.panorama.iptv.R;
import ocm.panorama.iptv.model.Channel;
import ocm.panorama.iptv.model.Global;

public class ArabicSeriesPlayerActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener, View.OnKeyListener, View.OnClickListener {

    private VideoView player;
    private Channel item;
    private ImageButton playBut;
    private LinearLayout progressBar;
    private TextView text_ArabicSeries_name;
    /**
     * Message codes for myHandler, except FASTWARD and REWID, which are only direction arguments
     * to changeProgress and are never sent.
     */
    private final int BUFFERING_HIDE = 20, BUFFERING_SHOW = 19,
            CONTROLER_HIDE = 17, CONTROLER_SHOW = 16, FASTFORWARD = 18,
            FASTWARD = 1, PROGRESS_CHANGED = 10, REWID = -1, SET_DISMISS = 21;

    /**
     * Milliseconds the controller stays up after the last interaction before CONTROLER_HIDE fires.
     */
    private final int SHOWTIME = 10000;
    private AudioManager mAudioManager;
    private int mMaxVolume;
    /**
     * Seek bar maximum and per-press seek distance, both in seconds; set in playing once the
     * duration is known.
     */
    private int max, step;
    /**
     * -1 means no brightness gesture is in progress; the first slide of a gesture replaces it with
     * the window's current value as the baseline.
     */
    private float mBrightness = -1f;
    private ImageView mOperationBg, mOperationPercent;
    private PopupWindow control;
    private View controlView;
    private int controlHeight = 0, screenWidth, screenHeight;
    private SeekBar.OnSeekBarChangeListener sbLis = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress is in seconds, so it is scaled to milliseconds before formatting the
            // elapsed-time label.
            long time = progress * 1000;
            playedTextView.setText(getTimeFormat(time));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Pausing and cancelling the refresh and hide timers keeps the periodic update from
            // moving the bar under the finger and the controller from vanishing mid-drag.
            player.pause();
            myHandler.removeMessages(PROGRESS_CHANGED);
            myHandler.removeMessages(CONTROLER_HIDE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks to the released position in milliseconds, resumes playback, and restarts the
            // one-second refresh and the ten-second hide timer.
            player.seekTo(seekBar.getProgress() * 1000);
            player.start();
            myHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
            myHandler.sendEmptyMessageDelayed(CONTROLER_HIDE, SHOWTIME);
            myHandler.sendEmptyMessage(BUFFERING_SHOW);
        }
    };
    private TextView durationTextView, playedTextView;
    /**
     * -1 means no volume gesture is in progress; onVolumeSlide reads the stream volume as the
     * baseline on the first slide.
     */
    private int mVolume = -1;
    private GestureDetector mGestureDetector;
    private View mVolumeBrightnessLayout;
    private SeekBar seekbar;
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BUFFERING_SHOW:
                    break;
                case BUFFERING_HIDE:
                    break;
                case CONTROLER_HIDE:
                    control.dismiss();
                    myHandler.removeMessages(PROGRESS_CHANGED);
                    break;
                case CONTROLER_SHOW:
                    myHandler.removeMessages(CONTROLER_HIDE);
                    control.showAtLocation(player, Gravity.BOTTOM, 0, 0);
                    // Resizes the popup to the full screen width and one sixth of the screen
                    // height, as measured by getControlHeight.
                    control.update(0, 0, screenWidth, controlHeight);
                    myHandler.sendEmptyMessageDelayed(CONTROLER_HIDE, SHOWTIME);
                    myHandler.sendEmptyMessage(PROGRESS_CHANGED);
                    // Focus goes to the play button because its key listener (onKey) is what
                    // handles seek and play/pause keys while the controller shows.
                    playBut.requestFocus();
                    playBut.requestFocusFromTouch();
                    break;
                // Sent 500 ms after the last seek press; turning auto back on resumes the
                // self-rescheduling progress refresh that changeProgress stopped.
                case FASTFORWARD:
                    myHandler.removeMessages(CONTROLER_HIDE);
                    sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
                    auto = true;
                    myHandler.sendEmptyMessageDelayed(CONTROLER_HIDE, SHOWTIME);
                    break;
                case PROGRESS_CHANGED:
                    myHandler.removeMessages(PROGRESS_CHANGED);
                    // Despite the name this is the current playback position in milliseconds; the
                    // bar gets it in seconds.
                    long totalTime = player.getCurrentPosition();
                    seekbar.setProgress((int) (totalTime / 1000));
                    playedTextView.setText(getTimeFormat(totalTime));
                    // With auto off the bar is updated once and the refresh loop stops until
                    // FASTFORWARD turns it back on.
                    if (!auto) {
                        return;
                    }
                    sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
                    break;
                case SET_DISMISS:
                    mVolumeBrightnessLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Moves the seek bar by step seconds in the given direction, clamped to 0..max, and seeks the
     * player there. Example with step 5 and max 100: progress 3 rewound gives 0 rather than -2;
     * progress 98 forwarded gives 100 rather than 103. Repeated presses each cancel the pending
     * FASTFORWARD, so auto refresh only resumes 500 ms after the last press.
     */
    private void changeProgress(int dire) {
        int progress = seekbar.getProgress();
        auto = false;
        if (dire == REWID) {
            if ((progress - step) >= 0) {
                progress -= step;
            } else {
                progress = 0;
            }

        } else if (dire == FASTWARD) {
            if ((progress + step) <= max) {
                progress += step;
            } else {
                progress = max;
            }
        }
        isPlaying = false;
        player.seekTo(progress * 1000);
        player.start();
        seekbar.setProgress(progress);
        myHandler.sendEmptyMessage(PROGRESS_CHANGED);
        myHandler.removeMessages(FASTFORWARD);
        myHandler.sendEmptyMessageDelayed(FASTFORWARD, 500);
    }
    /**
     * 手势结束
     */
    private void endGesture() {
        // Resets both baselines so the next gesture rereads the current volume and brightness, and
        // hides the overlay 500 ms later.
        mVolume = -1;
        mBrightness = -1f;
        myHandler.removeMessages(SET_DISMISS);
        myHandler.sendEmptyMessageDelayed(SET_DISMISS, 500);
    }
    /**
     * 获记录控制器的实际高度
     */
    private void getControlHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        // Controller height is one sixth of the screen height; must run before any CONTROLER_SHOW,
        // which uses these sizes.
        controlHeight = (screenHeight / 6);
    }
    private boolean auto = true;
    /**
     * Splits milliseconds into zero-padded hours, minutes and seconds; for example 3725000 gives
     * hh 1, mm 2, ss 5 and returns "01:02:05". Hours of 100 or more print with all their digits,
     * and negative parts are not padded.
     */
    public static String getTimeFormat(long time) {
        long hh = time / (1000 * 60 * 60);
        long mm = (time - hh * 60 * 60 * 1000) / (1000 * 60);
        long ss = (time - hh * 60 * 60 * 1000 - mm * 60 * 1000) / 1000;

        String hstr = String.valueOf(hh);
        String mstr = String.valueOf(mm);
        String sstr = String.valueOf(ss);
        if (hh < 10 && hh >= 0) {
            hstr = "0" + hh;
        }
        if (mm < 10 && mm >= 0) {
            mstr = "0" + mm;
        }
        if (ss < 10 && ss >= 0) {
            sstr = "0" + ss;
        }
        return hstr + ":" + mstr + ":" + sstr;
    }
    private void initData() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Brightness and volume swipes and the tap that toggles the controller all come through
        // this detector from onTouchEvent.
        mGestureDetector = new GestureDetector(this, new MyGestureListener());

        item = selectedItem();
        play();
        // Needs item from selectedItem and the title view bound in initView, so initView must run
        // before initData.
        text_ArabicSeries_name.setText(item.title);
    }

    /**
     * The entry to play. The episode is picked through the global selection indices, which must
     * be valid before this activity starts; the other players override this with their own.
     */
    protected Channel selectedItem() {
        return Global.g_allArabicSeries.get(Global.g_selectedArabicSerieIdx).pChannels.get(Global.g_selectedArabicSerieChannelIdx);
    }

    private void initPlayer() {
        player = findViewById(R.id.live_player);
    }

    private void play() {
        Uri video = Uri.parse(item.url);
        player.setVideoURI(video);
        player.requestFocus();
        player.setVisibility(View.VISIBLE);
        // The duration is only known once prepared, so the seek bar range and total time are set
        // here before playback starts.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                playing(player.getDuration());
                player.start();
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        myHandler.sendEmptyMessage(BUFFERING_HIDE);
                    }
                });
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the completion listener, and with
                // it end(), is not triggered by an error.
                return true;
            }

        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Finishes the activity when the episode reaches its end.
                end();
            }
        });
    }

    private void initView() {
        controlView = getLayoutInflater().inflate(R.layout.controler, null);
        text_ArabicSeries_name = controlView.findViewById(R.id.text_vod_name);
        control = new PopupWindow(controlView);
        control.setFocusable(true);
        // A background drawable is set so the outside-touchable popup can be dismissed by touches
        // outside it.
        control.setBackgroundDrawable(new BitmapDrawable());
        control.setOutsideTouchable(true);
        control.setAnimationStyle(R.style.PopupAnimation);
        seekbar = controlView.findViewById(R.id.pro_seekbar);
        seekbar.setOnSeekBarChangeListener(sbLis);
        durationTextView = controlView.findViewById(R.id.total_time);
        playedTextView = controlView.findViewById(R.id.play_time);
        playBut = controlView.findViewById(R.id.playbut);
        playBut.setOnClickListener(this);
        playBut.setOnKeyListener(this);
        progressBar = findViewById(R.id.loading);
        mVolumeBrightnessLayout = findViewById(R.id.operation_volume_brightness);
        mOperationBg = findViewById(R.id.operation_bg);
        mOperationPercent = findViewById(R.id.operation_percent);
        // 进度条 隐藏
        progressBar.setVisibility(View.GONE);
    }

    private void onBrightnessSlide(float percent) {
        if (mBrightness < 0) {
            mBrightness = getWindow().getAttributes().screenBrightness;
            // A window brightness of zero or below (negative means the system default) gives no
            // usable baseline, so the slide starts from the midpoint 0.5.
            if (mBrightness <= 0.00f) {
                mBrightness = 0.50f;
            }
            if (mBrightness < 0.01f) {
                mBrightness = 0.01f;
            }

            mOperationBg.setImageResource(R.drawable.video_brightness_bg);
            mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        // Adds the swipe fraction to the baseline and clamps to 0.01..1.0; for example a baseline
        // of 0.5 and a swipe up a quarter of the screen height sets 0.75. The overlay bar width is
        // then the full bar width scaled by that brightness.
        lpa.screenBrightness = mBrightness + percent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        getWindow().setAttributes(lpa);

        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
        mOperationPercent.setLayoutParams(lp);
    }
    private void onVolumeSlide(float percent) {
        if (mVolume == -1) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0) {
                mVolume = 0;
            }

            // 显示
            mOperationBg.setImageResource(R.drawable.video_volumn_bg);
            mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        }

        // The swipe fraction is scaled to volume steps and added to the baseline, then clamped to
        // 0..mMaxVolume. Example with a maximum of 15, a baseline of 5 and a fraction of 0.4:
        // (int) 6.0 + 5 gives 11, and the bar is drawn at 11/15 of its full width.
        int index = (int) (percent * mMaxVolume) + mVolume;
        if (index > mMaxVolume) {
            index = mMaxVolume;
        } else if (index < 0) {
            index = 0;
        }

        // 变更声音
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        // 变更进度条
        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        lp.width = findViewById(R.id.operation_full).getLayoutParams().width
                * index / mMaxVolume;
        mOperationPercent.setLayoutParams(lp);
    }

    /**
     * Toggles playback and swaps the button image to show the action the next press will perform.
     */
    private void pauseOrStart() {
        if (player.isPlaying()) {
            playBut.setBackgroundResource(R.drawable.media_play);
            player.pause();
        } else {
            playBut.setBackgroundResource(R.drawable.media_pause);
            player.start();
        }
    }

    private boolean isPlaying;

    public void buffering(int arg1) {

        // 当前正在播放时，才进行等待显示
        if (isPlaying) {
            myHandler.sendEmptyMessage(BUFFERING_SHOW);
            myHandler.removeMessages(BUFFERING_HIDE);
            myHandler.sendEmptyMessageDelayed(BUFFERING_HIDE, 1000);
        }
    }

    public void end() {
        finish();
    }

    /**
     * 播放错误
     */
    public void error() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    @Override
    public void onClick(View v) {
        // Restarts the hide countdown so the controller stays up ten seconds after the click.
        myHandler.removeMessages(CONTROLER_HIDE);
        pauseOrStart();
        myHandler.sendEmptyMessageDelayed(CONTROLER_HIDE, SHOWTIME);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arabic_series_player);
        // Order matters: screen sizes first, then the player view, then the controller views, and
        // only then initData, which starts playback and uses all of them.
        getControlHeight();
        initPlayer();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Releases the media player, and the pending messages are cleared so no queued message
            // reaches the popup or player after destruction.
            player.stopPlayback();
        }
        myHandler.removeMessages(BUFFERING_SHOW);
        myHandler.removeMessages(BUFFERING_HIDE);
        myHandler.removeMessages(CONTROLER_HIDE);
        myHandler.removeMessages(CONTROLER_SHOW);
        myHandler.removeMessages(PROGRESS_CHANGED);
        myHandler.removeMessages(FASTFORWARD);
        control.dismiss();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Acts on key release only, so a press and release seeks once; returning false lets
            // the activity still see the key.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                myHandler.removeMessages(CONTROLER_HIDE);
                changeProgress(FASTWARD);
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
                || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                myHandler.removeMessages(CONTROLER_HIDE);
                changeProgress(REWID);
                return false;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            pauseOrStart();
            return false;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER) {
            // As a tap does: OK hides the controller while it is showing, and shows it otherwise.
            if (control.isShowing()) {
                myHandler.sendEmptyMessage(CONTROLER_HIDE);
            } else {
                myHandler.sendEmptyMessage(CONTROLER_SHOW);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
                || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (control.isShowing()) {
                return true;
            }
            myHandler.sendEmptyMessage(CONTROLER_SHOW);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses on leaving the foreground and sets the play image so the button matches the
        // paused state.
        if (player.isPlaying()) {
            playBut.setBackgroundResource(R.drawable.media_play);
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes whenever the activity returns, whether or not the user had paused it
        // before leaving.
        if (player != null && !player.isPlaying()) {
            playBut.setBackgroundResource(R.drawable.media_pause);
            player.start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap is consumed here by onSingleTapUp; other events fall through so a release after a
        // swipe reaches endGesture.
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        // 处理手势结束
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_UP:
                endGesture();
                break;
        }
        return super.onTouchEvent(event);
    }

    public void pause() {

    }

    public void playing(long time) {
        // Called from onPrepared with the duration in milliseconds; max and the seek bar maximum
        // are in seconds, and each key press seeks 5 seconds.
        max = (int) time / 1000;
        step = 5;
        durationTextView.setText(getTimeFormat(time));
        seekbar.setMax((int) (time / 1000));
        // Only the first call sets isPlaying and schedules BUFFERING_HIDE.
        if (!isPlaying) {
            isPlaying = true;
            myHandler.sendEmptyMessageDelayed(BUFFERING_HIDE, 1000);
        }

    }

    public void stopped() {

    }

    /**
     * 滑动改变音量和亮度，单击显示或隐藏控制器
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A single tap toggles the controller, the same choice onKeyUp makes for the OK key.
            if (control.isShowing()) {
                myHandler.sendEmptyMessage(CONTROLER_HIDE);
            } else {
                myHandler.sendEmptyMessage(CONTROLER_SHOW);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // The slide fraction is the vertical distance from the gesture start to the current
            // finger position over the screen height, positive when moving up.
            float mOldX = e1.getX(), mOldY = e1.getY();
            int y = (int) e2.getRawY();
            Display disp = getWindowManager().getDefaultDisplay();
            int windowWidth = disp.getWidth();
            int windowHeight = disp.getHeight();

            // Only the right fifth of the screen controls volume and the left fifth brightness;
            // swipes in the middle do nothing.
            if (mOldX > windowWidth * 4.0 / 5) {// 右边滑动
                onVolumeSlide((mOldY - y) / windowHeight);
            } else if (mOldX < windowWidth / 5.0) {// 左边滑动
                onBrightnessSlide((mOldY - y) / windowHeight);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

}
