/*
 * Hosts a full-screen WebView for a help or service page and bridges it to the native SDK, the
 * device and the app process. The page starts from the GM_WEBVIEW_URL extra. Layout is decided in
 * onCreate from configured orientation, display-cutout extras and screen size, then re-decided by
 * configuration changes and an accelerometer listener that swaps bar and border sides. Navigation
 * the page requests is screened in shouldOverrideUrlLoading: external schemes go to other apps,
 * and marker URLs handled by interceptUrl run native actions. Results come back through
 * jsCallback. Image upload, file chooser, photo saving and microphone access share pending-state
 * fields across dialogs, permission results and onActivityResult, so those steps must finish in
 * order.
 */
package com.netease.unisdk.gmbridge5.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.aidl.GMRemoteService;
import com.netease.unisdk.gmbridge5.data.I18nInfo;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.unisdk.gmbridge5.device.BatteryInfo;
import com.netease.unisdk.gmbridge5.device.DeviceInfo;
import com.netease.unisdk.gmbridge5.device.DeviceUtil;
import com.netease.unisdk.gmbridge5.imgupload.IUploadFinishListener;
import com.netease.unisdk.gmbridge5.imgupload.ImgManager;
import com.netease.unisdk.gmbridge5.imgupload.UploadInfo;
import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.provider.GmFileProvider;
import com.netease.unisdk.gmbridge5.receiver.BatteryReceiver;
import com.netease.unisdk.gmbridge5.receiver.IBatteryChangeListener;
import com.netease.unisdk.gmbridge5.utils.BitmapUtil;
import com.netease.unisdk.gmbridge5.utils.FileUtil;
import com.netease.unisdk.gmbridge5.utils.PermissionUtil;
import com.netease.unisdk.gmbridge5.utils.ResIdReader;
import com.netease.unisdk.gmbridge5.utils.UriUtil;
import com.netease.unisdk.gmbridge5.view.SaveImageConfirmDialog;
import com.netease.unisdk.gmbridgelib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The subclass GMWebviewActivityEx is singled out by instanceof checks, and every orientation
 * request in this class is skipped for it.
 */
public class GMWebviewActivity extends Activity {

    /**
     * Intent extra key for the URL loaded at start; its host is also the only origin allowed
     * microphone access in onPermissionRequest.
     */
    public static final String GM_WEBVIEW_URL = "GM_WEBVIEW_URL";

    /**
     * Intent extra key telling onCreate the screen has a display cutout, which turns on margins or
     * black-border handling.
     */
    public static final String GM_HASCUTOUT = "GM_HASCUTOUT";
    /**
     * Cutout size extras; initBlackBorder uses the smaller of the two as the thickness of the
     * border strips.
     */
    public static final String CUTOUT_WIDTH = "CUTOUT_WIDTH";
    public static final String CUTOUT_HEIGHT = "CUTOUT_HEIGHT";

    /**
     * Request codes for the upload-to-URL flow that interceptUrl starts; onActivityResult sends
     * these results to startUpload.
     */
    public static final int REQUEST_CODE_PICK_FROM_ALBUM = 323;
    public static final int REQUEST_CODE_PICK_FROM_CAMERA = 324;

    /**
     * Request codes used when a page file input opened the chooser (mPickImgByHtml); their results
     * go to uploadResultMessage instead.
     */
    public static final int REQUEST_CODE_PICK_FROM_ALBUM_HTML = 325;
    public static final int REQUEST_CODE_PICK_FROM_CAMERA_HTML = 326;

    /**
     * Permission request codes; onRequestPermissionsResult branches on them and
     * showPermissionReasonDialog picks its message by them.
     */
    private static final int REQUEST_PERMISSIONS_CAMERA_REQUEST_CODE = 327;

    private static final int REQUEST_PERMISSIONS_RECORD_AUDIO = 328;
    
    private static final int REQUEST_PERMISSIONS_STORAGE_REQUEST_CODE = 329;
    
    /**
     * True when onCreate chose the landscape layout (right-hand bar); static, so it keeps the
     * value from the last created instance.
     */
    public static  boolean orientationVar;

    /**
     * Most recently created instance, published for getInstance and cleared in onDestroy only
     * while it still points to this one.
     */
    private static GMWebviewActivity sInstance;

    private static final String TAG = "gm_bridge";

    private WebView mWebView;
    private RelativeLayout mTopNavigationBar;
    private RelativeLayout mRightNavigationBar;

    private LinearLayout mBlackBorderRight;
    private LinearLayout mBlackBorderTop;

    private RelativeLayout mContentView;

    private FrameLayout mFullscreenVideoView;

    private ProgressBar progressBar;

    /**
     * Set only for a cutout on releases before P; fitContentView then adds fixed 90-pixel margins
     * instead of cutout window modes.
     */
    private boolean mSetContentMarginFlag;
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Pending chooser callbacks from the WebView; only one is answered, with the array form first,
     * and uploadResultMessage nulls it afterwards.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageAboveL;

    /**
     * File path the camera writes to; read by the camera result handlers and cleared once an
     * upload or chooser answer completes.
     */
    private String mCameraImgPath;

    /**
     * Marker URL that started an image upload; startUpload builds its UploadInfo from it and does
     * nothing while it is empty.
     */
    private String mRemoteUrl;

    /**
     * Callback for the video view the page made fullscreen; showWebView tells it the view was
     * hidden.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    
    private BatteryReceiver mBatteryReceiver;
    
    private I18nInfo mI18n;
    
    /**
     * True while page video fills the screen; it blocks orientation-driven layout changes in
     * onConfigurationChanged and in the sensor listener.
     */
    private boolean mFullscreenVideoViewShowing;

    /**
     * Non-null while a refresh spin runs; it works as the busy flag for the refresh button and
     * keeps the animation looping.
     */
    private RotateAnimation mRefreshRotateAnimation;
    
    /**
     * Battery snapshot taken from the first battery broadcast; merged into device info for the
     * csa/info marker, and stays null until it arrives.
     */
    private BatteryInfo mBatteryInfo;

    /**
     * True while the image dialog serves a page file input rather than an upload marker; it
     * selects request codes and the answer path.
     */
    private boolean mPickImgByHtml;

    /**
     * Set when a dialog item is chosen, so the dismiss listener can tell a choice from a cancel.
     */
    private boolean mImgPickDialogOnClick;

    /**
     * Scroll offsets saved per page URL when leaving it, and re-applied when that URL finishes
     * loading again.
     */
    private Map<String, Integer> mPagescrollXMap = new HashMap<>();
    private Map<String, Integer> mPagescrollYMap = new HashMap<>();

    /**
     * Maps an SDK method name to the page callback that waits for it; a later request for the same
     * method replaces the callback.
     */
    private Map<String, String> neteaseMethodMaps = new HashMap<>();

    /**
     * URL of the last page that finished loading fully; the key under which its scroll offsets are
     * saved.
     */
    private String mCurPageUrl;
    
    /**
     * Web microphone request waiting on the runtime permission result or on the reason dialog.
     */
    private PermissionRequest  mRequest;
    
    /**
     * Page callback name stored by the getUserTicket marker so the reply can be routed to it
     * later.
     */
    public static String getUserTicketCallbackFunc;

    SaveImageConfirmDialog saveImageConfirmDialog;

    /**
     * Address of the long-pressed image; kept in a field so the storage-permission result can
     * still download it after the dialog has closed.
     */
    private String imagePath = "";
    
    /**
     * Set in onPause, so onResume sends its page event only after a real pause and not on the
     * first resume after onCreate.
     */
    private boolean mOnPause;

