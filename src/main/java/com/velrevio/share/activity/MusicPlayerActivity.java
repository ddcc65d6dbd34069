/*
 * Shows the music player screen and forwards every user action to the MediaPlayerService
 * singleton, which does the actual playback. onCreate builds the views in init and then runs
 * setParams. setParams either configures the service from intent extras or, when there are none,
 * reattaches to the service that is already running. The service reports back through the handler,
 * whose messages 4, 5 and 6 update the seek bar, time labels, title, singer and album art. Volume
 * uses two scales: the device's STREAM_MUSIC range for local play, and a 0 to 30 range for remote
 * play that is sent as an offset from 30 and saved to preferences in onDestroy.
 */
package com.velrevio.share.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrefen.airmboiutils.base.DlnaItem;
import com.velrevio.share.base.MusicBean;
import com.velrevio.share.base.Order;
import com.velrevio.share.custom.adapter.DlnaContentsAdapter;
import com.velrevio.share.custom.adapter.LocalContentsAdapter;
import com.velrevio.share.custom.adapter.MusicListAdapter;
import com.velrevio.share.listener.OrderCallback;
import com.velrevio.share.service.MediaPlayerService;
import com.velrevio.share.tools.ImageUtil;
import com.velrevio.share.tools.OrderUtil;
import com.velrevio.share.tools.SavePreferencesData;
import com.velrevio.share.tools.Util;

import java.util.List;

public class MusicPlayerActivity extends Activity{

	/**
	 * After setParams, a downloaded song's URI is replaced by the path of the matching downloaded
	 * entry.
	 */
	private String playURI;//播放路径
	/**
	 * 是否从本地列表，远程列表，进入
	 */
	private boolean isUriFromLocal;
	/**
	 * Set once in init. When false, the device button is hidden and setParams turns remote playing
	 * off.
	 */
	private boolean isInIplayServerNetWork;
	/**
	 * Stays null when the song comes from a local list.
	 */
	private List<DlnaItem> contents;
	/**
	 * Assigned only for local songs: the downloaded set when isDownload is true, otherwise the
	 * music list.
	 */
	private List<MusicBean> localMusics;
	
	/**
	 * 记录选择了哪一首音乐在播放
	 */
	private int 
	serverContentPosition,//用户选择的是远程列表里的哪一首歌
	position;//用户选择的是本地列表中的那一首歌
  
	
	/**
	 * Used to read the STREAM_MUSIC maximum and current level, and to set that level from the
	 * popup slider.
	 */
	public AudioManager audiomanage;//声音管理器  
	  
	//控件
	private TextView countTime,currenTime,songName,singer;//时间，名字，歌手
	private Button next,back;//下一首,返回到列表
	private Button play;//播放，暂停
	private Button last;//上一首
	private Button deviceSelect;//设备选择
	private Button playMode;//播放模式
	private Button soundsButton;//声音图标  
	private SeekBar progress;//滚动条
	private ImageView album_icon;
	
	private SeekBar soundsProgressBar;//声音大小
	
	private View footBar, popView;  
	/**
	 * PopupWindow类  
	 */
	private PopupWindow pw;
	private LayoutInflater mInflater;
	//播放模式
	private Integer[] playModePictures;
	private String[] playModeTexts;
	/**
	 * Index into playModePictures and playModeTexts. The play mode button cycles it through 0, 1,
	 * 2 and back to 0.
	 */
	private int playmodeType;//播放类型
	/**
	 * 远程播放时，当前这台设备的音量
	 */
	private int serverCurrenVolume;
	/**
	 * Read once in init and then updated only by the popup slider's onProgressChanged.
	 */
	private int localCurrenVolume;//本地播放时，当前这台设备的音量
	
	/**
	 * Upper bound of the popup slider in local mode. In remote mode the slider uses 30 instead.
	 */
	private int maxVolume;//设备最大音量
	
	private Bitmap albumBitmap;//专辑图片
	
	private BroadcastReceiver receiver;//广播接收器
	private OrderCallback orderCallback;
	
	private SavePreferencesData savePreferencesData;
	
	/**
	 * When true, setParams ignores the incoming URI and plays the entry at position from
	 * LocalContentsAdapter.musicSet.
	 */
	private boolean isDownload;//是否播放的下载完了的音乐
	
	
	public Button getDeviceSelect() {
		return deviceSelect;
	}

	public void setDeviceSelect(Button deviceSelect) {
		this.deviceSelect = deviceSelect;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Util.beforeInit();
		super.onCreate(savedInstanceState);
		init();
		// The window fills the screen in both directions.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Runs after init because it writes to views such as playMode and deviceSelect that init
		// looks up.
		setParams();
	}

