/*
 * Runs a full-screen live TV player that starts on the category and channel indexed in Global and
 * plays each channel's URL in a VideoView. A side popup holds one radio button per category above
 * a channel list, and both share the streamItems list through the adapter. Checking a category
 * refills streamItems, and clicking a channel plays it and closes the popup. D-pad up and down
 * step through streamItems and wrap at either end, while swipes along the screen edges change
 * volume or brightness. myHandler hides the channel label and the gesture overlay after a delay.
 */
package ocm.panorama.iptv;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import ocm.panorama.iptv.adapter.ProgramChannelAdapter;
import ocm.panorama.iptv.model.Category;
import ocm.panorama.iptv.model.Channel;
import ocm.panorama.iptv.model.Global;

public class LivePlayerActivity extends Activity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Time in milliseconds that the channel label stays visible after each channel change.
     */
    private static final int NUM_SHOW_TIME = 3000;
    /**
     * Offset added to a category's list index to form its radio button id, so with 32, index 2
     * gets id 34 and onCheckedChanged subtracts 32 to get it back.
     */
    public final int BASIC_CHANNEL_PAC_ID = 32;
    private final int NUM_PLAY = 23;
    private final int PLAY_VIDEO = 5;
    private final int PROGRESS_CHANGED = 0;// 播放进度改变
    private final int HIDE_CONTROL = 1; // 隐藏底部进度条
    private final int BUFFERING_SHOW = 19; // 缓冲中显示
    private final int BUFFERING_HIDE = 20; // 缓冲中隐藏
    private final int SET_DISMISS = 21; // vlc自动消失
    private final int SET_PROGRAM_DISMISS = 22; // ShowProgram自动消失
    private final int HIDE_CHANNEL_NUM = 10; //隐藏频道号

    private VideoView player;
    private ListView listView;
    private TextView channelNum;
    private LinearLayout progressBar;
    private RadioGroup group;
    private List<Category> columnRoots = new ArrayList<>();
    private Category tempRoot; //当前选中的模板节点
    private boolean isEnterFirst = true;
    private boolean isFirstGetFocus = true; // 第一次获得焦点
    private boolean isFirstPlayPopcorn = true; // 第一次播放爆米花提示
    private boolean isPlaying = false;
    private AudioManager mAudioManager;
    private GestureDetector mGestureDetector; // 手势
    /**
     * 最大声音
     */
    private int mMaxVolume;
    /**
     * 当前声音
     */
    private int mVolume = -1;
    /**
     * 当前亮度
     */
    private float mBrightness = -1f;
    /**
     * 音量与亮度百分比显示控件
     */
    private ImageView mOperationBg;
    /**
     * Bar whose width is set to a fraction of the full bar (operation_full) to show the current
     * volume or brightness level.
     */
    private ImageView mOperationPercent;
    /**
     * 手势调整界面
     */
    private View mVolumeBrightnessLayout;
    private PopupWindow popupWindow;
    /**
     * Only HIDE_CHANNEL_NUM and SET_DISMISS are acted on here, and other message codes are
     * ignored.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HIDE_CHANNEL_NUM) {
                channelNum.setVisibility(View.GONE);
            } else if (msg.what == SET_DISMISS) {
                mVolumeBrightnessLayout.setVisibility(View.GONE);
            }
        }

        private void playUrl(String mUrl, final String mCopyRight, final int currentPosition) {

        }
    };
    /**
     * Channels of the category checked in the popup, shared by the adapter, the item click handler
     * and the up and down keys. It is refilled in place so the adapter keeps the same list.
     */
    private List<Channel> streamItems = new ArrayList<>();
    /*the adapter showing the stream item list of the current type*/
    private ProgramChannelAdapter adapter;
    /**
     * Index in streamItems of the channel that is playing, also used for the number shown on the
     * label.
     */
    private int tempChaSel = 0;
    /**
     * Category index currently checked in the popup, which can differ from the playing one while
     * the user browses.
     */
    private int tempPacCheckPos = 0;
    /**
     * Category index of the channel that is playing.
     */
    private int tempPacPos = 0;
    private String tempUrl = "";

    /**
     * Favourites come from the database and stand in for the channel list of any category whose id
     * is "-1".
     */
    private List<Channel> addFavList() {
        return Global.g_dbManager.getFavouriteList();
    }

    /**
     * 滑动结束
     */
    private void endGesture() {
        mVolume = -1;
        mBrightness = -1f;
        // Removing the pending hide first means only the most recent gesture's 500 ms timer
        // decides when the overlay disappears.
        myHandler.removeMessages(SET_DISMISS);
        myHandler.sendEmptyMessageDelayed(SET_DISMISS, 500);
    }

    private void hideChannelNumDelay() {
        myHandler.sendEmptyMessageDelayed(HIDE_CHANNEL_NUM, NUM_SHOW_TIME);
    }

    private void initData() {
        // Must run after initView and initPlayer, because play writes to channelNum and player.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mGestureDetector = new GestureDetector(LivePlayerActivity.this, new MyGestureListener());
        // 获得根模板 和大节目子模板 组成的树
        columnRoots = Global.g_allLives;
        // Both indices are checked against the list sizes, and if either is out of range the
        // activity finishes without playing anything.
        if (Global.g_selectedLiveIdx < columnRoots.size()) {
            tempRoot = columnRoots.get(Global.g_selectedLiveIdx);
            if (Global.g_selectedLiveChannelIdx < tempRoot.pChannels.size()) {
                tempPacPos = Global.g_selectedLiveIdx;
                tempChaSel = Global.g_selectedLiveChannelIdx;
                // Playback starts before the popup exists, and tempChaSel is set first because
                // play uses it for the label.
                play(tempRoot.pChannels.get(tempChaSel), tempRoot);
                // Building the popup checks a radio button, and that fires onCheckedChanged, which
                // fills streamItems and creates the adapter.
                initPopupWindow();
                return;
            }
        }
        /*if the selected channel is not found, just finish the activity*/
        finish();
    }

    private void initPlayer() {
        player = findViewById(R.id.live_player);
    }

    private void play(final Channel selectedChannel, Category selectedCategory) {
        // The label is one-based, so tempChaSel 0 with title "News" shows "1:News".
        showChannelNumDelay((tempChaSel + 1) + ":" + selectedChannel.title);
        Uri video = Uri.parse(selectedChannel.url);
        player.setVideoURI(video);
        player.requestFocus();
        player.setVisibility(View.VISIBLE);
        // Setting a new URI makes VideoView prepare again, and playback only starts once
        // preparation finishes.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                player.start();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Returning true tells VideoView the error is handled, so no default error dialog
                // is shown.
                return true;
            }
        });
    }

    private void initView() {
        channelNum = findViewById(R.id.channel_num);
        progressBar = findViewById(R.id.loading);
        mVolumeBrightnessLayout = findViewById(R.id.operation_volume_brightness);
        mOperationBg = findViewById(R.id.operation_bg);
        mOperationPercent = findViewById(R.id.operation_percent);
        // The loading indicator starts hidden.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 滑动改变亮度
     */
    private void onBrightnessSlide(float percent) {
        // A negative mBrightness marks the first scroll step of a gesture, so the starting level
        // is read only once per gesture.
        if (mBrightness < 0) {
            mBrightness = getWindow().getAttributes().screenBrightness;
            // A window brightness of zero or below means no override is set, so the slide starts
            // from mid level 0.5.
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
        // The offset is applied to the level at gesture start, not added up step by step, so
        // starting at 0.5 and moving 0.2 of the screen height gives 0.7.
        lpa.screenBrightness = mBrightness + percent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        getWindow().setAttributes(lpa);

        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        // The bar width scales with brightness, so a full bar of 200 px at 0.7 becomes 140 px.
        lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
        mOperationPercent.setLayoutParams(lp);
    }

    /**
     * 滑动改变声音大小
     */
    private void onVolumeSlide(float percent) {
        // The value -1 marks a new gesture, and the current stream volume is read once as the
        // base.
        if (mVolume == -1) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0)
                mVolume = 0;
            mOperationBg.setImageResource(R.drawable.video_volumn_bg);
            mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        }

        // With a maximum of 15, a base of 5 and a slide of 0.2, the index is (int)3 + 5 = 8,
        // clamped to 0..15 below.
        int index = (int) (percent * mMaxVolume) + mVolume;
        if (index > mMaxVolume) {
            index = mMaxVolume;
        }
        if (index < 0) {
            index = 0;
        }
        // 变更声音
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        // 变更进度条
        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        // Integer division after the multiply, so 200 px * 8 / 15 gives 106 px.
        lp.width = findViewById(R.id.operation_full).getLayoutParams().width * index / mMaxVolume;
        mOperationPercent.setLayoutParams(lp);
    }

    private void showChannelNumDelay(String numStr) {
        // Cancelling the pending hide keeps the label up for a full NUM_SHOW_TIME after the latest
        // change, even when channels are changed quickly.
        myHandler.removeMessages(HIDE_CHANNEL_NUM);
        channelNum.setVisibility(View.VISIBLE);
        channelNum.setText(numStr);
        hideChannelNumDelay();
    }

    private void showPopup() {
        ((RadioButton) group.findViewById(BASIC_CHANNEL_PAC_ID + tempPacPos)).setChecked(true);
        // Checking the playing category's button reloads streamItems through onCheckedChanged when
        // it was not already checked, so the list matches the playing channel.
        group.clearFocus();
        // The popup is anchored on the player at the left edge.
        popupWindow.showAtLocation(player, Gravity.LEFT, 0, 0);
        listView.clearFocus();
        listView.requestFocus();
        // Scrolls the playing channel into view 400 px below the top of the list.
        listView.setSelectionFromTop(tempChaSel, 400);
    }

    protected void initPopupWindow() {
        LayoutInflater mLayoutInflater = getLayoutInflater();
        // No parent is given because the view becomes the content of the popup window.
        View popupView = mLayoutInflater.inflate(R.layout.popupwindow, null, false);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        // A background drawable is set so the focusable popup closes on outside touches and the
        // back key.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        group = popupView.findViewById(R.id.pac_content);

        listView = popupView.findViewById(R.id.chn_list);
        listView.setNextFocusDownId(R.id.chn_list);
        listView.setNextFocusUpId(R.id.chn_list);

        for (int i = 0; i < columnRoots.size(); i++) {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.package_item2,
                    group, false);
            radioButton.setText(columnRoots.get(i).title);
            // Ids run 32, 33, 34 and so on in list order, matching BASIC_CHANNEL_PAC_ID + index.
            radioButton.setId(BASIC_CHANNEL_PAC_ID + i);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(Global.dip2px(this, 3), Global.dip2px(this, 3), Global.dip2px(this, 3), 0);
            group.addView(radioButton, params);
        }
        // The listener is set before the initial check so that check runs onCheckedChanged and
        // creates the adapter.
        group.setOnCheckedChangeListener(this);
        // Falls back to the first category's button when no category has been chosen.
        int pacId = BASIC_CHANNEL_PAC_ID;
        if (tempRoot != null) {
            pacId = BASIC_CHANNEL_PAC_ID + tempPacPos;
        }
        ((RadioButton) group.findViewById(pacId)).setChecked(true);
        // On close, the list shows the playing category again if the user browsed another one
        // without picking a channel.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The user picked nothing new or stayed on the playing category, so only a redraw
                // is needed.
                if (tempPacPos == tempPacCheckPos) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                tempRoot = columnRoots.get(tempPacPos);
                // The id "-1" marks the favourites entry, filled from the database instead of the
                // category's own channels.
                if (tempRoot.id.equals("-1")) {
                    streamItems.clear();
                    streamItems.addAll(addFavList());
                } else {
                    streamItems.clear();
                    streamItems.addAll(tempRoot.pChannels);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Turns the button id back into a category index, so id 34 gives 2.
        tempPacCheckPos = checkedId - BASIC_CHANNEL_PAC_ID;
        tempRoot = columnRoots.get(tempPacCheckPos);
        // Same rule as on dismiss: id "-1" loads favourites, any other id loads the category's
        // channels.
        if (!tempRoot.id.equals("-1")) {
            streamItems.clear();
            streamItems.addAll(tempRoot.pChannels);
        } else {
            streamItems.clear();
            streamItems.addAll(addFavList());
        }
        // The first call, from initPopupWindow, creates the adapter and click listener, and later
        // calls only refresh it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new ProgramChannelAdapter(this, streamItems);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    tempChaSel = pos;
                    // The browsed category becomes the playing one only when a channel in it is
                    // clicked.
                    tempPacPos = tempPacCheckPos;
                    play(streamItems.get(pos), tempRoot);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
        }
        // Focus moves to the first list item, and pressing left from the list returns to the
        // checked category button.
        radioGroup.clearFocus();
        listView.clearFocus();
        listView.requestFocus();
        listView.requestFocusFromTouch();
        listView.setSelection(0);
        listView.setNextFocusLeftId(checkedId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_live);
        // The system UI flags used by hideNavigationBar need API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hideNavigationBar();
        }
        initView();
        initPlayer();
        initData();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void hideNavigationBar() {
        // Hides the status and navigation bars. The system clears these flags after user
        // interaction, so they are set again on resume and on focus change.
        View decorView = getWindow().getDecorView();
        // Hide the navigation bar and the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stopPlayback();
        }
        // Clears pending messages for the listed codes before the activity goes away.
        myHandler.removeMessages(PROGRESS_CHANGED);
        myHandler.removeMessages(HIDE_CONTROL);
        myHandler.removeMessages(BUFFERING_HIDE);
        myHandler.removeMessages(BUFFERING_SHOW);
        myHandler.removeMessages(SET_DISMISS);
        myHandler.removeMessages(SET_PROGRAM_DISMISS);
        tempUrl = "";
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first closes an open popup, and only leaves the activity when no popup is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                onBackPressed();
            }
            return true;
        }
        // Enter, center, left and right all open the popup when it is closed, and the key is
        // consumed either way.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (popupWindow != null && !popupWindow.isShowing()) {
                showPopup();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (popupWindow != null && !popupWindow.isShowing()) {
                showPopup();
            }
            return true;
        }
        // Up moves to the next index and wraps, so with 5 channels index 4 goes to 0.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (tempChaSel == streamItems.size() - 1) {
                tempChaSel = 0;
            } else {
                tempChaSel++;
            }
            play(streamItems.get(tempChaSel), tempRoot);
            return true;
        }
        // Down moves to the previous index and wraps, so index 0 goes to the last channel.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (tempChaSel == 0) {
                tempChaSel = streamItems.size() - 1;
            } else {
                tempChaSel--;
            }
            play(streamItems.get(tempChaSel), tempRoot);
            return true;
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paused here and restarted in onResume when not already playing.
        player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first launch, before the prepared listener has started playback.
        if (player != null) {
            if (!player.isPlaying()) {
                player.start();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hideNavigationBar();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps and scrolls go to MyGestureListener first, and a consumed tap does not reach the
        // gesture end below.
        if (mGestureDetector.onTouchEvent(event))
            return true;
        // 处理手势结束
        switch (event.getAction()) {
            // Lifting the finger ends a swipe, which resets the saved levels and schedules the
            // overlay to hide.
            case MotionEvent.ACTION_UP:
                endGesture();
                break;
        }
        return super.onTouchEvent(event);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //进入直播列表全屏播放直播
        if (hasFocus && isFirstGetFocus) {
            // Opening the popup on first focus rather than in onCreate lets it be anchored once
            // the activity window exists.
            if (popupWindow != null && !popupWindow.isShowing()) {
                showPopup();
                myHandler.sendEmptyMessageDelayed(SET_PROGRAM_DISMISS, 1000);
                isFirstGetFocus = false;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hideNavigationBar();
        }
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // The swipe start picks the action, and the offset is the upward distance as a share
            // of screen height, so rising 540 px on a 1080 px screen gives 0.5.
            float mOldX = e1.getX(), mOldY = e1.getY();
            int y = (int) e2.getRawY();
            Display disp = getWindowManager().getDefaultDisplay();
            int windowWidth = disp.getWidth();
            int windowHeight = disp.getHeight();

            // On a 1920 px wide screen, swipes starting right of 1536 px change volume and swipes
            // starting left of 384 px change brightness.
            if (mOldX > windowWidth * 4.0 / 5)// 右边滑动
                onVolumeSlide((mOldY - y) / windowHeight);
            else if (mOldX < windowWidth / 5.0)// 左边滑动
                onBrightnessSlide((mOldY - y) / windowHeight);

            // The superclass returns false, so the touch event goes on and ACTION_UP still ends
            // the gesture.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap opens the popup only when it is closed.
            if (popupWindow != null && !popupWindow.isShowing()) {
                showPopup();
            }
            return true;
        }
    }

}
