/*
 * Full-screen activity that shows an image loaded from the URL in its intent extra. onCreate reads
 * the screen size, sets margins, starts the loading animation and runs ImageLoaderTask on a new
 * thread. Results come back through DetailHandler, which reads the package-private view fields and
 * frameBitmap, so these must be set before a message arrives.
 */
package mobi.ralvoto.guide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.ralvoto.guide.common.GuideConstants;

public class Detail_Activity extends Activity {

	ImageView animatedImage;
	ImageView loadingImage;
	LinearLayout loadingLayout;
	TextView statusText;
	/**
	 * Read by DetailHandler on message 0, so it must hold the frame before that message is sent.
	 */
	Bitmap frameBitmap;
	
    private int screenWidth;
    private int screenHeight;
    
    Handler handler = new DetailHandler(this);

    /**
     * 此方法说明 layout界面图片初始化
     * 
     * **/
    private void layoutImages(){
    	
    	statusText = (TextView)findViewById(IdResources.statusText);
    	loadingImage = (ImageView)findViewById(IdResources.loadingImage);
    	
    	int margin = (int)(screenWidth/12.3f);       
        // The image's top and bottom margin is half of screenHeight/6.4 minus a fixed offset. 480
        // px gives 75, which is under 80, so 37-28 = 9. 320 px gives 50, and 25-28 < 0, so the
        // margins are 0. 800 px gives 125, so 62-18 = 44.
        int verticalMargin = (int)(screenHeight/6.4f);       
        animatedImage = (ImageView)findViewById(IdResources.animatedImage);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams)animatedImage.getLayoutParams();
        //不同分辨率适配      
        if(verticalMargin < 80){           
        	if((verticalMargin/2 - 28) < 0){        		
        		lp1.setMargins(0,0,0,0);
        	}else{    
        		 lp1.setMargins(0, verticalMargin / 2 - 28, 0, verticalMargin / 2 - 28);       
        	}
        }else{
        	  lp1.setMargins(0, verticalMargin / 2 - 18, 0, verticalMargin / 2 - 18);
        }
        animatedImage.setLayoutParams(lp1);
       
        
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) loadingImage.getLayoutParams();
        // Places the loading image near mid-screen; for example, 800 px high gives a 360 px top
        // margin.
        lp2.setMargins(0, (int) screenHeight /2 - 40, 0, 0);
        loadingImage.setLayoutParams(lp2);
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutResources.detail);
        DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
	    screenHeight = displayMetrics.heightPixels;
        Intent intent = getIntent();
        String url = intent.getStringExtra(GuideConstants.EXTRA_URL);        
        loadingLayout = (LinearLayout)findViewById(IdResources.loadingLayout);           
        // Uses screenWidth and screenHeight, which are read just above.
        layoutImages();
        ((AnimationDrawable)loadingImage.getBackground()).start();
        // The animation start above assumes the view background is an AnimationDrawable. The fetch
        // runs off the main thread.
        Thread imageLoadThread = new Thread(new ImageLoaderTask(this,url));
        imageLoadThread.start();
        //点击替换切换         
        animatedImage.setOnTouchListener(new TouchListener(this));            
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes here, then the key still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