	/**
	 * Recycles the previous bitmap before loading the new one, so only one artwork bitmap is held.
	 * Falls back to the default drawable when getArtwork returns null.
	 */
	public void setAlbumBitmap(long id,long album_id){
		if(albumBitmap!=null){
			albumBitmap.recycle();
			albumBitmap = null;
		}
		albumBitmap = ImageUtil.getArtwork(this,id,album_id,false);
		if(albumBitmap!=null)
			album_icon.setImageBitmap(albumBitmap);
		else
			album_icon.setImageResource(R.drawable.album_picture);
	}

	/**
	 * Each control gets its own Listener instance. The popup view is inflated once here, so
	 * soundsProgressBar keeps its state across popups.
	 */
	void init() {
		setContentView(R.layout.activity_musicplayer);
		audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  
		progress = findViewById(R.id.play_progress);
		progress.setOnSeekBarChangeListener(new Listener());//滚动条触发事件
		
		maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 获取最大音量  
		localCurrenVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		savePreferencesData = new SavePreferencesData(this);
		// Restored here and written back in onDestroy, so the remote volume survives between
		// screens.
		serverCurrenVolume = savePreferencesData.getIntegerData("serverCurrenVolume");
		
		last = findViewById(R.id.prev);
		last.setOnClickListener(new Listener());
		play = findViewById(R.id.play);
		play.setOnClickListener(new Listener());
		
		next = findViewById(R.id.next);
		next.setOnClickListener(new Listener());
		
		album_icon = findViewById(R.id.album_picture);
		
		currenTime = findViewById(R.id.curren_time);
		countTime = findViewById(R.id.count_time);
		
		deviceSelect = findViewById(R.id.device_select);
		deviceSelect.setOnClickListener(new Listener());
		
		back = findViewById(R.id.backtolist);
		back.setOnClickListener(new Listener());
		
		soundsButton = findViewById(R.id.sounds_button);//弹出音量调节框
		soundsButton.setOnClickListener(new Listener());

		playMode = findViewById(R.id.play_mode);
		playMode.setOnClickListener(new Listener());
		
		songName = findViewById(R.id.song_name);
		singer = findViewById(R.id.singer);
		
		footBar = findViewById(R.id.foot_bar);//底部栏
		//各个音乐模式对应的图片
		playModePictures = new Integer[]{R.drawable.loop_selector,R.drawable.random_selector,R.drawable.single_cycle_selector};
		// The entries follow the same order as playModePictures, so one playmodeType index selects
		// both the icon and the toast text.
		playModeTexts = new String[]{getString(R.string.loop),getString(R.string.random),getString(R.string.single)};
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
		// 加载音量调节布局文件  
		popView = getLayoutInflater().inflate(R.layout.sounds_progress_view,null);  
		soundsProgressBar = popView.findViewById(R.id.sounds_progress);//popwindow中的滚动条，用于调整声音
		// Local range to start with. showPopwindows and the device dialog reset it whenever the
		// mode changes.
		soundsProgressBar.setMax(maxVolume);
		soundsProgressBar.setOnSeekBarChangeListener(new Listener());
		
		isInIplayServerNetWork = OrderUtil.isIplayInNetwork();
		deviceSelect.setVisibility((isInIplayServerNetWork)?View.VISIBLE:View.GONE);
		
	}

