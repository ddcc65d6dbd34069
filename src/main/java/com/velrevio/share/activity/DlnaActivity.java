/*
 * Runs the app's main sharing screen by swapping three layouts with setContentView: category
 * tiles, a content list or image grid, and an upload page. It records which layout is shown in
 * showViewType and which source fills the list in contentsListType (0 DLNA/HTTP, 1 FTP, 2 local
 * downloads, 3 to 5 music). onCreate inflates the layouts, starts a server-address lookup and
 * calls initData, which creates the FTP helper, working folders and adapters, registers the
 * broadcast receiver and binds MusicUpnpService. When the server address arrives, the receiver
 * picks paged or single-request loading and starts the FTP login, while the service connection
 * publishes a local media server and starts a UPnP search. DLNA pages are parsed from the server
 * IP plus a category path and page number; the first page loads on the calling thread and later
 * ones on worker threads that post to the shared handler. onDestroy empties the cache folders and
 * releases the service, receiver, server and bitmap.
 */
package com.velrevio.share.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrefen.airmboiutils.asyn.AsynGetServerIp;
import com.lanrefen.airmboiutils.asyn.AsynRefreshListView;
import com.lanrefen.airmboiutils.base.DlnaItem;
import com.lanrefen.airmboiutils.utils.Util;
import com.velrevio.share.R;
import com.velrevio.share.base.Constants;
import com.velrevio.share.base.DownAndUpLoadInfo;
import com.velrevio.share.base.MusicBean;
import com.velrevio.share.base.ServerFile;
import com.velrevio.share.base.Type;
import com.velrevio.share.custom.PullToRefreshView;
import com.velrevio.share.custom.adapter.DlnaContentsAdapter;
import com.velrevio.share.custom.adapter.FtpContentsAdapter;
import com.velrevio.share.custom.adapter.ImageGridAdapter;
import com.velrevio.share.custom.adapter.LocalContentsAdapter;
import com.velrevio.share.custom.adapter.MusicCategoryAdapter;
import com.velrevio.share.custom.adapter.MusicListAdapter;
import com.velrevio.share.db.ServerFileDBUtil;
import com.velrevio.share.listener.AsynLoadContent;
import com.velrevio.share.listener.AsynLoadMusicList;
import com.velrevio.share.listener.ControlBarListener;
import com.velrevio.share.listener.DeviceListRegistryListener;
import com.velrevio.share.listener.ListViewOnScrollListener;
import com.velrevio.share.listener.MyOnClickListener;
import com.velrevio.share.listener.MyOnItemClickListener;
import com.velrevio.share.listener.MyOnItemLongClickListener;
import com.velrevio.share.listener.OrderCallback;
import com.velrevio.share.service.MediaPlayerService;
import com.velrevio.share.service.MusicUpnpService;
import com.velrevio.share.tools.FTPFileOperateUtil;
import com.velrevio.share.tools.FTPUtil;
import com.velrevio.share.tools.ImageUtil;
import com.velrevio.share.tools.MediaServer;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.teleal.cling.android.AndroidUpnpService;

/**
 * 说明：UPNP和FTP客户端
 */
public class DlnaActivity extends Activity {
	/**
	 * Message code for the end of the double-press exit window. onKeyDown posts it with a 2000 ms
	 * delay, and the handler then clears isExit.
	 */
	private static final int TOGO_BACK = 7;

	/**
	 * Both views are inflated once in onCreate and reused. Each init method calls setContentView
	 * on one of them and then looks up its child views again.
	 */
	private View categoryView,contentsView;//四个分类的视图，内容显示视图（FTP、UPNP、本地）
	private View backup,download,help,music,video,image,folder,text;//备份，下载，帮助，音乐，视频，图片，文件夹，文档
	private ListView contentsListview;
	private TextView folderName;
	private View statusBar;//底部状态栏
	private Button prev,play,next;
	private ImageView albumMini;
	private TextView playingMusicName;//正在播放的音乐的名称
	private SeekBar playingProgress;
	/**
	 * Public so other classes can reach it. Its label changes by screen: sync on the category
	 * reset, delete for FTP, edit for the image grid, refresh in whole-list mode.
	 */
	public TextView sync;//文件同步(删除)
	private GridView imageGrid;
	private View uploadView;//上传视图
	private TextView back;
	private TextView selectFile;

	private MusicCategoryAdapter musicCategoryAdapter;
	private MusicListAdapter musicListAdapter;
	private FtpContentsAdapter ftpContentsAdapter;
	private DlnaContentsAdapter dlnaContentsAdapter;
	private LocalContentsAdapter localContentsAdapter; //本地内容列表适配器
	private ImageGridAdapter imageGridAdapter;

	private LayoutInflater mInflater;
	private ServerFileDBUtil serverDBUtil;

	private FTPUtil ftpUtil;// FTP上传下载工具类
	private FTPClient ftpClient;// FTP连接客户端
	private MediaServer mediaServer;
	private DeviceListRegistryListener deviceListRegistryListener;
	private AndroidUpnpService upnpService;
	/**
	 * By what the footer listeners do, mPullToRefreshView wraps the image grid (its footer calls
	 * loadimages) and mPullToRefreshViewList wraps the list (its footer calls loadList).
	 */
	private PullToRefreshView mPullToRefreshView,mPullToRefreshViewList;//ListView, GridView
	/**
	 * Owned by this activity. It is recycled before each replacement in setAlbumBitmap and again
	 * in onDestroy.
	 */
	private Bitmap albumBitmap;//播放音乐专辑的图片（播放条上显示的）