    /**
     * Builds the screen in a fixed order: orientation request, layout inflation, WebView and bars,
     * cutout handling, and then the bar side from the resulting screen size. The size is read by
     * fitContentView after the cutout flag is final.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before any UI work, so other code can reach the activity even while it is
        // still being set up.
        sInstance = this;
        //监听设备的旋转
        rotation = ((WindowManager) GMWebviewActivity.this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            mSensorManager = (SensorManager) GMWebviewActivity.this.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Accelerometer events just trigger rotation checks at game rate; onDestroy
            // unregisters the same listener.
            HookManager.registerSensorListener(mSensorManager, mSensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
        Intent intent = getIntent();
        // Missing extras fall back to no cutout and zero size, and initBlackBorder then gives
        // zero-thickness strips.
        boolean hasCutout = intent.getBooleanExtra(GM_HASCUTOUT, false);
        int cutoutWidth = getIntent().getIntExtra(CUTOUT_WIDTH, 0);
        int cutoutHeight = getIntent().getIntExtra(CUTOUT_HEIGHT, 0);
        saveImageConfirmDialog = new SaveImageConfirmDialog(this);
        
        NgLog.d(TAG, "SetContentMarginFlag = " + mSetContentMarginFlag);
        NgLog.d(TAG, "hasCutout = " + hasCutout);
        NgLog.d(TAG, "cutoutWidth = " + cutoutWidth);
        NgLog.d(TAG, "cutoutHeight = " + cutoutHeight);
        
        NgLog.d(TAG, "GmSettings.ORIENTATION = " + GmSettings.ORIENTATION);
        // The subclass manages its own orientation, so only this class applies the configured one.
        if(! (this instanceof GMWebviewActivityEx)){
                setScreenOrientation();	
        }

        mI18n = I18nManager.getI18nInfo();

        setContentView(R.layout.uni_gm_web_act);

        mTopNavigationBar = findViewById(R.id.top_navigation_bar);
        mRightNavigationBar = findViewById(R.id.right_navigation_bar);
        mContentView = findViewById(R.id.content_view);
        mFullscreenVideoView = findViewById(R.id.full_video);


        // initWebView starts the page load at once, and its own fitContentView call runs while the
        // margin flag is still false, so it only reads the screen size.
        initWebView();
        initNavigationView();
        initBlackBorder(hasCutout, cutoutWidth, cutoutHeight);

        
        // Before P a cutout is handled with margins. On P and later the window's cutout mode is
        // set: drawn into the cutout behind black strips when CUTOUT_BLACK_BORDER is 1, otherwise
        // kept out of it.
        if(hasCutout){
        	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
        		mSetContentMarginFlag = true;
        	} else {
        		mSetContentMarginFlag = false;
        		WindowManager.LayoutParams lp = getWindow().getAttributes();
        		NgLog.d(TAG, "CUTOUT_BLACK_BORDER: " + GmSettings.CUTOUT_BLACK_BORDER);
        		if(GmSettings.CUTOUT_BLACK_BORDER == 1){
        			 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                         mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                     }
                     // On R and later the ALWAYS mode covers cutouts on every edge; earlier
                     // releases only have SHORT_EDGES.
                     if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    	 lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                     } else {
                    	 lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                     }
        		} else {
        			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        		}
        		getWindow().setAttributes(lp);
        	}
        } else {
        	mSetContentMarginFlag = false;
        }
        // Runs again after the flag is final; this is where the 90-pixel margins get applied for
        // older releases.
        fitContentView();
        
        // Setting values 0 and 4 leave orientation to the device, so the measured size decides.
        // For example, 2340x1080 gives landscape; other values use isLandscape.
        if(GmSettings.ORIENTATION == 0 || GmSettings.ORIENTATION == 4){
            orientationVar = mScreenWidth > mScreenHeight;
        } else {
            orientationVar = isLandscape();
        }

        // Landscape puts the bar on the right with a side strip; portrait puts it at the top with
        // a top strip. Strips only appear when CUTOUT_BLACK_BORDER is 1.
        if (orientationVar) { // NOSONAR java:S3776

            NgLog.d(TAG, "LANDSCAPE");
            if(GmSettings.CUTOUT_BLACK_BORDER == 1){
                showRightBlackBorder();
            }
            showRightNavigationBar();
        } else {
            NgLog.d(TAG, "PORTRAIT");
            if(GmSettings.CUTOUT_BLACK_BORDER == 1){
                showTopBlackBorder();
            }
            
            showTopNavigationBar();
        }


        // Registered after the views exist; its one snapshot feeds later csa/info replies.
        registerBatteryReceiver();

        // 软键盘的监听
        GMActivityOnGlobalLayoutListener.assistActivity(GMWebviewActivity.this, new KeyboardListener() {
            @Override
            public void up() {
                // The first keyboard report after a rotation is ignored and the flag is cleared.
                // Otherwise an open keyboard hides the landscape close button.
                if (!isSensorChanged) {
                    NgLog.d(TAG, "up()...");
                    findViewById(R.id.r_close).setVisibility(View.GONE);
                }
                // 使isSensorChanged还原为isSensorChanged = false;
                isSensorChanged = false;
            }
            @Override
            public void down() {
                // When the keyboard closes, the close button returns and the system navigation bar
                // is hidden again.
                if (!isSensorChanged) {
                    NgLog.d(TAG, "down()...");
                    findViewById(R.id.r_close).setVisibility(View.VISIBLE);
                    hideVirtualNavigationBar();
                }
                isSensorChanged = false;
            }
        });

    }

    
    /**
     * Sizes the right and top strips that cover the cutout. The thickness is the smaller of the
     * two sizes, for example 100 and 80 give 80. If it is 0 with a cutout it becomes 90 pixels.
     */
    private void initBlackBorder(boolean hasCutout,int cutoutWidth,int cutoutHeight){
        mBlackBorderRight = findViewById(ResIdReader.getId(this, "black_border_right"));
        mBlackBorderTop = findViewById(ResIdReader.getId(this, "black_border_top"));
        if(cutoutWidth >= cutoutHeight){
            cutoutWidth = cutoutHeight;
        }
        if(cutoutWidth==0 && hasCutout){
            cutoutWidth = 90;
        }
        
        String  borderColor = GmSettings.CUTOUT_BLACK_BORDER_COLOR;
        
        NgLog.d(TAG, "CUTOUT_BLACK_BORDER_COLOR: " + borderColor);
        NgLog.d(TAG, "GM_USE_FONTS: " + GmSettings.GM_USE_FONTS);
        // An empty setting keeps the colour from the layout; a non-empty value must be a format
        // Color.parseColor accepts, or the call throws.
        if(!TextUtils.isEmpty(borderColor)) {
        	mBlackBorderRight.setBackgroundColor(Color.parseColor(borderColor));
        	mBlackBorderTop.setBackgroundColor(Color.parseColor(borderColor));
        }

        RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(cutoutWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        mBlackBorderRight.setLayoutParams(paramsRight);
        RelativeLayout.LayoutParams paramsTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, cutoutWidth);
        mBlackBorderTop.setLayoutParams(paramsTop);

    }
    