	/**
	 * With extras, this method resolves the list and index of the chosen song and starts or
	 * reconfigures the service. Without extras, it only rebinds the handler and refreshes the
	 * screen from the service's current state.
	 */
	public void setParams() {
		Intent i = getIntent();//第一次初始化时
		MediaPlayerService mediaPlayerService;
		if (i.getExtras() != null) {//有数据 挑选歌曲后，点击事件进入
			playURI = i.getStringExtra("playURI");
			isUriFromLocal = i.getBooleanExtra("isUriFromLocal", false);
			isDownload = i.getBooleanExtra("isDownload", false);
			contents = isUriFromLocal?null:DlnaContentsAdapter.getMusics();
			if(isUriFromLocal)
				localMusics = isDownload?LocalContentsAdapter.musicSet:MusicListAdapter.getMusicList();
			// Both lookups compare entries against playURI. Each leaves its index unchanged (0 on
			// a fresh activity) when the list is empty or nothing matches.
			setCurrenServerContentPosition();
			setlocalMusicPosition();
			// A downloaded song with an empty list closes the screen. Otherwise the path at
			// position becomes playURI.
			if(isDownload){
				if(localMusics == null || localMusics.size()==0){
					finish();
					return;
				}
				playURI = localMusics.get(position).getPath();
			}
			mediaPlayerService = MediaPlayerService.getInstance(
					playURI, position, contents, localMusics,
					isUriFromLocal,
					serverContentPosition, handler,this);//单例
			// A new service is simply started. A running one first gets every value pushed in and
			// then startPlay. The play mode icon is refreshed only on this second path.
			if (!mediaPlayerService.isRunning())
				mediaPlayerService.start();//启动服务
			else {//服务已经启动了 再启动
				mediaPlayerService.setHandler(handler);
				mediaPlayerService.setServerContentPosition(serverContentPosition);
				mediaPlayerService.setPlayURI(playURI);
				mediaPlayerService.setPosition(position);
				mediaPlayerService.setUriFromLocal(isUriFromLocal);
				mediaPlayerService.setContext(this);
				mediaPlayerService.setContents(contents);
				mediaPlayerService.setLocalMusics(localMusics);
				mediaPlayerService.startPlay();
				playmodeType = mediaPlayerService.getPlayMode();
				playMode.setBackgroundResource(playModePictures[playmodeType]);
			}
		}else{
			// With no extras the activity reattaches to the playing service. If there is none, the
			// screen closes before the listener and OrderCallback are started.
			mediaPlayerService = MediaPlayerService.getInstance();
			if(mediaPlayerService == null){
				finish();
				return;
			}
			mediaPlayerService.setHandler(handler);
			// The title, singer and art are read back from the service, because on this path the
			// activity's own fields were never filled.
			setPlayingStatus(mediaPlayerService.getCountTime());//初始化：滚动条最大长度，时间，专辑图片，歌手，歌的名字
			// The icon is chosen from the service's current isPlaying state.
			play.setBackgroundResource(mediaPlayerService.isPlaying()?R.drawable.play_selector:R.drawable.pause_selector);
			playmodeType = mediaPlayerService.getPlayMode();
			playMode.setBackgroundResource(playModePictures[playmodeType]);
		}
		//启动监听服务端返回的数据
		mediaPlayerService.startListener();
		//如果是远程播放
		if(mediaPlayerService.isRemotePlaying()){
			// Reached on both paths. The remote icon is shown whenever the service reports remote
			// playing.
			deviceSelect.setBackgroundResource(R.drawable.device_play_icon1);
		}
		// Outside the server network, remote playing is forced off even if the service had it on.
		if(!isInIplayServerNetWork)
			mediaPlayerService.setRemotePlaying(false);
		// The OrderCallback singleton is started when isExit reports true. Otherwise it is only
		// re-pointed at this activity.
		orderCallback = OrderCallback.getInstance(this);
		if(orderCallback.isExit()){
			orderCallback.start();
		}else{
			orderCallback.setContext(this);
		}
		
	}

	/**
	 * Returning false lets the Handler's own handleMessage run after this callback.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// The position arrives in the bundle under "currenPosition", on the same scale as the
			// max sent with message 5.
			case 4://刷新滚动条和当前时间
				progress.setProgress(msg.getData().getInt("currenPosition"));
				currenTime.setText(Util.long2DateString(msg.getData().getInt("currenPosition")));
				break;
			case 5://设置时间相关的控件
				setPlayingStatus(msg.getData().getInt("max"));
				break;
				
			// Remote position is not carried in the message. It is read from the static field kept
			// by OrderCallback.
			case 6://刷新远端滚动条和当前时间
				progress.setProgress(OrderCallback.serverPlayerCurrenPlayPosition);
				currenTime.setText(Util.long2DateString(OrderCallback.serverPlayerCurrenPlayPosition));
				break;
			}
			return false;
		}
	});
	
	
	/**
	 * type must be 0, 1 or 2 to index playModeTexts.
	 */
	public void showToast(int type){
		Toast t = new Toast(this);
		TextView tv = (TextView) mInflater.inflate(R.layout.toast_view, null);
		tv.setText(playModeTexts[type]);
		t.setView(tv);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}
	