	//当前路径(如 /test)
	private String currenAbsolutePath="";
	//当前显示的视图（1 分类 2 内容列表 3 上传）
	private int showViewType = Type.showCategoriesView;
	//内容列表类型 （FTP 和 UPNP）  0 UPNP 1 FTP 2 本地  3 音乐 ...
	private int contentsListType = 0;
	//是否进入文档浏览
	private boolean isInDocument = false;
	//是否退出
	private boolean isExit=false;

	
	private File workSpace;//工作目录(SDCard/iPlayShare/download)
	private File cacheSpace;//缓存目录(SDCard/iPlayShare/cache)
	private File thumbnailSpace;//缩略图空间(SDCard/iPlayShare/thumbnail)
	private String categoryItem;
	/**
	 * Index of the next page to fetch. changeDLNAData resets it to 0 and moves it to 1 after the
	 * first fetch; each later page that arrives moves it again, so the next footer pull asks for
	 * page 1, then 2.
	 */
	private int pageNum=0;
	/**
	 * Set by the receiver from the server version. It switches between paged and single-request
	 * loading.
	 */
	private boolean isWholeList;
	private AsynRefreshListView asynRefreshListView;
	/**
	 * When true, the back action on a DLNA screen clears the grid's download selection instead of
	 * leaving the screen. Other classes set it through setCanDown.
	 */
	private boolean canDown;
	
	/**
	 * The layouts must be inflated before initCategoriesView, because it calls
	 * setContentView(categoryView). initData must run before any contents screen opens, since
	 * initContentsView hands ftpUtil to the long-click listeners.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		com.velrevio.share.tools.Util.beforeInit();
		super.onCreate(savedInstanceState);
		com.velrevio.share.tools.Util.mountSDcard(this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		categoryView = mInflater.inflate(R.layout.activity_dlna, null);
		contentsView = mInflater.inflate(R.layout.contents_list, null);
		uploadView = mInflater.inflate(R.layout.view_upload, null);
		initCategoriesView();
		
		// Looks up the server address for the current network's BSSID in the background. The
		// receiver registered in initData reacts to Util.ON_GET_SERVER_IP by reading Util.info.
		AsynGetServerIp asyn=new AsynGetServerIp(this, Util.getBSSIDString(this));
		asyn.execute("");
		initData();

	}

	/**
	 * Releases what initData and the service connection acquired. The unbind and unregister calls
	 * pair with bindService and registerBroadcastReceiver in initData.
	 */
	protected void onDestroy(){
		super.onDestroy();
		ftpUtil.destroy();
		com.velrevio.share.tools.Util.destroy();
		// Deletes only the top-level entries of the cache and thumbnail folders, so the folders
		// themselves stay for the next launch.
		for(File file : cacheSpace.listFiles()){
			file.delete();
		}
		for(File file : thumbnailSpace.listFiles()){
			file.delete();
		}
		// The null check covers a service that never connected or was disconnected, because
		// onServiceDisconnected clears upnpService.
		if(upnpService!=null){
			upnpService.getRegistry().removeListener(deviceListRegistryListener);
		}	
		if(albumBitmap!=null&&!albumBitmap.isRecycled()){
			albumBitmap.recycle();
		}
		if(mediaServer!=null){
			mediaServer.stopHttpServer();
		}
		unbindService(serviceConnection);
		manager.restartPackage(getPackageName());
		unregisterReceiver(receiver);
		// The player service is a singleton that can be absent. It is reset only when an instance
		// exists.
		MediaPlayerService mediaService=MediaPlayerService.getInstance();
		if(mediaService!=null){
			mediaService.resetPlayer();
		}
	}
	
