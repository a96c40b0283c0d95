/*
 * Shows an about screen made of a resource-driven list and a footer view pinned to the bottom of
 * the settings root layout, and holds the actions that the listener and callback objects created
 * here can call back into. Those objects each receive this activity, and the package-private
 * methods and fields (shareApp, openFeedback, loadModules, checkForUpdate, showUpdateDialog,
 * openMarket, updateInfo, marketUrl) are what they can reach. Several calls depend on order:
 * openFeedback does nothing until setLauncher has stored a launcher, sendStatus drops messages
 * until initContent has finished, and showUpdateDialog and openMarket need updateInfo and
 * marketUrl to be set first.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.DialogBuilder;
import cn.belrotor.ioslikeui.Dimens;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfoLoader;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.UsageCollector;
import cn.belrotor.report.DeviceInfo;

import java.util.Locale;

import mobi.ralvoto.module.ModuleLoader;
import mobi.ralvoto.launcher7hdpro.R;

public class AboutUsActivity extends AbsSettingsActivity {
    
    /**
     * Static, so it is shared by every instance of this activity. openFeedback checks it for null,
     * and openFeedbackPage reads the feedback URL through its resources.
     */
    private static Launcher launcher;
    /**
     * Uptime of the last footer tap, kept together with clickCount by countBuildInfoTap.
     */
    private long lastClickTime;
    private int clickCount;
    private Toast toast=null;
    
    
    public static void setLauncher(Launcher la){
    	launcher=la;
    }
    

	@Override
	protected void initContent() {
		setTitle(getString(R.string.menu_about));
		
		SettingInfoLoader info=SettingInfoLoader.getInstance(this, R.array.settings_begin, R.array.settings_end);
		IosLikeListContainer list=new IosLikeListContainer(this);
		list.setItems(info.getList(R.array.about_us));
		list.getListView().setOnItemClickListener(new AboutItemClickListener(this));
		addView(list);
		
		//作为悬浮的组件加入
		View bottom=LayoutInflater.from(this).inflate(R.layout.about_bottom_layout, null);
		TextView title=(TextView) bottom.findViewById(R.id.about_bottom_title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.titleTextSize);
		bottom.setOnClickListener(new AboutBottomClickListener(this));
		// The footer is added to the root layout with the height of one list item and aligned to
		// the parent bottom, so it sits on top of the list content rather than inside it.
		RelativeLayout root=(RelativeLayout) findViewById(R.id.ioslikeui_settings_main);
		RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.height=Dimens.itemHeight;
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(bottom, param);

		// Created last, so any sendStatus call made while the views are still being built is
		// ignored.
		createMessageHandler();
	}
	//显示toast
	private void showToast(int resId) {
		// Cancelling the previous toast makes rapid calls replace it instead of queuing several
		// toasts; any exception from creating or showing the toast is swallowed.
		if (toast != null)
			toast.cancel();
		try {
			toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
			toast.show();
		} catch (Exception e) {
		}
	}
	
	private Handler messageHandler;
	/**
	 * Statuses sent before createMessageHandler creates the handler at the end of initContent are
	 * dropped. Every message uses what=1 and carries the status in arg1.
	 */
	final void sendStatus(int status){
		if(messageHandler!=null){
			final Message msg=messageHandler.obtainMessage();
			msg.what=1;
			msg.arg1=status;
			messageHandler.sendMessage(msg);
		}
	}
	
	/**
	 * The first tap, or any tap more than 800 ms after the previous one, arms the counter at 5.
	 * Each tap within 800 ms of the previous one decrements it, so with taps 0, 300, 600, 900,
	 * 1200 and 1500 ms apart the sixth tap reaches 0 and shows the builder and build time.
	 */
	final void countBuildInfoTap() {
		long now = SystemClock.uptimeMillis();
		if (now >= lastClickTime && now <= lastClickTime + 800) {// 在800毫秒内连续点击
			if (--clickCount == 0) {// 连续点击次数已满，显示构建信息
				String log = String.format("Builder: %s\nTime:%s",
						LauncherApplication.buildLogBuilder,
						LauncherApplication.buildLogTime);
				Toast.makeText(getBaseContext(), log, Toast.LENGTH_LONG)
						.show();
				lastClickTime = 0;
			}
		} else {
			clickCount = 5;
		}

		lastClickTime = now;
	}
	
	/**
	 * Produces clientID=<id>&channelID=<channel>&locale=<locale>, where the locale comes from
	 * Locale.toString, for example en_US. The values are appended as they are.
	 */
	final String buildUpdateQuery(){
		final StringBuilder sb = new StringBuilder();
		sb.append("clientID")
		  .append("=")
		  .append(DeviceInfo.getClientId(this));
		sb.append("&")
		  .append("channelID")
		  .append("=")
		  .append(UsageCollector.getChannel(AboutUsActivity.this));
		sb.append("&")
		  .append("locale")
		  .append("=")
		  .append(Locale.getDefault().toString());
		
		return sb.toString();
	}
	
    /*创建状态消息的处理器*/
    private void createMessageHandler() {

    	// A Handler built without a Looper uses the looper of the calling thread, here the thread
    	// that runs initContent.
    	messageHandler=new Handler(new MessageCallback(this));
    }
    
    /**
     * Sends plain text through a chooser, and logs any failure to start it.
     */
    final void shareApp() {
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain"); 
			intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.share_subject));  
			intent.putExtra(Intent.EXTRA_TEXT, getShareText()); 
			startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    final void openFeedback() {
    	if(launcher!=null){
    		openFeedbackPage();
    	}

    }
    
    /**
     * Does nothing when the application has no module loader.
     */
    final void loadModules() {
        LauncherApplication app = (LauncherApplication) getApplication();
        ModuleLoader helper = app.getLoader();
        if (helper != null) {
            helper.load();
        }
    }
    
	String updateInfo;
	String marketUrl;
    Handler updateHandler=null;
	/**
	 * The handler is created once, on the calling thread, before the first worker thread starts,
	 * and is reused afterwards. Each call starts a new thread.
	 */
	final void checkForUpdate() {
		if(updateHandler==null){
			updateHandler=new Handler(new UpdateCallback(this));
		}
		
		new Thread(new UpdateRunnable(this)).start();
	}
	
	final void showUpdateDialog(){
		// Throws if updateInfo is still null. Only the literal escaped sequence &lt;br/&gt; is
		// removed.
		String str=updateInfo.replaceAll("&lt;br/&gt;", "");
		DialogBuilder builder = new DialogBuilder(this);
		builder.setTitleResId(R.string.title_update)
		       .setMessage(str)
		       .setIconVisible(false)
		       .setFirstButton(R.string.now_update, new NowUpdateListener(this))
		       .setSecondButton(R.string.wait_update, new WaitUpdateListener(this))
		       .show();

	}
	
	final void openMarket(){
		final Intent it=new Intent("android.intent.action.VIEW",Uri.parse(marketUrl));
		startActivity(Intent.createChooser(it, "Select market"));
	}
    private void openFeedbackPage() {
    	final Intent intent = new Intent();
    	intent.setAction("android.intent.action.VIEW");
    	Uri contentUrl = Uri.parse(launcher.getResources().getString(R.string.user_feedback_url));
    	intent.setData(contentUrl);
    	try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Picks one entry at random from share_contents and fills its first two format arguments with
	 * the application name. With 3 entries and a random value of 0.7, the index is (int) 2.1 = 2.
	 * An empty array falls back to the single share_content string.
	 */
	private String getShareText(){
		String[] shareConents = getResources().getStringArray(R.array.share_contents);
		String content = null;
		if(shareConents.length>0){
			int num = (int)(Math.random()*shareConents.length);
			String appName = getResources().getString(R.string.application_name);
			content = String.format(shareConents[num],appName,appName);
		}else{
			content = getString(R.string.share_content);
		}
		return content;
	}
}