	/**
	 * 点击声音图标事件
	 */
	public void showPopwindows() {
		// A new PopupWindow is built on every click, but it always wraps the same popView and
		// slider.
		pw = new PopupWindow(popView, LayoutParams.MATCH_PARENT,  
                LayoutParams.WRAP_CONTENT);  
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  
        pw.update();  
        popView.setFocusableInTouchMode(true);// 这一行代码至关重要，它能让popupwindow内部的控件获得焦点  
        pw.setTouchable(true);  
        pw.setOutsideTouchable(true);  
        pw.setFocusable(true);  
        pw.setTouchInterceptor(new View.OnTouchListener() {  
  
            public boolean onTouch(View v, MotionEvent event) {  
                boolean handled = false;  
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {// 如果是在外部区域触摸，则popupwindow消失  
                    pw.dismiss();  
                    handled = true;  
                }  
                return handled;  
            }  
  
        });  
        // The popup is anchored to the foot bar, shifted right by its width and raised by its
        // height.
        pw.showAsDropDown(footBar, footBar.getWidth(), -footBar.getHeight());  
        // The slider range follows the mode: maxVolume with the device level locally, 30 with the
        // saved level remotely.
        if(!MediaPlayerService.getInstance().isRemotePlaying()){
        	soundsProgressBar.setMax(maxVolume);  
        	soundsProgressBar.setProgress(localCurrenVolume);
        	System.out.println("local curren volume1 : "+localCurrenVolume);
        }else{
        	soundsProgressBar.setMax(30);  
        	soundsProgressBar.setProgress(serverCurrenVolume);
        }
	}
	
	/**
	 * 获取当前歌曲在远程列表中的位置
	 */
	public void setCurrenServerContentPosition(){
		// Linear search on the resource URL in which the first match wins. For example, a match at
		// the third entry sets serverContentPosition to 2.
		if(contents == null || contents.size() == 0)
			return;
		int temp = 0;
		for(DlnaItem content : contents){
			if(content.getResUrl().equals(playURI)){
				serverContentPosition = temp;
				return;
			}
			temp++;
		}
	}
	
	/**
	 * The local list is indexed by position and the remote list by contentPosition. The other list
	 * may be null.
	 */
	public void setTitle(boolean isUriFromLocal,int position,List<DlnaItem> contents,List<MusicBean> localMusics,int contentPosition){
		if(isUriFromLocal)
			songName.setText(localMusics.get(position).getName());
		else
			songName.setText(contents.get(contentPosition).getFileName());
	}

	/**
	 * 初始化：滚动条最大长度，时间，专辑图片，歌手，歌的名字
	 * @param max
	 */
	public void setPlayingStatus(int max){
		// The bar restarts at 0 for each new song. Its max also drives the total-time label.
		progress.setMax(max);
		progress.setProgress(0);
		MediaPlayerService mediaPlayerService = MediaPlayerService.getInstance();
		setTitle(mediaPlayerService.isUriFromLocal(), mediaPlayerService.getPosition(), mediaPlayerService.getContents(), mediaPlayerService.getLocalMusics(), mediaPlayerService.getServerContentPosition());
		countTime.setText(Util.long2DateString(max));
		if(mediaPlayerService.isUriFromLocal()){
			MusicBean mb = mediaPlayerService.getLocalMusics().get(mediaPlayerService.getPosition());
			singer.setText(mb.getSinger());
			// Both ids are stored as strings and parsed to long. Non-numeric text throws
			// NumberFormatException.
			setAlbumBitmap(Long.parseLong(mb.getId()),Long.parseLong(mb.getAlbum_id()));
		}else{
			singer.setText(R.string.unknow);
			album_icon.setImageResource(R.drawable.album_picture);
		}
	}
	
	/**
	 * Same first-match search as the remote version, but on MusicBean paths into position.
	 */
	public void setlocalMusicPosition(){
		if(localMusics == null || localMusics.size() == 0)
			return;
		int temp = 0;
		for(MusicBean content : localMusics){
			if(content.getPath().equals(playURI)){
				position = temp;
				return;
			}
			temp++;
		}
	}
	
