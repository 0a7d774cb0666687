/*
 * A media picker screen that shows local images and videos in a grid, lets the user switch albums
 * ("buckets") through an animated drop-down panel, and tracks the selection in the shared
 * ViewModelPicLib. Data comes from ViewModelPicLib.localMediaDataList, which MediaLoader fills on
 * first entry; index 0 is the default album shown. Clicks on the grid, the preview text, the send
 * button and the camera cell only write LiveData (newFragment, sendSelected, showBucket) on the
 * ViewModel and leave navigation and result delivery to its observers. Album panel visibility is
 * driven solely through the showBucket LiveData, whose observer runs showBucket() or hideBucket();
 * these work only after initBucket() has created the three animators.
 */
package com.netease.ntunisdk.piclib.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.R;
import com.netease.ntunisdk.piclib.adapter.BucketRecAdapter;
import com.netease.ntunisdk.piclib.adapter.SelNumBaseAdapter;
import com.netease.ntunisdk.piclib.adapter.ShowLocalRecAdapter;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaBucketEntity;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.SelectedHolder;
import com.netease.ntunisdk.piclib.dataholder.ViewModelPicLib;
import com.netease.ntunisdk.piclib.loader.MediaLoader;
import com.netease.ntunisdk.piclib.observer.AdapterRefreshObserver;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.utils.ScreenAdaptation;
import com.netease.ntunisdk.piclib.view.ChooseDialog;

import java.util.LinkedList;
import java.util.List;

public class ShowMediaFragment extends HiddenStateChangedFragment {

    /**
     * Request code for the system content picker started by toOther(); masking with 0xFFFF keeps
     * it in 0..65535, the range startActivityForResult accepts from fragment-hosting activities.
     */
    public static final int TO_OTHER = Math.abs(-1343182281) & 0xFFFF;

    private static final String TAG = "ShowMediaFragment";

    /**
     * Layout resource name, resolved to an id at runtime through ResUtil rather than through
     * R.layout.
     */
    private final String theLayout = "fragment_us_show_media";

    // UI
    private RecyclerView rvLocal;
    private RecyclerView rvBucket;
    private LinearLayout llChooseBucket;
    private TextView tvChosenBucket;
    private TextView tvPreview;
    private Button btSend;
    private View vCover;
    private ImageView ivBucketShowFlag;
    private ImageView ivCancel;
    private ImageView ivOther;
    /**
     * Bottom bar with preview and send; hidden entirely when singleJumpClip is set, since a single
     * pick goes straight to editing.
     */
    private RelativeLayout rlFunc;

    // UI Settings
    private int rvBucketHeight;
    /**
     * The three animators are created once in initBucket() and retargeted on every show/hide, so
     * they stay null if the default album is empty.
     */
    private ObjectAnimator bucketAnimator;
    private ObjectAnimator coverAnimator;
    private ObjectAnimator bucketShowFlagAnimator;
    /**
     * Last animated values, written by update listeners so a reversed animation starts from where
     * the interrupted one stopped; translationY 0, alpha 0 and rotation 0 all mean "panel hidden".
     */
    private float currentTranslationY;
    private float currentAlpha;
    private float currentRotation;
    /**
     * Drawable ids looked up once in init() and reused by updateFuncVisibility() on every
     * selection change.
     */
    int rippleDefaultId;
    int notOverId;
    int overId;
    /**
     * Arrow rotation when the panel is open; init() flips it to +180 for right-to-left layouts so
     * the arrow turns the other way.
     */
    private float targetRotation = -180f;


    // Container Adapter
    private GridLayoutManager rvLocalLayoutManager;
    private GridLayoutManager rvBucketLayoutManager;
    /**
     * Grid adapter for the current album's media; its data list is replaced whenever the user
     * switches albums.
     */
    private ShowLocalRecAdapter adapterLocal;

    // Show local media index in bucket.
    private int currentBucketPosition;
    /**
     * Album index whose media the grid holds, compared with currentBucketPosition to decide
     * whether the grid must be reloaded after the panel closes.
     */
    private int lastBucketPosition;

