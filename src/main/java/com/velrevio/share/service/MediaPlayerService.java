/*
 * Plays a song list through one shared MediaPlayer, either local MusicBean files or DLNA items,
 * and can hand playback to a remote renderer through OrderUtil commands. The first getInstance
 * call with arguments builds the singleton, run() starts the first song, and startListener()
 * starts a ticker that posts progress to the Handler each second. Next and previous pick an index
 * in order or at random, wrap at the list ends, then reload the player or send the new address to
 * the renderer. resetPlayer() or destroy() releases the player and clears the singleton, so later
 * calls need a fresh instance.
 */
package com.velrevio.share.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.lanrefen.airmboiutils.base.DlnaItem;
import com.velrevio.share.activity.MusicPlayerActivity;
import com.velrevio.share.activity.R;
import com.velrevio.share.base.MusicBean;
import com.velrevio.share.base.Order;
import com.velrevio.share.listener.OrderCallback;
import com.velrevio.share.tools.NotificationUtil;
import com.velrevio.share.tools.OrderUtil;
import com.velrevio.share.tools.Util;

import java.io.File;
import java.util.List;
import java.util.Random;

/**
 * 音乐播放服务
 */
public class MediaPlayerService extends Thread implements MediaPlayer.OnCompletionListener {

	/**
	 * 当前播放路径
	 */
	private String playURI;
	/**
	 * 当前位
	 */
	private int position;
	/**
	 * 远程设备当前播放位置
	 */
	private int serverContentPosition;
	/**
	 * 播放列表是否由本地列表产生
	 */
	private boolean isUriFromLocal;
	/**
	 * 当前是否播放
	 */
	private boolean isPlaying = true;

	/**
	 * 是否远程播放
	 */
	private boolean isRemotePlaying = false;
	/**
	 * 服务是否已退出
	 */
	private volatile boolean isExit = false;
	/**
	 * Reused for every song by stop, reset, setDataSource and prepare; in remote mode it is still
	 * prepared but not started, so a switch back to local can resume it.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * DLNA 内容列表
	 */
	private List<DlnaItem> contents;
	/**
	 * 本地歌曲列表
	 */
	private List<MusicBean> localMusics;
	/**
	 * 本地播放服务URL
	 */
	private String localUrl;
	/**
	 * 随机
	 */
	private Random rand;
	/**
	 * 适配器通信句柄
	 */
	private Handler handler;
	/**
	 * 播放模式
	 * 
	 * <pre>
	 *    0,顺序播放
	 *    1.随机播放
	 * </pre>
	 */
	private int playMode = 0;
	/**
	 * 歌曲总时长
	 */
	private int countTime;
	/**
	 * 改变滚动条监听器
	 */
	private ChangeSeekBarThread seekBarChangeListener;
	/***
	 * 通知栏工具
	 */
	private NotificationUtil notificationUtil;
	/**
	 * 是否运行状态
	 */
	private boolean isRunning;
	/**
	 * 源上下文
	 */
	private Context context;
	/**
	 * Songs that failed to load in a row, and local files found missing in a row: each song is
	 * tried once, then the search ends.
	 */
	private int failures, missing;

	/**
	 * 构造方法
	 * 
	 * @param playURI
	 * @param position
	 */
	private MediaPlayerService(String playURI, int position,
			List<DlnaItem> contents, List<MusicBean> localMusics,
			boolean isUriFromLocal, int serverContentPosition, Handler handler,
			Context context) {
		this.playURI = playURI;
		this.position = position;
		this.serverContentPosition = serverContentPosition;
		this.handler = handler;
		this.context = context;
		this.contents = contents;
		this.localMusics = localMusics;
		this.isUriFromLocal = isUriFromLocal;

		mediaPlayer = new MediaPlayer();
		localUrl = Util.getAddress(context);
		rand = new Random();

		notificationUtil = new NotificationUtil(context);

	}

	/**
	 * Cleared by resetPlayer and destroy; after that, getInstance without arguments returns null.
	 */
	private static MediaPlayerService instance;