	/**对话框
	 * @param singleChoiceItems
	 * @return
	 */
	protected Dialog createDialog(int singleChoiceItems) {
		// singleChoiceItems is the preselected row: 0 for remote and 1 for local, as chosen by the
		// device button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.device_play_icon);
		builder.setTitle(R.string.select_device);
		builder.setSingleChoiceItems(R.array.devices, singleChoiceItems,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String[] devices = getResources().getStringArray(R.array.devices);
						System.out.println(devices[which]+which);
						// Switching to remote sends "-20", which is 10 on the 0 to 30 scale
						// because 10 - 30 = -20, so serverCurrenVolume is set to 10 to match.
						if (which == 0) {
							deviceSelect.setBackgroundResource(R.drawable.device_play_icon1);//远端播放
							MediaPlayerService.getInstance().renderClickLogic(false,MusicPlayerActivity.this,play);
							OrderUtil.sendPackToServer(MusicPlayerActivity.this, Order.setVolume, "-20",true);
							serverCurrenVolume = 10;
						} else if (which == 1) {
							deviceSelect.setBackgroundResource(R.drawable.device_play_icon);//本地播放
							// The current local level is captured and then used to put the slider
							// back on the local scale after the switch.
							int initLocalVolume = localCurrenVolume;
							MediaPlayerService.getInstance().renderClickLogic(true,MusicPlayerActivity.this,play);
							soundsProgressBar.setMax(maxVolume);  
							soundsProgressBar.setProgress(initLocalVolume);
						}
						dialog.dismiss();
					}

				});
		builder.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return builder.create();
	}
	

	/**
	 * 监听事件
	 */
	class Listener implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{

		/**
		 * All buttons share this one method and are told apart by view id.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backtolist:
				finish();
				break;
			case R.id.sounds_button:
				showPopwindows();
				break;
			case R.id.play_mode:
				// Wraps at 3, so the mode goes 0 to 1 to 2 to 0, and the service is told the new
				// mode before the icon and toast change.
				playmodeType++;
				if(playmodeType == 3)
					playmodeType = 0;
				MediaPlayerService.getInstance().setPlayMode(playmodeType);
				playMode.setBackgroundResource(playModePictures[playmodeType]);
				showToast(playmodeType);
				break;
			case R.id.device_select:
				// The dialog opens with the current mode preselected.
				boolean isLocal = !MediaPlayerService.getInstance().isRemotePlaying();
				createDialog((isLocal)?1:0).show();
				break;
			case R.id.play://暂停或者是播放
				MediaPlayerService.getInstance().doPlayOrStop(MusicPlayerActivity.this,play);
				break;
			case R.id.prev://上一首
				MediaPlayerService.getInstance().doLast(MusicPlayerActivity.this);
				break;
			case R.id.next://下一首
				MediaPlayerService.getInstance().doNext(MusicPlayerActivity.this);
				break;

			default:
				break;
			}
		}

		/**
		 * Local volume is applied on every change, including programmatic setProgress calls,
		 * because fromUser is not checked. Remote volume waits for onStopTrackingTouch.
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			if(seekBar.getId() == R.id.sounds_progress){
				if(!MediaPlayerService.getInstance().isRemotePlaying()){
					 audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);  
					 localCurrenVolume = seekBar.getProgress();
					 System.out.println("local curren volume2 : "+localCurrenVolume);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(seekBar.getId() == R.id.sounds_progress){
				if(MediaPlayerService.getInstance().isRemotePlaying()){
					OrderUtil.sendPackToServer(MusicPlayerActivity.this, Order.setVolume, (seekBar.getProgress()-30)+"",true);
					serverCurrenVolume = seekBar.getProgress();
				}
			}else if(seekBar.getId() == R.id.play_progress){
				if(!MediaPlayerService.getInstance().isRemotePlaying()){
					MediaPlayerService.getInstance().seek(seekBar.getProgress());
				}else{
					OrderUtil.sendPackToServer(MusicPlayerActivity.this,Order.url,MediaPlayerService.getInstance().getCurrenPlayURI()+"@"+seekBar.getProgress()/1000,true);
				}
			}
		}
	}
	
	/**
	 * 使用音量键，调节声音大小
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// In remote mode, each key press moves the volume by 5, clamped to 0..30, and sends it as
		// an offset. For example, 3 becomes -2, is clamped to 0, and is sent as "-30". Returning
		// true consumes the key, so the system stream is left unchanged. In local mode, super
		// handles the key.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && MediaPlayerService.getInstance().isRemotePlaying()){
			serverCurrenVolume -= 5;
			serverCurrenVolume = (serverCurrenVolume<0)?0:serverCurrenVolume;
			OrderUtil.sendPackToServer(this, Order.setVolume, (serverCurrenVolume-30)+"",true);
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP && MediaPlayerService.getInstance().isRemotePlaying()){
			serverCurrenVolume += 5;
			serverCurrenVolume = (serverCurrenVolume>30)?30:serverCurrenVolume;
			OrderUtil.sendPackToServer(this, Order.setVolume, (serverCurrenVolume-30)+"",true);
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	/**
	 * The remote volume is saved here so the next init restores it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver!=null)
			unregisterReceiver(receiver);
		if(albumBitmap!=null)
			albumBitmap.recycle();
		savePreferencesData.putIntegerData("serverCurrenVolume", serverCurrenVolume);
	}
	
	/**
	 * Exposes the play button, whose icon MediaPlayerService calls such as doPlayOrStop and
	 * renderClickLogic receive as an argument.
	 */
	public Button getPlay() {
		return play;
	}
	
	public void setPlay(Button play) {
		this.play = play;
	}
	
}
