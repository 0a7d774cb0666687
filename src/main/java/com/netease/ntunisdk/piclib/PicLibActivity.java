/*
 * Runs the picture picker flow and returns the chosen media to the caller through setResult with
 * RES_CODE. The JSON request in the launching intent selects one of three modes: browse the album,
 * edit one given image, or open a camera. onCreate parses the request into the activity-scoped
 * ViewModelPicLib and then drives pages through LiveData: fragments post a class name to
 * newFragment, and the observer here adds that page, starts the camera or steps back. Permission
 * requests go out through PermissionRequest, and their answers come back later in extendFunc. When
 * sendSelected turns true, processMedia runs compression and video cover tasks, collects the
 * results by selection index and finishes with the ordered list.
 */
package com.netease.ntunisdk.piclib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.camera.CameraActivity;
import com.netease.ntunisdk.piclib.camera.CheckCameraAbility;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.ViewModelPicLib;
import com.netease.ntunisdk.piclib.fragment.EditMediaFragment;
import com.netease.ntunisdk.piclib.fragment.PreviewMediaFragment;
import com.netease.ntunisdk.piclib.fragment.ShowMediaFragment;
import com.netease.ntunisdk.piclib.loader.DeleteAbandonedMediaTask;
import com.netease.ntunisdk.piclib.loader.LoadMediaFromOtherTask;
import com.netease.ntunisdk.piclib.loader.PhotographTask;
import com.netease.ntunisdk.piclib.loader.ScaleImageLoadTask;
import com.netease.ntunisdk.piclib.loader.VideoCoverTask;
import com.netease.ntunisdk.piclib.thread.TaskExecutor;
import com.netease.ntunisdk.piclib.utils.BitmapCache;
import com.netease.ntunisdk.piclib.utils.FormatUtil;
import com.netease.ntunisdk.piclib.utils.FragmentControl;
import com.netease.ntunisdk.piclib.utils.FragmentSysStatusMap;
import com.netease.ntunisdk.piclib.utils.HandlerUtils;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.PermissionManager;
import com.netease.ntunisdk.piclib.utils.PermissionRequest;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.utils.ScreenAdaptation;
import com.netease.ntunisdk.piclib.utils.SysStatusController;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;
import com.netease.ntunisdk.piclib.utils.UniExtendFuncHandler;
import com.netease.ntunisdk.piclib.view.ChooseDialog;
import com.netease.ntunisdk.piclib.view.LoadingCover;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择本地图片的入口activity
 */
public class PicLibActivity extends FragmentActivity implements UniExtendFuncHandler.IExtendFuncListener {
    private static final String TAG = "PicLibActivity";
    /**
     * Each code is masked with 0xffff so it fits the 16-bit range FragmentActivity accepts for
     * request codes. RES_CODE is the result code of every reply this class sets explicitly; the
     * outcome travels in the "code" extra: 1 with results, -1 after a permission denial that
     * closes the page, -999 on a processing error.
     */
    public static final int RES_CODE = Math.abs(2048371574) & 0xffff;//本地提交的结果码
    public static final int REQUEST_STORAGE = Math.abs(1430575697) & 0xffff;//访问媒体文件的权限请求码
    public static final int REQUEST_CAMERA = Math.abs(-290989937) & 0xffff;//从相册页面使用相机的权限请求码
    public static final int REQUEST_CAMERA_STORAGE = Math.abs(63554251) & 0xffff;//直接使用照相机的权限请求码
    private final String theLayout = "activity_us_pic_lib";
    private Activity mContext;
    private int picLibContainerId;
    private FragmentManager fragmentManager;
    private long scaleImageLoadTasksTag;
    private boolean enableRTL;
    /**
     * Set in onStop and cleared in onResume, so the status bar is refreshed once after the
     * activity comes back from the stopped state.
     */
    private boolean hasStopped;
    /**
     * Static, because attachBaseContext reads it before onCreate runs. It must therefore be set
     * through setLanguage before the activity starts. Null or empty means recordArab follows the
     * system locale.
     */
    private static String language;
    private ViewModelPicLib viewModelPicLib;
    private FragmentControl fragmentControl;
    private ChooseDialog chooseDialog;
    private LoadingCover loadingCover;
    /**
     * takeMedia writes uriFromCamera and fromCameraPath just before it launches the camera app,
     * and onActivityResult reads them. The URI is what the camera app writes into; the path names
     * the same file on disk.
     */
    private Uri uriFromCamera;
    private String fromCameraPath;

    /**
     * Static caches shared by all instances, so later launches reuse the result of the package
     * manager and camera queries; null means not yet checked.
     */
    private static volatile Boolean checkCameraHardwareCache;
    private static volatile Boolean checkCustomCameraCache;
    /**
     * REQ_CODE marks a return from the system camera app, and REQ_TO_CUSTOM_CAMERA_CODE a return
     * from CameraActivity; onActivityResult tells them apart by these codes.
     */
    private final int REQ_CODE = Math.abs(740093162) & 0xffff;
    private final int REQ_TO_CUSTOM_CAMERA_CODE = Math.abs(1968341769) & 0xffff;

    /**
     * Cleared at the start of each processMedia batch. When a batch is cancelled, a copy is handed
     * off for delayed deletion.
     */
    private final List<String> compressedImageFilePaths = new LinkedList<>();//因为要给压缩的文件设定一个删除时间, 需要记下已经压缩过的文件名

    /**
     * Nulled on cancel and in onDestroy; tasks that still hold the old reference are filtered out
     * by the time tag check in processMedia.
     */
    private ScaleImageLoadTask.OnScaleCallbackListener onScaleCallbackListener;
    /**
     * A non-empty list means compression is still running, and the back key then cancels it
     * instead of leaving.
     */
    private final List<ScaleImageLoadTask> scaleImageLoadTasks = new LinkedList<>();

