/*
 * Lists apps under header rows for the main item, the items and the extra items. An icon shows
 * what percentage of their total size is installed. onCreate wires the views, builds the adapter
 * on the shared items list, creates the loading dialog and starts AppListLoader with GuideHandler.
 * The handler stores the ScanResult in appData and calls refreshItems, which onResume also calls
 * so install states are re-read. The link, the dialog's cancel button and Back all reach
 * openTarget, which starts the activity named in the intent or finishes.
 */
package mobi.ralvoto.guide;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ralvoto.guide.common.GuideConstants;
import mobi.ralvoto.guide.common.LoadingDialog;
import mobi.ralvoto.guide.data.AppItem;
import mobi.ralvoto.guide.data.ItemAdapter;
import mobi.ralvoto.guide.data.ScanResult;
import mobi.ralvoto.guide.loader.AppListLoader;
import mobi.ralvoto.guide.service.apkDownLoaderService;

public class Guide_Activity extends Activity {
	/**
	 * Replaced by GuideHandler on messages 0 and 3. It starts as a new ScanResult, so onResume can
	 * refresh before loading ends.
	 */
	ScanResult appData;
	
	private String targetClass;	
	private SharedPreferences prefs;
	private String prefsName = "version";
	private ItemAdapter listAdapter;
	
	/**
	 * This is the same list object the adapter was built on, so refreshItems changes it in place
	 * and never replaces it.
	 */
	private ArrayList items;
	private Button openButton;
	ListView listView;
	LoadingDialog progressDialog;
	/**
	 * Recomputed from zero by each refreshItems call; installedSize/totalSize drives the progress
	 * icon.
	 */
	private int installedSize;
	private int totalSize = 0;
	private TextView linkText;	
	/**
	 * Set by loadIconForPercent, then scaled and drawn on by createProgressIcon.
	 */
	Bitmap iconBitmap;	
	private ImageView progressImage;	
	TextView emptyText;	
	private int screenWidth;
    private int screenHeight;

    Handler handler = new GuideHandler(this);

    /**
     * 设置安装进度提示图片，此方法对图片进行选择
     * 
     * @param ipercent
     * 当前的安装进度
     * */
    private void loadIconForPercent(int ipercent) {
        // Buckets are 10 wide and include their upper bound. 10 gives progress10, 95 gives
        // progress99, and 100, anything above 100 or any negative value gives progressFull.
        if (ipercent >= 0 && ipercent <= 10) {
            iconBitmap = ((BitmapDrawable) this.getResources().getDrawable(
                    DrawableResources.progress10)).getBitmap();
        } else if (ipercent > 10 && ipercent <= 20) {
            iconBitmap = ((BitmapDrawable) this.getResources().getDrawable(
                    DrawableResources.progress20)).getBitmap();
        } else if (ipercent > 20 && ipercent <= 30) {
            iconBitmap = ((BitmapDrawable) this.getResources().getDrawable(
                    DrawableResources.progress30)).getBitmap();
        } else if (ipercent > 30 && ipercent <= 40) {
            iconBitmap = ((BitmapDrawable) this.getResources().getDrawable(
                    DrawableResources.progress40)).getBitmap();
        } else if (ipercent > 40 && ipercent <= 50) {
            iconBitmap = ((BitmapDrawable) this.getResources().getDrawable(
                    DrawableResources.progress50)).getBitmap();
        } else if (ipercent > 50 && ipercent <= 60) {
            iconBitmap = ((BitmapDrawable) this.getResources().getDrawable(
                    DrawableResources.progress60)).getBitmap();
        } else if (ipercent > 60 && ipercent <= 70) {
            iconBitmap = ((BitmapDrawable) this.getResources().getDrawable(
                    DrawableResources.progress70)).getBitmap();
        } else if (ipercent > 70 && ipercent <= 80) {
            iconBitmap = ((BitmapDrawable) this.getResources().getDrawable(
                    DrawableResources.progress80)).getBitmap();
        } else if (ipercent > 80 && ipercent <= 90) {
            iconBitmap = ((BitmapDrawable) this.getResources().getDrawable(
                    DrawableResources.progress90)).getBitmap();
        } else if (ipercent > 90 && ipercent < 100) {
            iconBitmap = ((BitmapDrawable) this.getResources().getDrawable(
                    DrawableResources.progress99)).getBitmap();
        } else {
            iconBitmap = ((BitmapDrawable) this.getResources().getDrawable(
                    DrawableResources.progressFull)).getBitmap();
        }        
    }
    