	/**
	 * 说明：分类界面的加载
	 */
	public void initCategoriesView(){
		// findViewById searches the current content view, so every lookup below has to follow
		// setContentView. Each call attaches new listener objects to the eight tiles.
		setContentView(categoryView);
		backup = findViewById(R.id.backup);
		download = findViewById(R.id.download);
		help = findViewById(R.id.help);
		music = findViewById(R.id.music);
		video = findViewById(R.id.video);
		image = findViewById(R.id.image);
		folder = findViewById(R.id.folder);
		text = findViewById(R.id.text);

		backup.setOnClickListener(new MyOnClickListener(this));
		download.setOnClickListener(new MyOnClickListener(this));
		help.setOnClickListener(new MyOnClickListener(this));
		
		music.setOnClickListener(new MyOnClickListener(this));
		video.setOnClickListener(new MyOnClickListener(this));
		image.setOnClickListener(new MyOnClickListener(this));
		folder.setOnClickListener(new MyOnClickListener(this));
		text.setOnClickListener(new MyOnClickListener(this));
	}

	
	/**
	 * @content 进入上传页面
	 */
	public void initUploadView(){
		// The back control here returns straight to the category tiles, and the select-file
		// control is handled by MyOnClickListener.
		setContentView(uploadView);
		// The field back is reused across layouts, and this layout's button has a different id
		// (back_) from the contents layout's (back_up).
		back = findViewById(R.id.back_);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDataShare();
				
			}
		});
		selectFile=findViewById(R.id.select_file);
		selectFile.setOnClickListener(new MyOnClickListener(this));
	}
	
	/**
	 * @desc				内容列表视图的初始化
	 */
	public void initContentsView(){
		// Called at the start of each show*Listview method. Views and listeners are rebound on
		// every entry, so fields such as statusBar and playingProgress are valid only after the
		// first call.
		setContentView(contentsView);
		back=findViewById(R.id.back_up);
		back.setOnClickListener(new MyOnClickListener(this));
		sync=findViewById(R.id.sync);
		sync.setOnClickListener(new MyOnClickListener(this));
		statusBar = findViewById(R.id.statusbar);
		playingMusicName = findViewById(R.id.music_name);
		playingProgress = findViewById(R.id.play_progress);
		prev = findViewById(R.id.prev);
		next = findViewById(R.id.next);
		play = findViewById(R.id.play);
		albumMini=findViewById(R.id.album_picture_mini);
		// The five control-bar listeners are separate instances, and each gets the play button so
		// it can change its state.
		playingProgress.setOnSeekBarChangeListener(new ControlBarListener(this,play));
		prev.setOnClickListener(new ControlBarListener(this,play));
		next.setOnClickListener(new ControlBarListener(this, play));
		play.setOnClickListener(new ControlBarListener(this, play));
		albumMini.setOnClickListener(new ControlBarListener(this, play));
		folderName=findViewById(R.id.folder_name);
		contentsListview=findViewById(R.id.contents_listview);
		contentsListview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		contentsListview.setOnItemClickListener(new MyOnItemClickListener(this));
		// ftpUtil is created in initData, so this receives a live helper only when initData has
		// run first.
		contentsListview.setOnItemLongClickListener(new MyOnItemLongClickListener(this, ftpUtil));
		
		mPullToRefreshViewList = findViewById(R.id.pull_refresh_view_list);
		mPullToRefreshView = findViewById(R.id.main_pull_refresh_view);
		imageGrid=findViewById(R.id.image_grid);
		imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		imageGrid.setOnItemClickListener(new MyOnItemClickListener(this));
		imageGrid.setOnItemLongClickListener(new MyOnItemLongClickListener(this, ftpUtil));
		
		
		// A footer pull on the grid asks loadimages for the next page. The handler (message 8)
		// adds it and stops the animation.
		mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// With isWholeList set, the list is loaded in one request, so a footer pull only
				// ends the animation.
				if(isWholeList){
					mPullToRefreshView.onFooterRefreshComplete();
				}else {
					loadimages();
				}
			}
		});
		// A footer pull on the list asks loadList for the next page. The handler (message 9) adds
		// it and stops the animation.
		mPullToRefreshViewList.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				if(isWholeList){
					mPullToRefreshViewList.onFooterRefreshComplete();
				}else {
					loadList();
				}
			}
		});

		// Header pulls only end their animation; nothing is reloaded.
		mPullToRefreshViewList.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				mPullToRefreshViewList.onHeaderRefreshComplete();
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		});
	}
	
	
	/**
	 * Fetches the next list page on a worker thread, so the network call stays off the UI thread.
	 */
	public void loadList(){
		new Thread(new Runnable(){
            @Override
            public void run(){
            	// For a non-DLNA source (FTP, local, music lists) there is nothing to page. A bare
            	// message 9 just stops the footer spinner.
            	if(contentsListType!=0){
    				handler.sendEmptyMessage(9);
        			return;
        		}
    			try {
    				List<DlnaItem> list = com.velrevio.share.tools.Util.parseHtmlByUrl("http://"+Util.info.getIp()+categoryItem+pageNum);
    				// The page counter moves forward only after a fetch returns. The page goes to
    				// the UI thread with message 9, which adds it to the adapter, moves the counter
    				// and redraws. A failed fetch sends 9 with no page, so the spinner still stops.
    				handler.obtainMessage(9, list).sendToTarget();
    			} catch (IOException e) {
    				e.printStackTrace();
    				handler.sendEmptyMessage(9);
    			}
			}
		}).start();
	}

	
	/**
	 * Like loadList, but for the thumbnail category and the grid, and reported with message 8. It
	 * does not check contentsListType.
	 */
	public void loadimages(){
		new Thread(new Runnable(){
            @Override
            public void run(){
    			try {
    					List<DlnaItem> list = com.velrevio.share.tools.Util.parseHtmlByUrl("http://"+Util.info.getIp()+Constants.THUMBNAIL_CATEGORY+pageNum);
    					handler.obtainMessage(8, list).sendToTarget();
    			} catch (IOException e) {
    				e.printStackTrace();
    				handler.sendEmptyMessage(8);
    			}
			}

		}).start();
	}
	
	/**
	 * manager is kept for onDestroy. refreshDB runs before any list is built, so the database only
	 * holds entries whose local files still exist.
	 */
	void initData(){
		manager= (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		serverDBUtil = new ServerFileDBUtil(this);
		deviceListRegistryListener= new DeviceListRegistryListener(this);
		
		// The FTP helper gets this activity's handler and database helper. showFtpContentsListview
		// and the long-click listeners depend on it.
		ftpUtil = FTPUtil.getInstance(this, serverDBUtil, handler);
		// mkdirs also creates missing parent folders, so the download, cache and thumbnail folders
		// exist before any listing or cleanup.
		workSpace= new File(com.velrevio.share.tools.Util.getSDCardPath()+Constants.workSpace);
		if (!workSpace.exists()) {
			workSpace.mkdirs();
		}
		cacheSpace= new File(com.velrevio.share.tools.Util.getSDCardPath()+Constants.cacheSpace);
		if (!cacheSpace.exists()) {
			cacheSpace.mkdirs();
		}
		thumbnailSpace=new File(com.velrevio.share.tools.Util.getSDCardPath()+Constants.thumbnailCacheSpace);
		if (!thumbnailSpace.exists()) {
			thumbnailSpace.mkdirs();
		}
		refreshDB();
		musicCategoryAdapter = new MusicCategoryAdapter(this);
		musicListAdapter = new MusicListAdapter(this, new ArrayList<MusicBean>());
		Util.registerBroadCastReceiver(this,receiver);
		// BIND_AUTO_CREATE starts MusicUpnpService if needed. The connection callback then fills
		// upnpService and sets up the media server.
		bindService(new Intent(this, MusicUpnpService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Shows the player status bar only for the two music categories. contentsListType is set to 0
	 * before the fetch so that later loadList calls are not skipped.
	 */
	public void showDlnaContentsListview(String mediaType){
		initContentsView();
		if(Constants.MUSIC_CATEGORY.equals(mediaType)|| Constants.WHOLE_MUSIC_CATEGORY.equals(mediaType)){
			statusBar.setVisibility(View.VISIBLE);			
		}else{
			statusBar.setVisibility(View.GONE);	
		}
		showViewType = Type.showContentsListView;
		contentsListType = 0;
		changeDLNAData(mediaType);
	}
	/**
	 * @desc				查看音乐分类
	 */
	public void showMusicCategories(int contentsType){
		contentsListType=contentsType;
		showViewType = Type.showContentsListView;
		statusBar.setVisibility(View.VISIBLE);

		switch(contentsType){
		// Case 3 lists the music categories, and case 4 loads local music in the background
		// through AsynLoadMusicList.
		case 3:
			contentsListview.setAdapter(musicCategoryAdapter);
			break;
			case 4:
				setTitleText(getResources().getStringArray(R.array.musics)[1]);
				contentsListview.setAdapter(musicListAdapter);
				AsynLoadMusicList asyn=new AsynLoadMusicList(musicListAdapter,this);
				asyn.execute("");
				break;
			case 5:
				// Case 5 resets the type to 0, so loadList pages normally and the back action
				// follows the DLNA branch of toUp rather than returning to the music categories.
				contentsListType=0;
				setTitleText(getResources().getStringArray(R.array.musics)[0]);
				dlnaContentsAdapter = new DlnaContentsAdapter(new ArrayList<DlnaItem>(), this);
				contentsListview.setAdapter(dlnaContentsAdapter);
				contentsListview.setOnScrollListener(new ListViewOnScrollListener(dlnaContentsAdapter));
				changeDLNAData(isWholeList?Constants.WHOLE_MUSIC_CATEGORY:Constants.MUSIC_CATEGORY);
				break;
		}
	}
	
	/**
	 * This overload takes a string resource id; the one below takes literal text.
	 */
	public void setTitleText(int id){
		folderName.setText(id);
	}
	
	public void setTitleText(String text){
		folderName.setText(text);
	}
	
	/*
	 * 显示FTP的内容列表，下载列表
	 */
	public void showFtpContentsListview(){
		// If the client is missing or disconnected, it logs in during this call, before listing
		// the root.
		initContentsView();
		sync.setVisibility(View.VISIBLE);
		sync.setText(R.string.delete1);
		statusBar.setVisibility(View.GONE);
		showViewType = Type.showContentsListView;
		ftpContentsAdapter = new FtpContentsAdapter(new ArrayList<FTPFile>(), this,true);
		contentsListview.setAdapter(ftpContentsAdapter);
		contentsListview.setOnScrollListener(new ListViewOnScrollListener(ftpContentsAdapter));
		if(ftpClient == null || !ftpClient.isConnected() ){
			login();
		}
		//若当前传输队列中存在任务，显示传输的进度视图，否则显示FTP根目录的内容
		if(ftpUtil.getmQueue().size() == 0){
			changeFtpData("/",false);
		}else{
			com.velrevio.share.tools.Util.showDownAndUploadProgress(this);
		}
		contentsListType = 1;
		// This runs after changeFtpData has set the title to the server directory, so the title
		// that shows is the folder string.
		setTitleText(R.string.folder);
	}


	/**
	 * Lists the download folder's direct entries in the order listFiles returns them.
	 * Arrays.asList gives a fixed-size list backed by that array.
	 */
	public void showLocalContentsListview() {
		initContentsView();
		statusBar.setVisibility(View.GONE);
		showViewType = Type.showContentsListView;
		File[] files = workSpace.listFiles();
		localContentsAdapter=new LocalContentsAdapter(Arrays.asList(files), this);
		contentsListview.setAdapter(localContentsAdapter);
		contentsListview.setOnScrollListener(new ListViewOnScrollListener(localContentsAdapter));
		localContentsAdapter.notifyDataSetChanged();
		contentsListType=2;
		setTitleText(R.string.download);
		sync.setVisibility(View.VISIBLE);
	}
	/**
	 * @desc				根据选择的列表项，来显示内容
	 */
	public void changeDLNAData(String mediaType){
		try{
			categoryItem=mediaType;
			pageNum=0;
			// The thumbnail category shows the grid and hides the list, while every other category
			// does the reverse. A new empty adapter is set before the fetch, so a failed fetch
			// leaves an empty view.
			if(mediaType.equals(Constants.THUMBNAIL_CATEGORY)){
				sync.setVisibility(View.VISIBLE);
				sync.setText(R.string.edit);
				mPullToRefreshViewList.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				imageGridAdapter = new ImageGridAdapter(new ArrayList<DlnaItem>(), this);
				imageGrid.setAdapter(imageGridAdapter);
				imageGrid.setOnScrollListener(new ListViewOnScrollListener(imageGridAdapter));
				List<DlnaItem> list = com.velrevio.share.tools.Util.parseHtmlByUrl("http://"+Util.info.getIp()+mediaType+pageNum);
				pageNum++;
				imageGridAdapter.setDataSet(list);
				imageGridAdapter.notifyDataSetChanged();
			}else{
				mPullToRefreshViewList.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.GONE);
				dlnaContentsAdapter = new DlnaContentsAdapter(new ArrayList<DlnaItem>(), this);
				contentsListview.setAdapter(dlnaContentsAdapter);
				contentsListview.setOnScrollListener(new ListViewOnScrollListener(dlnaContentsAdapter));
				List<DlnaItem> list;
				// When isWholeList is set, the URL has no page suffix and the counter is not
				// advanced. The footer listeners skip paging in this mode.
				if(isWholeList){
					sync.setVisibility(View.VISIBLE);
					sync.setText(R.string.refresh);
					// The single-request form goes through the library's Util.parseHtmlByUrl, not
					// the app's tools Util used by the paged form.
					list = Util.parseHtmlByUrl("http://"+Util.info.getIp()+mediaType);
				}else{
					list = com.velrevio.share.tools.Util.parseHtmlByUrl("http://"+Util.info.getIp()+mediaType+pageNum);
					pageNum++;
				}
				dlnaContentsAdapter.setDataSet(list);
				dlnaContentsAdapter.notifyDataSetChanged();
			}
		}catch(IOException ex){
			ex.printStackTrace();
		}
	}

	/**
	 * The task is kept in a field because the receiver's REFRESH_LISTVIEW branch reads its result
	 * list back from it.
	 */
	public void refresh(){
        asynRefreshListView=new AsynRefreshListView(this, categoryItem);
        asynRefreshListView.execute("");
	}
	
	/**
	 * @desc				选择FTP列表的子目录
	 * @param directory
	 * @param isUp 		是否向上返回目录
	 */
	public void changeFtpData(String directory, boolean isUp){
		try {
			/**
			 * directory 分两种情况，一种是绝对路径，一种是相对路径，，待优化
			 */
			ftpClient.changeDirectory(directory);
			FTPFile[] files = ftpClient.list();
			List<FTPFile> list = new ArrayList<FTPFile>();
			for(FTPFile file : files){
				if(!".".equals(file.getName()) && !"..".equals(file.getName())){
					list.add(file);
				}
			}
			ftpContentsAdapter.setDataSet(list);
			ftpContentsAdapter.notifyDataSetChanged();
			// Going up drops the last segment, so "/music/a" becomes "/music". Going down appends
			// it: "/" plus "/" plus "music" gives "//music", which is trimmed to "/music" below.
			if(isUp){
				currenAbsolutePath = currenAbsolutePath.substring(0, currenAbsolutePath.lastIndexOf("/"));
			}else{
				currenAbsolutePath = currenAbsolutePath+"/"+directory;
			}
			if(currenAbsolutePath.startsWith("//")){
				currenAbsolutePath = currenAbsolutePath.substring(1);
			}
			// The title shows the server's own current directory, not the locally built path.
			folderName.setText(ftpClient.currentDirectory()+"");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @desc				重新列出FTP当前目录的内容
	 */
	public void changeFtpData(){
		try {
			FTPFile[] files = ftpClient.list();
			List<FTPFile> list = new ArrayList<FTPFile>();
			for(FTPFile file : files){
				if(!".".equals(file.getName()) && !"..".equals(file.getName())){
					list.add(file);
				}
			}
			ftpContentsAdapter.setDataSet(list);
			ftpContentsAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * @desc				核对SQLite数据库中保存的数据文件的路径是否有误，并清除错误数据
	 */
	public void refreshDB(){
		List<ServerFile> files = serverDBUtil.queryByLocalPath(null);
		for(ServerFile serverFile :files){
			File file = new File(serverFile.getLocalPath());
			if(!file.exists()){
				serverDBUtil.deleteByLocalPath(serverFile.getLocalPath());
			}
		}
	}
	
	/**
	 * Queues an upload for every download-folder file whose database row holds an older server
	 * modification time. For example, a stored 1000 against a local lastModified of 2000 is
	 * queued, while equal values are not.
	 */
	public void syncFile(){
		File workSpace= new File(com.velrevio.share.tools.Util.getSDCardPath()+Constants.workSpace);
		File[] fileList = workSpace.listFiles();
		List<ServerFile> list = serverDBUtil.queryByLocalPath(null);
		for(ServerFile serverFile :list ){
			// Writes each stored row's local path, server time and server path to standard output
			// for inspection.
			System.out.println("path : "+serverFile.getLocalPath()+" modification"+serverFile.getModificationOnServer()
					+" server Path : "+serverFile.getServerPath());
		}
		for(File file : fileList){
			list = serverDBUtil.queryByLocalPath(file.getAbsolutePath());
			System.out.println("size : "+list.size()+" path : "+file.getAbsolutePath()+" modification : "+file.lastModified());
			if(list.size()!=0){
				// Only the first matching row is compared. Its stored time has to parse as a long,
				// because a NumberFormatException is not caught here.
				if(Long.parseLong(list.get(0).getModificationOnServer())<new File(file.getAbsolutePath()).lastModified()){
					DownAndUpLoadInfo downAndUpLoadInfo=new DownAndUpLoadInfo(file.getName(),
							file.length(),Constants.TYPE_UPLOAD,list.get(0).getServerPath(), file.getAbsolutePath(), null);
					ftpUtil.setFile(downAndUpLoadInfo);
					ftpUtil.preTransFile();
				}
			}
		}
		// The progress view is shown even when nothing was queued.
		com.velrevio.share.tools.Util.showDownAndUploadProgress(this);
	}

	/**
	 * Returns to the category tiles and restores the contents controls to their default: sync
	 * hidden with its sync label, list container visible, grid hidden. The null checks cover the
	 * case where the contents view was never bound.
	 */
	public void showDataShare(){
		initCategoriesView();
		isInDocument = false;
		if(sync!=null){
			sync.setText(R.string.sync);
			sync.setVisibility(View.GONE);
		}
		if(mPullToRefreshViewList!=null){
			mPullToRefreshViewList.setVisibility(View.VISIBLE);
		}
		
		if(mPullToRefreshView!=null){
			mPullToRefreshView.setVisibility(View.GONE);
		}
		showViewType = Type.showCategoriesView;
	}
	
	public void showDataUpload(){
		initUploadView();
		showViewType = Type.showUploadView;
	}
	/**
	 * 登陆FTP线程
	 */
	public void loginFtp(){
		new Thread(new Runnable(){
            @Override
            public void run(){
            	for(int i =0 ; i < 5 ; i++){
					login();
					if(ftpClient != null && ftpClient.isConnected()){
						break;
					}
				}
			}
		}).start();
	}
	/**
	 * FTP登入
	 */
	public void login(){
		try{
			System.out.println("logining ftp-----------------------");
			ftpClient = ftpUtil.login(Util.info.getIp(), Constants.ftpPort, Constants.userName, Constants.pwd);
		}catch(Exception ex){
			ex.printStackTrace();
		} 
	}
	/**
	 * @desc				返回上一级
	 */
	public void toUp(){
		switch (contentsListType){
			case 0:
				if(canDown){
					canDown=false;
					sync.setText(R.string.edit);
					imageGridAdapter.clearDownList();
					imageGridAdapter.notifyDataSetChanged();
				}else {
					showDataShare();
				}
				break;
				case 1:
					if(ftpClient != null && ftpClient.isConnected()){
						try {
							// At the FTP root, back leaves to the categories. When reading the
							// directory throws, the path is reset, the categories are shown and a
							// new login starts, and the code below still tries to move up.
							if(ftpClient.currentDirectory().equals("/")){
								currenAbsolutePath = "";
								showDataShare();
								break;
							}
						} catch (Exception e1) {
							currenAbsolutePath = "";
							showDataShare();
							loginFtp();
						}
						try {
							ftpClient.changeDirectoryUp();
							// Passes the new absolute directory with isUp true. changeFtpData
							// changes to it and trims one segment from currenAbsolutePath.
							changeFtpData(ftpClient.currentDirectory(),true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						currenAbsolutePath = "";
						showDataShare();
						loginFtp();
					}
					break;
			case 2:
					showDataShare();
					break;
			case 3:
				showDataShare();
				break;
			case 4:
				showMusicCategories(3);
				break;
			case 5:
				showMusicCategories(3);
				break;
		}
	}
	/**
	 * Click handler that performs the same back step as the back key does on a contents screen.
	 */
	class listHeaderListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			toUp();
		}
	}
	/**
	 * At the categories, the first back press shows a toast and opens a 2-second window, and a
	 * second press within it finishes the activity. The upload view returns to the categories, and
	 * other screens step back with toUp.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(showViewType == Type.showCategoriesView){
				if(!isExit){
					isExit=true;
					Toast.makeText(getApplicationContext(),R.string.press_exit, Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessageDelayed(TOGO_BACK, 2000);
				}else {
					finish();
				}
			}else if(showViewType == Type.showUploadView){
				showDataShare();
			}else{
				toUp();
			}
		}
		return false;
	}
	
	/**
	 * Message codes: 3 logs in to FTP again, 4 and 6 set the seek bar position, 5 redraws the
	 * playing status, 7 ends the exit window, 8 and 9 finish a grid or list page load. Seek bar
	 * updates are applied only while the contents view (type 2) is shown, because only that layout
	 * binds it. A page of 8 or 9 comes as msg.obj and moves the page counter (null adds nothing).
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 3:
				loginFtp();
				break;
			case 4:
				if(showViewType == Type.showContentsListView){
					playingProgress.setProgress(msg.getData().getInt("currenPosition"));
				}
				break;
			case 5:
					setPlayingStatus();
				break;
			case 6:
				if(showViewType == Type.showContentsListView){
					playingProgress.setProgress(OrderCallback.serverPlayerCurrenPlayPosition);
				}
				break;
			case TOGO_BACK:
				isExit=false;
				break;
			// Message 8 carries a grid page; the adapter null check covers a message that arrives
			// before the grid adapter exists.
			case 8:
				if(msg.obj!=null){
					pageNum++;
				}
				if(imageGridAdapter!=null){
					imageGridAdapter.addDataSet((List<DlnaItem>) msg.obj);
					imageGridAdapter.notifyDataSetChanged();
				}
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case 9:
				if(msg.obj!=null){
					pageNum++;
				}
				if(dlnaContentsAdapter!=null){
					dlnaContentsAdapter.addDataSet((List<DlnaItem>) msg.obj);
					dlnaContentsAdapter.notifyDataSetChanged();
				}
				mPullToRefreshViewList.onFooterRefreshComplete();
				break;

			}
			return false;
		}
	});
	
	/**
	 * Registered in initData and unregistered in onDestroy. It runs on the main thread, so it can
	 * touch views and adapters directly.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(Util.ON_GET_SERVER_IP)){
				// isWholeList is true only when the server reports an empty version string. It
				// chooses between the paged and single-request URL forms, the music URL and the
				// adapter that showImage reads. FTP login starts once the server address is known.
				isWholeList="".equals(Util.info.getVersion());
				loginFtp();
			}else if(action.equals(Util.REFRESH_LISTVIEW)){
				// Replaces the list contents with the result of the AsynRefreshListView task
				// started by refresh.
				dlnaContentsAdapter.setDataSet(asynRefreshListView.getList());
				dlnaContentsAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * On the first connection it creates the local media server on this device's IP, adds its
	 * device to the registry and prepares content on a worker thread. Reconnections skip that step
	 * because mediaServer is already set.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			upnpService = (AndroidUpnpService) service;
			if(mediaServer == null){
				try {
					mediaServer= new MediaServer(com.velrevio.share.tools.Util.getLocalIpAddress(DlnaActivity.this),DlnaActivity.this);
					upnpService.getRegistry().addDevice(mediaServer.getDevice());
					new Thread(new Runnable() {
						@Override
						public void run() {
							com.velrevio.share.tools.Util.prepareMediaServer(DlnaActivity.this);
						}
					}).start();
				}catch (Exception e){
					// If creating the server fails, it returns before the registry listener is
					// added and before the search starts.
					return;
				}
			}
			upnpService.getRegistry().addListener(deviceListRegistryListener);
			// Search asynchronously for all devices
			upnpService.getControlPoint().search();// 获取设备
		}

		public void onServiceDisconnected(ComponentName className) {
			upnpService = null;
		}
	};
	/**
	 * Opens ImageShowActivity on the chosen uri, along with the image entries of the current
	 * source. Entries count as images when their MIME type contains "image", such as image/jpeg.
	 * Other source types send an empty list.
	 */
	public void showImage(String uri) {
			Intent intent = new Intent(this, ImageShowActivity.class);
			intent.putExtra("url", uri);
			ArrayList<String> list = new ArrayList<String>();
			// For DLNA, the image URLs come from the list adapter when isWholeList is set and
			// from the grid otherwise, filtered by MIME type. The current page number is passed
			// along with them.
			if (contentsListType == 0) {
				intent.putExtra("pageNum",pageNum );
				List<DlnaItem> items;
				if(isWholeList){
					items =dlnaContentsAdapter.getDataSet();
				}else {
					items = imageGridAdapter.getDataSet();
				}
				for (DlnaItem item : items) {
					String mimeType = com.velrevio.share.tools.Util.getMimeTypeByFileName(item.getFileName());
					if (mimeType != null && mimeType.contains("image")) {
						list.add(item.getResUrl());
					}
				}
			}else if(contentsListType == 2){
				for(File file : localContentsAdapter.getDataSet()){
					String mimeType = com.velrevio.share.tools.Util.getMimeTypeByFileName(file.getName());
					if (mimeType != null && mimeType.contains("image")) {
						// Local entries are passed as absolute file paths rather than URLs.
						list.add(file.getAbsolutePath());
					}
				}
			}
			intent.putStringArrayListExtra("urls", list);
			startActivity(intent);
	}
	
	/**
	 * A uri that does not start with "http" counts as local. For example, a path under the SD card
	 * gives isUriFromLocal true, and an http address gives false.
	 */
	public void playMusic(final String uri,boolean isDownload){
		Intent intent=new Intent(this, MusicPlayerActivity.class);
		intent.putExtra("playURI", uri);
		intent.putExtra("isUriFromLocal", !uri.startsWith("http"));
		intent.putExtra("isDownload", isDownload);
		startActivity(intent);
	}
	/**
	 * Sets the seek bar's maximum to the service's count time and the play button's background
	 * from its playing state (play_selector while playing, pause_selector otherwise). It then
	 * shows the current track from the local list or the server list.
	 */
	public void setPlayingStatus(){
		MediaPlayerService mediaService= MediaPlayerService.getInstance();
		// The bar is drawn only once the contents view has been bound, as a new instance has not.
		if(mediaService!=null && playingProgress!=null){
			playingProgress.setMax(mediaService.getCountTime());
			if(mediaService.isPlaying()){
	    		play.setBackgroundResource(R.drawable.play_selector);
			}else{
	    		play.setBackgroundResource(R.drawable.pause_selector);
			}
			if(mediaService.isUriFromLocal()){
				MusicBean bean=mediaService.getLocalMusics().get(mediaService.getPosition());
				albumMini.setImageResource(R.drawable.album_picture);
				playingMusicName.setText(bean.getName());
				// The local track's id and album id are stored as strings and are parsed to long
				// for the artwork lookup.
				setAlbumBitmap(Long.parseLong(bean.getId()), Long.parseLong(bean.getAlbum_id()));
			}else{
				albumMini.setImageResource(R.drawable.album_picture);
				DlnaItem item=mediaService.getContents().get(mediaService.getServerContentPosition());
				playingMusicName.setText(item.getFileName());
			}
		}
	}
	
	/**
	 * @desc				批量删除Selected中的文件
	 */
	public void batchDelete(){
		try{
			List<String> list =ftpContentsAdapter.getSelectedList();
			if(ftpContentsAdapter == null || list.size() == 0){
				return;
			}
			for(String path : list){
				FTPFileOperateUtil.removeFTPFile(ftpUtil.getFtpClient(), path, false);
			}
			ftpContentsAdapter.setSelectedList(new ArrayList<String>());
			changeFtpData();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}


	
	/**
	 * Hands the handler to the player service so that its progress and status messages reach this
	 * instance. The bar is then redrawn from the current state.
	 */
	protected void onResume() {
		MediaPlayerService mediaService= MediaPlayerService.getInstance();
		if(mediaService!=null){
			mediaService.setHandler(handler);
			mediaService.setNotificationContext(this);
			setPlayingStatus();
		}
		super.onResume();
		
	}
	/**
	 * Recycles the previous artwork before loading the next to free its pixel memory. When no
	 * artwork is found, the default album image is shown.
	 */
	public void setAlbumBitmap(long songId,long albumId){
		if(albumBitmap!=null){
			albumBitmap.recycle();
			albumBitmap =null;
		}
		albumBitmap=ImageUtil.getArtwork(this, songId, albumId, false);
		if(albumBitmap!=null){
			albumMini.setImageBitmap(albumBitmap);
		}else{
			albumMini.setImageResource(R.drawable.album_picture);
		}
	}
	public void togoDocument(DlnaItem item) {
		// Passes this activity, true, and 1024*1024*10 (10485760) to AsynLoadContent, which
		// handles the item in the background.
		AsynLoadContent asyn=new AsynLoadContent(this, true, 1024*1024*10);
		asyn.execute(item);
	}

	public int getContentsListType() {
		return contentsListType;
	}

	public void setContentsListType(int contentsListType) {
		this.contentsListType = contentsListType;
	}

	public String getCurrenAbsolutePath() {
		return currenAbsolutePath;
	}

	public void setCurrenAbsolutePath(String currenAbsolutePath) {
		this.currenAbsolutePath = currenAbsolutePath;
	}

	public boolean isInDocument() {
		return isInDocument;
	}

	public void setInDocument(boolean isInDocument) {
		this.isInDocument = isInDocument;
	}

	public String getCategoryItem() {
		return categoryItem;
	}

	public void setCategoryItem(String categoryItem) {
		this.categoryItem = categoryItem;
	}




	public ImageGridAdapter getImageGridAdapter() {
		return imageGridAdapter;
	}

	public void setImageGridAdapter(ImageGridAdapter imageGridAdapter) {
		this.imageGridAdapter = imageGridAdapter;
	}


	/**
	 * Set in initData and used in onDestroy.
	 */
	private ActivityManager manager;
	/**
	 * Item id 0 is About and id 1 is Exit, and onOptionsItemSelected switches on these same ids.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.about);
		menu.add(0, 1, 1, R.string.exit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			Util.showVersion(this,"iPlayShare",R.drawable.ic_launcher);
			break;
		case 1:
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * toUp reads this flag to decide whether back clears the grid's selection or leaves the
	 * screen.
	 */
	public boolean isCanDown() {
		return canDown;
	}

	public void setCanDown(boolean canDown) {
		this.canDown = canDown;
	}
	
	
}
