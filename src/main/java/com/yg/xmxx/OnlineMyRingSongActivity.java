/*
 * Lists the user's personal ringback tones and lets each row preview, set as default, gift or
 * delete its tone. Network calls run on worker threads, which post a message code, with the
 * response as payload, to mUIHandler. Its handleMessage runs on the main thread, dismisses the
 * current progress dialog and updates the list or shows a result. toneInfoList and musicsListItem
 * are index-aligned: both are rebuilt together when the tone box arrives, and a row position
 * indexes both. Each long call first dismisses any earlier progress dialog and stores the new one
 * in the shared dialog field, which the handler later closes.
 */
package com.yg.xmxx;

import android.accounts.NetworkErrorException;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.CrbtListRsp;
import com.cmsc.cmmusic.common.data.CrbtPrelistenRsp;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.ToneInfo;
import com.yg.xmxx.util.Common;
import com.yg.xmxx.util.CustomToast;
import com.yg.xmxx.util.DateTime;
import com.yg.xmxx.util.MyGestureListener;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人彩铃
 */
public class OnlineMyRingSongActivity extends ListActivity {

    private static String TAG = Constants.TAG + "/MyRingSongActivity";
    private ListView musicsListView;

    /**
     * Tones from the last successful box query; row position N reads element N, so this list must
     * keep the same length and order as musicsListItem.
     */
    private ArrayList<ToneInfo> toneInfoList = new ArrayList<ToneInfo>();
    /**
     * One map per tone, holding only the display strings under the keys song_name and singer_name;
     * its size is the adapter's row count.
     */
    private List<Map<String, Object>> musicsListItem = new ArrayList<Map<String, Object>>();

    /**
     * At most one preview player is held here; playAudio, onPause and onDestroy release the
     * previous one.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Set to the activity returned by getParent() in onCreate, and used for dialogs, toasts,
     * inflating rows and every manager call.
     */
    private Context mContext = null;

    /**
     * Current progress dialog, created cancelable; every action dismisses the old one before
     * storing a new one here.
     */
    private ProgressDialog dialog;
    /**
     * Created in a field initializer, so the handler binds to the looper of the thread that
     * constructs the activity, the main thread, and workers can post to it.
     */
    private UIHandler mUIHandler = new UIHandler();


