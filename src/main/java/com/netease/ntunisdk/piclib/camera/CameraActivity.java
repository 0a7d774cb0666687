/*
 * Shows a camera preview and lets the user take a photo with a tap, record a video with a long
 * press, or both. The saved file's path goes back to the caller through the activity result, under
 * CATCH_RESULT with RESULT_CODE. The intent sets the mode, the time and size limits and the
 * quality. onCreate wires the views and gestures, then waits for the camera provider, whose
 * listener runs initCamera on the main thread to bind preview and capture use cases. Rotation,
 * flash and facing live in fields and are reapplied on every rebind. Capture callbacks run on a
 * two-thread pool and post toasts to the UI thread.
 */
package com.netease.ntunisdk.piclib.camera;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Rational;
import android.util.Size;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ViewPort;
import androidx.camera.core.ZoomState;
import androidx.camera.core.resolutionselector.AspectRatioStrategy;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.PendingRecording;
import androidx.camera.video.Quality;
import androidx.camera.video.QualitySelector;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

import com.google.common.util.concurrent.ListenableFuture;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Listens for the capture button's tap and long-press events, and for permission results delivered
 * through RequestCallbackListener, which onCreate registers and onDestroy unregisters.
 */
public class CameraActivity extends FragmentActivity implements CatchMediaView.OnClickEventListener
        , RequestCallbackListener.OnRequestCallback {
    /**
     * Intent extra keys read in handleIntent; CATCH_RESULT is also the key of the absolute file
     * path placed in the result intent.
     */
    public static final String MEDIA_TYPE = "media_type";
    public static final String VIDEO_SIZE_LIMIT = "video_size_limit";
    public static final String VIDEO_TIME_LIMIT = "video_time_limit";
    public static final String QUALITY = "quality";
    public static final String CATCH_RESULT = "catch_result";

    /**
     * REQUEST_CODE tags the audio permission request and is matched again in extendFunc;
     * RESULT_CODE is set with every successful capture instead of the platform's RESULT_OK.
     */
    public static final int REQUEST_CODE = 1001;
    public static final int RESULT_CODE = 1002;

    private static final String TAG = "CameraActivity";
    /**
     * Half the side of the focus ring in pixels, 40 dp times density; at density 2.75 it is 110
     * px, so a tap at x=500 puts the ring's start margin at 390.
     */
    private int ivFocusSideHalfLength;
    /**
     * Written when the Start event arrives on the recording executor and read when Finalize
     * arrives, hence volatile; the gap decides whether the clip reached one second.
     */
    private volatile long recordVideoBeginTime;
    /**
     * File size seen at the previous Status event, used to predict the next one; startTakeVideo
     * resets it to zero before each recording.
     */
    private volatile long lastTotalSize;
    private PreviewView pvViewFinder;
    private CatchMediaView catchMediaView;
    private ImageView ivFinish;
    private ImageView ivSwitchFrontBack;
    private ImageView ivFocus;
    private TextView tvOperationTips;
    private ImageView ivFlashMode;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private ImageCapture imageCapture;
    private VideoCapture<Recorder> videoCapture;
    private Executor mainExecutor;
    private Handler timer;
    private Recording recording;
    private ScaleGestureDetector scaleGestureDetector;
    private OrientationEventListener orientationEventListener;
    /**
     * Only OFF and ON are ever stored here; switchFlashMode toggles between them.
     */
    private int flashMode = ImageCapture.FLASH_MODE_OFF;
    private int facingDirection = CameraSelector.LENS_FACING_BACK;
    /**
     * Where the finger was lifted, stored by the touch listener on ACTION_UP and read by
     * FocusClickListener, whose click is delivered after that same up event.
     */
    private float focusClickX;
    private float focusClickY;
    private int quality = 3;//用于调节录video的分辨率，3即为FHD（1080p）
    /**
     * Decides in onCreate whether the front/back switch button gets a press listener or is hidden.
     */
    private boolean frontCameraAvailable;
    private ExecutorService executorService;
    /**
     * Last Surface rotation taken from the orientation sensor; it starts at zero (ROTATION_0) and
     * feeds target rotation, view port shape and requested sizes.
     */
    private int rotation;
    private CameraInfo cameraInfo;
    private CameraControl cameraControl;
    /**
     * Set once a bind fails with no available output size for that facing, so later binds of that
     * facing drop the ResolutionStrategy; these flags only ever go from false to true while the
     * activity lives.
     */
    private boolean ignoreFacingFrontSize;
    private boolean ignoreFacingBackSize;
    /**
     * Set once a bind fails with an unsupported video quality for that facing, forcing quality 2
     * (HD) for later binds of that facing.
     */
    private boolean facingFrontUseDefaultQuality;
    private boolean facingBackUseDefaultQuality;

    /**
     * Static, so it outlives this instance within the process: a long press asks for the audio
     * permission at most once per process.
     */
    private static boolean hasAskedAudioPermission;

    /**
     * Shrink pulse for the focus ring, built once in bindFocusAnimation and restarted on every
     * tap.
     */
    private final AnimatorSet animatorSet = new AnimatorSet();
    private int videoTimeLimit = 3 * 60 * 1000;//ms
    /**
     * In bytes; zero or less (zero is the default when the extra is absent) turns the size check
     * in VideoRecordEventListener off.
     */
    private int videoSizeLimit;
    /**
     * Auto-stop for the current recording; volatile because recordVideoEnd reads it on the
     * recording executor.
     */
    private volatile StopTakingVideoDelayedImpl stopTakingVideoDelayed;
    /**
     * Hides the focus ring one second after the latest tap.
     */
    private Runnable dismissFocusRunnable;
    /**
     * Screen width in pixels, used to mirror the tap x in right-to-left layouts.
     */
    private int widthPixels;
    /**
     * Stays null when the intent names neither IMAGE nor VIDEO, which turns on both photo and
     * video.
     */
    private MediaType mediaType;
    /**
     * Read in attachBaseContext, so it must be set before the activity starts; empty or AUTO keeps
     * the system locale.
     */
    public static String language;

    /**
     * Returns a context whose configuration carries the locale from createLocal; on any exception
     * the incoming context is returned, so the activity still starts with the system language.
     */
    private Context switchLanguage(Context context) {
        try {
            if (!TextUtils.isEmpty(language) && !"AUTO".equalsIgnoreCase(language)) {
                Locale locale = createLocal(language);
                Resources resources = context.getResources();
                // Works on a copy of the current configuration instead of changing the resources'
                // own one in place.
                Configuration configuration = new Configuration(resources.getConfiguration());
                configuration.setLocale(locale);
                context = context.createConfigurationContext(configuration);
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "switchLanguage -> e: " + e.getMessage());
        }
        return context;
    }

    /**
     * Matches the tag case-insensitively: ZH_CN or zh-Hans gives Locale.CHINA; ZH_HK, ZH_TW or
     * zh-Hant give Locale.TAIWAN; anything else is passed as the language to new Locale, e.g. "ja"
     * gives a Japanese locale.
     */
    public static Locale createLocal(String sdkLanguage) {
        Locale tempLocale;
        if ("ZH_CN".equalsIgnoreCase(sdkLanguage) || "zh-Hans".equalsIgnoreCase(sdkLanguage)) {
            tempLocale = Locale.CHINA;
        } else if ("ZH_HK".equalsIgnoreCase(sdkLanguage) || "ZH_TW".equalsIgnoreCase(sdkLanguage) || "zh-Hant".equalsIgnoreCase(sdkLanguage)) {
            tempLocale = Locale.TAIWAN;
        } else {
            tempLocale = new Locale(sdkLanguage);
        }
        return tempLocale;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Swapping the base context here, before onCreate, makes every string and layout of this
        // activity resolve in the chosen language.
        super.attachBaseContext(switchLanguage(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is only logged, leaving the activity open in whatever state
        // it had reached.
        try {
            // Plays the custom enter animation pair; finish plays the matching exit pair.
            overridePendingTransition(R.anim.uni_piclib_camera_activity_in_animation, R.anim.uni_piclib_last_activity_out_animation);
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_uni_piclib_camera);

            // Main-thread handler for every delayed task (auto-stop, focus-ring hide, tip hide);
            // it must exist before any of them is posted, including from recording callbacks.
            timer = new Handler(getMainLooper());

            RequestCallbackListener.register(this);

            // Runs before the views are bound; its result is used below to show or hide the switch
            // button.
            checkCameraAbility();

            // Sets mediaType, the limits and quality, which the mode branch at the end of onCreate
            // and every initCamera call depend on.
            handleIntent();
            // When the audio permission state already reports true, the long press is marked as
            // asked and goes straight to recording.
            if (RequestAudioPermission.getAudioPermissionState(this)) {
                hasAskedAudioPermission = true;
            }

            dismissFocusRunnable = new DismissFocusRunnableImpl(this);

            // Two worker threads receive photo-save and video-record callbacks so file work stays
            // off the main thread.
            executorService = Executors.newFixedThreadPool(2);
            mainExecutor = ContextCompat.getMainExecutor(this);

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            //80dp
            ivFocusSideHalfLength = (int) (40 * displayMetrics.density);
            widthPixels = displayMetrics.widthPixels;

            bindViews();

            bindFocusAnimation();

            catchMediaView.setOnClickEventListener(this);

            ivFinish.setOnTouchListener(new PressImageView(ivFinish));
            if (frontCameraAvailable) {
                ivSwitchFrontBack.setOnTouchListener(new PressImageView(ivSwitchFrontBack));
            } else {
                ivSwitchFrontBack.setVisibility(View.GONE);
            }

            // The provider is looked up asynchronously; nothing is bound until its listener fires
            // below.
            cameraProviderFuture = ProcessCameraProvider.getInstance(this);

            scaleGestureDetector = new ScaleGestureDetector(this, new SimpleOnScaleGestureListenerExtend());
            // Stores the lift point and feeds every event to the pinch detector; returning false
            // lets the view go on to deliver the click that FocusClickListener handles.
            pvViewFinder.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        focusClickX = motionEvent.getX();
                        focusClickY = motionEvent.getY();
                    }
                    scaleGestureDetector.onTouchEvent(motionEvent);
                    return false;
                }
            });
            pvViewFinder.setOnClickListener(new FocusClickListener());

            // Reports the device angle in degrees; updateRotation turns it into a Surface rotation
            // for the capture use cases.
            orientationEventListener = new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int i) {
                    updateRotation(i);
                }
            };
            orientationEventListener.enable();

            // Runs initCamera on the main executor once the provider is ready, so the get() inside
            // it returns without waiting.
            cameraProviderFuture.addListener(new CameraProviderFutureRunImpl(), mainExecutor);

            // IMAGE allows only a tap and hides the hint; VIDEO allows only a long press with a
            // progress ring of videoTimeLimit ms; a null mode allows both. In the last two modes
            // the hint is shown for three seconds.
            if (mediaType == MediaType.IMAGE) {
                catchMediaView.enableSingleClick();
                tvOperationTips.setVisibility(View.GONE);
            } else if (mediaType == MediaType.VIDEO) {
                catchMediaView.enableLongPressFunc();
                catchMediaView.setProgressDuration(videoTimeLimit);
                tvOperationTips.setText(R.string.picedit_operation_video_tips);

                tvOperationTips.setVisibility(View.VISIBLE);
                timer.postDelayed(new DismissOperationTips(this), 3000);
            } else {
                catchMediaView.setProgressDuration(videoTimeLimit);
                catchMediaView.enableSingleClick();
                catchMediaView.enableLongPressFunc();

                tvOperationTips.setVisibility(View.VISIBLE);
                tvOperationTips.setText(R.string.picedit_operation_photo_video_tips);

                timer.postDelayed(new DismissOperationTips(this), 3000);
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onCreate -> " + e);
        }
    }

    /**
     * Stores the answer of CheckCameraAbility for the argument "1"; only a true result keeps the
     * front/back switch visible and usable.
     */
    private void checkCameraAbility() {
        frontCameraAvailable = CheckCameraAbility.checkPictureVideoCombinationAbility(this, "1");
    }

    private void bindViews() {
        pvViewFinder = findViewById(R.id.pv_uni_piclib_viewfinder);
        catchMediaView = findViewById(R.id.cmv_uni_piclib_catche_meida);
        ivFinish = findViewById(R.id.iv_uni_piclib_finish);
        ivSwitchFrontBack = findViewById(R.id.iv_uni_piclib_switch_front_back);
        ivFocus = findViewById(R.id.iv_uni_piclib_focus);
        tvOperationTips = findViewById(R.id.tv_uni_piclib_operation_tips);
        ivFlashMode = findViewById(R.id.iv_uni_piclib_flash_mode);

        // Tints the focus ring white whatever colour its drawable has.
        ivFocus.setColorFilter(Color.WHITE);
    }

    /**
     * Only a case-insensitive match of IMAGE or VIDEO sets mediaType; any other value, or none,
     * leaves it null.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (MediaType.IMAGE.toString().equalsIgnoreCase(intent.getStringExtra(MEDIA_TYPE))) {
            mediaType = MediaType.IMAGE;
        } else if (MediaType.VIDEO.toString().equalsIgnoreCase(intent.getStringExtra(MEDIA_TYPE))) {
            mediaType = MediaType.VIDEO;
        }//其它值忽略

        videoSizeLimit = intent.getIntExtra(VIDEO_SIZE_LIMIT, 0);
        // A missing or non-positive time limit keeps the default of 180000 ms.
        int tmpVideoTimeLimit = intent.getIntExtra(VIDEO_TIME_LIMIT, videoTimeLimit);
        if (tmpVideoTimeLimit > 0) {
            videoTimeLimit = tmpVideoTimeLimit;
        }

        // No range check here; values outside 1 to 5 get the 1080x1920 size in getTakeImageSize
        // and FHD in initCamera, the same as 3.
        quality = intent.getIntExtra(QUALITY, quality);

        UniSdkUtils.d(TAG, "handleIntent -> quality: " + quality);
        UniSdkUtils.d(TAG, "handleIntent -> videoSizeLimit: " + videoSizeLimit);
        UniSdkUtils.d(TAG, "handleIntent -> videoTimeLimit: " + videoTimeLimit);
    }

    /**
     * Maps sensor degrees to a Surface rotation by quadrant: 90 degrees gives ROTATION_270, 180
     * gives ROTATION_180, 270 gives ROTATION_90, and 315 to 45, as well as the -1 reported for an
     * unknown angle, give ROTATION_0. Only a change is pushed to the capture use cases already
     * built; nothing is rebound.
     */
    private void updateRotation(int degrees) {
        int newRotation = Surface.ROTATION_0;
        if (degrees >= 45 && degrees < 135) {
            newRotation = Surface.ROTATION_270;
        } else if (degrees >= 135 && degrees < 225) {
            newRotation = Surface.ROTATION_180;
        } else if (degrees >= 225 && degrees < 315) {
            newRotation = Surface.ROTATION_90;
        }
        try {
            // Sensor callbacks arrive for every small angle change; only a change of quadrant
            // reaches the use cases.
            if (newRotation == rotation) {
                return;
            }
            UniSdkUtils.d(TAG, "updateRotation -> rotation: " + rotation);
            rotation = newRotation;
            if (imageCapture != null) {
                imageCapture.setTargetRotation(rotation);
            }
            if (videoCapture != null) {
                videoCapture.setTargetRotation(rotation);
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "updateRotation -> " + e);
        }
    }

    /**
     * Saves a JPEG to the external cache and, once it is written, returns its path and closes the
     * activity; it returns at once while no ImageCapture is bound.
     */
    private void doTakePicture() {
        if (imageCapture == null) {
            return;
        }
        //防止重复点
        catchMediaView.disableSingleClick();
        // The millisecond timestamp keeps file names apart between shots.
        File file = new File(getExternalCacheDir(), "IMG_uni_pe_" + System.currentTimeMillis() + ".jpg");
        UniSdkUtils.d(TAG, "doTakePicture -> image file path: " + file.getAbsolutePath());
        ImageCapture.Metadata metadata = new ImageCapture.Metadata();
        ImageCapture.OutputFileOptions outputFileOptions =
                new ImageCapture.OutputFileOptions.Builder(file)
                        .setMetadata(metadata)
                        .build();
        // Both callbacks run on executorService, not the main thread; setResult and finish are
        // called from there.
        imageCapture.takePicture(outputFileOptions, executorService, new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                UniSdkUtils.d(TAG, "doTakePicture -> onImageSaved -> file: " + file.getAbsolutePath());

                Intent intent = new Intent();
                intent.putExtra(CATCH_RESULT, file.getAbsolutePath());
                setResult(RESULT_CODE, intent);
                finish();
            }

            @Override
            public void onError(@NonNull ImageCaptureException exception) {
                UniSdkUtils.d(TAG, "doTakePicture -> onError -> exception: " + exception);
                // Allows tapping again after a failure; on success the click stays disabled
                // because the activity is finishing.
                catchMediaView.enableSingleClick();

                runOnUiThread(() -> Toast.makeText(CameraActivity.this
                                , getResources().getString(R.string.picedit_take_photo_failed), Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * Starts a recording into the external cache and arms the auto-stop for videoTimeLimit ms.
     * Releasing the long press, the auto-stop and the size check each stop the recording, which
     * leads to a Finalize event and then recordVideoEnd.
     */
    private void startTakeVideo() {
        if (videoCapture == null) {
            return;
        }
        File file = new File(getExternalCacheDir(), "VID_uni_pe_" + System.currentTimeMillis() + ".mp4");
        UniSdkUtils.d(TAG, "startTakeVideo -> video file path: " + file.getAbsolutePath());
        FileOutputOptions fileOutputOptions = new FileOutputOptions.Builder(file).build();

        // 重置大小
        lastTotalSize = 0;

        // Audio is added only when RECORD_AUDIO is granted; without it the video is recorded
        // silent and still starts.
        PendingRecording pendingRecording = videoCapture.getOutput().prepareRecording(this, fileOutputOptions);
        if (hasAudioPermission()) {
            pendingRecording.withAudioEnabled();
        }
        // Events for this recording go to a listener holding this same file, so the size check and
        // the returned path refer to one output.
        recording = pendingRecording.start(executorService, new VideoRecordEventListener(this, file));

        // Long press is blocked while recording and allowed again at the end of recordVideoEnd.
        if (catchMediaView != null) {
            catchMediaView.disableLongPress();
            catchMediaView.startProgressAnimation();
        }

        // A new runnable for each recording, so disabling the old one in recordVideoEnd never
        // touches a later recording.
        stopTakingVideoDelayed = new StopTakingVideoDelayedImpl(this);
        timer.postDelayed(stopTakingVideoDelayed, videoTimeLimit);
    }

    private boolean hasAudioPermission() {
        return PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Called from the Start event on the recording executor; stamps the time used for the
     * one-second minimum.
     */
    private void recordVideoBegin() {
        try {
            recordVideoBeginTime = System.currentTimeMillis();
            UniSdkUtils.d(TAG, "recordVideoBegin -> videoTimeLimit: " + videoTimeLimit);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "recordVideoBegin -> " + e);
        }
    }

    /**
     * Runs on the recording executor after Finalize. It cancels the auto-stop both ways, removing
     * it from the handler and disabling it in case it is already running, then closes the
     * recording. The outcome follows from the elapsed time and the error: under 1000 ms gives a
     * too-short toast, an error gives a failure toast, and otherwise the path is returned and the
     * activity finishes.
     */
    private void recordVideoEnd(VideoRecordEvent.Finalize finalize, final File file) {
        try {
            if (stopTakingVideoDelayed != null) {
                stopTakingVideoDelayed.setEnable(false);
                timer.removeCallbacks(stopTakingVideoDelayed);
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "recordVideoEnd -> " + e);
        }
        try {
            // Clearing the field lets onLongPressEnd, onDestroy and the auto-stop see that no
            // recording is active.
            recording.close();
            recording = null;
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "recordVideoEnd -> " + e);
        }

        try {
            long recordVideoEndTime = System.currentTimeMillis();
            long recordVideoDuration = recordVideoEndTime - recordVideoBeginTime;
            UniSdkUtils.d(TAG, "recordVideoEnd -> recordVideoDuration: " + recordVideoDuration);

            // This method runs on a pool thread, so view work is posted to the UI thread.
            runOnUiThread(() -> {
                if (catchMediaView != null) {
                    catchMediaView.cancelProgressAnimation();
                }
            });

            // Checked before the error, so a 600 ms clip is reported as too short even if it also
            // ended with an error.
            if (recordVideoDuration < 1000) {
                UniSdkUtils.e(TAG, "recordVideoEnd -> recordVideoDuration is less than one second");
                runOnUiThread(() -> Toast.makeText(CameraActivity.this
                        , getResources().getString(R.string.picedit_record_video_duration_less_than_one_second)
                        , Toast.LENGTH_SHORT).show());
            } else if (finalize.hasError()) {
                UniSdkUtils.e(TAG, "recordVideoEnd -> err: " + finalize.getError());
                runOnUiThread(() -> Toast.makeText(CameraActivity.this
                        , getResources().getString(R.string.picedit_record_video_failed), Toast.LENGTH_SHORT).show());
            } else {
                UniSdkUtils.d(TAG, "recordVideoEnd -> saved video size: " + file.length()
                        + "  ,videoFileSizeLimit: " + videoSizeLimit);
                Intent intent = new Intent();
                intent.putExtra(CATCH_RESULT, file.getAbsolutePath());
                setResult(RESULT_CODE, intent);
                finish();
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "recordVideoEnd -> " + e);
        }

        // Allows long press again so the user can record after a short or failed clip.
        if (catchMediaView != null) {
            catchMediaView.enableLongPress();
        }
    }

    /**
     * Unbinds every use case; exceptions, including those from a failed provider future, are only
     * logged.
     */
    private void unbindCamera() {
        try {
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            if (cameraProvider != null) {
                cameraProvider.unbindAll();
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "unbindCamera -> " + e);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending handler tasks are removed so they do not fire after destruction; then the open
        // recording is closed, animations stop, the camera is unbound and orientation updates end.
        super.onDestroy();
        try {
            RequestCallbackListener.unregister(this);

            if (dismissFocusRunnable != null) {
                timer.removeCallbacks(dismissFocusRunnable);
            }
            if (stopTakingVideoDelayed != null) {
                timer.removeCallbacks(stopTakingVideoDelayed);
            }
            if (recording != null) {
                recording.close();
            }
            catchMediaView.cancelAnyAnimation();
            if (animatorSet.isRunning()) {
                animatorSet.cancel();
            }

            unbindCamera();

            orientationEventListener.disable();
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onDestroy -> " + e);
        }
    }

    /**
     * Toggles flash between OFF and ON and swaps the icon, so the view passed in must be an
     * ImageView. The new mode goes to ImageCapture when it is bound, and the torch follows the
     * same value when video is bound and the camera has a flash unit.
     */
    public void switchFlashMode(View view) {
        try {
            if (flashMode == ImageCapture.FLASH_MODE_OFF) {
                flashMode = ImageCapture.FLASH_MODE_ON;
                ((ImageView) view).setImageResource(R.drawable.uni_piclib_flash_on);
            } else {
                flashMode = ImageCapture.FLASH_MODE_OFF;
                ((ImageView) view).setImageResource(R.drawable.uni_piclib_flash_off);
            }
            if (imageCapture != null) {
                imageCapture.setFlashMode(flashMode);
            }
            if (videoCapture != null) {
                if (cameraInfo != null && cameraControl != null && cameraInfo.hasFlashUnit()) {
                    // 录像时用常亮的手电筒代替闪光灯
                    cameraControl.enableTorch(flashMode == ImageCapture.FLASH_MODE_ON);
                }
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "switchFlashMode -> " + e);
        }
    }

    /**
     * Flips facing and rebinds everything; initCamera also turns flash off as part of the rebind.
     */
    public void switchCamera(View view) {
        if (facingDirection == CameraSelector.LENS_FACING_BACK) {
            facingDirection = CameraSelector.LENS_FACING_FRONT;
        } else {
            facingDirection = CameraSelector.LENS_FACING_BACK;
        }
        initCamera();
    }

    /**
     * Rebinds the camera from scratch for the current facing, rotation, quality and mode. The
     * capture button is disabled throughout and enabled again only when binding succeeds, so after
     * a final failure it stays disabled. An active flash is first turned off through
     * switchFlashMode, keeping the field and icon in step, so each bind starts with flash and
     * torch off.
     */
    private void initCamera() {
        try {
            catchMediaView.disableCatchMedia();

            if (flashMode != ImageCapture.FLASH_MODE_OFF) {
                switchFlashMode(ivFlashMode);
            }

            // When called from the provider listener the future is already complete, so get()
            // returns at once.
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            // Drops the use cases of any previous bind, for example those on the other lens after
            // switchCamera.
            cameraProvider.unbindAll();

            Preview preview = new Preview.Builder().build();
            CameraSelector cameraSelector = new CameraSelector.Builder()
                    .requireLensFacing(facingDirection)
                    .build();

            // A local copy, so the fallback to quality 2 affects only this facing and the
            // requested quality stays intact for the other.
            int theQuality = quality;
            if ((facingDirection == CameraSelector.LENS_FACING_BACK && facingBackUseDefaultQuality)
                    || (facingDirection == CameraSelector.LENS_FACING_FRONT && facingFrontUseDefaultQuality)) {
                // 使用720p录制视频
                theQuality = 2;
            }
            UniSdkUtils.d(TAG, "initCamera -> theQuality: " + theQuality);

            UniSdkUtils.d(TAG, "initCamera -> rotation: " + rotation);

            // The photo size asked for follows quality and rotation; quality 3 in portrait gives
            // 1080x1920.
            Size imageSize = getTakeImageSize(theQuality, rotation);

            ResolutionSelector resolutionSelector;
            ResolutionSelector.Builder resolutionSelectorBuilder = new ResolutionSelector.Builder()
                    /* 16:9 优先，备用自动 */
                    .setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY);
            // After a size failure for this facing, only the 16:9 aspect strategy is kept and the
            // library picks the size.
            if ((facingDirection == CameraSelector.LENS_FACING_BACK && ignoreFacingBackSize)
                    || (facingDirection == CameraSelector.LENS_FACING_FRONT && ignoreFacingFrontSize)) {
                UniSdkUtils.d(TAG, "initCamera -> ignoreSize");
            } else {
                // Otherwise asks for imageSize, taking the closest smaller size and, if none
                // exists, the closest larger one.
                resolutionSelectorBuilder.setResolutionStrategy(
                        new ResolutionStrategy(imageSize, ResolutionStrategy.FALLBACK_RULE_CLOSEST_LOWER_THEN_HIGHER)
                );
            }
            resolutionSelector = resolutionSelectorBuilder.build();

            Camera camera;

            // Photo-only mode binds preview and ImageCapture under a view port with the photo
            // size's aspect, e.g. 1080:1920 in portrait, so the preview and the photo share the
            // same crop.
            if (mediaType == MediaType.IMAGE) {
                imageCapture = new ImageCapture.Builder()
                        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                        .setTargetRotation(rotation)
                        .setFlashMode(flashMode)
                        .setResolutionSelector(resolutionSelector)
                        .build();

                ViewPort viewPort = new ViewPort.Builder(
                        new Rational(imageSize.getWidth(), imageSize.getHeight()),
                        rotation
                ).build();

                UseCaseGroup useCaseGroup = new UseCaseGroup.Builder()
                        .addUseCase(preview)
                        .addUseCase(imageCapture)
                        .setViewPort(viewPort)
                        .build();

                camera = cameraProvider.bindToLifecycle(this, cameraSelector, useCaseGroup);
            } else {
                QualitySelector qualitySelector;
                // Quality codes: 1 is SD, 2 is HD and 5 is UHD; 3, 4 and any other value use FHD.
                switch (theQuality) {
                    case 1:
                        qualitySelector = QualitySelector.from(Quality.SD);
                        break;

                    case 2:
                        qualitySelector = QualitySelector.from(Quality.HD);
                        break;

                    case 5:
                        qualitySelector = QualitySelector.from(Quality.UHD);
                        break;

                    case 3:
                    case 4:
                    default:
                        qualitySelector = QualitySelector.from(Quality.FHD);
                        break;
                }

                videoCapture = VideoCapture.withOutput(
                        new Recorder.Builder()
                                .setQualitySelector(qualitySelector)
                                .setAspectRatio(AspectRatio.RATIO_16_9)
                                .build()
                );

                // The view port is 16:9 in landscape rotations and 9:16 in ROTATION_0 or
                // ROTATION_180, matching the recorder's 16:9 aspect in either orientation.
                int width = 16;
                int height = 9;
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                    width = 9;
                    height = 16;
                }

                UseCaseGroup.Builder useCaseGroupBuilder = new UseCaseGroup.Builder()
                        .addUseCase(preview)
                        .addUseCase(videoCapture)
                        .setViewPort(
                                new ViewPort.Builder(new Rational(width, height), rotation).build()
                        );
                //拍照、录像同时支持
                if (mediaType == null) {
                    // In mixed mode the photo use case reuses the same resolution selector as
                    // photo-only mode, so it follows the same size fallbacks.
                    imageCapture = new ImageCapture.Builder()
                            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                            .setTargetRotation(rotation)
                            .setFlashMode(flashMode)
                            .setResolutionSelector(resolutionSelector)
                            .build();
                    useCaseGroupBuilder.addUseCase(imageCapture);
                }

                camera = cameraProvider.bindToLifecycle(this, cameraSelector, useCaseGroupBuilder.build());
            }

            // Kept for flash, zoom and tap-to-focus; both stay null until the first bind succeeds,
            // and those handlers check for that.
            cameraControl = camera.getCameraControl();
            cameraInfo = camera.getCameraInfo();
            // Applies the flash value as torch state; since flash was reset above, this turns the
            // torch off.
            if (cameraInfo.hasFlashUnit()) {
                cameraControl.enableTorch(flashMode == ImageCapture.FLASH_MODE_ON);
            }

            // The preview is attached to the view finder only after binding has succeeded.
            preview.setSurfaceProvider(pvViewFinder.getSurfaceProvider());

            catchMediaView.enableCatchMedia();
        } catch (final Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "initCamera -> e: " + e);

            if (e instanceof IllegalArgumentException) {
                String message = e.getMessage();
                if (message != null) {
                    if (message.contains("No available output size is found for")) {
                        // 不指定输出尺寸再试一次
                        if (facingDirection == CameraSelector.LENS_FACING_FRONT && !ignoreFacingFrontSize) {
                            ignoreFacingFrontSize = true;
                            UniSdkUtils.d(TAG, "initCamera -> try again (front output size)");

                            initCamera();
                            return;
                        }
                        if (facingDirection == CameraSelector.LENS_FACING_BACK && !ignoreFacingBackSize) {
                            ignoreFacingBackSize = true;
                            UniSdkUtils.d(TAG, "initCamera -> try again (back output size)");

                            initCamera();
                            return;
                        }
                    } else if (message.contains("Unable to find supported quality")) {
                        // 改用默认quality再试一次
                        if (facingDirection == CameraSelector.LENS_FACING_FRONT && !facingFrontUseDefaultQuality) {
                            facingFrontUseDefaultQuality = true;
                            UniSdkUtils.d(TAG, "initCamera -> try again (front quality)");

                            initCamera();
                            return;
                        }
                        if (facingDirection == CameraSelector.LENS_FACING_BACK && !facingBackUseDefaultQuality) {
                            facingBackUseDefaultQuality = true;
                            UniSdkUtils.d(TAG, "initCamera -> try again (back quality)");

                            initCamera();
                            return;
                        }
                    }
                }
            }

            // Final outcome: the camera stays unbound and the capture button stays disabled.
            runOnUiThread(() -> {
                try {
                    Toast.makeText(CameraActivity.this, getResources().getString(R.string.piceidt_camera_exception), Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    UniSdkUtils.e(TAG, "initCamera -> ex: " + ex);
                }
            });
        }
    }

    /**
     * Returns the photo size as a short and a long side chosen by quality: 1 gives 480 and 720, 2
     * gives 720 and 1280, 4 gives 1440 and 2560, 5 gives 2160 and 3840, and 3 or any other value
     * gives 1080 and 1920. In ROTATION_0 or ROTATION_180 the short side is the width (e.g.
     * 720x1280); otherwise the sides swap (1280x720).
     */
    private Size getTakeImageSize(int qulity, int rotation) {
        UniSdkUtils.d(TAG, "getTakeImageSize -> quality: " + qulity);

        int width;
        int height;
        int[] thres;
        if (qulity == 1) {
            thres = new int[]{480, 720};
        } else if (qulity == 2) {
            thres = new int[]{720, 1280};
        } else if (qulity == 3) {
            thres = new int[]{1080, 1920};
        } else if (qulity == 4) {
            thres = new int[]{1440, 2560};
        } else if (qulity == 5) {
            thres = new int[]{2160, 3840};
        } else {
            thres = new int[]{1080, 1920};
        }
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {//竖屏
            width = thres[0];
            height = thres[1];
        } else {
            width = thres[1];
            height = thres[0];
        }

        UniSdkUtils.d(TAG, "getTakeImageSize -> width: " + width + " ,height: " + height);

        return new Size(width, height);
    }

    /**
     * Every exit, including the result paths and the close button, plays the exit animation pair.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.uni_piclib_last_activity_in_animation, R.anim.uni_piclib_camera_activity_out_animation);
    }

    /**
     * Closes without calling setResult, so the caller receives the cancelled result.
     */
    public void finishTheActivity(View view) {
        finish();
    }

    /**
     * Scales the focus ring from full size to 80% on both axes over 300 ms.
     */
    private void bindFocusAnimation() {
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(ivFocus, "scaleX", 1f, 0.8f);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(ivFocus, "scaleY", 1f, 0.8f);
        animatorSet.playTogether(xAnimator, yAnimator);
        animatorSet.setDuration(300);
    }

    /**
     * Centres the focus ring on the tap by setting its start and top margins to the tap point
     * minus half its side. In right-to-left layouts the start margin counts from the right edge,
     * so x is mirrored: with widthPixels 1080, a tap at 300 becomes 780. The pulse restarts, and
     * the hide is pushed back to one second after this tap.
     */
    private void showFocus(float x, float y) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivFocus.getLayoutParams();
        if (layoutParams.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            x = widthPixels - x;
        }
        layoutParams.setMarginStart((int) x - ivFocusSideHalfLength);
        layoutParams.topMargin = (int) y - ivFocusSideHalfLength;
        ivFocus.setLayoutParams(layoutParams);
        ivFocus.setVisibility(View.VISIBLE);

        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        animatorSet.start();

        timer.removeCallbacks(dismissFocusRunnable);
        timer.postDelayed(dismissFocusRunnable, 1000);
    }

    @Override
    public void onSingleClick() {
        try {
            doTakePicture();
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "doCatch -> " + e);
        }
    }

    /**
     * Starts a video on long press. The first long press in a process without RECORD_AUDIO asks
     * for it; if the request is made, the button animation is reset and no recording starts, so
     * the user presses again after answering. If no request is made, recording starts at once,
     * silent when the permission is missing.
     */
    @Override
    public void onLongPressStart() {
        try {
            UniSdkUtils.d(TAG, "onLongPressStart -> hasAskedAudioPermission: " + hasAskedAudioPermission);
            if (!hasAskedAudioPermission && !hasAudioPermission()) {
                hasAskedAudioPermission = true;
                if (RequestAudioPermission.requestAudioPermission(this, REQUEST_CODE)) {
                    //防止未申请该权限前长按
                    catchMediaView.resetAnyAnimation();
                    return;
                }
            }
            startTakeVideo();
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onLongPressStart -> " + e);
        }
    }

    @Override
    public void onLongPressEnd() {
        try {
            // stop only asks for the end; the resulting Finalize event runs recordVideoEnd, which
            // closes and clears the recording.
            if (recording != null) {
                recording.stop();
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onLongPressEnd -> " + e);
        }
    }

    /**
     * Handles the permission result delivered through RequestCallbackListener, ignoring other
     * request codes. On -1 or -2 a long toast explains that audio is needed; its text comes from
     * the UNISDK_PIC_EDIT_REJECT_AUDIO_PERMISSION_TIPS property, or from a built-in string. A -2
     * result also stops later audio requests through RequestAudioPermission. Any other result does
     * nothing here, and recording waits for the next long press.
     */
    @Override
    public void extendFunc(JSONObject jsonObject) {
        try {
            if (jsonObject.optInt("requestCode") != REQUEST_CODE) {
                return;
            }
            final String result = jsonObject.optString("result");

            if ("-1".equalsIgnoreCase(result)//拒绝
                    || "-2".equalsIgnoreCase(result)) {//不再提示
                if ("-2".equalsIgnoreCase(result)) {
                    RequestAudioPermission.disableRequestAudioPermission(CameraActivity.this);
                }
                String defTips = getResources().getString(R.string.picedit_need_permission_of_record_audio_tip);
                final String tips = SdkMgr.getInst().getPropStr("UNISDK_PIC_EDIT_REJECT_AUDIO_PERMISSION_TIPS", defTips);
                runOnUiThread(() -> Toast.makeText(this, tips, Toast.LENGTH_LONG).show());
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "extendFunc -> " + e);
        }
    }

    /**
     * Provider listener; runs on the main executor passed in onCreate.
     */
    class CameraProviderFutureRunImpl implements Runnable {
        @Override
        public void run() {
            initCamera();
        }
    }

    /**
     * Pinch zoom: each scale event asks for the stored base ratio times the detector's scale
     * factor, so a base of 2.0 and a factor of 1.1 ask for 2.2. The base changes only at the end
     * of the gesture, when it is read back from the camera's current zoom state.
     */
    class SimpleOnScaleGestureListenerExtend extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Base zoom ratio for the current gesture; starts at 1, meaning no zoom.
         */
        private float theZoomRatio = 1;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            try {
                float turnZoomRatio = detector.getScaleFactor();
                if (cameraControl != null) {
                    cameraControl.setZoomRatio(theZoomRatio * turnZoomRatio);
                }
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "onScale -> " + e);
            }
            return super.onScale(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            try {
                if (cameraInfo != null) {
                    ZoomState zoomState = cameraInfo.getZoomState().getValue();
                    if (zoomState != null) {
                        theZoomRatio = zoomState.getZoomRatio();
                    }
                }
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "onScaleEnd -> " + e);
            }
        }
    }

    /**
     * Tap-to-focus draws the ring at the stored lift point, then asks the camera to focus and
     * meter there, converting view coordinates through the preview's metering point factory.
     */
    class FocusClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            try {
                showFocus(focusClickX, focusClickY);

                if (pvViewFinder != null && cameraControl != null) {
                    MeteringPoint meteringPoint = pvViewFinder.getMeteringPointFactory().createPoint(focusClickX, focusClickY);
                    FocusMeteringAction focusMeteringAction = new FocusMeteringAction.Builder(meteringPoint).build();
                    cameraControl.startFocusAndMetering(focusMeteringAction);
                }
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "FocusClickListener -> onClick -> " + e.toString());
            }
        }
    }

    /**
     * Compared by name, ignoring case, with the MEDIA_TYPE extra.
     */
    public enum MediaType {
        IMAGE, VIDEO
    }

    /**
     * Auto-stop posted for videoTimeLimit ms. It holds the activity weakly so a pending post does
     * not keep it reachable, and it checks a synchronized enable flag that recordVideoEnd clears
     * from the recording thread, so a run that starts after the clip has finished does nothing.
     */
    static class StopTakingVideoDelayedImpl implements Runnable {
        private final WeakReference<CameraActivity> cameraActivityRef;
        private boolean enable = true;

        public StopTakingVideoDelayedImpl(CameraActivity cameraActivity) {
            cameraActivityRef = new WeakReference<>(cameraActivity);
        }

        synchronized public void setEnable(boolean enable) {
            this.enable = enable;
        }

        synchronized public boolean isEnable() {
            return enable;
        }

        @Override
        public void run() {
            try {
                boolean runnableEnable = isEnable();
                UniSdkUtils.d(TAG, "stopTakingVideoDelayedImpl -> run -> runnableEnable: " + runnableEnable);
                if (!runnableEnable) {
                    return;
                }

                CameraActivity cameraActivity = cameraActivityRef.get();
                if (cameraActivity == null) {
                    return;
                }

                UniSdkUtils.d(TAG, "stopTakingVideoDelayedImpl -> recording is null: " + (cameraActivity.recording == null));
                if (cameraActivity.recording != null) {
                    cameraActivity.recording.stop();
                }
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "stopTakingVideoDelayedImpl -> " + e);
            }
        }
    }

    /**
     * Receives recording events on executorService. Start stamps the begin time and Finalize hands
     * over to recordVideoEnd. While a size limit is set, each Status event checks the file on disk
     * and stops early once the limit is reached or predicted.
     */
    static class VideoRecordEventListener implements Consumer<VideoRecordEvent> {

        private final WeakReference<CameraActivity> cameraActivityRef;
        private final File file;

        public VideoRecordEventListener(CameraActivity cameraActivity, File file) {
            cameraActivityRef = new WeakReference<>(cameraActivity);
            this.file = file;
        }

        @Override
        public void accept(VideoRecordEvent videoRecordEvent) {
            try {
                CameraActivity cameraActivity = cameraActivityRef.get();
                if (cameraActivity == null) {
                    return;
                }

                if (cameraActivity.videoSizeLimit > 0
                        && videoRecordEvent instanceof VideoRecordEvent.Status) {
                    // Reads the bytes written so far from the file itself.
                    long thisTotalSize = file.length();
                    if (thisTotalSize >= cameraActivity.videoSizeLimit) {
                        cameraActivity.recording.stop();
                    } else if (thisTotalSize >= cameraActivity.lastTotalSize) {
                        // 按本次增量预测下次回调时的大小，超限则提前停止
                        long predictedTotalSize = thisTotalSize - cameraActivity.lastTotalSize + thisTotalSize;
                        // Assumes the next step grows by as much as the last one: with a previous
                        // size of 2,000,000, a current size of 2,500,000 and a limit of 2,800,000,
                        // the prediction is 3,000,000, so the recording stops now.
                        if (predictedTotalSize >= cameraActivity.videoSizeLimit) {
                            UniSdkUtils.d(TAG, "accept -> predictedTotalSize: " + predictedTotalSize);
                            cameraActivity.recording.stop();
                        }
                        // Updated only when the size did not shrink; a smaller reading keeps the
                        // previous value.
                        cameraActivity.lastTotalSize = thisTotalSize;
                    }
                }

                if (videoRecordEvent instanceof VideoRecordEvent.Start) {
                    cameraActivity.recordVideoBegin();
                }
                if (videoRecordEvent instanceof VideoRecordEvent.Finalize) {
                    cameraActivity.recordVideoEnd((VideoRecordEvent.Finalize) videoRecordEvent, file);
                }
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "accept -> " + e);
            }
        }
    }

    /**
     * Hides the focus ring; showFocus posts it one second after the latest tap.
     */
    static class DismissFocusRunnableImpl implements Runnable {
        private final WeakReference<CameraActivity> cameraActivityRef;

        public DismissFocusRunnableImpl(CameraActivity cameraActivity) {
            cameraActivityRef = new WeakReference<>(cameraActivity);
        }

        @Override
        public void run() {
            try {
                CameraActivity cameraActivity = cameraActivityRef.get();
                if (cameraActivity != null) {
                    cameraActivity.ivFocus.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "dismissFocusRunnableImpl -> " + e);
            }
        }
    }

    /**
     * Hides the mode hint three seconds after onCreate shows it.
     */
    static class DismissOperationTips implements Runnable {
        private final WeakReference<CameraActivity> cameraActivityRef;

        public DismissOperationTips(CameraActivity cameraActivity) {
            cameraActivityRef = new WeakReference<>(cameraActivity);
        }

        @Override
        public void run() {
            try {
                CameraActivity cameraActivity = cameraActivityRef.get();
                if (cameraActivity != null) {
                    cameraActivity.tvOperationTips.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "dismissFocusRunnableImpl -> " + e);

            }
        }
    }

    /**
     * Press feedback: a gray tint while the finger is down, cleared on lift. It returns false so
     * the view still handles the touch itself, including its click.
     */
    static class PressImageView implements View.OnTouchListener {
        private final ImageView imageView;

        public PressImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    imageView.setColorFilter(Color.GRAY);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    imageView.setColorFilter(Color.TRANSPARENT);
                    break;
                }
            }
            return false;
        }
    }
}