    /**
     * 此方法说明 将条目的大小换算为占总大小的百分比
     * 
     * @param item 列表条目
     * */
    private void setPercentText(AppItem item) {
        // Sets the item's percent to its share of totalSize, for example "250" of 1000 gives "25".
        // A size that does not parse as an int throws NumberFormatException. Items with a null size
        // are left unchanged.
        if (totalSize != 0 && item.getSize() != null) {//判断总大小不为零且AppItem大小存在
        	int filesize = Integer.valueOf(item.getSize()).intValue();//获得int型的文件大小
        	float temp = (float)filesize/(float)totalSize * 100;//计算百分比
        	// The percentage is truncated, not rounded: 333 of 1000 is 33.3 and becomes 33.
        	item.setPercent(String.valueOf((int) temp));
        } else {
            return;
        }
    }

    /**
     * 此方法说明 判断屏幕尺寸，确定使用何种图片显示
     * 
     * **/
    private boolean isLargeScreen() {
        // "window" is the WINDOW_SERVICE name. Dividing pixels by dpi on each axis gives inches.
        Display display = ((WindowManager) getSystemService("window"))
                .getDefaultDisplay();//获得当前窗口的显示方式
        
        DisplayMetrics displayMetrics = new DisplayMetrics();//获得屏幕参数
        display.getMetrics(displayMetrics);
        
        double widthSquared = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi,
                2.0D);
        double heightSquared = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi,
                2.0D);
        
        // Diagonal in inches. 1280x800 px at 160 dpi is 8 by 5 inches, about 9.4, so it counts as
        // large. 1080x1920 at 440 dpi is about 2.5 by 4.4, about 5.0, so it does not.
        double diagonal = Math.sqrt(widthSquared + heightSquared);
        
        return diagonal >= 7.5D;
    }

    /**
     * 此方法说明 界面应用程序列表的条目刷新
     * 
     * **/
    final void refreshItems() {
        AppItem item;
        // Everything is rebuilt from appData on each call, so header rows and totals do not pile
        // up across calls.
        items.clear();
        totalSize = 0;
        installedSize = 0;
        /* 主条目放在列表最前 */
        item = appData.getMainItem();
        if (item != null) {
            AppItem headerItem = new AppItem();
            headerItem.setTitle(getResources().getString(StringResources.mainItemTitle));
            headerItem.setType(GuideConstants.TYPE_MAIN_HEADER);
            items.add(headerItem);
            // The main item's size counts as installed without any install-state check. A size
            // that is not an int throws NumberFormatException.
            totalSize = Integer.valueOf(item.getSize()).intValue();
            installedSize = totalSize;
            items.add(item);
        }
        
        /* 第二组条目 */
        ArrayList guideitems = appData.getItems();
        if (guideitems != null && guideitems.size() != 0) {
            AppItem tmpItem = new AppItem();
            tmpItem.setTitle(getResources().getString(StringResources.itemsTitle));
            tmpItem.setType(GuideConstants.TYPE_ITEMS_HEADER);
            items.add(tmpItem);
            
            for (int j = 0; j < guideitems.size(); j++) {
                totalSize += Integer.valueOf(
                        ((AppItem) guideitems.get(j)).getSize()).intValue();
                items.add(guideitems.get(j));
                // Every item adds to totalSize; only items in a state other than
                // STATE_NOT_INSTALLED add to installedSize.
                if (!((AppItem) guideitems.get(j)).getInstallState(getPackageManager(), this)
                        .equals(GuideConstants.STATE_NOT_INSTALLED)) {
                    installedSize += Integer.valueOf(
                            ((AppItem) guideitems.get(j)).getSize())
                            .intValue();
                }
            }
        }
        
        /* 第三组条目 */
        guideitems = appData.getExtraItems();
        if (guideitems != null && guideitems.size() != 0) {
            AppItem tmpItem = new AppItem();
            tmpItem.setTitle(getResources().getString(StringResources.extraItemsTitle));
            tmpItem.setType(GuideConstants.TYPE_EXTRA_HEADER);
            items.add(tmpItem);
            
            for (int k = 0; k < guideitems.size(); k++) {
                totalSize += Integer.valueOf(
                        ((AppItem) guideitems.get(k)).getSize()).intValue();
                items.add(guideitems.get(k));
                if (!((AppItem) guideitems.get(k)).getInstallState(getPackageManager(), this)
                        .equals(GuideConstants.STATE_NOT_INSTALLED)) {
                    installedSize += Integer.valueOf(
                            ((AppItem) guideitems.get(k)).getSize())
                            .intValue();
                }
            }
        }
        
        // Percentages need the final totalSize, so they are set in a second pass. Example: main
        // 500, one item of 300 installed and one of 200 not. Totals are 1000 and 800, rows get 50,
        // 30 and 20, and the icon shows 80%. With totalSize 0, the float 0/0 is NaN and the int
        // cast gives 0%.
        if (items.size() > 0) {
            for (int j = 0; j < items.size(); j++) {
                setPercentText((AppItem) items.get(j));
            }
        }
        //顶部图片安装进度的修改  
        progressImage.setImageBitmap(createProgressIcon(152, ((int) ((float) installedSize / (float) totalSize * 100.0F))));
        progressImage.invalidate();
        // The adapter reads items directly, so it must be told the list changed.
        listAdapter.notifyDataSetChanged();
    }
    
    //启动所要控制的activity     
    final void openTarget() {
        // The target is an activity in this app's own package, named by the EXTRA_TARGET_CLASS
        // extra. Starting it leaves this activity open; with no target, this activity finishes.
        if (targetClass != null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getPackageName(),
                    targetClass));
            startActivity(intent);
        } else {
            finish();
        }
    }
    
	/**
	 * Adds 0.5 and truncates, which rounds to nearest for non-negative values: 52.55 gives 53 and
	 * 21.09 gives 21.
	 */
	public int divideRounded(float lhs, float rhs) {
		return (int) ((lhs / rhs) + 0.5F);
	}
    
	/**生成中心显示百分比文字的进度图片
     * @param px 进度圆圈的基准尺寸
     * @param mProgress 当前进度百分比
     * @return  返回生成的进度图片
     */  
	public Bitmap createProgressIcon(int px, int mProgress)
    {
		//  	进度图片中心文字显示的进度的绘制
	    	loadIconForPercent(mProgress);

	    	final float xScale = (float) screenWidth / 640.0f;//进度控件的宽高缩放比例
	        final float yScale = (float) screenHeight / 960.0f;
	        // d is the smaller of the width and height ratios to a 640x960 base. For 720x1280
	        // these are 1.125 and 1.333, so d is 1.125.
	        float d =xScale > yScale ? yScale : xScale; //根据屏幕大小自动做圆圈的调整        
			
			// 按照固定宽度缩放图片  
			Bitmap mProgressBit = iconBitmap;

			// The icon is scaled evenly so its height becomes screenWidth/5.3; for example, 720 px
			// wide gives about 135.8 px.
			float iconSize = (float)this.screenWidth/5.3f;//获得进度图片的宽高度
	        float multi = (float) iconSize/mProgressBit.getHeight(); // 缩放比例  
	        Matrix matrix = new Matrix();  
	        matrix.postScale(multi,multi);  
	        mProgressBit = Bitmap.createBitmap(mProgressBit, 0, 0, mProgressBit.getWidth(), mProgressBit.getHeight(), matrix, true);  
	        // A Canvas can only draw into a mutable bitmap, so an immutable result is copied
	        // first.
	        if (!mProgressBit.isMutable()) {
	            mProgressBit = mProgressBit.copy(Bitmap.Config.ARGB_8888, true);
	        }
			
	        Paint paint = new Paint();
	        paint.setAntiAlias(true);//抗锯齿

	        Canvas canvas = new Canvas(mProgressBit);
	        canvas.drawBitmap(mProgressBit, 0, 0, paint);
	        
	        paint = new Paint();
	        paint.setAntiAlias(true);
	        paint.setColor(getResources().getColor(GuideColors.PRIMARY_COLOR));
	        paint.setTextAlign(Paint.Align.CENTER);
	        
	        
	        // Shrinks from 50 by 1 until "100%", the widest label, is narrower than half of
	        // px*d+30. With px 152 and d 1.125 the limit is (171+30)*0.5 = 100.5 px.
	        float textSize = 50;
	        while (true){
	        	paint.setTextSize(textSize);
		        if (paint.measureText("100%") < ((int)(px*d) + 30) * 0.5f){
		        	break;
		        }
		        textSize--;
	        }
	        
	        // The text is centred horizontally, with its baseline lowered by max(25, size)/3 in
	        // integer maths. Size 40 lowers it by 13; any size under 25 lowers it by 8.
	        canvas.drawText(mProgress+"%", mProgressBit.getWidth()/2, 
		        	      (mProgressBit.getHeight()/2+Math.max(25, (int)textSize)/3), paint);
	        return mProgressBit;
    }
	
	/**
	 * Closes the loading dialog first so its window is not left attached to a finishing activity.
	 */
	public void finish() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		super.finish();
	           
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);            
    	// Must come before setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutResources.guide);
        DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
	    screenHeight = displayMetrics.heightPixels;
	    // onDestroy clears this static field only while it still points here, so a newer instance
	    // keeps its reference.
	    apkDownLoaderService.guideActivity = (Guide_Activity) this;
        Intent intent = getIntent();
        
        if (intent != null) {
            targetClass = intent.getStringExtra(GuideConstants.EXTRA_TARGET_CLASS);
        } else {
            targetClass = null;
        }
        
        // Created before the adapter below, which is built on this same list.
        items = new ArrayList();
        prefs = this.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        appData = new ScanResult();

        progressImage = (ImageView) findViewById(IdResources.progressImage);
        listView = (ListView) findViewById(IdResources.appList);
        emptyText = (TextView) findViewById(IdResources.emptyText);
        
        linkText = (TextView) findViewById(IdResources.linkText);
        linkText.setOnClickListener(new LaunchClickListener(this));
        openButton = (Button) findViewById(IdResources.openButton);   
        openButton.getBackground().setAlpha(190);
         
        openButton.setOnClickListener(new OpenButtonListener(this));
        
        listAdapter = new ItemAdapter(this, items, targetClass);
        listView.setAdapter(listAdapter);
        
        progressDialog = LoadingDialog.create(this, getResources().getString(StringResources.loadingMessage), false);
        // The dialog's cancel button closes the dialog and goes to openTarget.
        Button cancelButton = (Button) progressDialog.findViewById(IdResources.cancelButton);
        cancelButton.setOnClickListener(new DismissLaunchClickListener(this));
        // The handler's messages fill appData and refresh the list.
        AppListLoader.getInstance(this).load(handler,prefs);
        // Margins are fractions of the screen size, rounded by divideRounded. On a 720x1280 phone,
        // linkText gets a left margin of 48 and a bottom margin of 21, and progressImage gets a
        // top margin of 113 and a right margin of 53.
        if (isLargeScreen()) {
            float margin = (float)screenWidth/9.5f;
            float verticalMargin = (float)screenHeight/40.7f;
            FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) linkText.getLayoutParams();
            lp3.setMargins(divideRounded(margin, 1.0F), 0, 0, divideRounded(verticalMargin, 1.0F));
            linkText.setLayoutParams(lp3);
            
            margin = (float)screenWidth/9.7f;
            verticalMargin = (float)screenHeight/19.3f;
            FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams) progressImage.getLayoutParams();
            lp4.setMargins(0, divideRounded(verticalMargin, 1.0F), divideRounded(margin, 1.0F), 0);
            progressImage.setLayoutParams(lp4);
            
        } else {
        	float margin = (float)screenWidth/15.0f;
            float verticalMargin = (float)screenHeight/60.7f;
            FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) linkText.getLayoutParams();
            lp3.setMargins(divideRounded(margin, 1.0F), 0, 0, divideRounded(verticalMargin, 1.0F));
            linkText.setLayoutParams(lp3);
            margin = (float)screenWidth/13.7f;
            verticalMargin = (float)screenHeight/11.3f;              
            FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams) progressImage.getLayoutParams();
            lp4.setMargins(0, divideRounded(verticalMargin, 1.0F), divideRounded(margin, 1.0F), 0);
            progressImage.setLayoutParams(lp4);
        }
        progressDialog.setListener(new LoadingDialogListener(this));
	}
	
	@Override
    protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		if (apkDownLoaderService.guideActivity == this) {
			apkDownLoaderService.guideActivity = null;
		}
        super.onDestroy();
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the dialog and opens the target, then the key goes on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (progressDialog != null && progressDialog.isShowing()) {
    			progressDialog.cancel();
    		}
        	openTarget();
        }
        return super.onKeyDown(keyCode, event);
    }
    protected void onResume() {    	
    	// Rebuilds the list on every return so install states, percentages and the icon are
    	// re-read.
    	refreshItems();
        super.onResume();
    }
    
}
