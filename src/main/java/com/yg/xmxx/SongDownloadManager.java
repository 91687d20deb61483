package com.yg.xmxx;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.webkit.URLUtil;

import com.yg.xmxx.util.Common;
import com.yg.xmxx.util.CustomToast;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Downloads one song through the system DownloadManager into a crbtbox subfolder, shows a progress
 * dialog while polling, and listens for the completion broadcast. Every finishing path unregisters
 * the receiver registered in the constructor: cancel, success, failure, too many pauses and a
 * rejected URL or path.
 */
public class SongDownloadManager {
	private static String TAG = Constants.TAG+"/SongDownloadManager";
	Context mContext;
	String mSongName,mSingerName,mUrl;
	private String mCrbtboxPath = "";
	private String mSongPath = "";
	private String mFileName = "";
	private boolean isVibrateSong = false;
	private Handler handler = new Handler();
	private int pauseCount = 0;
	private String DOWNLOAD_BROADCAST_IDENTIFIER = DownloadManager.ACTION_DOWNLOAD_COMPLETE;
	/**
	 * Static, so all instances share the id of the latest enqueued download, and a later enqueue
	 * changes what an earlier instance's receiver and poller query.
	 */
	private static long downloadId;
	private DownloadManager dm;
	ProgressDialog pDialog;
	private DownloadReceiver mReceiver;
	
	public SongDownloadManager(Context context,String songname,String singername,String url,boolean isVibrate){
		mContext = context;
		mSongName = songname;
		mSingerName = singername;
		isVibrateSong = isVibrate;
		mUrl = url;
		// The file name is "<song>_<singer>.mp3", for example "Song_Singer.mp3". Names carrying
		// separators such as "../" are rejected by isInsideSongPath before any file access.
		mFileName = mSongName+"_"+mSingerName+".mp3";
    	File mCrbtboxFile = Environment.
                getExternalStoragePublicDirectory("crbtbox");	
    	// The path is lowercased and ends in a slash so file names can be appended directly.
    	mCrbtboxPath = mCrbtboxFile.getAbsolutePath().toLowerCase(Locale.US)+"/";
    	File mSongFile;
    	if(isVibrateSong){
    		mSongFile = Environment.
                    getExternalStoragePublicDirectory("crbtbox/ringing");
    	}else{
    		mSongFile = Environment.
                    getExternalStoragePublicDirectory("crbtbox/music");
    	}
    	mSongPath = mSongFile.getAbsolutePath().toLowerCase()+"/";
		dm = (DownloadManager) mContext.getSystemService(context.DOWNLOAD_SERVICE); 
		// The folders must exist before enqueue because the request names a file URI inside them.
		checkPath();
		IntentFilter filter = new IntentFilter(DOWNLOAD_BROADCAST_IDENTIFIER);		
		mReceiver = new DownloadReceiver();			
		// Unregistering the same receiver twice throws IllegalArgumentException, so each outcome
		// unregisters exactly once.
		mContext.registerReceiver(mReceiver, filter);
	}
	
	/**
	 * mkdir creates one level only, so crbtbox has to be made before its ringing or music
	 * subfolder. Failures are ignored.
	 */
	public void checkPath(){
		try{
			File areapath = new File(mCrbtboxPath);
			if(!areapath.exists()){
				areapath.mkdir();
			}
		}catch(Exception e){
		}		
		try{
			File areapath = new File(mSongPath);
			if(!areapath.exists()){
				areapath.mkdir();
			}
		}catch(Exception e){
		}		
	}
	
	/**
	 * Canonical paths resolve "..", symlinks and separators taken from the song or singer name.
	 * The trailing separator keeps a sibling such as "music2" from matching "music". An
	 * IOException counts as outside.
	 */
	private boolean isInsideSongPath(File file){
		try{
			String base = new File(mSongPath).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		}catch(IOException e){
			return false;
		}
	}
	
	public boolean isExistsFile(){
		boolean isExist = false;
		try{	
			File file = new File(mSongPath+mFileName);  
			if (isInsideSongPath(file) && file.exists()) {  
				isExist = true;	
			}
		}catch(Exception e){	
		}  
		return isExist;
	}

