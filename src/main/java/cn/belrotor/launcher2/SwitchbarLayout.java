/*
 * Shows a bar of five quick toggles for auto-rotate, Wi-Fi, Bluetooth, mobile data and screen
 * brightness. The constructor sets up the Wi-Fi receiver callback, the Bluetooth manager callback,
 * the mobile data manager and two brightness observers; the observers are not registered yet.
 * onFinishInflate binds the five icons, and each click runs a toggle that changes a system setting
 * or radio and updates its icon. The Wi-Fi and Bluetooth callbacks redraw their icons as the state
 * changes. startObserving and stopObserving register and release the receivers and observers as a
 * pair, and startObserving also redraws every icon. setLauncher must be called before a brightness
 * click, because the window brightness is set on the launcher.
 */
package cn.belrotor.launcher2;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.belrotor.launcher2.util.BitmapEffects;
import cn.belrotor.launcher2.util.BluetoothCallBack;
import cn.belrotor.launcher2.util.BluetoothManager;
import cn.belrotor.launcher2.util.MobileDataManager;
import cn.belrotor.launcher2.util.WifiCallback;
import cn.belrotor.launcher2.util.WifiController;
import cn.belrotor.launcher2.util.WifiStatusReceiver;

import mobi.ralvoto.launcher7hdpro.R;

