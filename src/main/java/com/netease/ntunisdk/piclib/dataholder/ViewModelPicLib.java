package com.netease.ntunisdk.piclib.dataholder;

import android.content.res.Configuration;

import androidx.collection.ArrayMap;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.netease.ntunisdk.piclib.utils.FragmentControl;
import com.netease.ntunisdk.piclib.utils.SysStatusController;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片库界面共享的 data holder
 */
public class ViewModelPicLib extends ViewModel {

    /**
     * 当前的 activity 界面
     */
    public int currentActivity;

    /**
     * 当前屏幕的 density，用来进行 dp 和 px 的转换
     */
    public float density;

    /**
     * 所请求的图片格式
     */
    public String imageFormat;

    /**
     * 是否进入编辑模式
     */
    public boolean isEditImage;

    /**
     * 是否只执行 Clip 界面
     */
    public boolean onlyClip;

    /**
     * 是否进入单击到 clip 界面
     */
    public boolean singleJumpClip;

    /**
     * 通知列表发生显示数据更新
     */
    public MutableLiveData<MediaInfoEntity> notifyShowingDataUpdate;

    /**
     * fragment 控制
     */
    public FragmentControl fragmentControl = new FragmentControl();

    /**
     * 系统状态控制器
     */
    public SysStatusController sysStatusController;

    /**
     * 是否支持图片编辑
     */
    public boolean supportImageEdit;

    /**
     * 通知底部发生换页
     */
    public MutableLiveData<String> newFragment;

    /**
     * 通知更新视频封面状态
     */
    public MutableLiveData<Boolean> loadingCover;

    /**
     * 通知当前是否处于处理中
     */
    public MutableLiveData<Boolean> processing;

    /**
     * 本地图片数据
     */
    public List<MediaBucketEntity> localMediaDataList = new ArrayList<>();

    /**
     * 当前所选择的图片数据
     */
    public SelectedHolder selectedHolder = new SelectedHolder();

    /**
     * 用来接收 android 返回的媒体
     */
    public MediaInfoEntity targetEditEntity;

    /**
     * 是否显示完成按钮
     */
    public MutableLiveData<Boolean> sendSelected;

    /**
     * 是否显示相册选择列表
     */
    public MutableLiveData<Boolean> showBucket;

    /**
     * 当前 media 界面是否处于编辑状态
     */
    public MutableLiveData<Integer> editState;

    /**
     * 媒体请求配置
     */
    public MediaRequestOptions mediaRequestOptions = new MediaRequestOptions();

    /**
     * 编辑图片名称
     */
    public String toEditImageName;
    /**
     * 编辑图片来源路径
     */
    public String toEditImagePath;

    /**
     * 当前预览媒体数据
     */
    public PreviewData previewMediaData = new PreviewData();

    /**
     * 是否开启阿拉伯支持
     */
    public boolean arabFlag = false;

    /**
     * 录制视频的时长上限，默认 3 分钟
     */
    public int videoMaxSelectDuration = 180000;

    /**
     * MediaInfoEntity 已经编辑数据
     */
    public ArrayMap<MediaInfoEntity, EditedInfo> editedInfoMap = new ArrayMap<>();

    /**
     * 是否使用自定义相机
     */
    public boolean useCustomCamera;

    /**
     * 录制的视频的大小限制
     */
    public int videoMaxSelectSize;

    /**
     * 实际传递的录制的视频的大小限制
     */
    public int videoMaxSelectSizeOriginal;

    /**
     * 定义的最大录制时长
     */
    public int videoMaxSelectDurationOriginal = 180;

    /**
     * 同步监控系统配置参数
     */
    public MutableLiveData<Configuration> configuration;

    /**
     * x 缩放比例
     */
    public int scaleX;

    /**
     * y 缩放比例
     */
    public int scaleY;

    /**
     * 存储需要删除的相机拍摄的临时文件
     */
    public List<String> needToDeleteCameraMediaFiles = new LinkedList<>();

}