    /**
     * Fed every touch on the list; the listener it wraps gets the parent context and the online
     * gesture constant.
     */
    GestureDetector mGestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ring_song_list);

        // mContext must be set before the progress dialog and the query thread below, which both
        // use it.
        mContext = getParent();
        musicsListView = getListView();

        if (dialog != null) {
            dialog.dismiss();
        }
        // Indeterminate and cancelable; it stays up until UIHandler handles the query's result or
        // error message.
        dialog = ProgressDialog.show(mContext, "查询个人铃音库", "请稍候……", true, true);

        // getCrbtBoxThread is itself a Thread but is wrapped in another Thread, so only its run()
        // body executes, on the new thread.
        new Thread(new getCrbtBoxThread()).start();

        mGestureDetector = new GestureDetector(this, new MyGestureListener(Constants.GestureFromOnline, mContext));
    }

    /**
     * Called from the handler when the tone box arrives and after most errors; it attaches a fresh
     * adapter over the current musicsListItem, so every row is rebuilt collapsed with the latest
     * data.
     */
    private void initMusicListView() {

        MusicAdapter adapter = new MusicAdapter(mContext);

        musicsListView.setAdapter(adapter);

        musicsListView.setOnItemClickListener(new OnItemClickListener() {
            // 为ListView注册一个监听器，当用户点击了ListView中的任何一个子项时，就会回调onItemClick()方法。
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView,
                                    int position, long id) {
                // Only the rows currently on screen are children, so this resets every visible row
                // before highlighting the tapped one; getView resets recycled rows.
                for (int i = 0; i < musicsListView.getChildCount(); i++) {
                    View mview = musicsListView.getChildAt(i);
                    // The button bar of every other row is hidden.
                    mview.findViewById(R.id.btns_layout).setVisibility(View.GONE);
                    mview.findViewById(R.id.song_layout).setBackgroundDrawable(
                            getResources().getDrawable(R.drawable.ring_song_row_bg));

                }
                // The tapped row is then expanded with its action buttons and drawn highlighted;
                // tapping another row moves the selection there.
                convertView.findViewById(R.id.btns_layout)
                        .setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.song_layout)
                        .setBackgroundDrawable(getResources().getDrawable(R.drawable.ring_song_row_selected_bg));
            }
        });

        // Returning false lets the ListView still treat the touch as scroll or item click, while
        // the gesture detector only observes it.
        musicsListView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the preview player so audio does not outlive the activity.
        killMediaPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen stops any preview that is playing.
        killMediaPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new adapter is attached on every resume; before the first query result arrives
        // musicsListItem is still empty, so the list shows no rows.
        MusicAdapter adapter = new MusicAdapter(mContext);

        musicsListView.setAdapter(adapter);
    }


    /**
     * Releases any earlier player, then streams url in a new one; an exception from setDataSource
     * propagates to the caller in UIHandler, which prints it.
     */
    private void playAudio(String url) throws Exception {
        killMediaPlayer();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(url);
        // Message 102 is handled on the main thread, so the stream buffers in the background and
        // the player starts once it is prepared.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mediaPlayer.prepareAsync();
    }

    /**
     * Releases the current player if one exists; an exception from release is only printed.
     */
    private void killMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 自定义一个继承BaseAdapter的Adapter，运用自定义listView
     */
    public class MusicAdapter extends BaseAdapter {

        /**
         * Inflater taken from the context passed in, here the parent activity.
         */
        private LayoutInflater mInflater;

        public MusicAdapter(Context context) {

            mInflater = LayoutInflater.from(context);
        }

        /**
         * Row count follows musicsListItem, so the list length changes only when that list is
         * refilled and a new adapter is attached.
         */
        public int getCount() {
            return musicsListItem.size();
        }

        /**
         * The activity reads rows by position from its two lists rather than through getItem or
         * getItemId.
         */
        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * listView中点击按键弹出对话框
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The set-default, send and delete listeners act on the row this view was bound for;
            // the play listener instead asks the ListView for the position at click time.
            MusicViewHolder holder;
            // Views are inflated once and their child views cached in a MusicViewHolder stored as
            // the tag; recycled views reuse that holder.
            if (convertView == null) {
                holder = new MusicViewHolder();
                convertView = mInflater.inflate(
                        R.layout.my_ring_song_row, null);

                holder.tvMyCrbtNoTextView = (TextView) convertView
                        .findViewById(R.id.my_crbt_no); // 个人彩铃编号
                holder.tv_song_name = (TextView) convertView
                        .findViewById(R.id.song_name); // 歌曲名称
                holder.tv_singer_name = (TextView) convertView
                        .findViewById(R.id.singer_name); // 歌手名称


                holder.btn_play = (ImageView) convertView
                        .findViewById(R.id.btn_play_pause); // 播放键
                holder.btn_ringsong = (ImageView) convertView
                        .findViewById(R.id.btn_ringsong); // 设为铃声
                holder.tv_ringsong = (TextView) convertView
                        .findViewById(R.id.tv_ringsong);

                holder.tvValidDayTextView = (TextView) convertView
                        .findViewById(R.id.tvValidDay); // 有效期

                holder.btn_send = (ImageView) convertView
                        .findViewById(R.id.btn_send); // 赠送铃音
                holder.view_delete = convertView
                        .findViewById(R.id.linearlayout_delete);
                holder.btn_delete = (ImageView) convertView
                        .findViewById(R.id.btn_delete); // 删除
                holder.view_download_vibrate = convertView
                        .findViewById(R.id.linearLayout_download_vibrate);
                holder.view_download_all = convertView
                        .findViewById(R.id.linearLayout_download_all);
                convertView.setTag(holder);

            } else {
                holder = (MusicViewHolder) convertView.getTag();
            }
            // A recycled row may come from another layout state, so delete is always shown and
            // both download areas always hidden, and the button bar and highlight are reset.
            holder.view_delete.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.btns_layout).setVisibility(View.GONE);
            convertView.findViewById(R.id.song_layout).setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.ring_song_row_bg));
            holder.view_download_vibrate.setVisibility(View.GONE);
            holder.view_download_all.setVisibility(View.GONE);
            // The number shown is the zero-based position, so the first row shows 0.
            holder.tvMyCrbtNoTextView.setText(position + "");
            holder.tv_song_name.setText((String) musicsListItem.get(position)
                    .get("song_name"));
            holder.tv_singer_name.setText((String) musicsListItem.get(position)
                    .get("singer_name"));

            // Validity text comes from toneInfoList at the same position as the names from
            // musicsListItem, which relies on the two lists staying aligned; the raw value goes
            // through DateTime.ValidDaySplit.
            holder.tvValidDayTextView
                    .setText(DateTime.ValidDaySplit(toneInfoList.get(position)
                            .getToneValidDay()));

            holder.tv_ringsong.setText("设为铃声");

            holder.btn_play.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button's parent LinearLayout lies inside the row, so the ListView maps
                    // it back to the row's position at click time.
                    int position = getListView().getPositionForView((LinearLayout) view
                            .getParent());
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = ProgressDialog.show(mContext, "数据加载中", "请稍候……", true, true);
                    // The tone ID is read on the main thread and handed to the worker; an empty ID
                    // makes the worker post MSG_argv_error instead of calling the service.
                    new Thread(new getCrbtPrelistenThread(toneInfoList.get(position).getToneID())).start();
                }
            });// 试听播放设置监听器

            holder.btn_ringsong.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing is sent until the user confirms; the progress dialog and the worker
                    // start only from the positive button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("确认设置为默认铃声？");
                    builder.setTitle("设为默认铃声");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            dialog = ProgressDialog.show(mContext, "设为默认铃声", "请稍候……", true, true);
                            new Thread(new setDefaultRingThread(toneInfoList.get(position).getToneID())).start();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                }
            });// 设为铃音监听器
            holder.btn_send.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Gifting calls giveRingback at once, with no confirm dialog and no progress
                    // dialog.
                    giveRingback(toneInfoList.get(position).getToneID());
                }
            });// 赠送
            holder.btn_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("确认删除彩铃？删除后只能重新订购！");
                    builder.setTitle("删除个人彩铃");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // deletePersonRing shows its own progress dialog and starts the
                            // worker; after a success the handler reloads the whole box.
                            deletePersonRing(toneInfoList.get(position).getToneID());
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                }
            });// 删除按键监听器
            return convertView;
        }

        /**
         * Child views of one row, filled once per inflated row and kept as that row view's tag.
         */
        public final class MusicViewHolder {
            public TextView tvMyCrbtNoTextView;

            public TextView tv_song_name;
            public TextView tv_singer_name;
            public TextView tv_ringsong;

            public TextView tvValidDayTextView;

            public ImageView btn_play;
            public ImageView btn_ringsong;
            public ImageView btn_send;
            public ImageView btn_delete;

            /**
             * These three containers are only toggled for visibility in getView.
             */
            public View view_delete;
            public View view_download_vibrate;
            public View view_download_all;
        }

        /**
         * RingSongManager.giveRingback reports through a callback: success shows an alert
         * directly, a non-success code posts MSG_fail with the Result, and a null result posts
         * MSG_RETURN_NULL_ERROR. A NetworkErrorException or SocketTimeoutException thrown by the
         * call itself posts MSG_NETWORK_ERROR.
         */
        protected void giveRingback(String toneID) {
            try {
                RingSongManager.giveRingback(mContext, toneID,
                        new CMMusicCallback<Result>() {

                            @Override
                            public void operationResult(Result ret) {

                                if (ret != null) {
                                    if (Constants.SUCCESS.equals(ret.getResCode())) {
                                        // Success is shown here rather than through mUIHandler, so
                                        // no progress dialog is dismissed on this path.
                                        Common.AlertDialog(mContext, "赠送成功");
                                    } else {
                                        mUIHandler.obtainMessage(Constants.MSG_fail, ret).sendToTarget();
                                    }
                                } else {
                                    mUIHandler.obtainMessage(Constants.MSG_RETURN_NULL_ERROR).sendToTarget();
                                }
                                Log.d(TAG, "giveRingback ret is " + ret);
                            }
                        });
            } catch (NetworkErrorException e) {
                mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
            } catch (SocketTimeoutException e) {
                mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);

            }
        }


        /**
         * Runs the delete on an anonymous thread and routes the outcome to mUIHandler: success
         * posts MSG_deletePersonRing, a non-success code MSG_fail, and a null result
         * MSG_RETURN_NULL_ERROR. The progress dialog shown first is closed when that message is
         * handled.
         */
        protected void deletePersonRing(final String toneID) {
            Log.i("TAG", "deletePersonRing crbtId = " + toneID);
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = ProgressDialog.show(mContext, "数据加载中", "请稍候……", true, true);
            new Thread() {
                public void run() {
                    // The delete call runs synchronously on this worker thread, so the blocking
                    // network request does not hold up the main thread.
                    Result ret = RingbackManagerInterface.deletePersonRing(mContext, toneID);
                    if (ret != null) {
                        if (Constants.SUCCESS.equals(ret.getResCode())) {
                            mUIHandler.obtainMessage(Constants.MSG_deletePersonRing, ret).sendToTarget();
                        } else {
                            mUIHandler.obtainMessage(Constants.MSG_fail, ret).sendToTarget();
                        }
                    } else {
                        mUIHandler.obtainMessage(Constants.MSG_RETURN_NULL_ERROR).sendToTarget();
                    }
                    Log.d(TAG, "ret is " + ret);
                }
            }.start();
        }
    }

    /**
     * The one place where worker results reach the UI; it runs on the main thread and, for every
     * message code, first dismisses the current progress dialog.
     */
    private class UIHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dialog.dismiss();

            switch (msg.what) {

                // The timeout case only shows a toast and leaves the list as it is.
                case Constants.MSG_NETWORK_TIMEOUT: // 超时
                    CustomToast.showToast(mContext, "连接网络超时，请检查您的网络", 1000);
                    break;
                case Constants.MSG_NETWORK_ERROR: // 网络错误
                    CustomToast.showToast(mContext, "网络连接失败，请检查您的网络", 1000);
                    // Error cases rebuild the list from the data already held, which also
                    // collapses any expanded row.
                    initMusicListView();
                    break;
                case Constants.MSG_RETURN_NULL_ERROR: // 返回null
                    Log.i(Constants.TAG, "return null");
                    CustomToast.showToast(mContext, "无返回数据！", 1000);
                    initMusicListView();
                    break;
                case Constants.MSG_argv_error: // 数据错误
                    CustomToast.showToast(mContext, "数据错误!", 1000);
                    initMusicListView();
                    break;
                case Constants.MSG_fail:
                    // Workers send CrbtListRsp, CrbtPrelistenRsp or Result objects under this
                    // code, and this cast expects each of them to be a Result.
                    Result errorObj = (Result) msg.obj;
                    String errorMsg = errorObj.getResMsg();
                    Common.AlertDialog(mContext, errorMsg);

                    Log.i(TAG, msg.obj.toString());
                    initMusicListView();
                    break;

                case Constants.MSG_getCrbtPrelisten: // 试听播放
                    CrbtPrelistenRsp mCrbtPrelistenRsp = (CrbtPrelistenRsp) msg.obj;

                    // The stream URL from the preview response is played at once; an exception
                    // while setting up the player is only printed.
                    String musicURL = mCrbtPrelistenRsp.getStreamUrl();
                    try {
                        playAudio(musicURL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case Constants.MSG_getCrbtBox: // 获取个人铃音库

                    CrbtListRsp mCrbtListRsp = (CrbtListRsp) msg.obj;
                    // The response's tone list replaces toneInfoList; the cast expects
                    // getToneInfos to return an ArrayList.
                    toneInfoList = (ArrayList<ToneInfo>) mCrbtListRsp.getToneInfos();

                    // musicsListItem is refilled from the new tones in the same order, keeping
                    // both lists aligned before the fresh adapter shows them.
                    musicsListItem.clear();
                    for (int i = 0; i < toneInfoList.size(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();

                        // Each tone needs a non-null name and singer, since toString() is called
                        // on both.
                        map.put("song_name", toneInfoList.get(i).getToneName().toString());
                        map.put("singer_name", toneInfoList.get(i).getSingerName().toString());
                        musicsListItem.add(map);
                    }
                    initMusicListView();
                    break;
                case Constants.MSG_deletePersonRing: // 删除彩铃

                    // Confirming shows a new progress dialog and reloads the box, so the deleted
                    // tone leaves the list.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("彩铃删除成功！");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            dialog = ProgressDialog.show(mContext, "数据加载中", "请稍候……", true, true);
                            new Thread(new getCrbtBoxThread()).start();
                        }
                    });
                    builder.create().show();
                    break;
                case Constants.MSG_setDefaultCrbt_Success: //设为默认铃音成功

                    // Only a confirmation is shown; the list is not reloaded.
                    Common.AlertDialog(mContext, "设置默认彩铃成功");
                    break;
            }
        }
    }

    // 获得个人铃音库
    class getCrbtBoxThread extends Thread {
        /**
         * Queries the tone box and posts one message: MSG_getCrbtBox with the response on success,
         * MSG_fail with it on a non-success code, MSG_RETURN_NULL_ERROR for null, or
         * MSG_NETWORK_ERROR for either network exception.
         */
        @Override
        public void run() {
            // Prepares a looper for this worker thread; prepare may be called only once per
            // thread, and each query runs on a new thread.
            Looper.prepare();
            // Does nothing here, since this Thread was built without a Runnable.
            super.run();
            try {
                CrbtListRsp crbtListRsp = RingSongManager.getCrbtBox(mContext);
                if (crbtListRsp != null) {
                    if (Constants.SUCCESS.equals(crbtListRsp.getResCode())) {
                        mUIHandler.obtainMessage(Constants.MSG_getCrbtBox, crbtListRsp).sendToTarget();
                    } else {
                        mUIHandler.obtainMessage(Constants.MSG_fail, crbtListRsp).sendToTarget();
                    }
                } else {
                    mUIHandler.obtainMessage(Constants.MSG_RETURN_NULL_ERROR).sendToTarget();
                }
            } catch (NetworkErrorException e) {
                mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
            } catch (SocketTimeoutException e) {
                mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
            }
            // Quit first, so loop() returns and this thread ends after posting its result.
            Looper.myLooper().quit();
            Looper.loop();
        }
    }


    // 试听播放
    class getCrbtPrelistenThread extends Thread {
        /**
         * Defaults to empty; run treats an empty ID as bad input and posts MSG_argv_error without
         * calling the service.
         */
        private String musicId = "";

        public getCrbtPrelistenThread(String musicId) {
            this.musicId = musicId;
        }

        /**
         * Uses the same message protocol as the box query, with MSG_getCrbtPrelisten carrying the
         * preview response whose stream URL the handler plays.
         */
        @Override
        public void run() {
            Looper.prepare();
            super.run();
            if (!musicId.equals("")) {
                try {
                    CrbtPrelistenRsp crbtPrelistenRsp = RingSongManager.getCrbtPrelisten(mContext, musicId);
                    if (crbtPrelistenRsp != null) {
                        if (Constants.SUCCESS.equals(crbtPrelistenRsp.getResCode())) {
                            mUIHandler.obtainMessage(Constants.MSG_getCrbtPrelisten, crbtPrelistenRsp).sendToTarget();
                        } else {
                            mUIHandler.obtainMessage(Constants.MSG_fail, crbtPrelistenRsp).sendToTarget();
                        }
                    } else {
                        mUIHandler.obtainMessage(Constants.MSG_RETURN_NULL_ERROR).sendToTarget();
                    }
                } catch (NetworkErrorException e) {
                    mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
                } catch (SocketTimeoutException e) {
                    mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
                }
            } else {
                mUIHandler.obtainMessage(Constants.MSG_argv_error).sendToTarget();
            }
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    /**
     * Worker that sets musicId as the default ringback tone; success posts
     * MSG_setDefaultCrbt_Success with no payload, and other outcomes use the same failure codes as
     * the other workers.
     */
    class setDefaultRingThread extends Thread {
        private String musicId = "";

        public setDefaultRingThread(String musicId) {
            this.musicId = musicId;
        }

        @Override
        public void run() {
            Looper.prepare();
            super.run();
            // An empty ID skips the service call and reports MSG_argv_error.
            if (!musicId.equals("")) {
                try {
                    Result ret = RingSongManager.setDefaultCrbt(mContext, musicId);
                    if (ret != null) {
                        if (Constants.SUCCESS.equals(ret.getResCode())) {
                            mUIHandler.obtainMessage(Constants.MSG_setDefaultCrbt_Success).sendToTarget();
                        } else {
                            mUIHandler.obtainMessage(Constants.MSG_fail, ret).sendToTarget();
                        }
                    } else {
                        mUIHandler.obtainMessage(Constants.MSG_RETURN_NULL_ERROR).sendToTarget();
                    }
                } catch (NetworkErrorException e) {
                    mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
                } catch (SocketTimeoutException e) {
                    mUIHandler.sendEmptyMessage(Constants.MSG_NETWORK_ERROR);
                }
            } else {
                mUIHandler.obtainMessage(Constants.MSG_argv_error).sendToTarget();
            }
            Looper.myLooper().quit();
            Looper.loop();
        }
    }
}
