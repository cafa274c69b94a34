/*
 * The app's home screen: six focusable tab views drive a ViewPager of six fragments, and moving
 * D-pad focus onto a tab switches the page as well as marking it selected. Each time the screen
 * starts, checkSession either sends the user to MainActivity when no server address is known, or
 * loads the home recommendations once on a background single-thread executor. The result is cached
 * in MyApplication and posted as a sticky EventBus event for the fragments. Back must be pressed
 * twice within three seconds to leave. A ReLoginEvent instead returns the user to MainActivity
 * with caches cleared.
 */
package com.lanvelor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.fragment.AccountFragment;
import app.fragment.BaseLazyFragment;
import app.fragment.LiveTvFragment;
import app.fragment.MoviesFragment;
import app.fragment.NewestFragment;
import app.fragment.RecommendFragment;
import app.fragment.SeriesFragment;
import app.util.AppLogger;

import com.lanvelor.adapter.DramaPagerAdapter;
import com.lanvelor.application.MyApplication;
import com.lanvelor.jni.ErrorMessages;
import com.lanvelor.model.FinishEvent;
import com.lanvelor.model.ReLoginEvent;
import com.lanvelor.model.VodHpRecmdResp;
import com.lanvelor.service.HomeWatcherReceiver;
import com.lanvelor.view.FocusLayout;
import com.lanvelor.view.NoKeyFocusViewPager;
import com.lanvelor.view.StatusBar;
import com.fun.tv.go.south.R;
import com.google.gson.Gson;
import com.tvbus.engine.TVService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页面
 */
@SuppressLint("NewApi")
public class NewHomeActivity extends BaseActivity implements OnFocusChangeListener,OnClickListener{
    private AppLogger log = AppLogger.getInstance();
    private NoKeyFocusViewPager viewPager;
    private DramaPagerAdapter adapter;
	private LinearLayout sportTab,recommendTab,newestTab,filmTab,seriesTab,aboutTab;
	private List<BaseLazyFragment> list;
	private StatusBar statusBar;
	private Context context;
    /**
     * Runs HomePageDramaGetTask one at a time; it is shut down in onDestroy, after which no
     * further task can be queued on it.
     */
    private ExecutorService threadPool = Executors.newSingleThreadExecutor();
    
    /**
     * 聚焦提示
     */
	private FocusLayout focusLayout;
    /**
     * True between a first Back press and either the 3000 ms reset by backHandler or the next
     * checkSession; a Back press while true exits.
     */
    private boolean isExit = false;
    /**
     * Set first in onDestroy so that late focus callbacks from the tab views no longer move the
     * pager.
     */
    private boolean destroyed=false;
    /**
     * Set by the second Back press before finish(). Only that exit ends the whole app in
     * onDestroy; the other ways this screen finishes (relogin, AccountFragment) open MainActivity
     * in this same process.
     */
    private boolean exiting = false;
    