    /**
     * Caches the display size in pixels; set_window_size, fitContentView and the landscape test in
     * onCreate all read these fields.
     */
    private void getScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        NgLog.d(TAG, "Screen [%d,%d]", mScreenWidth, mScreenHeight);
    }

    /**
     * Maps GmSettings.ORIENTATION to a requested orientation: 1 portrait, 2 landscape, 3 reverse
     * portrait, 4 sensor, 5 sensor landscape, 6 reverse landscape, 7 sensor portrait. Any other
     * value leaves the current request unchanged.
     */
    private void setScreenOrientation(){
        if(Configuration.ORIENTATION_PORTRAIT == GmSettings.ORIENTATION){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // 竖屏展示
        } else if(7 == GmSettings.ORIENTATION){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if(Configuration.ORIENTATION_LANDSCAPE == GmSettings.ORIENTATION){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  // 横屏展示
        } else if(4 == GmSettings.ORIENTATION){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);   // 横竖屏根据方向适配
        } else if(5 == GmSettings.ORIENTATION){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);  // 横屏展示
        } else if(3 == GmSettings.ORIENTATION){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);  // 反向竖屏展示
        } else if(6 == GmSettings.ORIENTATION){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }
    
    /**
     * Only the fixed-landscape setting values 2, 5 and 6 return true; every other value, including
     * 0 and 4, returns false.
     */
    private boolean isLandscape() {
    	NgLog.d(TAG, "isLandscape() orientation: " + GmSettings.ORIENTATION);
    	if (GmSettings.ORIENTATION == Configuration.ORIENTATION_LANDSCAPE ||
    		GmSettings.ORIENTATION == 5 || 
    		GmSettings.ORIENTATION == 6) {
    		return true;
    	} else if(GmSettings.ORIENTATION == Configuration.ORIENTATION_PORTRAIT ||
        		  GmSettings.ORIENTATION == 7 ||
        		  GmSettings.ORIENTATION == 3) {
    		return false;
    	}
    	return false;
    }
    /**
     * Returns null before the first onCreate and after that instance is destroyed.
     */
    public static GMWebviewActivity getInstance(){
        return sInstance;
    }

    /**
     * The top bar (portrait) and the right bar (landscape) get identical handlers, so both behave
     * alike whichever one is shown.
     */
    private void initNavigationView() {
        //竖屏
        initNavigationItem(
                findViewById(R.id.t_close),
                findViewById(R.id.t_back),
                findViewById(R.id.t_forward),
                findViewById(R.id.t_refresh) );
        
       //横屏
        initNavigationItem(
                findViewById(R.id.r_close),
                findViewById(R.id.r_back),
                findViewById(R.id.r_forward),
                findViewById(R.id.r_refresh) );
    }

    /**
     * Each button first sends the page a gmbridge_* event through jsCallback and then acts. A null
     * view is skipped, so a layout without one of the buttons still works.
     */
    private void initNavigationItem(ImageView closeView, final ImageView backView,
                                    ImageView forwardView, final ImageView refreshView) {
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The page gets its close event first; finishing 100 ms later lets that script
                    // run before onDestroy destroys the WebView.
                    jsCallback("", "gmbridge_close");

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 100);
                }
            });
        }
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    jsCallback("", "gmbridge_back");

                    // Back and forward do nothing at the ends of history; refreshNavigationBar
                    // shows those ends with dimmed icons.
                    if (mWebView != null && mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                }
            });
        }
        if (forwardView != null) {
            forwardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    jsCallback("", "gmbridge_forward");

                    if (mWebView != null && mWebView.canGoForward()) {
                        mWebView.goForward();
                    }
                }
            });
        }
        if (refreshView != null) {
            refreshView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click during a running spin is ignored, so a second reload cannot start
                    // before onPageFinished clears the animation.
                    if (mRefreshRotateAnimation != null) {
                        return;
                    }

                    jsCallback("", "gmbridge_refresh");

                    // Spins once per second around the icon's centre; the end listener restarts it
                    // while the field is non-null, so it keeps turning until the page finishes.
                    mRefreshRotateAnimation = new RotateAnimation(0, 360,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    mRefreshRotateAnimation.setDuration(1000);
                    mRefreshRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (mRefreshRotateAnimation != null) {
                                refreshView.startAnimation(mRefreshRotateAnimation);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    refreshView.setAnimation(mRefreshRotateAnimation);
                    refreshView.startAnimation(mRefreshRotateAnimation);

                    // The reload's onPageFinished cancels and clears the animation, and that ends
                    // the loop.
                    if (mWebView != null) {
                        mWebView.reload();
                    }
                }
            });
        }
    }

    private void showTopNavigationBar() {
        mTopNavigationBar.setVisibility(View.VISIBLE);
        mRightNavigationBar.setVisibility(View.GONE);
    }

    private void showRightNavigationBar() {
        mTopNavigationBar.setVisibility(View.GONE);
        mRightNavigationBar.setVisibility(View.VISIBLE);
    }

    /**
     * Used while page video is fullscreen; showWebView later brings back whichever bar matches the
     * screen shape.
     */
    private void hideNavigationBar() {
        mTopNavigationBar.setVisibility(View.GONE);
        mRightNavigationBar.setVisibility(View.GONE);
    }

    /**
     * The strip is visible only when CUTOUT_BLACK_BORDER is 1, and the strip for the other
     * orientation is always hidden.
     */
    private void showRightBlackBorder(){
        if(GmSettings.CUTOUT_BLACK_BORDER == 1) {
        	mBlackBorderRight.setVisibility(View.VISIBLE);
        } else {
        	mBlackBorderRight.setVisibility(View.GONE);
        }
    	mBlackBorderTop.setVisibility(View.GONE);
    }

    private void showTopBlackBorder(){
        if(GmSettings.CUTOUT_BLACK_BORDER == 1) {
        	mBlackBorderTop.setVisibility(View.VISIBLE);
        } else {
        	mBlackBorderTop.setVisibility(View.GONE);
        }
    	mBlackBorderRight.setVisibility(View.GONE);
    }

    // 注册电池状态监听广播
    private void registerBatteryReceiver() {
        // Drops an earlier receiver first, so calling this twice never leaves two registered.
        if(mBatteryReceiver != null){
            unregisterReceiver(mBatteryReceiver);
            mBatteryReceiver = null;
        }
        // Battery broadcasts are sticky, so the current state comes at once. The listener
        // unregisters after that first one, keeping only one snapshot.
        mBatteryReceiver = new BatteryReceiver(new IBatteryChangeListener() {
            @Override
            public void onBatteryChanged(BatteryInfo info) {
                if(mBatteryReceiver != null){
                    unregisterReceiver(mBatteryReceiver);
                    mBatteryReceiver = null;
                }
                NgLog.d(TAG, info.toString());
                mBatteryInfo = info;
            }

        });
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBatteryReceiver,intentFilter);
    }

    private boolean isGmSupportScheme(String url) {
        String schemePfefix = GmSettings.GM_SCHEME_PFEFIX;
        if(!TextUtils.isEmpty(schemePfefix)) {
            String[] preAarray = schemePfefix.split(";");
            if (preAarray != null && preAarray.length > 0) {
                for (String s : preAarray) {
                    if (url.startsWith(s)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sets up the WebView: user agent, download and long-press handlers, settings, the navigation
     * client, the chrome client for video, files and permissions, and finally loads the start URL.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {

        mWebView =  findViewById(R.id.web);
        progressBar =  findViewById(R.id.progressBar);
        if(GmSettings.GM_SHOW_LOADING == 1) {
        	progressBar.setVisibility(View.VISIBLE);
        }
        fitContentView();

        String uaString = mWebView.getSettings().getUserAgentString();
        NgLog.d(TAG, "UserAgent : " + uaString);
        // Adds a fixed token to the user agent, which pages can read from navigator.userAgent; the
        // channel token below is added only when MODIFY_USERAGENT is non-zero.
        mWebView.getSettings().setUserAgentString(uaString + " getUserTicket/1");

        NgLog.d(TAG, "UserAgent1 : " + mWebView.getSettings().getUserAgentString());
        
		if (GmSettings.MODIFY_USERAGENT != 0) {
			uaString = mWebView.getSettings().getUserAgentString();
			mWebView.getSettings().setUserAgentString(uaString + " unisdkloginchannel/"+ GmSettings.USERAGENT_CHANNEL);
			NgLog.d(TAG, "UserAgent2 : " + mWebView.getSettings().getUserAgentString());
		}
        // Downloads are not saved here; the URL goes to an outside app through a browsable view
        // intent.
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                NgLog.d(TAG, "onDownloadStart : " + url);
                NgLog.d(TAG, "userAgent : " + userAgent);
                NgLog.d(TAG, "contentDisposition : " + contentDisposition);
                NgLog.d(TAG, "mimetype : " + mimetype);
                NgLog.d(TAG, "contentLength : " + contentLength);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                HookManager.startActivity(GMWebviewActivity.this, intent);
            }
        });
        // Only long presses on images are consumed; for other targets it returns false and the
        // WebView keeps its default behaviour.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        final WebView.HitTestResult htr = mWebView.getHitTestResult();
                        if (htr.getType() == WebView.HitTestResult.IMAGE_TYPE || htr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                            saveImageConfirmDialog.showOfSaveImageDialog(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Saves the image address to the field first, because the
                                    // permission result may need it after this dialog has gone.
                                    imagePath = htr.getExtra();
                                    if(PermissionUtil.checkPermissions(GMWebviewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                                            PermissionUtil.checkPermissions(GMWebviewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)){
                                        // Downloading and encoding run on a worker thread;
                                        // save2Album moves its toasts back to the UI thread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                save2Album(BitmapUtil.returnNetworkImageBitMap(imagePath));
                                            }
                                        }).start();
                                    } else  {
                                        // When permission tips are enabled, a reason dialog is
                                        // shown first and its positive button asks for the same
                                        // two storage permissions.
                                        if(GmSettings.ENABLE_UNISDK_PERMISSION_TIPS != 0) {
                                            showPermissionReasonDialog(REQUEST_PERMISSIONS_STORAGE_REQUEST_CODE);
                                        } else {
                                            ActivityCompat.requestPermissions(GMWebviewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_STORAGE_REQUEST_CODE);
                                        }
                                    }
                                    saveImageConfirmDialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    saveImageConfirmDialog.dismiss();
                                }
                            });

                            return true;
                        }else {
                            // Returning false allow you to short click.
                            // So you can distinguish long click event
                            // from other default behaviors of WebView.
                            return false;
                        }
                    }
                });

        // JavaScript and DOM storage are required by the bridge callbacks; autoplay without a
        // gesture is enabled on 4.2 and later.
        WebSettings wSET = mWebView.getSettings();
        wSET.setJavaScriptEnabled(true);
        wSET.setLoadWithOverviewMode(true);
        wSET.setUseWideViewPort(true);
        wSET.setAllowFileAccess(true);
        wSET.setDomStorageEnabled(true);
        wSET.setPluginState(WebSettings.PluginState.ON);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 4.2+.没有调用wSet.setMediaPlaybackRequiresUserGesture(false);
            //无法自动播放
            wSET.setMediaPlaybackRequiresUserGesture(false);
        }

        wSET.setSupportZoom(true);
        wSET.setTextSize(WebSettings.TextSize.NORMAL);
        wSET.setBuiltInZoomControls(false);
        wSET.setLightTouchEnabled(true);
        wSET.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wSET.setLoadWithOverviewMode(true);
        
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			wSET.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		
        // The client restores scroll, updates the nav icons, swaps in local fonts and routes
        // navigations to other apps or to interceptUrl.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                NgLog.d(TAG, "onPageStarted : " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // onPageFinished can fire before loading is complete; only the call at 100 percent
                // restores scroll and stops the spinner.
                if (mWebView.getProgress() < 100) {
                    return;
                }

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }


                NgLog.d(TAG, "onPageFinished : " + url);

                // Cancelling and clearing the field also stops the restart in the refresh button's
                // animation listener.
                if (mRefreshRotateAnimation != null) {
                    mRefreshRotateAnimation.cancel();
                    mRefreshRotateAnimation = null;
                }

                // Becomes the key for scroll offsets saved when the next navigation leaves this
                // page.
                mCurPageUrl = url;
                // Offsets are applied with scrollBy from where the load left the page; zero or
                // missing entries leave it unscrolled.
                if (mPagescrollXMap.containsKey(url)) {
                    int x = mPagescrollXMap.get(url);
                    if (x > 0) {
                        NgLog.d(TAG, "scrollBy [%d,0]", x);
                        mWebView.scrollBy(x, 0);
                    }
                }

                if (mPagescrollYMap.containsKey(url)) {
                    int y = mPagescrollYMap.get(url);
                    if (y > 0) {
                        NgLog.d(TAG, "scrollBy [0,%d]", y);
                        mWebView.scrollBy(0, y);
                    }
                }

                refreshNavigationBar();

                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            // When GM_USE_FONTS is 1, a .ttf request whose path contains "gmbridgefonts/" is
            // served from the app's assets. Other requests keep the default response.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                NgLog.d(TAG, "shouldInterceptRequest: shouldInterceptRequest url >> %s", url);
                WebResourceResponse resourceResponse = super.shouldInterceptRequest(view, url);
                if(GmSettings.GM_USE_FONTS == 1){
                    // 本地字体替换
                    if(url != null){
                        if(url.endsWith(".ttf") || url.endsWith(".TTF")) {
                            String fontDir = "gmbridgefonts/";
                            int fontIndex = url.indexOf(fontDir);
                            // 只替换本地字体目录下的字体
                            if (fontIndex >= 0) {
                                // The asset name starts at the folder name, for example
                                // ".../static/gmbridgefonts/a.ttf" becomes "gmbridgefonts/a.ttf".
                                // If that asset cannot be opened, the default response stays.
                                String actualUrl = url.substring(fontIndex);
                                try {
                                    resourceResponse = new WebResourceResponse("application/javascript", "UTF8", getAssets().open(actualUrl));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                return resourceResponse;
            }

            // Returning true means this code handled the URL and the WebView must not load it;
            // false lets the WebView load it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                NgLog.d(TAG, "shouldOverrideUrlLoading: shouldOverrideUrlLoading url >> %s", url);

                // This scheme opens a specific outside app. If that package is missing, the
                // WebView is left to handle the URL.
                if (url.contains("cc://")) {
                    // 直播跳转到cc直播
                    if(!isApplicationAvilible("com.netease.cc")) {
                        return false;
                    }

                    try {
                        // An outer URL can carry the real target in its action parameter, and only
                        // that target is opened.
                        if (url.contains("action=cc://")) {
                            url = UriUtil.getQueryParameter(url, "action");
                        }
                        NgLog.d(TAG, "cc action = " + url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        HookManager.startActivity(GMWebviewActivity.this, intent);

                    } catch (Exception e) {
                        NgLog.w(TAG, "open cc Exception : " + e.getMessage());
                    }

                    return true;
                }
                else if (url.startsWith("neteasegl://") || //  云游戏路由协议，跳转到游戏详情页
                        url.startsWith("mimarket://") ||  // 小米跳转到应用市场页面
                        url.startsWith("appmarket://")  || // 华为跳转到应用市场页面
                        url.startsWith("market://") || // 原生Android跳转到应用市场
                        isGmSupportScheme(url)){  // GmSettings.GM_SCHEME_PFEFIX 支持scheme 开头的跳转

                    // App-store, cloud-routing and configured schemes go to whichever app handles
                    // them. A missing handler is logged and the URL is still consumed.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        HookManager.startActivity(GMWebviewActivity.this, intent);
                    } catch (Exception e) {
                        NgLog.w(TAG, "open app Exception : " + e.getMessage());
                    }

                    return true;
                } else {

                    // Scroll is saved only for a normal navigation to a different URL. Marker URLs
                    // and reloads of the same page keep the current entries.
                    boolean r = interceptUrl(url);
                    if (!r) {
                        if (!url.equals(mCurPageUrl)) {
                            int x = mWebView.getScrollX();
                            if (x > 0) {
                                mPagescrollXMap.put(mCurPageUrl, x);
                            }
                            int y = mWebView.getScrollY();
                            if (y > 0) {
                                mPagescrollYMap.put(mCurPageUrl, y);
                            }
                        }
                    }

                    return r;
                }
            }

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError e) {
				super.onReceivedSslError(view, handler, e);
			}
		});


        mWebView.setWebChromeClient(new WebChromeClient() {

            // Moves the page's video view into the fullscreen container, hides both bars and,
            // after 500 ms, lets the sensor turn the screen unless
            // DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO is set.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                NgLog.d(TAG, " onShowCustomView");
                mWebView.setVisibility(View.GONE);
                mFullscreenVideoView.setVisibility(View.VISIBLE);

                mFullscreenVideoView.addView(view);
                mCustomViewCallback = callback;

                hideNavigationBar();
                mFullscreenVideoViewShowing = true;
                if(GmSettings.DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO == 0){
                    if(!(GMWebviewActivity.this instanceof GMWebviewActivityEx)){
                        mWebView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                        }, 500);
                    }
                }
            }

            // Brings the page back and, after the same 500 ms delay, restores the configured
            // orientation; the fullscreen flag drops right away.
            @Override
            public void onHideCustomView() {
                NgLog.d(TAG, " onHideCustomView");
                showWebView();
                if(GmSettings.DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO == 0){
                    if (!(GMWebviewActivity.this instanceof GMWebviewActivityEx)) {
                        mWebView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NgLog.d(TAG, "setRequestedOrientation(GmSettings.ORIENTATION): " + GmSettings.ORIENTATION);
                                setScreenOrientation();
                            }
                        }, 500);
                    }
                }
                mFullscreenVideoViewShowing = false;
            }

            // For Android < 3.0
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            	
                // Every chooser entry point stores its callback in a field and opens the same
                // library/camera dialog; the answer comes later through uploadResultMessage.
                NgLog.d(TAG, "openFileChooser");
                mUploadMessage = uploadMsg;
                openImageChooser();
            }

            // For Android >= 3.0
            public void openFileChooser( ValueCallback uploadMsg, String acceptType ) {
                NgLog.d(TAG, "openFileChooser,acceptType : " + acceptType);
                mUploadMessage = uploadMsg;
                openImageChooser();
            }

            //For Android >= 4.1
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                NgLog.d(TAG, "openFileChooser,capture: " + capture);
                mUploadMessage = uploadMsg;
                openImageChooser();
            }

            // For Android >= 5.0
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                NgLog.d(TAG, "onShowFileChooser");
                // Returning true tells the WebView the chooser is being shown and the stored
                // callback will be answered.
                mUploadMessageAboveL = filePathCallback;
                openImageChooser();
                return true;
            }

            // Allows the microphone only when the requesting origin's host equals the start URL's
            // host, ignoring case. For example a start URL on a.example with an origin on
            // b.example is denied.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                NgLog.d(TAG, "onPermissionRequest ++");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
        				// 只给客服页面本身的来源麦克风
        				String pageHost = Uri.parse(getIntent().getStringExtra(GM_WEBVIEW_URL)).getHost();
        				if (pageHost == null || request.getOrigin() == null || !pageHost.equalsIgnoreCase(request.getOrigin().getHost())) {
        					request.deny();
        					return;
        				}
        				// Stored so that the permission result or the reason dialog's cancel
        				// button can grant or deny it later.
        				mRequest = request;
        				String[] resources = request.getResources();
        				if (resources != null) {
        					for (String resource : resources) {
        						NgLog.d(TAG, "@" + resource);
        						// Only audio capture is checked; if the app already has
        						// RECORD_AUDIO, the request is granted at once without a dialog.
        						if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
        							int permission = ActivityCompat.checkSelfPermission(GMWebviewActivity.this,
        									Manifest.permission.RECORD_AUDIO);
        							if (permission != PackageManager.PERMISSION_GRANTED) {
                                        if(GmSettings.ENABLE_UNISDK_PERMISSION_TIPS != 0) {
                                            showRecordReasonDialog();
                                        } else {
                                            ActivityCompat.requestPermissions(GMWebviewActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSIONS_RECORD_AUDIO);
                                        }

        							} else if(mRequest!=null) {
        								mRequest.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
  	                                    mRequest.getOrigin();
      		                            NgLog.d(TAG, "onPermissionRequest --");
        							}
        						}

        					}
        				}
                    }
                });
            }
        });

        // A null extra is passed straight to loadUrl; the start URL is read again later by
        // onPermissionRequest.
        String url = getIntent().getStringExtra(GM_WEBVIEW_URL);
        NgLog.d(TAG, "loadUrl : " + url);
        mWebView.loadUrl(url);
    }
    
    /**
     * Sets both bars' back and forward icons to enabled or dimmed images from the current history,
     * so the bar shown in either orientation matches.
     */
    private void refreshNavigationBar() {
    	NgLog.d(TAG, "refreshNavigationBar...");
        ImageView backView = findViewById(R.id.t_back);
        ImageView forwardView = findViewById(R.id.t_forward);
        ImageView rBackView = findViewById(R.id.r_back);
        ImageView rForwardView = findViewById(R.id.r_forward);
        boolean isCanGoBack = mWebView.canGoBack();
        NgLog.d(TAG, "isCanGoBack : " + isCanGoBack);
        boolean isCanGoForward = mWebView.canGoForward();
        NgLog.d(TAG, "isCanGoForward : " + isCanGoForward);
        if (isCanGoBack) {
            backView.setImageResource(R.drawable.uni_gm_p_b_s);
            rBackView.setImageResource(R.drawable.uni_gm_p_b_s);
        } else {
            backView.setImageResource(R.drawable.uni_gm_p_b_d);
            rBackView.setImageResource(R.drawable.uni_gm_p_b_d);
        }
        if (isCanGoForward) {
            forwardView.setImageResource(R.drawable.uni_gm_p_q_s);
            rForwardView.setImageResource(R.drawable.uni_gm_p_q_s);
        } else {
            forwardView.setImageResource(R.drawable.uni_gm_p_q_d);
            rForwardView.setImageResource(R.drawable.uni_gm_p_q_d);
        }
    }

    /**
     * Release 3.x up to 4.3 can only hide the navigation bar; 4.4 and later add fullscreen and
     * sticky immersive mode, so the bars return only briefly on a swipe.
     */
    private void hideVirtualNavigationBar() {
        NgLog.d(TAG, "hideVirtualNavigationBar...");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to DCIM under a millisecond-timestamp name. Runs on
     * a worker thread.
     */
    private void save2Album(Bitmap bitmap) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "gmbridge_" + System.currentTimeMillis() + ".jpg");
        try {
            // A failed download becomes the same IOException path as a failed write, so the user
            // sees the failure toast in both cases.
            if (bitmap == null) {
                throw new IOException("no image");
            }
            FileOutputStream fos = new FileOutputStream(appDir);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // Reached only after the stream closes without error; the gallery scan and success
            // toast happen on the UI thread.
            onSaveSuccess(appDir);
        } catch (IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showIsSaveImageSuccessTip(false);
                }
            });
            e.printStackTrace();
        }
    }

    private void onSaveSuccess(final File file) {
        // 其次把文件插入到系统图库
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The media-scan broadcast makes the new file show up in gallery apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                showIsSaveImageSuccessTip(true);
            }
        });

    }
    
    

    /**
     * Refreshes the cached screen size. When the pre-P cutout flag is set, it adds 90-pixel
     * margins on the long axis: left and right in landscape, top and bottom in portrait.
     */
    private void fitContentView() {
    	getScreenSize();
    	// Margins are only ever added here and never removed, so after a rotation both pairs can
    	// be 90.
    	if(mSetContentMarginFlag) {
    		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.content_view).getLayoutParams();
            if(mScreenWidth > mScreenHeight) {
                params.rightMargin = params.leftMargin = 90;
            } else {
                params.bottomMargin = params.topMargin = 90;
            }
    	}
    }
    
    /**
     * Tells the WebView the custom view is gone, restores the page and empties the fullscreen
     * container. It remeasures so the bar matches the screen shape the video left behind.
     */
    private void showWebView(){
    	if (mCustomViewCallback != null)
            mCustomViewCallback.onCustomViewHidden();
        mWebView.setVisibility(View.VISIBLE);
        mFullscreenVideoView.removeAllViews();
        mFullscreenVideoView.setVisibility(View.GONE);
        
    	DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        
    	if (mScreenWidth > mScreenHeight) {
    		showRightNavigationBar();
    	} else {
    		showTopNavigationBar();
    	}
    }

    /**
     * Runs the native action for a bridge marker URL. Markers are checked with contains in this
     * order, and the first match wins. Returns true when a marker matched, and false for empty or
     * ordinary URLs.
     */
    private boolean interceptUrl(String url) {

        if (TextUtils.isEmpty(url))
            return false;

        // The upload flow keeps the marker URL for startUpload and opens the library/camera dialog
        // with mPickImgByHtml still false.
        if(url.contains("csa/upload/image")){
            mRemoteUrl = url;
            showImgPickDialog();
            return true;
        } else if(url.contains("csa/info")){
            final String callback = UriUtil.getQueryParameter(url, "callback");

            NgLog.d(TAG, "info callback = " + callback);

            DeviceInfo info = DeviceUtil.getDeviceInfo(this);

            if(mBatteryInfo != null){
                info.batteryLevel = mBatteryInfo.batteryLevel;
                info.batteryStatus = mBatteryInfo.batteryStatus;
            }

            jsCallback(info.toJson(), callback);

            return true;
        }
        else if(url.contains("csa/start_record")){
            // The recording markers are consumed with no action, so the WebView never loads them
            // as pages.
            return true;
        }
        else if(url.contains("csa/stop_record")){
            return true;
        }
        else if(url.contains("csa/cancel_record")){
            return true;
        }
        else if(url.contains("csa/play_record")){
            return true;
        }
        else if(url.contains("csa/stop_play")){
            return true;
        }
        else if(url.contains("csa/set_window_size")){

            // Width and height are fractions of the screen; a missing or non-numeric value stays
            // 1.0. For example w=0.5 on a 1080-pixel width gives 540.
            float wRatio = 1.0f, hRatio = 1.0f;
            try {
                wRatio = Float.valueOf(UriUtil.getQueryParameter(url, "w"));
            } catch (Exception e) {}

            try {
                hRatio = Float.valueOf(UriUtil.getQueryParameter(url, "h"));
            } catch (Exception e) {}

            String align = UriUtil.getQueryParameter(url, "align");
            updateViewSizeAndPosition((int) (wRatio * mScreenWidth), (int) (hRatio * mScreenHeight), align);

            return true;
        }
        else if(url.contains("csa/play_video")){
            String path = UriUtil.getQueryParameter(url, "link");
            // An empty link is consumed silently; otherwise the link opens in an outside player as
            // video/mp4.
            if (TextUtils.isEmpty(path)) {
                return true;
            }
            Uri uri = Uri.parse(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/mp4");
            HookManager.startActivity(this, intent);
            return true;
        }
        else if(url.contains("//extend")) {

            NgLog.d(TAG, "extend func");

            int queryStart = url.indexOf("?");
            String funcName = url.substring(url.indexOf("//extend") + 9, queryStart < 0 ? url.length() : queryStart);
            NgLog.d(TAG, "func : " + funcName);

            Uri uri = Uri.parse(url);
            String params = uri.getQueryParameter("params");

            NgLog.d(TAG, "params : " + params);

            try {
                // The params query value must be a JSON object. The function name is added as
                // methodId and the result goes to the in-process SDK.
                JSONObject json = new JSONObject(params);
                json.put("methodId", "gm" + funcName);

                String str = json.toString();
                NgLog.d(TAG, "json : " + str);

                SdkBase base = (SdkBase) SdkMgr.getInst();
                if(base!=null) {
                    base.extendFuncCall(str);
                } else {
                    // With no SDK instance in this process, the JSON is forwarded over the remote
                    // callback instead.
                    handleIPC(str);
                }
            } catch (Exception e) {

                // If params is missing or is not JSON, each query parameter becomes a string field
                // next to methodId, so callers may also send flat key=value pairs.
                try {
                    JSONObject json = new JSONObject();
                    json.put("methodId", "gm" + funcName);

                    Set<String> names = uri.getQueryParameterNames();
                    if(names != null && names.size() > 0){
                        for(String key : names) {
                            json.put(key, uri.getQueryParameter(key));
                        }
                    }

                    String str = json.toString();
                    NgLog.d(TAG, "json : " + str);

                    SdkBase base = (SdkBase) SdkMgr.getInst();
                    if(base!=null) {
                        base.extendFuncCall(str);
                    } else {
                        handleIPC(str);
                    }
                }catch (Exception e1){
                    NgLog.e(TAG, "extend func Exception : " + e1.getMessage());
                }
            }

            // Consumed even when both JSON attempts fail; the failure is only logged.
            return true;
        }
        else if(url.contains("csa/market")) {
            // Opens the url parameter in an outside browsable viewer.
            String path = UriUtil.getQueryParameter(url, "url");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(path));
            HookManager.startActivity(this, intent);
            return true;
        }
        else if(url.contains("csa/set_screen_orientation")){
            // Parameter 1 gives landscape and 2 portrait; other values and the subclass do
            // nothing. The setting is updated as well, so later orientation restores use the
            // page's choice.
            if(!(GMWebviewActivity.this instanceof GMWebviewActivityEx)){
                String orientation = UriUtil.getQueryParameter(url, "orientation");
                if ("1".equals(orientation)) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    GmSettings.ORIENTATION = Configuration.ORIENTATION_LANDSCAPE;
                } else if ("2".equals(orientation)) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    GmSettings.ORIENTATION = Configuration.ORIENTATION_PORTRAIT;
                }
            }
            return true;
        }
        else if(url.contains("getUserTicket")){
            // Without a callback the marker is only consumed. Otherwise the callback is saved
            // statically and the ticket is asked for through ntExtendFunc or the remote callback.
            String callback = UriUtil.getQueryParameter(url, "callback");
            NgLog.d(TAG, "getUserTicket callback = " + callback);
            if (!TextUtils.isEmpty(callback)) {
                getUserTicketCallbackFunc = callback;
                JSONObject json = new JSONObject();
                try {
                    json.put("methodId","getUserTicket");
                    json.put("source", "gmbridge");
                    String str = json.toString();
                    
                    SdkBase base = (SdkBase) SdkMgr.getInst();
                    if(base!=null) {
                        base.ntExtendFunc(str);
                    } else {
                        handleIPC(str);
                    }
                    
                } catch (Exception e) {
                }
            }
            return true;
        }
        else if(url.contains("callNeteaseMethod")){
            // Both method and callback are required. The callback is stored under the method name
            // for getJScallback, and the method name goes to the SDK as methodId.
            String method = UriUtil.getQueryParameter(url, "method");
            NgLog.d(TAG, "callNeteaseMethod method = " + method);
            String callback = UriUtil.getQueryParameter(url, "callback");
            NgLog.d(TAG, "callNeteaseMethod callback = " + callback);
            if (!(TextUtils.isEmpty(method) || TextUtils.isEmpty(callback))) {
                neteaseMethodMaps.put(method, callback);
                JSONObject json = new JSONObject();
                try {
                    json.put("methodId",method);
                    json.put("source", "gmbridge");
                    String str = json.toString();
                    SdkBase base = (SdkBase) SdkMgr.getInst();
                    if(base!=null) {
                        base.ntExtendFunc(str);
                    } else {
                        handleIPC(str);
                    }
                } catch (Exception e) {
                }
            }
            return true;
        }
        else if(url.contains("cbgAuthReq")) {
            // Only the openBrowser action does anything, opening webUrl in an outside app; any
            // other action is consumed with no effect.
            String actionUrl = UriUtil.getQueryParameter(url, "action");
            if ("openBrowser".equalsIgnoreCase(actionUrl)) {
                String webUrl = UriUtil.getQueryParameter(url, "webUrl");                    
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                HookManager.startActivity(this, intent);
            }
            return true;
    	}

        // Not a marker, so the WebView navigates to the URL normally.
        return false;
    }

    /**
     * True when at least one installed activity can take a photo; without one the dialog offers
     * only the library.
     */
    private boolean hasCamera() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        return getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }

    /**
     * Shows the library/camera choice. Labels come from I18n text when available and from a
     * resource array otherwise. The dismiss listener answers a pending page chooser when nothing
     * was chosen.
     */
    private void showImgPickDialog() {
        mImgPickDialogOnClick = false;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        String[] initItems = getResources().getStringArray(R.array.uni_gm_img_pick_dlg_items);

        CharSequence[] items;
        if (hasCamera()) {
            items = new CharSequence[2];
            if (mI18n != null) {
                items[0] = mI18n.mASButtonTitleLibrary;
                items[1] = mI18n.mASButtonTitleCamera;
            } else {
                items[0] = initItems[0];
                items[1] = initItems[1];
            }
        } else {
            items = new CharSequence[1];

            if (mI18n != null) {
                items[0] = mI18n.mASButtonTitleLibrary;
            }  else {
                items[0] = initItems[0];
            }
        }

        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    // The flag is set before the dialog's own dismiss runs, so the listener below
                    // does not answer the chooser with null.
                    mImgPickDialogOnClick = true;
                    pick();
                    break;
                case 1:
                    mImgPickDialogOnClick = true;
                    // Without camera permission, nothing is launched yet;
                    // onRequestPermissionsResult calls capture once the permission is granted.
                    if (PermissionUtil.checkPermissions(GMWebviewActivity.this, Manifest.permission.CAMERA)) {
                        capture();
                    } else {
                        if(GmSettings.ENABLE_UNISDK_PERMISSION_TIPS != 0) {
                            showPermissionReasonDialog(REQUEST_PERMISSIONS_CAMERA_REQUEST_CODE);
                        } else {
                            ActivityCompat.requestPermissions(GMWebviewActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS_CAMERA_REQUEST_CODE);
                        }
                    }

                    break;
                }
            }
        });

        // The builder's dismiss listener exists only from 4.2 on; earlier devices have no null
        // answer for a cancelled dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    // A page file input must get an answer, so closing the dialog without a choice
                    // sends a null result.
                    if (mPickImgByHtml && !mImgPickDialogOnClick) {
                        uploadResultMessage(null);
                    }
                }
            });
        }
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Shows the tip even when the text is empty.
     */
    private void showSetPermissionInAppSettingTip() {
        String tip = null;
        if (mI18n != null) {
            tip = mI18n.mSetPermissionInAppTip;
        } else {
            tip = getResources().getString(R.string.uni_gm_camera_permission_tip);
        }

        Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * Explains the microphone request in a dialog that cannot be cancelled: OK asks for
     * RECORD_AUDIO and Cancel denies the pending web request.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showRecordReasonDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GMWebviewActivity.this, R.style.uni_gm_AppCompat_dialog);

        String localMsg = getResources().getString(R.string.uni_gm_need_record_permission);
        String localPos = getResources().getString(R.string.uni_gm_permission_sure);
        String localNeg = getResources().getString(R.string.uni_gm_permission_cancel);

        if(mI18n != null) {
            localMsg = mI18n.mNeedRecordPermission;
            localPos = mI18n.mFloatAlertOk;
            localNeg  = mI18n.mFloatAlertCancel;
        }

        String msg = localMsg;
        // A non-empty UNISDK_GM_PERMISSION_RECORD_TIPS replaces both the resource and the I18n
        // message.
        if(!TextUtils.isEmpty(GmSettings.UNISDK_GM_PERMISSION_RECORD_TIPS)){
            msg = GmSettings.UNISDK_GM_PERMISSION_RECORD_TIPS;
        }

        dialogBuilder.setMessage(msg)
                .setPositiveButton(localPos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(GMWebviewActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSIONS_RECORD_AUDIO);
                    }
                })
                .setNegativeButton(localNeg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mRequest!=null) {
                            mRequest.deny();
                            mRequest.getOrigin();
                            NgLog.d(TAG, "onPermissionRequest --");
                        }
                    }
                });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // Not cancelable, so every path goes through a button and the web request is always
        // resolved.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /***
     * 权限使用原因提示(请求用户开启权限)
     */
    private void showPermissionReasonDialog(int requestCode) {
        // Text comes from resources, is replaced by I18n text when available, and a non-empty
        // UNISDK_PERMISSION_TIPS replaces the message for both codes.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GMWebviewActivity.this, R.style.uni_gm_AppCompat_dialog);

        String localMsg = "";
        switch (requestCode){
            case REQUEST_PERMISSIONS_CAMERA_REQUEST_CODE:
                localMsg = getResources().getString(R.string.uni_gm_need_camera_permission);
                break;
            case REQUEST_PERMISSIONS_STORAGE_REQUEST_CODE:
                localMsg = getResources().getString(R.string.uni_gm_need_storage_permission);
            default:
                break;
        }


        NgLog.d(TAG, "showPermissionReasonDialog--local msg: "+localMsg);

        String localPos = getResources().getString(R.string.uni_gm_permission_sure);
        String localNeg = getResources().getString(R.string.uni_gm_permission_cancel);

        // With I18n loaded, unknown codes get an empty message, while without it they keep the
        // resource text.
        if(mI18n != null) {
            switch (requestCode){
                case REQUEST_PERMISSIONS_CAMERA_REQUEST_CODE:
                    localMsg = mI18n.mNeedCameraPermission;
                    break;
                case REQUEST_PERMISSIONS_STORAGE_REQUEST_CODE:
                    localMsg = mI18n.mNeedStoragePermission;
                    break;
                default:
                    localMsg = "";
                    break;
            }
            NgLog.d(TAG, "showPermissionReasonDialog--file msg: "+localMsg);
            localPos = mI18n.mFloatAlertOk;
            localNeg = mI18n.mFloatAlertCancel;
        }

        String msg = localMsg;
        if (!TextUtils.isEmpty(GmSettings.UNISDK_PERMISSION_TIPS)) {
            msg = GmSettings.UNISDK_PERMISSION_TIPS;
        }
        dialogBuilder.setMessage(msg)
                .setPositiveButton(localPos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(requestCode == REQUEST_PERMISSIONS_CAMERA_REQUEST_CODE){
                            ActivityCompat.requestPermissions(GMWebviewActivity.this, new String[]{Manifest.permission.CAMERA}, requestCode);
                        } else if(requestCode == REQUEST_PERMISSIONS_STORAGE_REQUEST_CODE){
                            ActivityCompat.requestPermissions(GMWebviewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
                        }
                    }
                })
                .setNegativeButton(localNeg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining camera access for a page chooser answers it with null;
                        // declining storage just closes the dialog.
                        if(mPickImgByHtml && requestCode == REQUEST_PERMISSIONS_CAMERA_REQUEST_CODE) {
                            uploadResultMessage(null);
                        }
                    }
                });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Toasts the success or failure text, I18n first and then resources, and stays silent when the
     * text is empty.
     */
    private void showIsSaveImageSuccessTip(boolean isSuccess) {
        String tip = null;
        if(isSuccess){
            if (mI18n != null) {
                tip = mI18n.mSaveImageSuccessTip;
            } else {
                tip = getResources().getString(R.string.uni_gm_save_image_success_tip);
            }

        }else {
            if (mI18n != null) {
                tip = mI18n.mSaveImageFailTip;
            } else {
                tip = getResources().getString(R.string.uni_gm_save_image_fail_tip);
            }
        }
        if(!TextUtils.isEmpty(tip)) {
            Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
        }

    }

    private void showStorageInAppSettingTip() {
        String tip;
        if (mI18n != null) {
            tip = mI18n.mSetStoragePermissionInAppTip;
        } else {
            tip = getResources().getString(R.string.uni_gm_storage_permission_tip);
        }
        if(!TextUtils.isEmpty(tip)){
            Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
        }
    }
    
    private void showRecordInAppSettingTip() {
        String tip = null;
        if (mI18n != null) {
            tip = mI18n.mSetRecordPermissionInAppTip;
        } else {
            tip = getResources().getString(R.string.uni_gm_record_tip);
        }
        if(!TextUtils.isEmpty(tip)) {
            Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * GmSettings.UNISDK_PERMISSION_TIPS2 takes precedence over I18n text. With neither, no toast
     * appears, because no resource fallback exists.
     */
    private void showPermissionTip() {
        String tip = null;

        if(!TextUtils.isEmpty(GmSettings.UNISDK_PERMISSION_TIPS2)) {
            tip = GmSettings.UNISDK_PERMISSION_TIPS2;
        } else {
            if (mI18n != null) {
                tip = mI18n.mPermissionInAppTip;
            }
        }
        if(!TextUtils.isEmpty(tip)) {
            Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the camera app to write into a new path from FileUtil; the URI passed as EXTRA_OUTPUT
     * comes from getFileUri.
     */
    private void capture() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        mCameraImgPath = FileUtil.getImgSavePath(this);

        NgLog.d(TAG, "mCameraImgPath = " + mCameraImgPath);

        Uri uri;
        // If no URI can be made, no camera is launched.
        if ((uri = getFileUri(mCameraImgPath)) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The request code records which flow started the capture, so onActivityResult sends
            // the photo to the upload or to the chooser answer.
            int requestCode = mPickImgByHtml ? REQUEST_CODE_PICK_FROM_CAMERA_HTML : REQUEST_CODE_PICK_FROM_CAMERA;
            HookManager.startActivityForResult(this, intent, requestCode);
        }
    }

    /**
     * Opens the system picker limited to images; the request code again tells the upload flow from
     * the chooser flow.
     */
    private void pick() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        int requestCode = mPickImgByHtml ? REQUEST_CODE_PICK_FROM_ALBUM_HTML : REQUEST_CODE_PICK_FROM_ALBUM;
        HookManager.startActivityForResult(this, intent, requestCode);
    }

    /**
     * Marks the dialog as serving a page file input before showing it, so every later step takes
     * the chooser path.
     */
    private void openImageChooser(){
        mPickImgByHtml = true;
        showImgPickDialog();
    }

    /**
     * Turns a path into a URI other apps can read: a file URI before Android N, a FileProvider
     * content URI from N on, and a file URI again if the provider gives none. An empty path gives
     * null.
     */
    private Uri getFileUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        Uri result = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                result = Uri.fromFile(file);
            } catch (Exception e) {
                NgLog.e(TAG, "fromFile Exception : " + e.getMessage());
            }
            return result;
        }
        // This authority must match the provider declared in the manifest, or getUriForFile throws
        // and the file-URI fallback is used.
        String authority = getPackageName() + ".gmbridge.fileprovider";
        NgLog.d(TAG, "authority = " + authority);

        try {
            result = GmFileProvider.getUriForFile(this, authority, file);
        } catch (Exception e) {
            NgLog.e(TAG, "getUriForFile Exception : " + e.getMessage());
        }

        if(result==null) {
            try {
                result = Uri.fromFile(file);
            } catch (Exception e2) {
                NgLog.e(TAG, "fromFile Exception : " + e2.getMessage());
            }
        }
        return result;
    }

    /**
     * Fills the width and centres the content vertically. For example height 1920 with h=1536
     * gives 192 at top and bottom. The align value picks a side for the free width, and anything
     * else splits it evenly.
     */
    private void updateViewSizeAndPosition(int width, int height, String align) {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = params.bottomMargin = (mScreenHeight - height) / 2;

        // For example width 1080 and w=540 give right margin 540 for "left", left margin 540 for
        // "right", and 270 on each side otherwise.
        if ("left".equals(align)) {
            params.leftMargin = 0;
            params.rightMargin = mScreenWidth - width;
        } else if ("right".equals(align)) {
            params.rightMargin = 0;
            params.leftMargin = mScreenWidth - width;
        } else {
            params.leftMargin = params.rightMargin = (mScreenWidth - width) / 2;
        }

        mContentView.setLayoutParams(params);
    }

    /**
     * Calls a global page function only if it exists, passing str as one JSON-quoted string. For
     * example "" and "gmbridge_close" give javascript:typeof gmbridge_close !== 'undefined' &&
     * gmbridge_close("").
     */
    public void jsCallback(String str, final String callback) {
        if (mWebView == null) {
            return;
        }
        
        // The callback name is placed into the script unquoted, so it has to be a valid JavaScript
        // expression.
        String method = String.format("javascript:typeof %s !== 'undefined' && %s(%s)",
                callback, callback, JSONObject.quote(str));

        NgLog.d(TAG, "call js  :  %s", method);
        // evaluateJavascript exists from 4.4 on; older releases run the same script by loading it
        // as a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(method, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        } else {
            mWebView.loadUrl(method);
        }
    }

    /**
     * Finishes the step that asked for a permission. Camera grants start capture, audio grants or
     * denies the pending web request, and storage grants start the image save. Refusals show a tip
     * chosen by whether the system would still show a rationale.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NgLog.d(TAG, "onRequestPermissionsResult, " + requestCode + " | " + Arrays.toString(permissions) + " | " + Arrays.toString(grantResults));

        if (requestCode == REQUEST_PERMISSIONS_CAMERA_REQUEST_CODE) {
            // An empty result array, as when a request is interrupted, counts as a refusal.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                capture();
            } else {
                // A false rationale after a refusal means the user chose not to be asked again, so
                // the tip points to app settings instead of the general tip.
                boolean useSelfPermissionRequest = ActivityCompat.shouldShowRequestPermissionRationale(GMWebviewActivity.this, Manifest.permission.CAMERA);
                NgLog.d(TAG, "shouldShowRequestPermissionRationale : " + useSelfPermissionRequest);

//                useSelfPermissionRequest false说明已经选择不再出现.说明已被永久拒绝.此时显示跳转设置
                if (!useSelfPermissionRequest) {
                    showSetPermissionInAppSettingTip();
                } else {
                    showPermissionTip();
                }
                // A page chooser waiting on the camera must still be answered, here with null.
                if (mPickImgByHtml) {
                    uploadResultMessage(null);
                }
            }

        } else if(requestCode == REQUEST_PERMISSIONS_RECORD_AUDIO) {
            // The web request is resolved whatever the outcome, so the page's media call never
            // stays pending.
            boolean granted = grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                NgLog.d(TAG, "RECORD_AUDIO is granted");
            } else {
                boolean useSelfPermissionRequest = ActivityCompat.shouldShowRequestPermissionRationale(GMWebviewActivity.this, Manifest.permission.RECORD_AUDIO);
                NgLog.d(TAG, "RECORD_AUDIO...shouldShowRequestPermissionRationale : " + useSelfPermissionRequest);
                if (!useSelfPermissionRequest) {
                    showRecordInAppSettingTip();
                } else {
                    showPermissionTip();
                }
            }
            
            if(mRequest!=null) {
                if (granted) {
                    mRequest.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                } else {
                    mRequest.deny();
                }
                mRequest.getOrigin();
                NgLog.d(TAG, "onPermissionRequest --");
            }
        } else if(requestCode ==REQUEST_PERMISSIONS_STORAGE_REQUEST_CODE){
            // Both storage permissions must be granted; the image address saved at long press is
            // then downloaded and stored off the UI thread.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                NgLog.d(TAG, "WRITE_EXTERNAL_STORAGE and  READ_EXTERNAL_STORAGE is granted");
//               后台运行.防止卡住主线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap b = BitmapUtil.returnNetworkImageBitMap(imagePath);
                        save2Album(b);
                    }
                }).start();
            } else {
                // The settings tip appears only when neither storage permission would show a
                // rationale.
                boolean useSelfPermissionRequest = ActivityCompat.shouldShowRequestPermissionRationale(GMWebviewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                boolean useSelfPermissionRequest2 = ActivityCompat.shouldShowRequestPermissionRationale(GMWebviewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                NgLog.d(TAG, "WRITE_EXTERNAL_STORAGE...shouldShowRequestPermissionRationale : " + useSelfPermissionRequest);
                NgLog.d(TAG, "READ_EXTERNAL_STORAGE...shouldShowRequestPermissionRationale : " + useSelfPermissionRequest2);

//                useSelfPermissionRequest false说明已经选择不再出现.说明已被永久拒绝.此时显示跳转设置
                if (!useSelfPermissionRequest && !useSelfPermissionRequest2) {
                    showStorageInAppSettingTip();
                } else {
                    showPermissionTip();
                }
            }
        }
    }

    /**
     * Sends each result by request code. Upload-flow results go to startUpload with a content URI
     * or the camera path, and chooser results go to uploadResultMessage.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        NgLog.d(TAG, "ntOnActivityResult requestCode = %d,resultCode = %d", requestCode, resultCode);

        // A cancelled pick has no intent, and startUpload(null) lets the upload code report it.
        if (REQUEST_CODE_PICK_FROM_ALBUM == requestCode) {
            if (intent != null) {
                Uri data = intent.getData();
                startUpload(data);
            } else {
                startUpload(null);
            }
        } else if (REQUEST_CODE_PICK_FROM_CAMERA == requestCode) {
            // The camera path is passed as a String, so startUpload's source can be a Uri, a path
            // or null.
            startUpload(mCameraImgPath);
        } else if (REQUEST_CODE_PICK_FROM_ALBUM_HTML == requestCode) {
            uploadResultMessage(intent);
        } else if (REQUEST_CODE_PICK_FROM_CAMERA_HTML == requestCode) {
            // A null intent makes uploadResultMessage read mCameraImgPath instead of picker data.
            uploadResultMessage(null);
        }
    }
    
    /**
     * Needs mRemoteUrl from an upload marker. It tells the page "uploading", then sends the server
     * result or "cancel" when the result is empty.
     */
    private void startUpload(Object imgSource) {
        if (TextUtils.isEmpty(mRemoteUrl))
            return;

        UploadInfo info = UploadInfo.obtain(mRemoteUrl);

        NgLog.d(TAG, info.toString());

        // The callback name comes from the marker URL, parsed by UploadInfo.
        jsCallback("uploading", info.callback);

        ImgManager.uploadImg(this, info, imgSource, new IUploadFinishListener() {
            @Override
            public void onFinish(String s, final String callback) {

                // The camera path is no longer needed once the upload ends, whatever the outcome.
                mCameraImgPath = null;
                if( TextUtils.isEmpty(s) ) {
                    jsCallback( "cancel", callback );
                } else {
                    jsCallback( s, callback );
                }
            }
        });
    }

    /**
     * Answers the pending file chooser. A picked image or the camera file is first turned into a
     * copy no larger than MAX_IMG_BYTES, then exposed as a URI. All chooser state is reset
     * afterwards.
     */
    private void uploadResultMessage(Intent intent) {
        NgLog.d(TAG, "uploadResultMessage >> ");

        Uri okUri = null;
        String okPath = null;
        // With an intent the picked URI is used; without one the camera path is used. When both
        // are missing the result is null.
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                okPath = ImgManager.createSuitableImgFile(GMWebviewActivity.this, data, ImgManager.MAX_IMG_BYTES);
            }
        } else {
            if (!TextUtils.isEmpty(mCameraImgPath)) {
                okPath = ImgManager.createSuitableImgFile(GMWebviewActivity.this, mCameraImgPath, ImgManager.MAX_IMG_BYTES);
            }
        }

        NgLog.d(TAG, "okPath : " + okPath);

        if(!TextUtils.isEmpty(okPath)) {
            okUri = getFileUri(okPath);
        }

        // The array callback wins when set; a failure is sent as null rather than an empty array.
        if (mUploadMessageAboveL != null) {
            if (okUri != null) {
                mUploadMessageAboveL.onReceiveValue(new Uri[]{okUri});
            } else {
                mUploadMessageAboveL.onReceiveValue(null);
            }
            mUploadMessageAboveL = null;
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(okUri);
            mUploadMessage = null;
        }

        // Reset on every path, so the next dialog starts fresh for either flow.
        mCameraImgPath = null;
        mPickImgByHtml = false;
        mImgPickDialogOnClick = false;
    }

    /**
     * Stops the sensor and battery listeners, tells the bridge's close listener and destroys the
     * WebView before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            if (mSensorManager != null) {//注销传感器监听
                mSensorManager.unregisterListener(mSensorEventListener);
            }
        }

        if(mBatteryReceiver != null){
            unregisterReceiver(mBatteryReceiver);
            mBatteryReceiver = null;
        }

        // GmBridge.sWebCloseListener is a static hook, so whoever opened this page hears about the
        // close.
        if (GmBridge.sWebCloseListener != null) {
            GmBridge.sWebCloseListener.onWebClose();
        }

        // Destroyed and cleared, so jsCallback and the lifecycle methods see null and do nothing
        // afterwards.
        if(mWebView!=null) {
        	mWebView.destroy();
            mWebView = null;
            Log.d(TAG, "mWebView.destroy2");
        }
        mPagescrollXMap.clear();
        mPagescrollYMap.clear();
        super.onDestroy();
        // A newer instance may already have replaced this one, so the static is only cleared when
        // it still refers to this activity.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    /**
     * Outside fullscreen video, refits margins, shows the bar for the new shape and tells the page
     * "2" for portrait or "1" for landscape, the same values the orientation marker uses. System
     * bars are then hidden again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(!mFullscreenVideoViewShowing) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                fitContentView();
                showTopNavigationBar();

                jsCallback("2", "gmbridge_screen_changed");

            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                fitContentView();
                showRightNavigationBar();
                jsCallback("1", "gmbridge_screen_changed");
            }
        }

        NgLog.d(TAG, "onConfigurationChanged, orientation = " + newConfig.orientation);
        View decorView = getWindow().getDecorView();
        // Three hiding methods by release: navigation only on 3.x–4.3, immersive flags from 4.4
        // until R, and WindowInsetsController from R on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        } else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            WindowInsetsController insetsController = decorView.getWindowInsetsController();
            insetsController.hide(WindowInsets.Type.navigationBars());
            insetsController.hide(WindowInsets.Type.statusBars());
        }
    }

    /**
     * Applies the same system-bar hiding as a configuration change, but only when the window gains
     * focus, so bars shown by dialogs or other apps are hidden again on return.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        NgLog.d(TAG, "onWindowFocusChanged, hasFocus = " + hasFocus);
        View decorView = getWindow().getDecorView();
        if (hasFocus && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            int uiOptions = 
            		View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            		| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        } else if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            WindowInsetsController insetsController = decorView.getWindowInsetsController();
            insetsController.hide(WindowInsets.Type.navigationBars());
            insetsController.hide(WindowInsets.Type.statusBars());
        }
    }
    
    /**
     * Pauses the WebView's media and timers, and tells the page it went to the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(mWebView!=null) {
            mWebView.onPause(); // 暂停网页中正在播放的视频
            NgLog.d(TAG, "mWebView.onPause()");
            jsCallback("", "gmbridge_enterbackground");
            mOnPause = true;
        }
    }
    
    @Override
    protected void onResume() {
        // Runs before super.onResume, so the window is already immersive when it becomes visible.
        hideVirtualNavigationBar();
        super.onResume();
        // Resumes the WebView and tells the page only if onPause ran first, so creation does not
        // raise a resume event.
        if(mWebView!=null && mOnPause) {
            mWebView.onResume();
            NgLog.d(TAG, "mWebView.onResume()");
            jsCallback("", "gmbridge_onresume");
            mOnPause = false;
        }
    }

    /**
     * Reports whether the package manager knows the package; getPackageInfo throws for a missing
     * package, and that counts as not installed.
     */
    private boolean isApplicationAvilible(String appPackageName){
        /**包管理操作管理类*/
        PackageInfo packageInfo = null;
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            packageInfo = pm.getPackageInfo(appPackageName, 0);
        }catch (Exception e){
            packageInfo = null;
            installed = false;
        }
        if(packageInfo ==null){//没有安装：
            installed = false;
        }else {//已经安装
            installed = true;
        }
        return installed;
    }
    
    /**
     * Looks up the page callback saved for an SDK method; null if that method was never requested
     * through the marker.
     */
    public String getJScallback(String method) {
    	return neteaseMethodMaps.get(method);
    }

    // 单独进程时通过远程回调转发
    private void handleIPC(String str) {
        // Forwarding happens only when GM_WEBVIEW_SINGLE_PROCESS is non-zero and the remote
        // service has a callback; otherwise the request is dropped, and a remote failure is only
        // logged.
        if (GmSettings.GM_WEBVIEW_SINGLE_PROCESS != 0 && GMRemoteService.callback != null) {
            try {
                GMRemoteService.callback.call(str);
            } catch (RemoteException e) {
                NgLog.e(TAG, "RemoteException >> " + e.getMessage());
            }
        }
    }
    
    /**
     * Called from onCreate's keyboard watcher: up when the soft keyboard opens, down when it
     * closes.
     */
    public interface KeyboardListener {
        void up();

        void down();
    }

    //==========横竖屏切换监听==========
    private SensorManager mSensorManager ;
    /**
     * Last display rotation this activity reacted to; updated only when a sensor event finds a new
     * value.
     */
    private int rotation;
    /**
     * Reads the display rotation on each accelerometer event and, when it has changed outside
     * fullscreen video, moves the bar, strip and WebView to the matching sides.
     */
    SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
        
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The rotation is compared, not the sensor values, so movement without a turn does
            // nothing.
            if(rotation != ((WindowManager) GMWebviewActivity.this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()&& !mFullscreenVideoViewShowing) {
                NgLog.d(TAG, "onSensorChanged success ");
                // Lets the keyboard listener skip the next up or down report that the relayout
                // causes.
                isSensorChanged = true;

                rotation = ((WindowManager) GMWebviewActivity.this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                // At 270 degrees the strip goes to the right edge, the bar to the left, and the
                // WebView between them.
                if(rotation == Surface.ROTATION_270){
                    // 设置rl的右边置于其父控件的右边
                    RelativeLayout.LayoutParams blackBorderRightParams = (RelativeLayout.LayoutParams) mBlackBorderRight.getLayoutParams();
                    // An anchor of 0 clears the opposite parent alignment; a non-zero value sets
                    // the new one, since RelativeLayout treats parent-alignment rules as set when
                    // non-zero.
                    blackBorderRightParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);// true:0 不能省略
                    blackBorderRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.black_border_right);
                    mBlackBorderRight.setLayoutParams(blackBorderRightParams);

                    RelativeLayout.LayoutParams rLNavigationBarlp = (RelativeLayout.LayoutParams) mRightNavigationBar.getLayoutParams();
                    rLNavigationBarlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);// true:0 不能省略
                    rLNavigationBarlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.right_navigation_bar);
                    mRightNavigationBar.setLayoutParams(rLNavigationBarlp);

                    // 设置webView
                    RelativeLayout.LayoutParams webViewParams = (RelativeLayout.LayoutParams)mWebView.getLayoutParams();
                    // The WebView is held between the strip and the bar by LEFT_OF and RIGHT_OF
                    // rules, so it shrinks instead of overlapping them.
                    webViewParams.addRule(RelativeLayout.LEFT_OF, R.id.black_border_right);
                    webViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.right_navigation_bar);
                    mWebView.setLayoutParams(webViewParams);

                    showRightBlackBorder();
                }else if(rotation == Surface.ROTATION_90){

                    // At 90 degrees the sides swap: the strip goes to the left edge and the bar to
                    // the right.
                    RelativeLayout.LayoutParams blackBorderRightParams = (RelativeLayout.LayoutParams) mBlackBorderRight.getLayoutParams();
                    blackBorderRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);// true:0 不能省略
                    blackBorderRightParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.black_border_right);
                    mBlackBorderRight.setLayoutParams(blackBorderRightParams);

                    RelativeLayout.LayoutParams rLNavigationBarlp = (RelativeLayout.LayoutParams) mRightNavigationBar.getLayoutParams();
                    rLNavigationBarlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);// true:0 不能省略
                    rLNavigationBarlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.right_navigation_bar);
                    mRightNavigationBar.setLayoutParams(rLNavigationBarlp);

                    // 设置webView
                    RelativeLayout.LayoutParams webViewParams = (RelativeLayout.LayoutParams)mWebView.getLayoutParams();
                    webViewParams.addRule(RelativeLayout.LEFT_OF, R.id.right_navigation_bar);
                    webViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.black_border_right);
                    mWebView.setLayoutParams(webViewParams);

                    showRightBlackBorder();
                }
                else if (rotation == Surface.ROTATION_0){
                    // Portrait rotations only switch to the top strip; the bar positions are left
                    // as they are.
                    showTopBlackBorder();
                }else if (rotation == Surface.ROTATION_180){
                    showTopBlackBorder();
                }

            }

        }
    };
    /**
     * Set by the sensor listener and cleared by the next keyboard report, so that one report is
     * ignored.
     */
    private boolean isSensorChanged = false;
    
}