	/**
	 * The arguments are used only when no instance exists; otherwise they are ignored and the
	 * existing instance is returned, even if its lists differ.
	 */
	public static MediaPlayerService getInstance(String playURI, int position,
			List<DlnaItem> contents, List<MusicBean> localMusics,
			boolean isUriFromLocal, int serverContentPosition, Handler handler,
			Context context) {
		if (instance == null) {
			instance = new MediaPlayerService(playURI, position, contents,
					localMusics, isUriFromLocal, serverContentPosition,
					handler, context);
		}
		return instance;
	}

	public static MediaPlayerService getInstance() {
		return instance;
	}

	/**
	 * Prepares synchronously and starts playURI on this thread; any failure is only printed, and
	 * nothing then plays.
	 */
	@Override
	public void run() {
		super.run();
		try {
			isRunning = true;
			mediaPlayer.setDataSource(playURI);
			mediaPlayer.prepare();
			mediaPlayer.start();
			countTime = mediaPlayer.getDuration();
			// Registering the instance makes onCompletion advance to the next song when one ends.
			mediaPlayer.setOnCompletionListener(instance);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					System.out.println("mediaPlayer Duration : "
							+ mediaPlayer.getDuration());
					countTime = mediaPlayer.getDuration();
					setProgressMaxValue();
				}
			});
			setProgressMaxValue();
			isPlaying = true;
			// Starting through run always puts the service in local mode.
			isRemotePlaying = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开启时间滚动监听
	 */
	public void startListener() {
		// Only one ticker is started per instance; it ends once isExit is set.
		if (seekBarChangeListener == null) {
			seekBarChangeListener = new ChangeSeekBarThread();
			seekBarChangeListener.start();
		}
	}

	/**
	 * 前一条
	 */
	public void doLast(Context context) {
		// In remote mode the song is prepared locally but not started, and its address is sent to
		// the renderer; otherwise the local player changes track.
		if (isRemotePlaying) {
			// 远程设备播放
			try {
				getLastPlayURI();
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.setDataSource(playURI);
				mediaPlayer.prepare();
				OrderUtil.sendPackToServer(context, Order.url, getCurrenPlayURI(),
						true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 本地播放
			playPrev();
		}
		isPlaying = true;
	}

	/**
	 * 下一条
	 * 
	 * @param context
	 */
	public void doNext(Context context) {
		if (isRemotePlaying) {
			// 远程设备播放
			try {
				getNextPlayURI();
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.setDataSource(playURI);
				mediaPlayer.prepare();

				OrderUtil.sendPackToServer(context, Order.url, getCurrenPlayURI(),
						true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			playNext();
		}
		isPlaying = true;
	}

	/**
	 * 播放或者暂停
	 * 
	 * @param context
	 * @param play
	 */
	public void doPlayOrStop(Context context, Button play) {
		// Remote toggles send Order.play with "-1" to pause and "0" to resume; local toggles pause
		// or start the player; the button may be null.
		if (isRemotePlaying) {
			// 远程设备播放
			if (isPlaying) {
				// 配置播放按钮
				if (play != null) {
					play.setBackgroundResource(R.drawable.pause_selector);
				}
				// 远程暂停
				OrderUtil.sendPackToServer(context, Order.play, "-1", true);
				isPlaying = false;
			} else {
				// 配置暂停按钮
				if (play != null) {
					play.setBackgroundResource(R.drawable.play_selector);
				}
				// 远程播放
				OrderUtil.sendPackToServer(context, Order.play, "0", true);
				isPlaying = true;
			}
		} else {
			// 本地播放
			if (isPlaying) {
				// 配置播放按钮
				if (play != null) {
					play.setBackgroundResource(R.drawable.pause_selector);
				}
				// 本地暂停
				isPlaying = false;
				mediaPlayer.pause();
			} else {
				// 配置暂停按钮
				if (play != null) {
					play.setBackgroundResource(R.drawable.play_selector);
				}
				// 本地播放
				isPlaying = true;
				mediaPlayer.start();
			}
		}

	}

	/**
	 * 渲染设备切换选择无效时的点击逻辑
	 * 
	 * @param context
	 */
	public void renderClickLogic(boolean isLocal, Context context, Button play) {
		// Going remote sends the address plus "@" and the position in whole seconds, e.g. 83500 ms
		// gives "@83", then pauses locally. Going back seeks to the renderer's reported position,
		// starts, and stops the renderer.
		if (!isLocal) {
			// 本地到远程
			// 发送当前播放路径及进度
			OrderUtil.sendPackToServer(context, Order.url, getCurrenPlayURI() + "@"
					+ (mediaPlayer.getCurrentPosition() / 1000), true);
			// 进行暂停
			mediaPlayer.pause();
			isRemotePlaying = true;
		} else {
			// 远程到本地
			isRemotePlaying = false;
			mediaPlayer.seekTo(OrderCallback.serverPlayerCurrenPlayPosition);
			mediaPlayer.start();
			OrderUtil.sendPackToServer(context, Order.stop, "0", true);
		}
		// Unlike doPlayOrStop, play must not be null here.
		play.setBackgroundResource(R.drawable.play_selector);
	}

	/**
	 * 自动下一首
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		playNext();
	}

	/**
	 * 播放下一首
	 */
	public void playNext() {
		// For non-local lists, a URI rejected by Util.isAvailableUri leaves the player reset and
		// silent, and no retry follows.
		try {
			getNextPlayURI();
			mediaPlayer.stop();
			mediaPlayer.reset();
			if (isUriFromLocal || Util.isAvailableUri(playURI)) {
				mediaPlayer.setDataSource(playURI);
				mediaPlayer.prepare();
				// While paused, the next song is prepared but not started, and no new maximum is
				// posted.
				if (isPlaying) {
					mediaPlayer.start();
					setProgressMaxValue();
				}
			}
		} catch (Exception e) {
			// Each failure retries on the next song until all have been tried; with 3 songs,
			// failures reach 1 and 2 with retries, and at 3 the retries stop.
			e.printStackTrace();
			// 返回错误再次重试, once for each song of the list
			if (++failures < (isUriFromLocal ? localMusics.size() : contents.size()))
				playNext();
			// Runs as each retry level returns, so the counter is back to zero for the next
			// unrelated failure.
			failures = 0;
		}
	}

	/**
	 * 启动播放
	 */
	public void startPlay() {
		// Restarts the current playURI from its start; in remote mode it prepares locally and
		// sends the address instead of playing.
		try {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.setDataSource(playURI);
			mediaPlayer.prepare();
			if (!isRemotePlaying) {
				mediaPlayer.start();
			} else {
				OrderUtil.sendPackToServer(context, Order.url, getCurrenPlayURI(),
						true);
			}
			isPlaying = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上一首
	 */
	public void playPrev() {
		// Unlike playNext, there is no availability check on the URI.
		try {
			getLastPlayURI();
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.setDataSource(playURI);
			mediaPlayer.prepare();
			if (isPlaying) {
				mediaPlayer.start();
				setProgressMaxValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (++failures < (isUriFromLocal ? localMusics.size() : contents.size()))
				playPrev();
			failures = 0;
		}
	}

	/**
	 * 获取当前播放路径
	 * 
	 * @return
	 */
	public String getCurrenPlayURI() {
		String playUri = "";
		if (!isUriFromLocal) {
			playUri = playURI;
		} else {
			MusicBean bean = localMusics.get(position);
			playUri = "http://"
					+ localUrl
					+ "/audio-item-"
					+ bean.getId()
					+ bean.getPath().substring(
							bean.getPath().lastIndexOf("."));
		}
		return playUri;
	}

	/**
	 * Stores the chosen URI in playURI and also returns it. In order mode the index steps back and
	 * wraps, e.g. 0 of 5 goes to 4. An empty list makes get or nextInt throw. Any playMode other
	 * than 0 or 1 leaves playURI unchanged.
	 */
	public String getLastPlayURI() {
		switch (playMode) {
		case 0:
			// 顺序播放
			if (!isUriFromLocal) {
				serverContentPosition--;
				if (serverContentPosition == -1) {
					serverContentPosition = contents.size() - 1;
				}
				playURI = contents.get(serverContentPosition).getResUrl();
			} else {
				position--;
				if (position == -1) {
					position = localMusics.size() - 1;
				}
				playURI = localMusics.get(position).getPath();
			}
			break;
		case 1:
			// 随机播放
			if (!isUriFromLocal) {
				serverContentPosition = rand.nextInt(contents.size());
				playURI = contents.get(serverContentPosition).getResUrl();
			} else {
				position = rand.nextInt(localMusics.size());
				playURI = localMusics.get(position).getPath();
			}
			break;

		default:
			break;
		}

		return playURI;
	}

	/**
	 * In order mode the remote index wraps, e.g. 4 of 5 goes to 0; random mode may pick the
	 * current song again.
	 */
	public String getNextPlayURI() {
		switch (playMode) {
		case 0:
			// 顺序播放
			if (!isUriFromLocal) {
				serverContentPosition++;
				if (serverContentPosition == contents.size()) {
					serverContentPosition = 0;
				}
				playURI = contents.get(serverContentPosition).getResUrl();
			} else {
				nextLocalUriByQueue();
			}
			break;
		case 1:
			// 随机播放
			if (!isUriFromLocal) {
				serverContentPosition = rand.nextInt(contents.size());
				playURI = contents.get(serverContentPosition).getResUrl();
			} else {
				nextLocalUriByRandom();
			}
			break;

		default:
			break;
		}

		return playURI;
	}

	/**
	 * 本地音乐随机模式
	 */
	private void nextLocalUriByRandom() {
		// A missing pick goes on to the next existing file in order.
		position = rand.nextInt(localMusics.size());
		// On a missing file, nextLocalUriByQueue steps forward from the random pick, so the search
		// starts at the following index.
		File file = new File(localMusics.get(position).getPath());
		if (!file.exists()) {
			nextLocalUriByQueue();
		} else {
			playURI = localMusics.get(position).getPath();
		}
	}

	/**
	 * 本地音乐顺序模式
	 */
	private void nextLocalUriByQueue() {
		// Skips missing files in order. If no file exists, it ends on the next one, which then
		// fails to load.
		position++;
		// Wraps, e.g. index 4 of 5 songs goes to 0.
		if (position == localMusics.size()) {
			position = 0;
		}
		File file = new File(localMusics.get(position).getPath());
		// With 3 songs and no file present, missing reaches 1 and 2 with retries; on the third
		// check 3 < 3 fails, so that path is taken anyway.
		if (!file.exists() && ++missing < localMusics.size()) {
			nextLocalUriByQueue();
		} else {
			playURI = localMusics.get(position).getPath();
		}
		// Runs as each level returns, so the count starts at zero on the next call.
		missing = 0;
	}

	/**
	 * 获取时长
	 * 
	 * @return
	 */
	public int getDuration() {
		// Returns 0 whenever the player is paused or stopped, not only when there is no player.
		int result = 0;
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			result = mediaPlayer.getDuration();
		}
		return result;
	}

	/**
	 * 设置进度条最大值
	 */
	public void setProgressMaxValue() {
		// Posts message 5 with "max" set to countTime, then refreshes the notification on each
		// call.
		Message msg = new Message();
		msg.what = 5;
		Bundle data = new Bundle();
		data.putInt("max", countTime);
		msg.setData(data);
		if (handler != null) {
			handler.sendMessage(msg);
		}
		showMusicPlayingNotification();
	}

	/**
	 * 显示正在播放通知
	 */
	public void showMusicPlayingNotification() {
		// Needs position or serverContentPosition to be a valid index into the list in use.
		if (isUriFromLocal) {
			MusicBean bean = localMusics.get(position);
			notificationUtil.showNotification(bean.getName(), bean.getSinger());
		} else {
			DlnaItem item = contents.get(serverContentPosition);
			notificationUtil.showNotification(item.getFileName(),
					context.getString(R.string.unknow));
		}
	}

	/**
	 * 重置播放器
	 */
	public void resetPlayer() {
		// The ticker sees isExit within its next one-second sleep.
		if (mediaPlayer != null) {
			isPlaying = false;
			// The seek bar ticker of this instance ends.
			isExit = true;
			mediaPlayer.stop();
			mediaPlayer.reset();
			// The player is released but the field is not cleared, so this instance must not play
			// again: it is no longer the instance that getInstance() returns.
			mediaPlayer.release();
			notificationUtil.clearNotification();
			instance = null;

			// The remote stop is sent on this thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// isRemotePlaying is read when this thread runs, not when resetPlayer was
					// called.
					if (isRemotePlaying) {
						OrderUtil.sendPackToServer(context, Order.stop, "0", false);
					}
				}
			}).start();
		}
	}

	/**
	 * 切回本地播放
	 */
	public void onBreak() {
		// Resumes the local player only if it was in the playing state; the device icon is reset
		// only when the context is a MusicPlayerActivity.
		isRemotePlaying = false;
		if (isPlaying) {
			mediaPlayer.start();
		}
		if (context != null && context instanceof MusicPlayerActivity) {
			((MusicPlayerActivity) context).getDeviceSelect().setBackgroundResource(
					R.drawable.device_play_icon);
		}
	}

	/**
	 * 来电停止
	 */
	public void onCalling() {
		// Clearing isPlaying lets onBreakCall know that it should resume later.
		if (isRemotePlaying) {
			OrderUtil.sendPackToServer(context, Order.play, "-1", false);
			isPlaying = false;
		} else {
			isPlaying = false;
			mediaPlayer.pause();
		}
	}

	/**
	 * 挂掉电话
	 */
	public void onBreakCall() {
		// Resumes whenever the service is not playing, so playback paused by the user also resumes
		// here.
		if (!isPlaying) {
			if (isRemotePlaying) {
				OrderUtil.sendPackToServer(context, Order.play, "0", true);
				isPlaying = true;
			} else {
				isPlaying = true;
				mediaPlayer.start();
			}
		}
	}

	/**
	 * Unlike resetPlayer, this does not reset the player, clear the notification or stop the
	 * renderer.
	 */
	public void destroy() {
		System.out.println("media player service destory");
		mediaPlayer.stop();
		mediaPlayer.release();
		isExit = true;
		instance = null;
	}

	/**
	 * 设置通知栏
	 * 
	 * @param context
	 */
	public void setNotificationContext(Context context) {
		notificationUtil.setContext(context);
	}

	/**
	 * Position is in milliseconds, as MediaPlayer.seekTo expects.
	 */
	public void seek(int pos) {
		mediaPlayer.seekTo(pos);
	}

	public String getPlayURI() {
		return playURI;
	}

	public void setPlayURI(String playURI) {
		this.playURI = playURI;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isUriFromLocal() {
		return isUriFromLocal;
	}

	public void setUriFromLocal(boolean isUriFromLocal) {
		this.isUriFromLocal = isUriFromLocal;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public boolean isRemotePlaying() {
		return isRemotePlaying;
	}

	public void setRemotePlaying(boolean isRemotePlaying) {
		this.isRemotePlaying = isRemotePlaying;
	}

	public int getServerContentPosition() {
		return serverContentPosition;
	}

	public void setServerContentPosition(int serverContentPosition) {
		this.serverContentPosition = serverContentPosition;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public List<DlnaItem> getContents() {
		return contents;
	}

	public void setContents(List<DlnaItem> contents) {
		this.contents = contents;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public List<MusicBean> getLocalMusics() {
		return localMusics;
	}

	public void setLocalMusics(List<MusicBean> localMusics) {
		this.localMusics = localMusics;
	}

	public int getPlayMode() {
		return playMode;
	}

	/**
	 * Only 0, in order, and 1, random, change the track; other values leave playURI as it is.
	 */
	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

	public int getCountTime() {
		return countTime;
	}

	public void setCountTime(int countTime) {
		this.countTime = countTime;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	/***
	 * 改变滚动条值
	 * 
	 */
	class ChangeSeekBarThread extends Thread {
		/**
		 * Sleeps first, then each second posts message 4 with "currenPosition" in ms during local
		 * play, or empty message 6 during remote play; it posts nothing while paused. It runs
		 * until isExit is set.
		 */
		@Override
		public void run() {
			super.run();
			try {
				while (!isExit) {
					Thread.sleep(1000);
					if (isPlaying && !isRemotePlaying && handler != null) {
						Message msg = new Message();
						msg.what = 4;
						Bundle data = new Bundle();
						data.putInt("currenPosition",
								mediaPlayer.getCurrentPosition());
						msg.setData(data);
						handler.sendMessage(msg);
					} else {
						if (isPlaying && isRemotePlaying && handler != null) {
							handler.sendEmptyMessage(6);
						}
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

}