	/**
	 * On the Back exit, destroying this screen ends the whole app. Killing the own process means
	 * the lines after it run only on the other paths.
	 */
	protected void onDestroy() {
		log.info("onDestroy.....");
		destroyed=true;
		// Pairs with registerHomeWatcher in onCreate.
		unregisterReceiver(homeWatcher);//解注册
        if (statusBar != null) {
            statusBar.unregisterReceivers();
        }
        // shutdown() lets a task already running finish but refuses new ones.
        threadPool.shutdown();
        if (exiting) {
            EventBus.getDefault().post(new FinishEvent());
            Process.killProcess(Process.myPid());
        }
        super.onDestroy();
        viewPager.removeOnPageChangeListener(onPageChangeListener);

    }


    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_home_new);
		//设置全屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
        setupPager();
		registerHomeWatcher(this);//注册
	}

	/**
	 * The list order fixes the page indices used by selectTab: 0 live TV, 1 recommend, 2 newest, 3
	 * movies, 4 series, 5 account.
	 */
	private void setupPager() {
        list = new ArrayList<> ();
        list.add(new LiveTvFragment());
        list.add(new RecommendFragment());
        list.add(new NewestFragment());
        list.add(new MoviesFragment());
        list.add(new SeriesFragment());
        list.add(new AccountFragment());
        adapter = new DramaPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        adapter.setDramas(list);
        // With six pages, a limit of five on each side keeps every fragment alive once created, so
        // switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(5);
	    viewPager.addOnPageChangeListener(onPageChangeListener);
        viewPager.setCurrentItem(0);
		// Focusing the first tab runs onFocusChange, which marks it selected and shows page 0.
		sportTab.requestFocus();
	}
	private void initViews() {
	    viewPager = findViewById(R.id.main_viewPager);
		sportTab = findViewById(R.id.sportTabView);
		recommendTab = findViewById(R.id.recommendTabView);
		newestTab = findViewById(R.id.newestTabView);
		filmTab = findViewById(R.id.filmTabView);
		seriesTab=findViewById(R.id.seriesTabView);
		aboutTab=findViewById(R.id.aboutTabView);

		sportTab.setOnFocusChangeListener(this);
		recommendTab.setOnFocusChangeListener(this);
		newestTab.setOnFocusChangeListener(this);
		filmTab.setOnFocusChangeListener(this);
		seriesTab.setOnFocusChangeListener(this);
		aboutTab.setOnFocusChangeListener(this);

		sportTab.setOnClickListener(this);
		recommendTab.setOnClickListener(this);
		newestTab.setOnClickListener(this);
		filmTab.setOnClickListener(this);
		seriesTab.setOnClickListener(this);
		aboutTab.setOnClickListener(this);
		

		// The focus overlay is laid over the whole content and follows global focus changes
		// through registerFocusListener; onPageSelected shows it only on page 0.
		focusLayout = new FocusLayout(this);
		focusLayout.setUseAnime(false);
		registerFocusListener();
		addContentView(focusLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		statusBar = findViewById(R.id.status_bar);
		// Keeps D-pad focus from landing on the status bar between the tabs.
		statusBar.setFocusable(false);
	}
	 @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen re-checks the server address and
        // retries a missing recommendation load.
        checkSession();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }   
    //加载视频资源
    class HomePageDramaGetTask extends AsyncTask<Void, Void, VodHpRecmdResp> {
    	
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * A null reply is reported to resultHandler as code 302 and a non-zero ret_code as itself;
         * both return null, so onPostExecute also shows the no-data toast.
         */
        @Override
        protected VodHpRecmdResp doInBackground
            (Void... params) {
            VodHpRecmdResp vodHpRecmdResp=MyApplication.getInstance().getVideoApi().getHomeRecommend();
            if (vodHpRecmdResp == null) {
            	resultHandler.sendEmptyMessage(302);
                return null;
            }
            if (vodHpRecmdResp.getRet_code() != 0) {
            	resultHandler.sendEmptyMessage(vodHpRecmdResp.getRet_code());
                return null;
            }
            
            return vodHpRecmdResp;
        }

        @Override
        protected void onPostExecute(VodHpRecmdResp vodHpRecmdResp) {
            super.onPostExecute(vodHpRecmdResp);
            if (vodHpRecmdResp == null) {
            	Toast.makeText(context, context.getResources().getString(R.string.no_data),Toast.LENGTH_LONG).show(); 
                return;
            }
            log.info("电视剧data=" + new Gson().toJson(vodHpRecmdResp.getData().getSeries()));
            // Caching here makes checkSession skip the request on later starts; the sticky post
            // lets fragments that subscribe later still get the latest data.
            MyApplication.getInstance().setVodRecmdData(vodHpRecmdResp.getData());
            //主页推荐数据
            EventBus.getDefault().postSticky(vodHpRecmdResp.getData());
            sportTab.requestFocus();
        }
    }
	/**
	 * 服务器地址为空时打开MainActivity，否则加载首页推荐数据
	 ***/
    private void checkSession() {
        isExit = false;

        // MainActivity is opened without finishing this screen.
        if (TextUtils.isEmpty(ErrorMessages.serverAddress)) {
        	openMainActivity();
        }else {
        	 // Only fetched while nothing is cached, so each process loads the recommendations
        	 // once unless caches are cleared.
        	 if (MyApplication.getInstance().getVodRecmdData()==null) {//内存中没有数据，去获取一遍
                 new HomePageDramaGetTask().executeOnExecutor(threadPool);
        	}
		}
        
    }

	private void registerFocusListener() {
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(focusLayout);
    }

    @Override
	public void onBackPressed() {
		log.info("onBackPressed");
		// Second press within the 3-second window: the TV service and video API are stopped, then
		// the UI thread is blocked for 500 ms before finish().
		if (isExit) {
			MyApplication.getInstance().stopTvService();
			MyApplication.getInstance().getVideoApi().quit();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			exiting = true;
			finish();
		} else {
			isExit = true;
			// Message 1001 after 3000 ms clears isExit, so a second press four seconds later only
			// shows the toast again.
			backHandler.sendEmptyMessageDelayed(1001, 3000);
			Toast.makeText(this, getResources().getString(R.string.back_txt), Toast.LENGTH_LONG).show();
		}
	}
    
    private void openMainActivity() {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        // NEW_TASK puts MainActivity in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only the first page uses the focus overlay; it is refreshed before being shown again
            // so it matches the current focus.
            if (position == 0) {
                focusLayout.refresh();
                focusLayout.setVisibility(View.VISIBLE);
            } else {
                focusLayout.setVisibility(View.INVISIBLE);
            }
        }
    };
    /**
     * Created on the UI thread, so its message arrives there; only what == 1001 has an effect.
     */
    private Handler backHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1001) {
				isExit = false;
			}
		};
	};
    
    
    @Override
	public void onFocusChange(View view, boolean hasFocus) {
    	if (destroyed) return;
    	// Only gaining focus acts: all six tabs are cleared, the focused one is marked, and the
    	// pager follows, so D-pad movement alone switches pages.
    	if(hasFocus){
    		clearTabSelection();
        	setViewSelected(view, true);
        	selectTab(view);
    	}
	}

	@Override
	public void onClick(View view) {

		selectTab(view);
		// setCurrentItem has already updated the current index, so reset() reaches the fragment of
		// the clicked tab.
		list.get(viewPager.getCurrentItem()).reset();
	}

	private void clearTabSelection(){
		setViewSelected(sportTab, false);
		setViewSelected(recommendTab, false);
		setViewSelected(newestTab, false);
		setViewSelected(filmTab, false);
		setViewSelected(seriesTab, false);
		setViewSelected(aboutTab, false);
	}
	
	/**
	 * The selected state goes to the layout's direct children, not to the layout itself; any view
	 * that is not a LinearLayout is left unchanged.
	 */
	private void setViewSelected(View v, boolean selected){
		if(v instanceof LinearLayout){
			LinearLayout linearLayout = (LinearLayout)v;
			for(int i = 0; i < linearLayout.getChildCount(); i++){
				linearLayout.getChildAt(i).setSelected(selected);
			}
		}
	}

	private void selectTab(View view){
		if(destroyed) return;
		// An id outside the six tabs leaves the page unchanged.
		switch (view.getId()) {
		case R.id.sportTabView:
			viewPager.setCurrentItem(0);
			break;
		case R.id.recommendTabView:
			viewPager.setCurrentItem(1);
			break;
		case R.id.newestTabView:
			viewPager.setCurrentItem(2);
			break;
		case R.id.filmTabView:
			viewPager.setCurrentItem(3);
			break;
		case R.id.seriesTabView:
			viewPager.setCurrentItem(4);
			break;
		case R.id.aboutTabView:
			viewPager.setCurrentItem(5);
			break;
		}

	}

	private HomeWatcherReceiver homeWatcher=null;

    private void registerHomeWatcher(Context context){
	    homeWatcher=new HomeWatcherReceiver();
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the Home key is pressed, among other
        // cases.
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeWatcher, homeFilter);

    }
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ReLoginEvent event) {
		// exiting stays false here, so onDestroy leaves the process running for MainActivity.
		stopService(new Intent(this, TVService.class));
        MyApplication.getInstance().clearCaches();
		openMainActivity();
		finish();
	}
	private void installApk(String path) {
        if (TextUtils.isEmpty(path)) return;
        File file = new File(path);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(String apkPath) {
        installApk(apkPath);
	}
	private Handler resultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			log.info("videoResultHandler what=" + msg.what);
			if (resultHandler == null) return;
			// 107 shows nothing; 101 and every other code, including the 302 used for a null
			// reply, show the text from ErrorMessages.
			switch (msg.what) {
				case 107:
					// 107 不弹出提示
					break;
	
				case 101:
					Toast.makeText(context, ErrorMessages.getErrorMessage(context, 101), Toast.LENGTH_LONG)
							.show();
					
					break;
				default:
					Toast.makeText(context, ErrorMessages.getErrorMessage(context, msg.what), Toast.LENGTH_LONG).show();
					break;
			}
		}
	};
}