public class SwitchbarLayout extends RelativeLayout implements View.OnClickListener, 
															   WifiCallback,
															   BluetoothCallBack {
	/**
	 * By index: 0 is rotation, 1 is Wi-Fi, 2 is Bluetooth, 3 is mobile data and 4 is brightness.
	 * The slots stay null until onFinishInflate, which is why the callbacks check for null.
	 */
	ImageView[] iconViews = new ImageView[5];
	private Context context;
	private WifiController wifiController;
	private BluetoothManager bluetoothManager;
	private MobileDataManager mobileDataManager;
	
	private BrightnessModeObserver brightnessModeObserver;
	private BrightnessObserver brightnessObserver;
	
	/**
	 * A single handler is shared by both brightness observers.
	 */
	private Handler handler = new BrightnessHandler(this);
	
	private Uri brightnessModeUri;
	private Uri brightnessUri;
	
	/**
	 * The last values read from the system settings, or set by a toggle. cycleBrightness works out
	 * the next step from these values.
	 */
	int brightnessMode;
	int brightness;
	private Launcher launcher;

	public SwitchbarLayout(Context context) {
		this(context, null);
	}
	
	public SwitchbarLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchbarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.context = context;
		
		wifiController = new WifiController(this.context);
		// The Wi-Fi receiver is registered here, and again in startObserving after a
		// stopObserving.
		WifiStatusReceiver.getInstance().setCallback(this);
        WifiStatusReceiver.getInstance().register(this.context);
		
		bluetoothManager = BluetoothManager.getInstance(BitmapEffects.fromContext(this.context));
		bluetoothManager.setCallback(this);
		
		mobileDataManager = new MobileDataManager(this.context);
		
		brightnessModeUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
		// Created here, but registered with the content resolver only in startObserving.
		brightnessModeObserver = new BrightnessModeObserver(this, this.context, handler);
		
		brightnessUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		brightnessObserver = new BrightnessObserver(this, this.context, handler);
	}
	
	/**
	 * Falls back to 100 when the setting cannot be read.
	 */
	private int readBrightness(Context context) {
		int brightness = 100;
        try {
            brightness = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            // keep the default value
        }
        return brightness;
    }
	
	/**
	 * Falls back to 0, which is SCREEN_BRIGHTNESS_MODE_MANUAL, when the setting cannot be read.
	 */
	private int readBrightnessMode(Context context) {
		int brightnessMode = 0;
		try {
			brightnessMode = Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Exception e) {
            // keep the default value
        }
	    return brightnessMode;
	 }
	
	/**
	 * Both transitional states share the in-progress icon. Any other state leaves the icon
	 * unchanged.
	 */
	private void updateBluetoothIcon(int state) {
		if (iconViews[2] != null) {
			switch (state) {
			case BluetoothAdapter.STATE_ON:
				iconViews[2].setImageResource(R.drawable.bluetooth_on);
				break;
			case BluetoothAdapter.STATE_OFF:
				iconViews[2].setImageResource(R.drawable.bluetooth_off);
				break;
			case BluetoothAdapter.STATE_TURNING_ON:
			case BluetoothAdapter.STATE_TURNING_OFF:
				iconViews[2].setImageResource(R.drawable.bluetooth_ing);
				break;
			}
		}
	}
	
	/**
	 * Must run after inflation, since findViewById finds the child icons only once they exist.
	 */
	private void bindViews() {
		iconViews[0] = (ImageView) findViewById(R.id.switch_bar_iv_1);
		iconViews[1] = (ImageView) findViewById(R.id.switch_bar_iv_2);
		iconViews[2] = (ImageView) findViewById(R.id.switch_bar_iv_3);
		iconViews[3] = (ImageView) findViewById(R.id.switch_bar_iv_4);
		iconViews[4] = (ImageView) findViewById(R.id.switch_bar_iv_5);
		
		iconViews[0].setOnClickListener(this);
		iconViews[1].setOnClickListener(this);
		iconViews[2].setOnClickListener(this);
		iconViews[3].setOnClickListener(this);
		iconViews[4].setOnClickListener(this);
	}
	
	private void updateRotationIcon() {
		if (isAutoRotateEnabled()) {
			iconViews[0].setImageResource(R.drawable.auto_rotate_enabled);
		} else {
			iconViews[0].setImageResource(R.drawable.auto_rotate_locked);
		}
	}
	
	private boolean isAutoRotateEnabled() {
		// A value of 1 means auto-rotate is on. A missing setting reads as 0, which counts as
		// locked.
		int accelValue = Settings.System.getInt(getContext().getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);
		if (accelValue == 1) {
			return true;
		}
		return false;
	}
	
	private void updateWifiIcon() {
        if (wifiController.isWifiEnabled()) {
        	iconViews[1].setImageResource(R.drawable.wifi_enabled);
        } else if (wifiController.isWifiEnabling()) {
        	iconViews[1].setImageResource(R.drawable.wifi_enabling);
        } else {
        	iconViews[1].setImageResource(R.drawable.wifi_disabled);
        }
	}
	
	/**
	 * The icon is not changed here. onWifiStatusChanged redraws it when the receiver reports the
	 * new state.
	 */
	private void toggleWifi() {
        if (!wifiController.isWifiEnabled()) {
        	wifiController.enableWifi();
        } else {
        	wifiController.disableWifi();
        }
	}
	
	private void refreshBluetoothIcon() {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Shows the off icon when the device has no Bluetooth adapter.
        if (adapter != null) {
            iconViews[2].setImageResource((bluetoothManager.isEnabled(adapter)
                    ? R.drawable.bluetooth_on : R.drawable.bluetooth_off));
        } else {
        	iconViews[2].setImageResource(R.drawable.bluetooth_off);
        }
	}
	
	/**
	 * The values cycleBrightness produces map as follows: 55 shows low, because the high icon
	 * needs more than 55; 128 shows high; 200 shows highest; automatic mode shows the auto icon
	 * whatever the brightness.
	 */
	private void updateBrightnessIcon() {
		Context context = getContext();
		brightnessMode = readBrightnessMode(context);
        brightness = readBrightness(context);

        if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
        	iconViews[4].setImageResource(R.drawable.brightness_auto);
        } else if(brightness > 55 && brightness < 200) {
        	iconViews[4].setImageResource(R.drawable.brightness_high);
        } else if (brightness >= 200) {
        	iconViews[4].setImageResource(R.drawable.brightness_highest);
        } else {
        	iconViews[4].setImageResource(R.drawable.brightness_low);
        }
	}

	/**
	 * Steps through automatic, then manual 55, then 128, then 200, then back to automatic with
	 * 128. A manual value under 128, such as 100, jumps to 128, and anything from 128 to 199 goes
	 * to 200. Any exception thrown here is caught and dropped, and by then the fields may already
	 * hold the new values.
	 */
	private void cycleBrightness() {
		try {
			if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				brightness = 55;
				brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
			}else{
				if (brightness < 128) {
					brightness = 128;
					brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
				} else if (brightness < 200) {
					brightness = 200;
					brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
				} else {
					brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
					brightness = 128;
				}
			}
			
			if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
				WindowManager.LayoutParams lp = launcher.getWindow().getAttributes();
				// Scales 0–255 down to the window's 0–1 range; for example, 128 becomes about
				// 0.502.
				lp.screenBrightness = Float.valueOf(brightness)*(1f/255f);	
				launcher.getWindow().setAttributes(lp);
			} else {
				WindowManager.LayoutParams lp = launcher.getWindow().getAttributes();
				lp.screenBrightness = Float.valueOf(brightness)*(1f/255f);	
				launcher.getWindow().setAttributes(lp);
			}
			
			Settings.System.putInt(context.getApplicationContext().getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
			// The brightness level is written only in manual mode. In automatic mode only the mode
			// itself is stored.
			if (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
				Settings.System.putInt(context.getApplicationContext().getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, brightness);
			}
		} catch (Exception e) {
			// ignore failures to change the brightness
        }
	}

	/**
	 * Reads the current state of all five settings and redraws every icon. startObserving calls it
	 * when the bar is shown again.
	 */
	public void refreshIcons() {
		updateRotationIcon();
		updateWifiIcon();
		refreshBluetoothIcon();
		updateMobileDataIcon();
		updateBrightnessIcon();
	}

	@Override
	public void onWifiStatusChanged(int stateOrError) {
    	if (iconViews[1] != null) {
			// States not listed here, such as disabling, leave the icon unchanged.
			switch (stateOrError) {
			case WifiManager.WIFI_STATE_ENABLED:
				iconViews[1].setImageResource(R.drawable.wifi_enabled);
				break;
			case WifiManager.WIFI_STATE_DISABLED:
				iconViews[1].setImageResource(R.drawable.wifi_disabled);
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				iconViews[1].setImageResource(R.drawable.wifi_enabling);
				break;
			}
		}
	}

	@Override
	public void onMobileDataChanged(boolean enable) {
		if (iconViews[3] != null) {
			iconViews[3].setImageResource(enable ? R.drawable.gprs_on : R.drawable.gprs_off);
		}
	}

	public void startObserving() {
		// stopObserving let the receivers go; the bar is shown again.
		WifiStatusReceiver.getInstance().setCallback(this);
		WifiStatusReceiver.getInstance().register(this.context);
		// Fetches the manager again, because stopObserving calls BluetoothManager.release().
		bluetoothManager = BluetoothManager.getInstance(BitmapEffects.fromContext(this.context));
		bluetoothManager.setCallback(this);
		refreshIcons();
		context.getContentResolver().registerContentObserver(brightnessModeUri, false,
				brightnessModeObserver);
		context.getContentResolver().registerContentObserver(brightnessUri, false,
				brightnessObserver);
	}

	@Override
	public void onBluetoothStateChanged(int bluetoothState) {
		updateBluetoothIcon(bluetoothState);
	}

	/**
	 * Undoes everything startObserving registered, so the two must be called in pairs.
	 */
	public void stopObserving() {
		WifiStatusReceiver.getInstance().unregister();
		BluetoothManager.release();
		context.getContentResolver().unregisterContentObserver(brightnessModeObserver);
		context.getContentResolver().unregisterContentObserver(brightnessObserver);
	}

	public void toggleAutoRotate() {
		// The icon is switched before the setting is written, flipping between 1 and 0.
		if (!isAutoRotateEnabled()) {
			iconViews[0].setImageResource(R.drawable.auto_rotate_enabled);
			Settings.System.putInt(getContext().getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 1);
		} else {
			iconViews[0].setImageResource(R.drawable.auto_rotate_locked);
			Settings.System.putInt(getContext().getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0);
		}
	}

	public void toggleBluetooth() {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The icon jumps straight to the target state, and onBluetoothStateChanged replaces it
		// with the state the manager reports later. Without an adapter, nothing happens.
		if (adapter != null) {
			if (bluetoothManager.isEnabled(adapter)) {
				bluetoothManager.disable(adapter);
				iconViews[2].setImageResource(R.drawable.bluetooth_off);
			} else {
				bluetoothManager.enable(adapter);
				iconViews[2].setImageResource(R.drawable.bluetooth_on);
			}
		}
	}
	
	/**
	 * Also reached through onMobileDataChanged, which sets the same icons from the reported value.
	 */
	protected void updateMobileDataIcon() {
		if (mobileDataManager.isMobileDataEnabled()) {
        	iconViews[3].setImageResource(R.drawable.gprs_on);
        } else {
        	iconViews[3].setImageResource(R.drawable.gprs_off);
        }
	}

	public void toggleMobileData() {
		if (mobileDataManager.isMobileDataEnabled()) {
			mobileDataManager.disableMobileData();
		} else {
			mobileDataManager.enableMobileData();
		}
		
		//在网络状态发生变化后再更新图标
		try {
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		updateMobileDataIcon();
	}

	/**
	 * cycleBrightness must run first, because updateBrightnessIcon reads the settings back. If a
	 * write failed, the icon therefore shows the state that is actually stored.
	 */
	public void toggleBrightness() {
		cycleBrightness();
		updateBrightnessIcon();
	}

	@Override
	public void onClick(View v) {
		// The five icon ids dispatch, in index order, to rotation, Wi-Fi, Bluetooth, mobile data
		// and brightness.
		switch (v.getId()) {
        case R.id.switch_bar_iv_1:
        	toggleAutoRotate();
            break;
        case R.id.switch_bar_iv_2:
        	toggleWifi();
            break;
        case R.id.switch_bar_iv_3:
        	toggleBluetooth();
            break;
        case R.id.switch_bar_iv_4:
        	toggleMobileData();
            break;
        case R.id.switch_bar_iv_5:
        	toggleBrightness();
            break;
        default:
            break;
        }
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}

	/**
	 * cycleBrightness uses this launcher's window to apply the brightness.
	 */
	public void setLauncher(Launcher launcher) {
		this.launcher = launcher;
	}
}