    /**
     * Filled as cover tasks start and emptied by processCompleted once every selected item has a
     * result.
     */
    private final List<VideoCoverTask> videoCoverTasks = new LinkedList<>();
    private VideoCoverTask.IAppendVideoCoverListener iAppendVideoCoverListener;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Cleared before the context is replaced, so strings cached under the old locale are not
        // reused after a language change.
        ResUtil.clearStringCache();
        super.attachBaseContext(switchLanguage(newBase));
    }

    /**
     * Takes effect only for activities created after the call, since the value is read while the
     * base context is attached.
     */
    public static void setLanguage(String language) {
        PicLibActivity.language = language;
    }

    public static String getLanguage() {
        return language;
    }

    //设置activity的语言
    private Context switchLanguage(Context context) {
        // Runs from attachBaseContext, before onCreate, so enableRTL is already settled when
        // onCreate applies the layout direction. When language passes checkLanguage, a copy of the
        // current configuration carrying that locale produces the context the activity is built
        // on, and CameraActivity gets the same language. Any failure logs and keeps the context
        // passed in.
        try {
            // The property can only turn RTL on. A fresh instance starts with false.
            if (SdkMgr.getInst().getPropInt("ENABLE_RTL", 0) == 1) {
                enableRTL = true;
            }

            if (OtherUtils.checkLanguage(language)) {
                try {
                    Locale locale = OtherUtils.createLocal(language);
                    Configuration configuration = new Configuration(context.getResources().getConfiguration());
                    configuration.setLocale(locale);
                    context = context.createConfigurationContext(configuration);
                    CameraActivity.language = language;
                } catch (Exception e) {
                    UniSdkUtils.e(TAG, "switchLanguage -> e: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "switchLanguage -> ex: " + e);
        }
        return context;
    }

    /**
     * Decides arabFlag. With no language set, it looks at the first system locale (getLocales on
     * API 24+, the single locale field before). Otherwise it compares language with "ar" ignoring
     * case. enableRTL forces true. Example: language "AR" gives true; "en" gives false unless
     * ENABLE_RTL is 1.
     */
    private void recordArab() {
        // The ViewModel can outlive an activity instance, so the flag is reset before it is
        // recomputed.
        viewModelPicLib.arabFlag = false;
        if (TextUtils.isEmpty(language)) {
            Locale current =  null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList use = getResources().getConfiguration().getLocales();
                if (use != null && use.size() > 0) {
                    current = use.get(0);
                }
            } else {
                current = getResources().getConfiguration().locale;
            }

            if (current != null) viewModelPicLib.arabFlag = "ar".contains(current.getLanguage());
        } else {
            viewModelPicLib.arabFlag = "ar".equalsIgnoreCase(language);
        }
        if (enableRTL) viewModelPicLib.arabFlag = true;//开启RTL时按阿语布局处理
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Written into the resources' configuration first, so anything that reads
        // getResources().getConfiguration() during the refresh below already sees the new
        // orientation.
        getResources().getConfiguration().orientation = newConfig.orientation;
        viewModelPicLib.sysStatusController.refreshCurrentState();

        // Only landscape and portrait reset the screen caches and push the configuration to
        // observers; an undefined orientation does neither.
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            UniSdkUtils.d(TAG, "onConfigurationChanged -> landscape");
            ThreadUtils.ScreenRelative.resetCache();// clear cache
            if (viewModelPicLib != null) viewModelPicLib.configuration.setValue(newConfig);

        } else if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
            UniSdkUtils.d(TAG, "onConfigurationChanged -> portrait");
            ThreadUtils.ScreenRelative.resetCache();// clear cache
            if (viewModelPicLib != null) viewModelPicLib.configuration.setValue(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // enableRTL was set by switchLanguage during attachBaseContext, so it is valid here even
        // though onCreate never computes it.
        setContentView(ResUtil.getLayoutId(this, theLayout));
        UniSdkUtils.d(TAG, "onCreate");
        UniSdkUtils.d(TAG, "onCreate -> enableRTL: " + enableRTL);
        if (enableRTL) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        ScreenAdaptation.reset();
        UniExtendFuncHandler.register(this);

        // One cache directory holds camera captures, compressed images and video covers; takeMedia
        // and processMedia build their paths under the same name. The result of mkdirs is only
        // logged.
        File file = new File(getExternalCacheDir(), "uni_sdk_pic_edit_cache");
        if (!file.exists()) UniSdkUtils.d(TAG, "onCreate -> mkdirs: " + file.mkdirs());

        mContext = this;
        loadingCover = new LoadingCover(this, (ViewGroup) getWindow().getDecorView());
        picLibContainerId = ResUtil.getIdId(this, "fl_pic_lib_container");
        // Scoped to this activity, so the ViewModel and its FragmentControl survive a
        // configuration change while the activity itself is recreated.
        viewModelPicLib = new ViewModelProvider(this, ConstLegacy.VMPFactory).get(ViewModelPicLib.class);
        viewModelPicLib.currentActivity = hashCode();
        // Order matters here. The LiveData objects must exist before the observers below attach.
        // The request options must be parsed before maxNum, supportCamera and methodType are read
        // further down.
        initLiveData();
        initRequestOptions();
        recordArab();

        //设置状态栏
        viewModelPicLib.sysStatusController = new SysStatusController(this);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewModelPicLib.sysStatusController.setLandscapeStatusWhite(getWindow());
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewModelPicLib.sysStatusController.setPortraitStatusWhite(getWindow());
        }

        // maxNum is only known after initRequestOptions, so the selection limit is applied here.
        viewModelPicLib.selectedHolder.setMaxSize(viewModelPicLib.mediaRequestOptions.maxNum);
        viewModelPicLib.density = getResources().getDisplayMetrics().density;
        fragmentManager = getSupportFragmentManager();

        fragmentControl = viewModelPicLib.fragmentControl;
        fragmentControl.setManager(getSupportFragmentManager());
        fragmentControl.setContainer(picLibContainerId);

        // Fragments ask for navigation by posting a full class name. TakeMediaFragment and
        // FinishCurrentFragment act as commands and are never added as pages.
        viewModelPicLib.newFragment.observe(this, className -> {
            UniSdkUtils.d(TAG, "observe " + className);
            // Example: "com.netease.ntunisdk.piclib.fragment.ShowMediaFragment" becomes
            // "ShowMediaFragment". A name with no dot is used whole, because lastIndexOf returns
            // -1.
            String simpleClassName = className.substring(className.lastIndexOf('.') + 1);
            String errorHint = ResUtil.getString(mContext, "picedit_unknown_mistake");
            switch (simpleClassName) {
                case "TakeMediaFragment":// 使用相机
                    // Camera opened from the album passes finishWhenDenied false, so a denial
                    // keeps the album open. If the permission is missing, toCamera runs later from
                    // extendFunc.
                    if (checkCameraAgain() && handlePermission(REQUEST_CAMERA, false)) {
                        toCamera();
                    }
                    return;

                case "PreviewMediaFragment":
                    errorHint = ResUtil.getString(mContext, "picedit_preview_page_error");
                    break;

                case "ShowMediaFragment":
                    errorHint = ResUtil.getString(mContext, "picedit_display_page_error");
                    break;

                case "EditMediaFragment":
                    errorHint = ResUtil.getString(mContext, "picedit_edit_page_error");
                    break;

                case "FinishCurrentFragment":
                    // Routed through onBackPressed, so the same chain of cancel and undo steps
                    // applies as for the back key.
                    onBackPressed();
                    return;

                default:
                    break;
            }

            // A failed add shows the toast chosen above for that page. A successful add records
            // the page's status bar style for later restoration.
            if (!fragmentControl.addFragment(className)) {
                Toast.makeText(getApplicationContext(), errorHint, Toast.LENGTH_SHORT).show();
            } else {
                viewModelPicLib.sysStatusController.updateState(className, FragmentSysStatusMap.oriIsWhite(className));
            }
        });

        /**
         * 编辑结束, 准备发送图片
         */
        viewModelPicLib.sendSelected.observe(this, canSend -> {
            // False means the editor asked to leave instead of send, which is treated as a back
            // press.
            if (canSend) {
                processMedia();
            } else {
                onBackPressed();
            }
        });

        viewModelPicLib.loadingCover.observe(this, show -> {
            if (show) loadingCover.show();
            else loadingCover.dismiss();
        });

        // On a recreated activity the first page already exists, so it is pushed only when
        // savedInstanceState is null. If the storage permission is still missing, extendFunc
        // pushes ShowMediaFragment after the grant.
        if ("openAlbum".equals(viewModelPicLib.mediaRequestOptions.methodType)) {
            if (handlePermission(REQUEST_STORAGE, true)) {
                if (savedInstanceState == null){
                    //初始化要跳转到的fragment
                    viewModelPicLib.newFragment.setValue("com.netease.ntunisdk.piclib.fragment.ShowMediaFragment");
                }
            }
        } else if ("editImage".equals(viewModelPicLib.mediaRequestOptions.methodType)) {
            // Editing a given file skips the permission request; the path comes from the request
            // JSON.
            if (savedInstanceState == null) toEditDirectly();
        } else {
            // Any other methodType, including "openCamera" or an absent value, goes straight to
            // the camera. An unusable camera makes checkCameraAgain finish the activity when the
            // mode is "openCamera".
            if (checkCameraAgain()) {
                if (handlePermission(REQUEST_CAMERA_STORAGE, true)) {
                    if (savedInstanceState == null) toCamera();
                }
            }
        }
    }

    /**
     * Builds a selected entity for the file named in the request and opens the editor on it.
     * selectedIndex is 1 because processMedia stores each result at selectedIndex - 1. With
     * onlyClip, singleJumpClip is forced on, so the back key skips the editor's sub-states and
     * resetTargetEntityState removes this entry.
     */
    private void toEditDirectly() {
        viewModelPicLib.isEditImage = true;
        MediaInfoEntity mediaInfoEntity = new MediaInfoEntity();
        mediaInfoEntity.isDirectlyEdited = true;
        mediaInfoEntity.name = viewModelPicLib.toEditImageName;
        mediaInfoEntity.absolutePath = viewModelPicLib.toEditImagePath;
        mediaInfoEntity.mediaType = ConstLegacy.MediaType.SINGLE_FRAME_IMAGE;
        mediaInfoEntity.mediaTypeString = "image";
        mediaInfoEntity.selectedIndex = 1;
        if (viewModelPicLib.onlyClip) {
            viewModelPicLib.singleJumpClip = true;
        }
        //把待编辑的图片设为已选择
        viewModelPicLib.selectedHolder.selectedList.add(mediaInfoEntity);
        viewModelPicLib.targetEditEntity = mediaInfoEntity;
        viewModelPicLib.newFragment.setValue("com.netease.ntunisdk.piclib.fragment.EditMediaFragment");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasStopped) {
            hasStopped = false;
            // On API 30 and above no refresh is done here after a stop.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                viewModelPicLib.sysStatusController.refreshCurrentState();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        hasStopped = true;
    }

    /**
     * Returns true only when every needed permission is already granted. Otherwise it starts the
     * request and returns false, and callers must wait for extendFunc to continue. REQUEST_STORAGE
     * asks for the media permissions of the requested type; every other code asks for the camera
     * permission.
     */
    private boolean handlePermission(int requestCode, boolean finishWhenDenied) {
        UniSdkUtils.i(TAG, "handlePermission");

        String[] permissions = null;
        if (requestCode == REQUEST_STORAGE) {
            permissions = PermissionManager.getMediaPermissions(this, viewModelPicLib.mediaRequestOptions.type);
        } else {
            permissions = PermissionManager.getCameraPermission();
        }
        if (OtherUtils.checkPermission(this, permissions)) {
            UniSdkUtils.i(TAG, "checkPermission result: true");
            return true;
        }

        doRequestPermission(requestCode, permissions, finishWhenDenied);
        UniSdkUtils.i(TAG, "checkPermission result: false");
        return false;
    }

    @Override
    public void extendFunc(JSONObject param) {
        try {
            UniSdkUtils.d(TAG, "extendFunc -> json: " + param.toString());

            boolean allow = PermissionRequest.handleRequestResult(param);
            int requestCode = param.optInt("requestCode");

            if (allow) {
                if (requestCode == REQUEST_CAMERA || requestCode == REQUEST_CAMERA_STORAGE) {
                    if (checkCameraAgain()) {
                        toCamera();// 继续使用相机
                    }
                } else if (requestCode == REQUEST_STORAGE) {
                    viewModelPicLib.newFragment.setValue("com.netease.ntunisdk.piclib.fragment.ShowMediaFragment");
                }

            } else if (param.optBoolean("finish")) {//关闭了权限窗口，主动finish
                Intent intent = new Intent();
                intent.putExtra("code", -1);
                setResult(RES_CODE, intent);
                finish();
            }

        } catch (Exception e) {
            UniSdkUtils.e(TAG, "extendFunc -> e: " + e.getMessage());
        }
    }

    /**
     * 请求权限, 并附带说明和拒绝后的提示文案
     */
    private void doRequestPermission(int requestCode, String[] permissions, boolean finishWhenDenied) {
        // Titles and hints come from SDK properties when they are set, and fall back to string
        // resources otherwise. The storage code gets the read-media texts; any other code gets the
        // camera texts.
        String button_ok = ResUtil.getString(this, "picedit_got_it");
        String button_cancel = ResUtil.getString(this, "picedit_cancel");
        String permissionTitle = null;
        String permissionHint = null;

        if (requestCode == REQUEST_STORAGE) {
            permissionTitle = SdkMgr.getInst().getPropStr("UNISDK_PIC_EDIT_RW_PERMISSION_TIPS", ResUtil.getString(this, "picedit_need_permission_of_read_media"));
            permissionHint = SdkMgr.getInst().getPropStr("UNISDK_PIC_EDIT_REJECT_RW_PERMISSION_TIPS", ResUtil.getString(this, "picedit_reject_permission_of_storage_tip"));

        } else {// 访问相机
            permissionTitle = SdkMgr.getInst().getPropStr("UNISDK_PIC_EDIT_C_PERMISSION_TIPS", ResUtil.getString(this, "picedit_need_permission_of_camera"));
            permissionHint = SdkMgr.getInst().getPropStr("UNISDK_PIC_EDIT_REJECT_C_PERMISSION_TIPS", ResUtil.getString(this, "picedit_reject_permission_of_camera_tip"));
        }

        //请求权限
        try {
            // A JSONException is only logged; no dialog appears and the flow waits with nothing
            // pending.
            PermissionRequest.requestPermission(this, requestCode, permissions,
                    button_ok, button_cancel, permissionTitle, permissionHint,
                    "finish", finishWhenDenied);
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "doRequestPermission -> e: " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        UniSdkUtils.d(TAG, "onDestroy");
        // Unregistered first, so no permission answer reaches an activity that is being destroyed.
        // Then pending tasks are cancelled and cached bitmaps are released.
        UniExtendFuncHandler.unregister(this);
        TaskExecutor.cancel();
        BitmapCache.getBitmapCache(this).release();
        onScaleCallbackListener = null;
        fragmentControl.clear();
        super.onDestroy();
    }

    /**
     * 初始化liveData
     */
    private void initLiveData() {
        // The ViewModel outlives recreation, so fresh LiveData objects are created on each
        // onCreate. Values set for an earlier instance are then not redelivered to the new
        // observers.
        viewModelPicLib.newFragment = new MutableLiveData<>();

        viewModelPicLib.notifyShowingDataUpdate = new MutableLiveData<>();
        viewModelPicLib.showBucket = new MutableLiveData<>();
        viewModelPicLib.sendSelected = new MutableLiveData<>();
        viewModelPicLib.processing = new MutableLiveData<>();
        viewModelPicLib.loadingCover = new MutableLiveData<>();
        viewModelPicLib.configuration = new MutableLiveData<>();
        viewModelPicLib.editState = new MutableLiveData<>();
    }

    /**
     * 自己启动设备的照相程序
     * @param type 需要照的图片媒体类型, 照片或者视频
     */
    public void takeMedia(ConstLegacy.MediaType type) {
        // Starts the device's camera app for one photo or one video. The app saves into a fresh
        // file in the cache directory, and onActivityResult picks that file up.
        UniSdkUtils.d(TAG, "takeMedia, type: " + type);
        //调用照相程序
        Intent intent = new Intent();
        // Both names use the current milliseconds, e.g. "IMG_<millis>.jpg". A VIDEO request takes
        // the .mp4 name; any other type takes the .jpg name.
        String imageName = "IMG_" + System.currentTimeMillis() + ".jpg";
        String videoName = "VID_" + System.currentTimeMillis() + ".mp4";
        String fileName = imageName;
        if (type == ConstLegacy.MediaType.VIDEO) {
            intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
            fileName = videoName;
        } else {
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        File file = new File(new File(getExternalCacheDir(), "uni_sdk_pic_edit_cache"), fileName);
        fromCameraPath = file.getAbsolutePath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the camera app receives a content URI from FileProvider. The
            // authority is the package name plus ".piclib.OtherWayFileProvider" and has to match a
            // provider declared in the manifest. Older versions get a plain file URI.
            uriFromCamera = FileProvider.getUriForFile(this, getPackageName() + ".piclib.OtherWayFileProvider",
                    new File(new File(getExternalCacheDir(), "uni_sdk_pic_edit_cache"), fileName));

        } else {
            uriFromCamera = Uri.fromFile(new File(new File(getExternalCacheDir(), "uni_sdk_pic_edit_cache"), fileName));
        }
        UniSdkUtils.d(TAG, "uriFromCamera: " + uriFromCamera);

        // Without the write grant, the camera app could not write into the provider URI given as
        // EXTRA_OUTPUT.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);// 给拍照程序写照片的权限
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFromCamera);//可以得到保存路径
        startActivityForResult(intent, REQ_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        UniSdkUtils.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // The system camera result is loaded by PhotographTask from both the URI and the path,
        // with the last argument false. The custom camera branch below passes a null URI and true.
        if (requestCode == REQ_CODE && RESULT_OK == resultCode && uriFromCamera != null && !TextUtils.isEmpty(uriFromCamera.toString())) {
            viewModelPicLib.loadingCover.setValue(true);
            TaskExecutor.execute(new PhotographTask(mContext, uriFromCamera.toString(), viewModelPicLib, fromCameraPath, false));

        } else if (requestCode == REQ_CODE && resultCode == RESULT_CANCELED) {
            if (viewModelPicLib.mediaRequestOptions.methodType.equals("openCamera")) {
                finish();
            }

        } else if (requestCode == ShowMediaFragment.TO_OTHER && resultCode == RESULT_OK) {
            if (data != null) {
                viewModelPicLib.loadingCover.setValue(true);
                TaskExecutor.execute(new LoadMediaFromOtherTask(data, mContext, viewModelPicLib, loadingCover));
            } else {
                Toast.makeText(this, ResUtil.getString(mContext, "picedit_add_failed"), Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == REQ_TO_CUSTOM_CAMERA_CODE) {
            // Any result code other than CameraActivity.RESULT_CODE, or an empty "catch_result"
            // path, counts as nothing captured. Only camera-only mode then closes the activity.
            boolean finish = resultCode != CameraActivity.RESULT_CODE;

            if (!finish && data != null) {
                String path = data.getStringExtra("catch_result");
                if (TextUtils.isEmpty(path)) {
                    UniSdkUtils.d(TAG, "onActivityResult -> did not catch media");
                    finish = true;
                } else {
                    TaskExecutor.execute(new PhotographTask(mContext, null, viewModelPicLib, path, true));
                }
            }

            if (finish && "openCamera".equals(viewModelPicLib.mediaRequestOptions.methodType)) {
                finish();
            }

        }
    }

    /**
     * 使用request中的参数进行初始化操作
     */
    @SuppressWarnings("unchecked")
    public void initRequestOptions() {
        // Each option starts at its default and is overwritten from the "json" extra. A parse
        // exception keeps the values read before the failure and the defaults for the rest.
        String methodId = null;
        String type = null;
        boolean supportCamera = false;
        boolean supportGif = false;
        int maxNum = ConstLegacy.DEFAULT_MAX_COUNT;
        String folder = null;
        int quality = ConstLegacy.DEFAULT_QUALITY;
        boolean selectTogether = false;
        boolean singleSelected = false;
        boolean supportImageEdit = false;
        String path = null;
        String name = null;
        String clipRatio = null;
        boolean singleJumpClip = false;
        boolean onlyClip = false;
        String imageFormat = null;
        int videoMaxSelectDurationOriginal = 180;//单位为秒
        int videoMaxSelectSizeOriginal = 0;//单位MB
        boolean useCustomCamera = false;

        List<String> ignoredImageFormat = new LinkedList<>();
        List<String> ignoredVideoFormat = new LinkedList<>();

        try {
            String config = getIntent().getStringExtra("json");
            JSONObject json = new JSONObject(config);
            methodId = json.optString("methodId");// "openAlbum", "openCamera" or "editImage"
            type = json.optString("type"); //image: 图片, video: 视频, 其他则包括视频和图片
            // Any value other than "video" or "image" means both kinds; mediaRequestOptions.type
            // is then left as it was.
            if (!type.equals("video") && !type.equals("image")) {
                type = null;
            }
            supportCamera = json.optBoolean("supportCamera");//是否支持相机
            supportGif = json.optBoolean("supportGif");//是否支持gif图片
            // optInt returns 0 when the key is absent; the openAlbum block below applies maxNum
            // only when it is positive.
            maxNum = json.optInt("maxNum");//最大选择数目
            folder = json.optString("folder");
            quality = json.optInt("quality", ConstLegacy.DEFAULT_QUALITY);
            selectTogether = json.optBoolean("selectTogether");
            singleSelected = json.optBoolean("singleSelected");
            supportImageEdit = json.optBoolean("supportImageEdit");//是否支持图片编辑功能
            clipRatio = json.optString("clipRatio");
            // Defaults to true, unlike the other flags, which default to false.
            singleJumpClip = json.optBoolean("singleJumpClip", true);//调用PicLib时，仅选择一张图片，则自动跳转剪裁页
            // Each ignored format is sorted into the image list or the video list by the supported
            // sets; entries in neither set are dropped.
            JSONArray jsonArray = json.optJSONArray("ignoredFormat");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    String format = jsonArray.getString(i);
                    if (ConstLegacy.SUPPORT_IMAGE.contains(format)) {
                        ignoredImageFormat.add(format);
                    } else if (ConstLegacy.SUPPORT_VIDEO.contains(format)) {
                        ignoredVideoFormat.add(format);
                    }
                }
            }
            path = json.optString("path");
            name = json.optString("name");
            imageFormat = json.optString("imageFormat");
            onlyClip = json.optBoolean("onlyClip");// 直接打开裁剪界面
            // 180 seconds when absent; the size limit defaults to 0 MB.
            videoMaxSelectDurationOriginal = json.optInt("videoMaxSelectDuration", 180);
            videoMaxSelectSizeOriginal = json.optInt("videoMaxSelectSize");
            useCustomCamera = json.optBoolean("useCustomCamera");

        } catch (Exception e) {
            if (UniSdkUtils.isDebug) e.printStackTrace();
            UniSdkUtils.e(TAG, "initRequestOptions -> e: " + e.getMessage());
        }

        // Stored in FormatUtil statics and replaced on every launch, so formats ignored by an
        // earlier launch do not carry over.
        FormatUtil.setIgnoredImageFormat(ignoredImageFormat);// 需要屏蔽的图片格式
        FormatUtil.setIgnoredVideoFormat(ignoredVideoFormat);// 需要屏蔽的视频格式
        if ("image".equals(type)) {
            viewModelPicLib.mediaRequestOptions.type = ConstLegacy.MediaType.SINGLE_FRAME_IMAGE;

        } else if ("video".equals(type)) {
            viewModelPicLib.mediaRequestOptions.type = ConstLegacy.MediaType.VIDEO;
        }

        // Must be set before checkCameraHardware, which reads useCustomCamera to decide whether to
        // probe the custom camera.
        viewModelPicLib.useCustomCamera = useCustomCamera;
        viewModelPicLib.mediaRequestOptions.quality = quality;
        viewModelPicLib.mediaRequestOptions.supportCamera = checkCameraHardware();
        viewModelPicLib.mediaRequestOptions.methodType = methodId;
        // These options apply only to album mode. In album mode, singleSelected wins over maxNum,
        // and selectTogether wins over type.
        if ("openAlbum".equals(methodId)) {
            if (maxNum > 0) {
                viewModelPicLib.mediaRequestOptions.maxNum = maxNum;// 最大可选择个数
            }
            if (selectTogether) {
                viewModelPicLib.mediaRequestOptions.type = null;// 图片和电影可以同时选择
            }
            if (singleSelected) {
                viewModelPicLib.mediaRequestOptions.maxNum = 1;// 只能选择一个
            }
            // The request can only switch the camera off; without usable hardware it stays off
            // whatever supportCamera says.
            if (viewModelPicLib.mediaRequestOptions.supportCamera) {
                viewModelPicLib.mediaRequestOptions.supportCamera = supportCamera;// 是否支持相机
            }

            viewModelPicLib.mediaRequestOptions.supportGif = supportGif;// 是否支持mineType GIF
        }
        // Only a non-blank relative folder name is kept; an absolute path is ignored.
        if (!TextUtils.isEmpty(folder) && !"".equals(folder.trim()) && !folder.startsWith("/")) {// 自定义文件夹
            viewModelPicLib.mediaRequestOptions.folder = folder;
        }
        viewModelPicLib.supportImageEdit = supportImageEdit;
        // "16:9" sets scaleX 16 and scaleY 9. "16:b" parses x as 16, then fails on y and resets x,
        // giving 0 and 0. A value without exactly one colon leaves both untouched.
        if (!TextUtils.isEmpty(clipRatio)) {
            String[] array = clipRatio.split(":");
            if (array.length == 2) {
                int x = 0, y = 0;
                try {
                    x = Integer.parseInt(array[0]);
                    y = Integer.parseInt(array[1]);
                } catch (Exception e) {
                    x = 0;
                }
                viewModelPicLib.scaleX = x;
                viewModelPicLib.scaleY = y;
            }
        }
        // Automatic jump to the clip page needs image type and editing support, plus either a
        // single-item limit or camera mode, with the flag on. Example: image, supportImageEdit
        // true, singleSelected true and singleJumpClip absent (so true) gives true. A video
        // request gives false.
        viewModelPicLib.singleJumpClip = viewModelPicLib.mediaRequestOptions.type == ConstLegacy.MediaType.SINGLE_FRAME_IMAGE &&
                viewModelPicLib.supportImageEdit &&
                ((viewModelPicLib.mediaRequestOptions.maxNum == 1 && singleJumpClip) || ("openCamera".equals(methodId) && singleJumpClip));
        viewModelPicLib.toEditImagePath = path;
        viewModelPicLib.toEditImageName = name;
        viewModelPicLib.imageFormat = imageFormat;
        viewModelPicLib.onlyClip = onlyClip;
        // Converts units: seconds to milliseconds and MB to bytes. Example: 180 becomes 180000,
        // and 10 becomes 10485760. The raw values are kept in the *Original fields.
        viewModelPicLib.videoMaxSelectDuration = (viewModelPicLib.videoMaxSelectDurationOriginal = videoMaxSelectDurationOriginal) * 1000;
        viewModelPicLib.videoMaxSelectSize = (viewModelPicLib.videoMaxSelectSizeOriginal = videoMaxSelectSizeOriginal) * 1024 * 1024;
    }

    /**
     * Emulators always get false, with no caching. Otherwise the hardware answer is cached once.
     * When a custom camera is requested, its ability is probed as well. A failed custom probe
     * still returns the hardware result, true at that point, so the system camera app is used.
     * toCamera picks the custom camera only when checkCustomCameraCache is true.
     */
    @SuppressWarnings("unused")
    protected boolean checkCameraHardware() {
        UniSdkUtils.d(TAG, "checkCameraHardware");

        if (UniSdkUtils.isEmulator(this)) {
            return false;
        }

        if (checkCameraHardwareCache == null) {
            checkCameraHardwareCache = doCheckCameraHardware();
        }

        if (!checkCameraHardwareCache) {
            return false;
        }

        if (viewModelPicLib.useCustomCamera) {
            if (checkCustomCameraCache != null && checkCustomCameraCache) {
                return checkCustomCameraCache;
            }

            if (checkCustomCameraCache == null) {
                checkCustomCameraCache = doCheckCustomCamera();
                if (checkCustomCameraCache) return checkCustomCameraCache;
            }
        }
        return checkCameraHardwareCache;
    }

    /**
     * Needs API 21+. Returns true as soon as any camera id reported by CheckCameraAbility passes
     * the combined picture and video check; an empty or null id list gives false.
     */
    private boolean doCheckCustomCamera() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
        String[] cameraIdList = CheckCameraAbility.getCameraIdList(this);
        if (cameraIdList != null && cameraIdList.length != 0) {
            for (String id : cameraIdList) {
                if (CheckCameraAbility.checkPictureVideoCombinationAbility(this, id)) return true;
            }
        }
        return false;
    }

    /**
     * True only when the device has a camera and some app resolves both ACTION_IMAGE_CAPTURE and
     * ACTION_VIDEO_CAPTURE. One intent is reused by changing its action between the two queries.
     */
    @SuppressWarnings("ConstantConditions")
    protected boolean doCheckCameraHardware() {
        UniSdkUtils.d(TAG, "doCheckCameraHardware");

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Intent intent = new Intent();

            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> resolveInfoImage = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            boolean resolveInfoImageFind =  (resolveInfoImage != null && resolveInfoImage.size() != 0);

            intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
            List<ResolveInfo> resolveInfoVideo = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            boolean resolveInfoVideoFind =  (resolveInfoVideo != null && resolveInfoVideo.size() != 0);

            return resolveInfoImageFind && resolveInfoVideoFind;
        }

        UniSdkUtils.d(TAG, "has no camera");
        return false;
    }

    /**
     * Relies on supportCamera as computed in initRequestOptions. In camera-only mode an
     * unsupported camera shows a toast and finishes, since no other page could be shown.
     */
    private boolean checkCameraAgain() {//判断权限之前, 再确认一下
        if (!viewModelPicLib.mediaRequestOptions.supportCamera) {
            if ("openCamera".equals(viewModelPicLib.mediaRequestOptions.methodType)) {
                String notSupportedTip = ResUtil.getString(mContext, "picedit_not_support_camera");
                Toast.makeText(getApplicationContext(), notSupportedTip, Toast.LENGTH_SHORT).show();
                finish();
            }
            return false;

        } else {
            return true;
        }
    }

    /**
     * The custom camera is used only after doCheckCustomCamera found a capable camera. Mixed type
     * (null) asks the user for photo or video, and a cancel closes the activity only in
     * camera-only mode.
     */
    private void toCamera() {
        if (viewModelPicLib.useCustomCamera && checkCustomCameraCache != null && checkCustomCameraCache) {
            toCustomCamera();
            return;
        }

        if (viewModelPicLib.mediaRequestOptions.type == null) {
            // Created once and reused on later calls.
            if (chooseDialog == null) {
                chooseDialog = new ChooseDialog(this, true, type -> {
                    if (type == ChooseDialog.ChooseClickListener.ClickType.IMAGE) {
                        takeMedia(ConstLegacy.MediaType.SINGLE_FRAME_IMAGE);//拍照
                    } else if (type == ChooseDialog.ChooseClickListener.ClickType.VIDEO) {
                        takeMedia(ConstLegacy.MediaType.VIDEO);//录像
                    } else if (type == ChooseDialog.ChooseClickListener.ClickType.CANCEL) {
                        if ("openCamera".equals(viewModelPicLib.mediaRequestOptions.methodType)) {
                            finish();//对话框关闭
                        }
                    }
                });
            }
            chooseDialog.show();

        } else {
            takeMedia(viewModelPicLib.mediaRequestOptions.type);//拍照
        }
    }

    private void toCustomCamera() {
        Intent intent = new Intent(this, CameraActivity.class);

        // A null type adds no media_type extra. Quality and the limits, already converted to bytes
        // and milliseconds, are passed through.
        if (viewModelPicLib.mediaRequestOptions.type == ConstLegacy.MediaType.VIDEO) {
            intent.putExtra("media_type", CameraActivity.MediaType.VIDEO.toString());
        } else if (viewModelPicLib.mediaRequestOptions.type == ConstLegacy.MediaType.SINGLE_FRAME_IMAGE) {
            intent.putExtra("media_type", CameraActivity.MediaType.IMAGE.toString());
        }
        intent.putExtra("quality", viewModelPicLib.mediaRequestOptions.quality);
        intent.putExtra("video_size_limit", viewModelPicLib.videoMaxSelectSize);
        intent.putExtra("video_time_limit", viewModelPicLib.videoMaxSelectDuration);
        startActivityForResult(intent, REQ_TO_CUSTOM_CAMERA_CODE);
    }

    @Override
    public void onBackPressed() {
        // Each step returns false when it has used up the back press: cancel a copy from another
        // app, cancel compression, leave an editor sub-state, pop a page, close the folder list.
        // Thanks to && short-circuiting, only the first step that acts runs. The activity closes
        // only when every step returns true.
        boolean methodResult = cancelLoadMediaFromOtherTask() &&
                cancelImageCompressionTask() && handleEditState() && quitFragment() && hideBucket();
        if (methodResult){
            super.onBackPressed();//销毁这个activity
        }
    }

    /**
     * A nonzero editState means the editor is in a sub-state; back resets it to 0 instead of
     * leaving. When singleJumpClip is on, this step is skipped.
     */
    private boolean handleEditState() {
        if (viewModelPicLib.singleJumpClip) return true;

        boolean result = true;
        Integer state = viewModelPicLib.editState.getValue();
        if (state != null && state != 0) {
            viewModelPicLib.editState.setValue(0);//在编辑页面返回上一状态
            result = false;
        }
        return result;
    }

    private boolean cancelLoadMediaFromOtherTask() {
        //取消从第三方拷贝图片的任务
        if (LoadMediaFromOtherTask.loadMediaFromOtherTask != null) {
            // Only cancels; the back press is used up, so a second press is needed to go further.
            LoadMediaFromOtherTask.loadMediaFromOtherTask.cancel();
            return false;
        }
        return true;
    }

    //取消压缩任务
    private boolean cancelImageCompressionTask() {
        // Stops the running batch. Nulling the listener and zeroing the tag makes late callbacks
        // from cancelled tasks ignored, and the loading cover and processing flag are turned off.
        if (scaleImageLoadTasks.size() > 0) {
            onScaleCallbackListener = null;//禁用当前的onScaleCallbackListener回调
            scaleImageLoadTasksTag = 0;
            viewModelPicLib.loadingCover.setValue(false);
            viewModelPicLib.processing.setValue(false);
            for (ScaleImageLoadTask scaleImageLoadTask : scaleImageLoadTasks) {
                scaleImageLoadTask.cancel();//清除所有压缩任务
            }
            scaleImageLoadTasks.clear();

            //记录放到handle里面等待删除
            Message deleteCompressedImageFile = Message.obtain();
            // A copy is sent because compressedImageFilePaths is cleared by the next processMedia,
            // possibly before the delayed message is handled. The message is delivered after 4000
            // ms.
            deleteCompressedImageFile.obj = new LinkedList<>(compressedImageFilePaths);
            deleteCompressedImageFile.what = 1;
            HandlerUtils.PicHandler.getInstance().sendMessageDelayed(deleteCompressedImageFile, 2000 * 2);

            return false;
        }
        return true;
    }

    //回退fragment
    private boolean quitFragment() {
        // Pops the top page. current_main[0] is the page removed and current_main[1] the page now
        // shown, as the status bar calls below use them. An exception returns true so the activity
        // can still close.
        try {
            int fragmentSize = fragmentControl.getSize();
            if (fragmentSize < 1) return true;
            // With the folder list open over the only screen, back closes the list and keeps the screen.
            if (fragmentSize == 1 && !hideBucket()) return false;

            String[] current_main = fragmentControl.removeFragment();
            if (current_main != null) {
                //编辑单一媒体资源退出编辑界面要删除选择图标
                if (EditMediaFragment.class.getName().equals(current_main[0])) {
                    resetTargetEntityState();
                }
                viewModelPicLib.sysStatusController.removeState(current_main[0]);//退出的fragmentClassName
                viewModelPicLib.sysStatusController.refreshState(current_main[1]);//显示的fragmentClassName
                if ("openCamera".equals(viewModelPicLib.mediaRequestOptions.methodType)) {
                    // In camera-only mode, backing out of a preview reached straight from the
                    // camera discards the capture: pending camera files and the selected files are
                    // queued for deletion, the selection is emptied, and the camera opens again
                    // instead of leaving.
                    if (fragmentSize == 1 && PreviewMediaFragment.class.getName().equals(current_main[0])) {//从相机直接到预览界面
                        LinkedList<String> cacheFileList = new LinkedList<>(viewModelPicLib.needToDeleteCameraMediaFiles);
                        for (MediaInfoEntity mediaInfoEntity : viewModelPicLib.selectedHolder.selectedList) {
                            cacheFileList.add(mediaInfoEntity.absolutePath);
                        }
                        TaskExecutor.execute(new DeleteAbandonedMediaTask(cacheFileList));
                        viewModelPicLib.selectedHolder.selectedList.clear();
                        toCamera();
                        return false;
                    }
                }
            }

            // The last page has just been removed, so the activity should close; otherwise the
            // press was used by the pop.
            if (fragmentSize == 1) {// 只剩下一个, 也就是退出这个activity
                return true;
            }

        } catch (Exception e) {
            UniSdkUtils.e(TAG, "quitFragment -> e: " + e);
            return true;
        }
        return false;
    }

    //返回相册显示界面时, 先回退相册
    private boolean hideBucket() {
        // Closes the folder list if it is showing and uses up the press; a null value counts as
        // hidden.
        if (viewModelPicLib.showBucket.getValue() != null && viewModelPicLib.showBucket.getValue()) {
            viewModelPicLib.showBucket.setValue(false);
            return false;
        }
        return true;
    }

    /**
     * 对选择的图片进行压缩, 为视频生成封面
     */
    private void processMedia() {
        // Collects one finished entity per selected item in selection order. Items that need no
        // work are filled in right away. Images that need shrinking or conversion go to
        // ScaleImageLoadTask, and videos to VideoCoverTask; both report through the listeners
        // defined below. Whichever path fills the last slot calls sendMedia.
        viewModelPicLib.loadingCover.setValue(true);
        // Both arrays have one slot per selected item; slot selectedIndex - 1 holds that item, so
        // the indices must run 1..n without gaps.
        final MediaInfoEntity[] mediaInfoEntityArray = new MediaInfoEntity[viewModelPicLib.selectedHolder.selectedList.size()];
        final boolean[] flag = new boolean[viewModelPicLib.selectedHolder.selectedList.size()];
        Arrays.fill(flag, false);
        final int[] showSize = OtherUtils.getShowSize(this, viewModelPicLib.mediaRequestOptions.quality);
        UniSdkUtils.d(TAG, "showSize: " + showSize[0] + " " + showSize[1]);
        onScaleCallbackListener = (mediaInfoEntity, timeTag) -> {
            try {
                // Drops results from a batch whose tag no longer matches, such as one cancelled by
                // the back key.
                if (timeTag != scaleImageLoadTasksTag) return;
                mediaInfoEntityArray[mediaInfoEntity.selectedIndex - 1] = mediaInfoEntity;
                flag[mediaInfoEntity.selectedIndex - 1] = true;
                if (processCompleted(flag)) sendMedia(mediaInfoEntityArray);

            } catch (Exception e) {
                if (UniSdkUtils.isDebug) e.printStackTrace();
                UniSdkUtils.e(TAG, "processMedia -> e: " + e.getMessage());
                sendError(e.getMessage());
            }
        };

        //清空上一批压缩文件的记录
        compressedImageFilePaths.clear();

        //记录当前压缩图片的批次, 已取消批次的回调会被忽略
        scaleImageLoadTasksTag = System.currentTimeMillis();
        iAppendVideoCoverListener = videoMediaInfoEntity -> {
            try {
                mediaInfoEntityArray[videoMediaInfoEntity.selectedIndex - 1] = videoMediaInfoEntity;
                flag[videoMediaInfoEntity.selectedIndex - 1] = true;
                if (processCompleted(flag)) {
                    sendMedia(mediaInfoEntityArray);
                }
            } catch (Exception e) {
                if (UniSdkUtils.isDebug) e.printStackTrace();
                UniSdkUtils.e(TAG, "processMedia -> e: " + e.getMessage());
                sendError(e.getMessage());
            }
        };
        for (MediaInfoEntity mediaInfoEntity : viewModelPicLib.selectedHolder.selectedList) {
            MediaInfoEntity target;
            int index = mediaInfoEntity.selectedIndex - 1;
            if (mediaInfoEntity.editedEntity == null) {
                target = mediaInfoEntity;
            } else {
                target = mediaInfoEntity.editedEntity;
                // An edited copy replaces the original in the output and takes over its selection
                // index.
                target.selectedIndex = mediaInfoEntity.selectedIndex;
            }

            if (target.mediaType == ConstLegacy.MediaType.VIDEO) {
                // The cover is named from the base part of the video name plus the current
                // milliseconds and "_cover.jpg".
                String[] preSuf = OtherUtils.getPreSufFix(target.name, ".");
                String opName = preSuf[0] + '_' + System.currentTimeMillis() + "_cover.jpg";
                VideoCoverTask videoCoverTask = new VideoCoverTask(this, target, showSize, iAppendVideoCoverListener, opName);
                TaskExecutor.execute(videoCoverTask);
                videoCoverTasks.add(videoCoverTask);
            } else if (viewModelPicLib.mediaRequestOptions.quality != 0 || !TextUtils.isEmpty(viewModelPicLib.imageFormat)) {
                if (target.mediaType == ConstLegacy.MediaType.SINGLE_FRAME_IMAGE) {
                    // Shrinks when the size is unknown or either side exceeds the smaller screen
                    // dimension. Example: showSize {1080, 1920} with a 1500x800 image gives 1500 >
                    // 1080, so it is compressed; 1000x1000 passes through unchanged.
                    if (target.width == 0 || target.height == 0 || target.width > showSize[0] || target.height > showSize[1] ||//宽高未知, 或当前屏幕的宽高无论怎样调换都不符合要求
                            target.width > showSize[1] || target.height > showSize[0]) {
                        String[] preSuf = OtherUtils.getPreSufFix(target.name, ".");
                        StringBuilder upName = new StringBuilder();
                        // Example: "a.png" with no imageFormat becomes
                        // "a_uni_sdk_thumb_<millis>.png"; with imageFormat "jpg" the extension is
                        // "jpg".
                        upName.append(preSuf[0]).append("_uni_sdk_thumb_").append(System.currentTimeMillis()).append('.');
                        if (TextUtils.isEmpty(viewModelPicLib.imageFormat)) {
                            upName.append(preSuf[1]);
                        } else {
                            upName.append(viewModelPicLib.imageFormat);
                        }
                        // Recorded so the file can be deleted if the batch is cancelled.
                        compressedImageFilePaths.add(getExternalCacheDir() + File.separator + "uni_sdk_pic_edit_cache" + File.separator + upName);
                        ScaleImageLoadTask task = new ScaleImageLoadTask(this, target,
                                onScaleCallbackListener, showSize, upName.toString(),
                                scaleImageLoadTasksTag, viewModelPicLib.mediaRequestOptions.quality, viewModelPicLib.imageFormat);
                        TaskExecutor.execute(task);
                        scaleImageLoadTasks.add(task);
                    } else {
                        UniSdkUtils.d(TAG, "no process width: " + target.width + " height: " + target.height);
                        mediaInfoEntityArray[index] = target;
                        flag[index] = true;
                    }
                } else {
                    UniSdkUtils.d(TAG, "no process width: " + target.width + " height: " + target.height);
                    mediaInfoEntityArray[index] = target;
                    flag[index] = true;
                }

            } else {
                UniSdkUtils.d(TAG, "no process width: " + target.width + " height: " + target.height);
                mediaInfoEntityArray[index] = target;
                flag[index] = true;
            }
        }

        // Covers the case where no item needed a task. An empty selection also completes at once
        // and sends an empty list.
        if (processCompleted(flag)) {
            sendMedia(mediaInfoEntityArray);
        }
    }

    /**
     * Returns true only when every slot is filled; only then are the task lists cleared and the
     * loading cover hidden.
     */
    private boolean processCompleted(boolean[] flag) {
        for (boolean end : flag) {
            if (!end) return false;
        }
        scaleImageLoadTasks.clear();
        videoCoverTasks.clear();
        viewModelPicLib.loadingCover.setValue(false);
        return true;
    }

    private void sendMedia(MediaInfoEntity[] mediaInfoEntityArray) {
        //发送
        Intent intent = new Intent();
        // Keeps selection order; putParcelableArrayListExtra needs an ArrayList.
        ArrayList<MediaInfoEntity> tempList = new ArrayList<>(mediaInfoEntityArray.length);
        Collections.addAll(tempList, mediaInfoEntityArray);
        intent.putParcelableArrayListExtra("result", tempList);//putParcelableArrayListExtra只能传ArrayList
        intent.putExtra("code", 1);
        setResult(RES_CODE, intent);
        finish();
    }

    private void sendError(String e) {
        Intent intent = new Intent();
        // Reported with code -999 and the exception message; the activity closes after the first
        // error.
        intent.putExtra("code", -999);
        intent.putExtra("error", e);
        setResult(RES_CODE, intent);
        finish();
    }

    /**
     * 退出剪裁界面以后, 需要清除选择列表中选择索引, 否则会出现, 两次点击的bug
     */
    private void resetTargetEntityState() {
        // Only used with singleJumpClip. Leaving the clip page unselects the entity and removes it
        // from the selection, so the next pick starts from an empty list.
        try {
            if (viewModelPicLib.singleJumpClip) {
                MediaInfoEntity targetEntity = viewModelPicLib.targetEditEntity;
                UniSdkUtils.d(TAG, "targetEditEntity is null? -> " + (targetEntity == null));
                if (targetEntity != null) {
                    targetEntity.selectedIndex = 0;
                    viewModelPicLib.selectedHolder.selectedList.remove(targetEntity);
                }
            }

        } catch (Exception e) {
            UniSdkUtils.e(TAG, "resetTargetEntityState -> e: " + e.toString());
        }
    }
}