	/**
	 * Confirm deletes the existing file, only when it is inside the song folder, and downloads
	 * again. Cancel ends the whole operation, so it unregisters the receiver.
	 */
	protected void confirmCoverFile(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("歌曲已存在，是否重新下载？");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface thisdialog, int which) {
				thisdialog.dismiss();	
				try{		
					File file = new File(mSongPath+mFileName);   
					if(isInsideSongPath(file)){
						file.delete(); 
					}
				}catch(Exception e){}
				startDownload();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface thisdialog, int which) {
				thisdialog.dismiss();		
				mContext.unregisterReceiver(mReceiver);
			}
		});
		builder.create().show();
	}
	
	public void start(){
		if(isExistsFile()){
			confirmCoverFile();
		}else {
			startDownload();
		}	
	}
    public class DownloadReceiver extends BroadcastReceiver{  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            Log.i(TAG,"onReceive");
            String receivedAction = intent.getAction().toString();  
            if(receivedAction.equals(DOWNLOAD_BROADCAST_IDENTIFIER)){   
                DownloadManager.Query query = new DownloadManager.Query(); //查询下载状态 
                query.setFilterById(downloadId); 
                int status = 0;
                Cursor cursor = dm.query(query); 
                if (cursor.getCount() > 0) {// 判断是否有下载任务，若没有将不允许执行cursor.moveToFirst()
        			cursor.moveToFirst();
        			// A single-id filter yields at most one row, and the loop keeps the last
        			// status. With no row the status stays 0, which matches no case below.
        			while (!cursor.isAfterLast()) {  
        				status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                		cursor.moveToNext();
                	}        	
        		} else {
        			if(pDialog!=null){
        				pDialog.dismiss();
        			}
        		}        
                cursor.close();
                Log.i(TAG, " onReceive  downloadId: "+downloadId+" status:"+status);
                // Paused and pending fall through to the running break, so for them the broadcast
                // only logs.
                switch (status) { 
                 //下载暂停 
                case DownloadManager.STATUS_PAUSED: 
                    Log.v("down", "STATUS_PAUSED"); 
                    
                //下载延迟 
                case DownloadManager.STATUS_PENDING: 
                	Log.v("down", "STATUS_PENDING");
                	 
               //正在下载 
                case DownloadManager.STATUS_RUNNING: 
                    //正在下载，不做任何事情 
                    Log.v("down", "STATUS_RUNNING"); 
                    break; 
                //下载完成 
                case DownloadManager.STATUS_SUCCESSFUL: 
                    //完成 
                    Log.v("down", "下载完成"); 
            		if(pDialog!=null){
            			Log.v("down", pDialog.toString());
            			pDialog.dismiss();
            		}
                    Common.AlertDialog(mContext, "振铃保存路径："+mSongPath,"下载成功");
                    mContext.unregisterReceiver(mReceiver);
                    break; 
                //下载失败 
                case DownloadManager.STATUS_FAILED: 
                	Log.v("down", "STATUS_FAILED"); 
            		if(pDialog!=null){
            			pDialog.dismiss();
            		}
            		dm.remove(downloadId);
            		CustomToast.showToast(mContext, "下载失败", 1000);
            		mContext.unregisterReceiver(mReceiver);
                    break; 
                }
                // Runs for every download-complete broadcast received, whatever the status.
                handler.removeCallbacks(mProgressRunnable);
            }   
        }   
    } 
    
    /**
     * Reposts itself every 100 ms while the download is running, pending or paused. Success or any
     * other status ends the polling. Hiding the dialog, including a user cancel, stops polling but
     * leaves the download queued.
     */
    private Runnable mProgressRunnable = new Runnable() {  
        @Override  
        public void run() {  
        	if (!pDialog.isShowing()) {
				// 进度框关闭后不再轮询
        		Log.i(TAG," mProgressRunnable  return! ");
				return;
			}
        	try{   
                DownloadManager.Query query = new DownloadManager.Query();  
                query.setFilterById(downloadId);  
                Log.i(TAG," mProgressRunnable 取得下载信息 downloadId = "+downloadId);
                Cursor cursor = dm.query(query);  
                if(cursor.getCount() > 0) { 
        			cursor.moveToFirst();		
	                while(!cursor.isAfterLast()) {  
	                	int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
	                	Log.i(TAG,"mProgressRunnable cusor.getPosition():"+cursor.getPosition());
	                	Log.i(TAG,"mProgressRunnable status : "+status);	            
	                	switch(status) {  
		 		            case DownloadManager.STATUS_RUNNING:
		 		            	String dSofar = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));  
		 		                String dTotal = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));  
                                // Both sizes arrive as strings, so 1500000 of 3000000 bytes gives
                                // 50. A parse exception is caught below.
                                int progress = (int)((Double.parseDouble(dSofar)/Double.parseDouble(dTotal)) *100);
                                pDialog.setProgress(progress); 
	                            handler.postDelayed(mProgressRunnable, 100);
	                            break;
		 		            case DownloadManager.STATUS_PENDING:
		 		            	 handler.postDelayed(mProgressRunnable, 100);
		 		                break;  
	                        case DownloadManager.STATUS_PAUSED:
	                        	// This counts paused polls, not separate pauses, and it is reset
	                        	// only when the limit is passed. The sixth paused poll, about 0.5
	                        	// s after the first, removes the download.
	                        	pauseCount++;	              	
	                        	if(pauseCount > 5){
	                        		pauseCount = 0;
	                        		Log.v("down", "STATUS_PAUSED 尝试下载超过5次，取消下载...");
			            			if(pDialog!=null){
			            				pDialog.dismiss();
			            			}
	                        		dm.remove(downloadId);
	                        		CustomToast.showToast(mContext, "下载失败", 1000);
	                        		mContext.unregisterReceiver(mReceiver);
	                        		break;
	                        	}   
	                            cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));  
	                            handler.postDelayed(mProgressRunnable, 100);
	                            break;  
	                        case DownloadManager.STATUS_SUCCESSFUL:  
	                          break;  
	                    }  
	                    cursor.moveToNext();  
	                }   
                }  
                cursor.close(); 
        	}catch(Exception e){
        		e.printStackTrace();
        	}
    	} 
    };
	
	/**
	 * 用于下载歌曲
	 * 
	 */
	@SuppressLint("NewApi")
	public void startDownload(){
		// Only http or https URLs with a destination inside the song folder are enqueued. Anything
		// else reports failure and unregisters.
		if(URLUtil.isNetworkUrl(mUrl) && isInsideSongPath(new File(mSongPath+mFileName))){
			DownloadManager.Request req = new DownloadManager.Request(Uri.parse(mUrl)); //设置下载的地址
	                                                        
			Log.i(TAG," startDownload mUrl = "+mUrl);
			req.setAllowedOverRoaming(false);  //禁止在漫游网络下下载 
			req.setVisibleInDownloadsUi(true);  
            Uri uri = Uri.parse("file://"+mSongPath+mFileName);  //设置下载的文件存放路径 
            req.setDestinationUri(uri);   //设置下载的文件存放路径 
            Log.i(TAG," startDownload savefile: file://"+mSongPath+mFileName);         
            req.setDescription(mSongPath);  //下载描述显示存放目录
	        downloadId = dm.enqueue(req); //存放入下载队列，返回一个下载ID。用此下载ID可查询下载状态    
	        Log.i(TAG," startDownload downloadId = "+downloadId);
	        // The poll reads pDialog, so the dialog must exist before this post runs 100 ms later.
	        handler.postDelayed(mProgressRunnable, 100);
	        showProgressDialog();
		}else{
			CustomToast.showToast(mContext, "下载失败", 1000);
			mContext.unregisterReceiver(mReceiver);
		}
	}
	
	public void showProgressDialog() {	
		pDialog = new ProgressDialog(mContext);
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialog.setTitle("下载中");
		pDialog.setMessage("歌曲：" + mSongName + "\n歌手：" + mSingerName);
		pDialog.setIndeterminate(false);
		// The bar shows full until the first poll sets the real value.
		pDialog.setProgress(100);		
		pDialog.setCancelable(true);
		pDialog.show();
	}
	
}