    // ViewModel
    private ViewModelPicLib viewModelPicLib;

    /**
     * Grid position last opened in preview or edit, or -1 when there is nothing to refresh on
     * return; onHiddenChanged reads it.
     */
    private int clickPosition = -1;

    public ShowMediaFragment() {}

    public static ShowMediaFragment newInstance() {
        return new ShowMediaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UniSdkUtils.d(TAG, "onCreateView");
        // All view ids are looked up by name through ResUtil, so the layout must contain views
        // with exactly these id names.
        View view = inflater.inflate(ResUtil.getLayoutId(getContext(), theLayout), container, false);
        rvLocal = view.findViewById(ResUtil.getIdId(getContext(), "rv_us_pic_lib_local_media"));
        rvBucket = view.findViewById(ResUtil.getIdId(getContext(), "rv_us_pic_lib_bucket"));
        llChooseBucket = view.findViewById(ResUtil.getIdId(getContext(), "ll_us_pic_lib_choose_bucket"));
        tvChosenBucket = view.findViewById(ResUtil.getIdId(getContext(), "tv_us_pic_lib_bucket_name_show"));
        tvPreview = view.findViewById(ResUtil.getIdId(getContext(), "tv_us_pic_lib_preview"));
        btSend = view.findViewById(ResUtil.getIdId(getContext(), "bt_us_pic_lib_show_send"));
        vCover = view.findViewById(ResUtil.getIdId(getContext(), "v_us_pic_lib_show_cover"));
        ivBucketShowFlag = view.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_bucket_show_flag"));
        ivCancel = view.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_show_cancel"));
        ivOther = view.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_show_other"));
        rlFunc = view.findViewById(ResUtil.getIdId(getContext(), "rl_us_pic_lib_func"));

        // Scoped to the activity, so every picker fragment shares the same selection, preview data
        // and navigation LiveData.
        viewModelPicLib = new ViewModelProvider(getActivity(), ConstLegacy.VMPFactory).get(ViewModelPicLib.class);
        // Must run after the view fields are assigned and the ViewModel is fetched, since init()
        // binds listeners to both.
        init();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // When the fragment becomes visible again after preview or edit, the clicked cell is
            // redrawn and re-registered with the selected holder in UPDATE state, because its
            // selection may have changed while the other screen was shown.
            if (clickPosition >= 0 && clickPosition < adapterLocal.getItemCount()) {
                adapterLocal.notifyItemChanged(clickPosition);
                viewModelPicLib.selectedHolder.addAdapter(adapterLocal.getData().get(clickPosition), adapterLocal, clickPosition, adapterLocal.getCurrentDataTag(), SelectedHolder.SelectedEntityState.UPDATE, false);
            }
        }
    }

    // 初始化布局和各种绑定
    private void init() {
        // Right-to-left mode also uses the over-limit strings without format arguments below.
        if (viewModelPicLib.arabFlag){
            targetRotation=180f;
        }

        if (viewModelPicLib.singleJumpClip) {
            rlFunc.setVisibility(View.GONE);
        }

        // Column count comes from ScreenAdaptation and is updated again on configuration changes.
        rvLocalLayoutManager = new GridLayoutManager(getContext(), ScreenAdaptation.getItemCount(getResources()));
        rvLocal.setLayoutManager(rvLocalLayoutManager);

        String txt_over_duration;
        String txt_over_size;
        if (viewModelPicLib.arabFlag){
            txt_over_duration=getString(R.string.picedit_select_over_duration);
            txt_over_size=getString(R.string.picedit_select_over_size);
        }else {
            txt_over_duration=getString(R.string.picedit_select_over_duration, viewModelPicLib.videoMaxSelectDurationOriginal);
            txt_over_size=getString(R.string.picedit_select_over_size, viewModelPicLib.videoMaxSelectSizeOriginal);
        }

        // The adapter receives the shared selectedHolder and maxNum so it can number selections
        // and stop new ones at the limit.
        adapterLocal = new ShowLocalRecAdapter(this, ScreenAdaptation.getItemHeight(getResources()), viewModelPicLib.mediaRequestOptions.supportCamera, viewModelPicLib.mediaRequestOptions.maxNum, viewModelPicLib.selectedHolder, getActivity(), viewModelPicLib.singleJumpClip, txt_over_duration, txt_over_size);
        adapterLocal.setOnItemTouchListener(new SelNumBaseAdapter.OnItemTouchListener() {
            @Override
            public void onItemClick(MediaInfoEntity item, SelNumBaseAdapter<?> adapter, int position) {
                UniSdkUtils.d(TAG, "onItemClick sel index: " + item.selectedIndex);
                // With camera support the first grid cell is the camera entry, so position 0 opens
                // the capture screen instead of a media item.
                if (viewModelPicLib.mediaRequestOptions.supportCamera && position == 0) {
                    viewModelPicLib.newFragment.setValue("com.netease.ntunisdk.piclib.fragment.TakeMediaFragment");
                } else {
                    if (viewModelPicLib.singleJumpClip) {
                        // GIF items cannot be edited, so in single-jump mode a click on one is
                        // ignored.
                        if (item.mediaType == ConstLegacy.MediaType.GIF) {
                            return;
                        }
                        clickPosition = position;
                        viewModelPicLib.targetEditEntity = item;
                        // Marks the item as the first and only pick and appends it to the
                        // selection before opening the editor.
                        viewModelPicLib.targetEditEntity.selectedIndex = 1;
                        viewModelPicLib.selectedHolder.selectedList.add(viewModelPicLib.targetEditEntity);
                        viewModelPicLib.newFragment.setValue("com.netease.ntunisdk.piclib.fragment.EditMediaFragment");
                    } else {
                        // Preview list is rebuilt from the current selection, plus the clicked
                        // item if it is not yet selected.
                        viewModelPicLib.previewMediaData.list.clear();
                        viewModelPicLib.previewMediaData.list.addAll(viewModelPicLib.selectedHolder.selectedList);
                        // selectedIndex of 0 or less means unselected; only then is the clicked
                        // position kept for the refresh on return, since an already selected item
                        // is refreshed through the selection itself.
                        if (item.selectedIndex <= 0) {
                            clickPosition = position;
                            viewModelPicLib.previewMediaData.list.add(item);
                        } else {
                            clickPosition = -1;
                        }
                        // Example: selection [A, B], click unselected C gives list [A, B, C] and
                        // position 2; clicking selected B gives [A, B] and position 1.
                        viewModelPicLib.previewMediaData.position = viewModelPicLib.previewMediaData.list.indexOf(item);
                        UniSdkUtils.d(TAG, "onItemClick position: " + viewModelPicLib.previewMediaData.position);
                        viewModelPicLib.newFragment.setValue("com.netease.ntunisdk.piclib.fragment.PreviewMediaFragment");
                    }
                }
            }

            @Override
            public void onItemSelected(MediaInfoEntity item, SelNumBaseAdapter<?> adapter, int position) {
                // Toggles selection: index 0 adds the item with UPDATE state, any other index
                // removes it.
                if (item.selectedIndex == 0) {
                    viewModelPicLib.selectedHolder.addEntity(item, adapter, position, adapter.getCurrentDataTag(), SelectedHolder.SelectedEntityState.UPDATE);
                } else {
                    viewModelPicLib.selectedHolder.removeEntity(item);
                }
            }
        });
        rvLocal.setAdapter(adapterLocal);
        // The observer is given to the base fragment, which holds it alongside adapterLocal.
        addObserver(new AdapterRefreshObserver(adapterLocal));
        // Single path for opening and closing the album panel; clicks, album picks and rotation
        // all write this LiveData instead of calling showBucket()/hideBucket() directly.
        viewModelPicLib.showBucket.observe(getViewLifecycleOwner(), showBucket -> {
            if (showBucket) {
                showBucket();
            } else {
                hideBucket();
            }
        });
        OtherUtils.cancelItemAnimator(rvLocal);

        rippleDefaultId = ResUtil.getDrawableId(getContext(), "ripple_us_picedit_default");
        notOverId = ResUtil.getDrawableId(getContext(), "shape_us_picedit_not_over");
        overId = ResUtil.getDrawableId(getContext(), "shape_us_picedit_over");

        // Every change to the selection recolours the preview text and send button and updates the
        // count.
        viewModelPicLib.selectedHolder.observe(getViewLifecycleOwner(), this::updateFuncVisibility);

        // Media is loaded only when the shared list is empty, so returning to this screen reuses
        // the albums already loaded.
        if (viewModelPicLib.localMediaDataList.size() == 0) {
            UniSdkUtils.d(TAG, "load local");
            MediaLoader mediaLoader = new MediaLoader(getContext());
            mediaLoader.loadMedia(viewModelPicLib.mediaRequestOptions.type, ResUtil.getString(getContext(), "picedit_recent_projects"), viewModelPicLib.mediaRequestOptions.supportGif, viewModelPicLib.videoMaxSelectDuration, viewModelPicLib.videoMaxSelectSize, (localMediaDataList) -> {
                // A null result leaves the grid empty and the album panel uninitialised.
                if (localMediaDataList == null) {
                    return;
                }
                viewModelPicLib.localMediaDataList = localMediaDataList;
                initShowLocalMedia();
            });
        } else {
            // Data already exists, so the grid is filled at once and the bottom bar is synced by
            // hand, since it otherwise updates only on the next selection change.
            initShowLocalMedia();
            if (viewModelPicLib.selectedHolder != null) {
                updateFuncVisibility(viewModelPicLib.selectedHolder.selectedList);
            }
        }

        // A newly added item, such as one just captured, is put at the front of every album and
        // each album's offset is bumped by one so later paging skips it.
        viewModelPicLib.notifyShowingDataUpdate.observe(getViewLifecycleOwner(), item -> {
            for (MediaBucketEntity bucketEntity : viewModelPicLib.localMediaDataList) {
                bucketEntity.mediaList.add(0, item);
                bucketEntity.offset += 1;
            }
            List<MediaInfoEntity> showing = adapterLocal.getData();

            // Insert index skips the camera cell when present.
            int position = viewModelPicLib.mediaRequestOptions.supportCamera ? 1 : 0;
            showing.add(position, item);
            // The item is only shown, not auto-selected, in single-jump mode, when the selection
            // is full, or when it exceeds the size or duration limits; otherwise it goes to the
            // selected holder with ADD state rather than a direct insert notification.
            if (viewModelPicLib.singleJumpClip || viewModelPicLib.selectedHolder.selectedList.size() >= viewModelPicLib.mediaRequestOptions.maxNum || item.overSize || item.overDuration) {
                adapterLocal.notifyItemInserted(viewModelPicLib.mediaRequestOptions.supportCamera ? 1 : 0);
            } else {
                viewModelPicLib.selectedHolder.addEntity(item, adapterLocal, position, adapterLocal.getCurrentDataTag(), SelectedHolder.SelectedEntityState.ADD);
            }
        });

        tvPreview.setOnClickListener(v -> {
            // Preview of the current selection opens at the first item; does nothing with nothing
            // selected.
            if (viewModelPicLib.selectedHolder.selectedList.size() > 0) {
                viewModelPicLib.previewMediaData.list.clear();
                viewModelPicLib.previewMediaData.list.addAll(viewModelPicLib.selectedHolder.selectedList);
                viewModelPicLib.previewMediaData.position = 0;
                viewModelPicLib.newFragment.setValue("com.netease.ntunisdk.piclib.fragment.PreviewMediaFragment");
            }
        });
        // Cancel and send both go through sendSelected, false meaning discard and true meaning
        // deliver the selection.
        ivCancel.setOnClickListener(v -> viewModelPicLib.sendSelected.setValue(false));
        btSend.setOnClickListener(v -> {
            // Send is ignored with an empty selection; otherwise the label switches to a sending
            // text until processing changes.
            if (viewModelPicLib.selectedHolder.selectedList.size() <= 0) {
                return;
            }
            btSend.setText(ResUtil.getString(getContext(), "picedit_sending"));
            viewModelPicLib.sendSelected.setValue(true);
        });
        // The external picker button is offered only from KitKat on; older versions hide it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ivOther.setOnClickListener(v -> {
                // A null request type means both kinds are allowed, so the user picks image or
                // video in a dialog first.
                if (viewModelPicLib.mediaRequestOptions.type == null) {
                    new ChooseDialog(getContext(), false, clickType -> {
                        if (clickType == ChooseDialog.ChooseClickListener.ClickType.IMAGE) {
                            toOther(ConstLegacy.MediaType.SINGLE_FRAME_IMAGE);
                        } else if (clickType == ChooseDialog.ChooseClickListener.ClickType.VIDEO) {
                            toOther(ConstLegacy.MediaType.VIDEO);
                        }
                    }).show();
                } else {
                    toOther(viewModelPicLib.mediaRequestOptions.type);
                }
            });
        } else {
            ivOther.setVisibility(View.GONE);
        }

        // Any non-null processing value restores the plain finish label on the send button.
        viewModelPicLib.processing.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean == null) {
                    return;
                }
                btSend.setText(ResUtil.getString(getContext(), "picedit_finish"));
            }
        });

        // On rotation the panel is closed and the column counts, panel height and cell height are
        // recomputed; exceptions here are logged instead of thrown.
        viewModelPicLib.configuration.observe(getViewLifecycleOwner(), configuration -> {
            try {
                if (Configuration.ORIENTATION_LANDSCAPE == configuration.orientation) {
                    viewModelPicLib.showBucket.setValue(false);
                } else if (Configuration.ORIENTATION_PORTRAIT == configuration.orientation) {
                    viewModelPicLib.showBucket.setValue(false);
                }

                rvLocalLayoutManager.setSpanCount(ScreenAdaptation.getItemCount(getResources()));
                rvBucketLayoutManager.setSpanCount(ScreenAdaptation.getBucketCount(getResources(), configuration.orientation));
                setRvBucketLayout(configuration.orientation);
                adapterLocal.setShowHeight(ScreenAdaptation.getItemHeight(getResources()));
            } catch (Exception e) {
                if (UniSdkUtils.isDebug) e.printStackTrace();
                UniSdkUtils.e(TAG, "onConfigurationChanged -> e: " + e.getMessage());
            }
        });
    }

    /**
     * Empty selection greys out preview and send; otherwise both are highlighted and the send
     * label shows the count, e.g. finish(3).
     */
    private void updateFuncVisibility(LinkedList<MediaInfoEntity> selectedList) {
        if (selectedList.size() == 0) {
            tvPreview.setTextColor(ResUtil.getColorId(getContext(), "pic_lib_minor_color"));
            String text = ResUtil.getString(getContext(), "picedit_finish");
            btSend.setText(text);
            btSend.setTextColor(ResUtil.getColorId(getContext(), "pic_lib_white_alpha"));
            btSend.setBackgroundResource(notOverId);
            tvPreview.setBackground(null);
        } else {
            tvPreview.setTextColor(ResUtil.getColorId(getContext(), "pic_lib_main_color"));
            // The ripple background is applied only from Lollipop on; earlier versions keep the
            // previous background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tvPreview.setBackgroundResource(rippleDefaultId);
            }
            String text = ResUtil.getString(getContext(), "picedit_finish");
            btSend.setText(text + "(" + selectedList.size() + ")");
            btSend.setTextColor(ResUtil.getColorId(getContext(), "pic_lib_white"));
            btSend.setBackgroundResource(overId);
        }
    }

    private void toOther(ConstLegacy.MediaType type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        if (type == ConstLegacy.MediaType.VIDEO) {
            intent.setType("video/*");
        } else {
            intent.setType("image/*");
        }
        // Started from the activity, so the result arrives in the activity's onActivityResult with
        // TO_OTHER.
        getActivity().startActivityForResult(intent, TO_OTHER);
    }

    public void initShowLocalMedia() {
        UniSdkUtils.d(TAG, "initShowLocalMedia");
        // Album 0 is shown first; initBucket() runs only when that album has media, so an empty
        // library never builds the panel or its animators.
        adapterLocal.resetData(viewModelPicLib.localMediaDataList.get(0));
        if (viewModelPicLib.localMediaDataList.get(0).mediaList.size() > 0) {
            initBucket();
        }
    }

    /**
     * Sizes the panel to the rows it needs, capped at two thirds of the screen height, and returns
     * the column count for the layout manager.
     */
    public int setRvBucketLayout(int orientation){
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rvBucket.getLayoutParams();
        int spanCount = ScreenAdaptation.getBucketCount(getResources(), orientation);
        // Second element of the display metrics is used as the screen height.
        int maxHeight = (int) (ScreenAdaptation.getDisplayMetrics(getResources())[1] / 3f * 2f);
        float itemHeight = 90 * viewModelPicLib.density;
        // Example: height 1920 gives max 1280; density 3 gives item height 270, so 4 rows fit; 5
        // albums in 2 columns need ceil(2.5) = 3 rows, so the panel is 810 px.
        int showRows = Math.min((int) (maxHeight / itemHeight), (int) Math.ceil((float) viewModelPicLib.localMediaDataList.size() / spanCount));
        rvBucketHeight = (int) (itemHeight * showRows);
        layoutParams.height = rvBucketHeight;
        // Negative top margin equal to the height parks the panel just above its slot; translating
        // by rvBucketHeight slides it fully into view.
        layoutParams.setMargins(0, -rvBucketHeight, 0, 0);
        rvBucket.setLayoutParams(layoutParams);
        return spanCount;
    }

    // 展示相册文件夹, 使用自定义动画
    public void initBucket() {
        // Uses the current configuration's orientation, the same source the configuration observer
        // later passes in.
        int spanCount = setRvBucketLayout(getResources().getConfiguration().orientation);
        OtherUtils.cancelItemAnimator(rvBucket);
        rvBucketLayoutManager = new GridLayoutManager(getContext(), spanCount);
        rvBucket.setLayoutManager(rvBucketLayoutManager);
        // Start and end values are replaced on each show or hide, so the initial 0 only marks the
        // hidden state.
        bucketAnimator = ObjectAnimator.ofFloat(rvBucket, "translationY", 0f);
        // 动画播放时长
        final long duration = 300;
        bucketAnimator.setDuration(duration);
        // 记录当前动画位置值
        bucketAnimator.addUpdateListener(animation -> currentTranslationY = (float) animation.getAnimatedValue());
        bucketAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // 动画即将发生隐藏Bucket操作不处理
                if (currentTranslationY == 0) {
                    // 当前隐藏Bucket且动画刚开始显示需要显示Bucket
                    rvBucket.setVisibility(View.VISIBLE);
                }
            }

            // onAnimationEnd also fires after cancel(), but then the translation is mid-way and
            // not 0, so nothing is hidden or reloaded.
            @Override
            public void onAnimationEnd(Animator animation) {
                // 当前隐藏Bucket且动画结束需要隐藏Bucket
                if (currentTranslationY == 0) {
                    rvBucket.setVisibility(View.GONE);
                    // 当前Bucket与上一Bucket不同且隐藏动画结束时刷新数据
                    if (lastBucketPosition != currentBucketPosition) {
                        // The grid is reloaded only after the panel has fully closed, so the swap
                        // happens out of sight and the grid scrolls back to the top.
                        adapterLocal.resetData(viewModelPicLib.localMediaDataList.get(currentBucketPosition));
                        rvLocal.scrollToPosition(0);
                        lastBucketPosition = currentBucketPosition;
                    }
                }
            }
        });
        // Dim cover follows the same pattern: made visible when fading in from 0, made gone when
        // faded out to 0.
        coverAnimator = ObjectAnimator.ofFloat(vCover, "alpha", 0f);
        coverAnimator.setDuration(duration);
        coverAnimator.addUpdateListener(animation -> currentAlpha = (float) animation.getAnimatedValue());
        coverAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (currentAlpha == 0f) {
                    vCover.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (currentAlpha == 0f) {
                    vCover.setVisibility(View.GONE);
                }
            }
        });
        // Arrow rotation has no start or end listener, since the arrow stays visible in both
        // states.
        bucketShowFlagAnimator = ObjectAnimator.ofFloat(ivBucketShowFlag, "rotation", 0f);
        bucketShowFlagAnimator.setDuration(duration);
        bucketShowFlagAnimator.addUpdateListener(animation -> currentRotation = (float) animation.getAnimatedValue());
        // Tapping the dim cover closes the panel only when it is open or its state is unknown.
        vCover.setOnClickListener(v -> {
            Boolean showBucket = viewModelPicLib.showBucket.getValue();
            if (showBucket != null && !showBucket) {
                return;
            }
            viewModelPicLib.showBucket.setValue(false);
        });
        // Toggles the panel, treating an unset state as closed.
        llChooseBucket.setOnClickListener(v -> {
            Boolean showBucket = viewModelPicLib.showBucket.getValue();
            if (showBucket == null) {
                showBucket = false;
            }
            viewModelPicLib.showBucket.setValue(!showBucket);
        });
        // Picking an album updates the title at once but defers reloading the grid to the hide
        // animation's end.
        BucketRecAdapter adapter = new BucketRecAdapter(this, viewModelPicLib.localMediaDataList, i -> {
            currentBucketPosition = i;
            tvChosenBucket.setText(viewModelPicLib.localMediaDataList.get(currentBucketPosition).bucketName);
            // 关闭Bucket显示
            if (rvBucket.getVisibility() == View.VISIBLE) {
                viewModelPicLib.showBucket.setValue(false);
            }
        });
        rvBucket.setAdapter(adapter);
    }

    // 显示Bucket逻辑
    public void showBucket() {
        // All three animators are cancelled together so that each restarts from its last recorded
        // value; cancelling only one would leave the others running toward the old target.
        if (bucketAnimator.isRunning()) {
            bucketAnimator.cancel();
            coverAnimator.cancel();
            bucketShowFlagAnimator.cancel();
        }
        // rvBucket抬高动画
        bucketAnimator.setFloatValues(currentTranslationY, rvBucketHeight);
        // 遮罩显示动画
        coverAnimator.setFloatValues(currentAlpha, 1f);
        // Bucket显示标志旋转动画
        bucketShowFlagAnimator.setFloatValues(currentRotation, targetRotation);
        // Panel slides down into view, cover fades to opaque and the arrow turns to targetRotation
        // over the same 300 ms.
        bucketAnimator.start();
        coverAnimator.start();
        bucketShowFlagAnimator.start();
    }


    // 隐藏Bucket具体逻辑
    public void hideBucket() {
        // Mirror of showBucket(): animate from the current values back to the hidden state of 0.
        if (bucketAnimator.isRunning()) {
            bucketAnimator.cancel();
            coverAnimator.cancel();
            bucketShowFlagAnimator.cancel();
        }
        // rvBucket移下动画
        bucketAnimator.setFloatValues(currentTranslationY, 0);
        // 遮罩消失动画
        coverAnimator.setFloatValues(currentAlpha, 0f);
        // Bucket显示标志旋转动画
        bucketShowFlagAnimator.setFloatValues(currentRotation, 0f);
        bucketAnimator.start();
        coverAnimator.start();
        bucketShowFlagAnimator.start();
    }

    @Override
    public void onDestroy() {
        // Animators are null when initBucket() never ran, hence the null checks before cancelling.
        if (bucketAnimator != null && bucketAnimator.isRunning()) {
            bucketAnimator.cancel();
        }
        if (coverAnimator != null && coverAnimator.isRunning()) {
            coverAnimator.cancel();
        }
        if (bucketShowFlagAnimator != null && bucketShowFlagAnimator.isRunning()) {
            bucketShowFlagAnimator.cancel();
        }
        super.onDestroy();
    }
}
