/*
 * Shows a full-screen, swipeable preview of the media list held in the activity-scoped
 * ViewModelPicLib, with a badge for the current item's selection number, a horizontal strip of the
 * selected items, and send, back and edit controls. init wires every view: paging updates the
 * badge, the strip highlight and the edit button. Tapping a strip item moves the pager. The select
 * toggle adds or removes the current entity through SelectedHolder, whose observer then restyles
 * the send button. When the fragment is shown again, onHiddenChanged redraws the edited page and
 * every adapter row recorded in entitiesWithAdapter. The pager adapter's media player is stopped
 * in onPause and destroyed in onDestroyView.
 */
package com.netease.ntunisdk.piclib.fragment;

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
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.R;
import com.netease.ntunisdk.piclib.adapter.PrevListAdapter;
import com.netease.ntunisdk.piclib.adapter.PrevPagerAdapter;
import com.netease.ntunisdk.piclib.adapter.SelNumBaseAdapter;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.EntityInfoWithAdapter;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.SelectedHolder;
import com.netease.ntunisdk.piclib.dataholder.ViewModelPicLib;
import com.netease.ntunisdk.piclib.observer.AdapterRefreshObserver;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.ResUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PreviewMediaFragment extends HiddenStateChangedFragment {
    private static final String TAG = "PreviewMediaFragment";

    /**
     * The layout is looked up by resource name through ResUtil at runtime, not through a generated
     * R constant.
     */
    private final String theLayout = "fragment_us_preview_media";

    private TextView tvSelectedIndex;
    private TextView tvEdit;

    private ViewModelPicLib viewModelPicLib;
    private int initPosition;
    private int currentPagerPosition;
    private PrevPagerAdapter prevPagerAdapter;
    /**
     * Stays -1 until the edit button is tapped. After that it holds the pager index that was sent
     * to editing, so onHiddenChanged can redraw that page.
     */
    private int toEditPosition = -1;
    private PrevListAdapter prevListAdapter;
    /**
     * Maps each entity to weak references of the adapters that display it. It is filled once in
     * init from SelectedHolder's map and again when the toggle adds an unmapped entity. References
     * whose adapter has been collected are skipped when read.
     */
    private HashMap<MediaInfoEntity, List<WeakReference<SelNumBaseAdapter<?>>>> entitiesWithAdapter = new HashMap<>();
    /**
     * These two toast texts are built on the first toggle tap and then reused.
     */
    private String videoMaxSelectDurationTips;
    private String videoMaxSelectSizeTips;

    public PreviewMediaFragment() {
        // Required empty public constructor
    }

    public static PreviewMediaFragment newInstance() {
        return new PreviewMediaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View root = inflater.inflate(ResUtil.getLayoutId(getContext(), theLayout), container, false);

        init(root);

        return root;
    }

    private void handleArabLayout(View root) {
        // For the Arabic layout the back arrow is mirrored horizontally with a scaleX of -1.
        if(viewModelPicLib.arabFlag) {
            ImageView backArrow = root.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_preview_return"));
            backArrow.setScaleX(-1);
        }
    }

    private void init(View root) {

        tvSelectedIndex = root.findViewById(ResUtil.getIdId(getContext(), "tv_us_pic_lib_preview_pager_selected_index"));
        FrameLayout flPagerSelected = root.findViewById(ResUtil.getIdId(getContext(), "fl_us_pic_lib_preview_pager_selected"));
        Button btSend = root.findViewById(ResUtil.getIdId(getContext(), "bt_us_pic_lib_preview_send"));
        tvEdit = root.findViewById(ResUtil.getIdId(getContext(), "tv_us_pic_lib_edit"));
        ViewPager2 vpPager = root.findViewById(ResUtil.getIdId(getContext(), "vp_us_pic_lib_preview_pager"));
        RecyclerView rvList = root.findViewById(ResUtil.getIdId(getContext(), "rv_us_pic_lib_preview_list"));
        LinearLayout llBack = root.findViewById(ResUtil.getIdId(getContext(), "ll_us_pic_lib_preview_back"));
        RelativeLayout rlFunc = root.findViewById(ResUtil.getIdId(getContext(), "rl_us_pic_lib_preview_func"));
        RelativeLayout rlTop = root.findViewById(ResUtil.getIdId(getContext(), "rv_us_pic_lib_preview_top"));
        RelativeLayout rlBg = root.findViewById(ResUtil.getIdId(getContext(), "rv_us_pic_lib_preview_bg"));
        View vFuncTop = root.findViewById(ResUtil.getIdId(getContext(), "v_us_pic_lib_preview_func_top"));
        FrameLayout flRvBg = root.findViewById(ResUtil.getIdId(getContext(), "fl_us_pic_lib_preview_rv_bg"));

        // The ViewModel is scoped to the activity, so this fragment shares selection and preview
        // state with the fragment that opened it and with EditMediaFragment. It must be fetched
        // before handleArabLayout or any read of previewMediaData.
        viewModelPicLib = new ViewModelProvider(getActivity(), ConstLegacy.VMPFactory).get(ViewModelPicLib.class);
        handleArabLayout(root);
        initPosition = viewModelPicLib.previewMediaData.position;
        // Sets the strip's starting visibility here, because the selectedHolder observer below
        // only restyles views when it fires.
        if(viewModelPicLib.selectedHolder.selectedList.size() > 0) {
            flRvBg.setVisibility(View.VISIBLE);
            vFuncTop.setVisibility(View.INVISIBLE);
        }

        // Back posts false and send posts true on sendSelected. Send does nothing with an empty
        // selection, and its "sending" label is reset by the processing observer further down.
        llBack.setOnClickListener(view -> viewModelPicLib.sendSelected.setValue(false));
        btSend.setOnClickListener(view -> {
            if(viewModelPicLib.selectedHolder.selectedList.size() <= 0) {
                return;
            }
            btSend.setText(ResUtil.getString(getContext(), "picedit_sending"));
            viewModelPicLib.sendSelected.setValue(true);
        });

        int drawableNotOverId = ResUtil.getDrawableId(getContext(), "shape_us_picedit_not_over");
        int drawableOverId = ResUtil.getDrawableId(getContext(), "shape_us_picedit_over");
        // With a non-empty selection the button becomes white, uses the "over" background and
        // shows the finish text plus the count, for example finish text + "(3)" for three items.
        // It also reveals the strip and hides the spacer above the function bar; an empty
        // selection reverses all of this.
        viewModelPicLib.selectedHolder.observe(getViewLifecycleOwner(), mediaInfoEntities -> {
            if(mediaInfoEntities.size() > 0) {
                btSend.setTextColor(ResUtil.getColorId(getContext(), "pic_lib_white"));
                btSend.setBackgroundResource(drawableOverId);
                btSend.setText(ResUtil.getString(getContext(), "picedit_finish") + "(" + viewModelPicLib.selectedHolder.selectedList.size() + ")");

                if(flRvBg.getVisibility() != View.VISIBLE) {
                    flRvBg.setVisibility(View.VISIBLE);
                }
                if(vFuncTop.getVisibility() == View.VISIBLE) {
                    vFuncTop.setVisibility(View.INVISIBLE);
                }
            } else {
                btSend.setTextColor(ResUtil.getColorId(getContext(), "pic_lib_white_alpha"));
                btSend.setBackgroundResource(drawableNotOverId);
                btSend.setText(ResUtil.getString(getContext(), "picedit_finish"));

                if(flRvBg.getVisibility() == View.VISIBLE) {
                    flRvBg.setVisibility(View.INVISIBLE);
                }
                if(vFuncTop.getVisibility() != View.VISIBLE) {
                    vFuncTop.setVisibility(View.VISIBLE);
                }
            }
        });

        // initPosition must be a valid index into previewMediaData.list, because get(initPosition)
        // is called before the pager is even populated.
        prevPagerAdapter = new PrevPagerAdapter(this, viewModelPicLib.previewMediaData.list);
        setEditVisibility(viewModelPicLib.previewMediaData.list.get(initPosition).mediaType == ConstLegacy.MediaType.SINGLE_FRAME_IMAGE);
        vpPager.setAdapter(prevPagerAdapter);
        vpPager.setCurrentItem(initPosition);
        currentPagerPosition = initPosition;
        // selectedIndex is treated as a selection number: a value above 0 means selected and is
        // shown in the badge, anything else clears it.
        int selectedIndex = prevPagerAdapter.getData().get(initPosition).selectedIndex;
        updateSelectedState(selectedIndex > 0, String.valueOf(selectedIndex));
        // The callback uses prevListAdapter, which init only assigns further below.
        vpPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                MediaInfoEntity entity = prevPagerAdapter.getData().get(position);
                int selectedIndex = entity.selectedIndex;
                updateSelectedState(selectedIndex > 0, String.valueOf(selectedIndex));
                currentPagerPosition = position;

                // Highlights the entity in the strip to match the page now shown.
                prevListAdapter.updateItem(entity);

                rvList.smoothScrollToPosition(position);

                setEditVisibility(entity.mediaType == ConstLegacy.MediaType.SINGLE_FRAME_IMAGE);
            }
        });
        // Tapping a page toggles immersive viewing. The return value tells the adapter whether the
        // controls are now visible: false means hidden on a black background, true means restored
        // on white. sysStatusController is told the same state under this class's name.
        prevPagerAdapter.setOnItemClickListener(() -> {
            if(rlFunc.getVisibility() == View.VISIBLE) {
                rlFunc.setVisibility(View.GONE);
                rlTop.setVisibility(View.GONE);
                flRvBg.setVisibility(View.GONE);
                rlBg.setBackgroundColor(ResUtil.getColorId(getContext(), "pic_lib_black"));
                viewModelPicLib.sysStatusController.updateState(this.getClass().getName(), false);
                return false;
            }
            rlFunc.setVisibility(View.VISIBLE);
            rlTop.setVisibility(View.VISIBLE);
            // When the controls come back, the strip is shown only if something is selected,
            // matching the selectedHolder observer.
            if( viewModelPicLib.selectedHolder.selectedList.size() > 0 && flRvBg.getVisibility() != View.VISIBLE ) {
                flRvBg.setVisibility(View.VISIBLE);
            }else if( viewModelPicLib.selectedHolder.selectedList.size() == 0 && flRvBg.getVisibility() == View.VISIBLE ) {
                flRvBg.setVisibility(View.GONE);
            }
            rlBg.setBackgroundColor(ResUtil.getColorId(getContext(), "pic_lib_white"));
            viewModelPicLib.sysStatusController.updateState(this.getClass().getName(), true);
            return true;
        });

        rvList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        OtherUtils.cancelItemAnimator(rvList);

        // The strip gets its own list copied from the selection. Every entity's
        // previewListSelected flag is cleared, and then only the entry at initPosition is flagged
        // if that index exists in the strip. For example, with 2 selected items and initPosition
        // 3, no entry is highlighted.
        List<MediaInfoEntity> listData = new ArrayList<>(viewModelPicLib.selectedHolder.selectedList.size());
        for (MediaInfoEntity mediaInfoEntity : viewModelPicLib.selectedHolder.selectedList) {
            mediaInfoEntity.previewListSelected = false;
            listData.add(mediaInfoEntity);
        }
        if(listData.size() > 0 && (initPosition < listData.size())) {
            listData.get(initPosition).previewListSelected = true;
        }

        // 预览界面的适配器
        prevListAdapter = new PrevListAdapter(this, listData, viewModelPicLib.selectedHolder, getContext());

        // 为已选中的每个实体登记预览列表适配器，以便选中状态变化时同步刷新
        for(int i = 0; i < listData.size(); i++){
            MediaInfoEntity entity = listData.get(i);
            viewModelPicLib.selectedHolder.addAdapter(entity, prevListAdapter, i,
                    prevListAdapter.getCurrentDataTag(), SelectedHolder.SelectedEntityState.UPDATE, false);
        }
        prevListAdapter.setOnItemTouchListener(new SelNumBaseAdapter.OnItemTouchListener() {
            @Override
            public void onItemClick(MediaInfoEntity item, SelNumBaseAdapter<?> adapter, int position) {
                // Converts the tapped strip item into its pager index. An index of -1, or the page
                // already shown, is ignored. notifyItemChanged runs before the jump so the target
                // page is redrawn.
                int positionInAll = prevPagerAdapter.getData().indexOf(item);
                if(currentPagerPosition != positionInAll && positionInAll >= 0) {
                    prevPagerAdapter.notifyItemChanged(positionInAll);
                    vpPager.setCurrentItem(positionInAll);
                }
            }

            @Override
            public void onItemSelected(MediaInfoEntity item, SelNumBaseAdapter<?> adapter, int position) {
                return;
            }
        });

        // When an entity is appended to the strip, the strip scrolls to its last item.
        prevListAdapter.setOnAddedListener(() -> rvList.smoothScrollToPosition(prevListAdapter.getItemCount() - 1));

        rvList.setAdapter(prevListAdapter);
        rvList.smoothScrollToPosition(initPosition);
        addObserver(new AdapterRefreshObserver(prevListAdapter));

        // 读取已经存在的监听器
        ArrayMap<MediaInfoEntity, LinkedList<EntityInfoWithAdapter>> tempMap = viewModelPicLib.selectedHolder.getMap();
        // Copies every live adapter reference that SelectedHolder has for each entity, including
        // the strip registrations made just above. An entity whose list in the holder is null
        // still gets an empty entry.
        for (MediaInfoEntity infoEntity : tempMap.keySet()) {
            List<WeakReference<SelNumBaseAdapter<?>>> tempList = entitiesWithAdapter.get(infoEntity);
            if(tempList == null) {
                tempList = new LinkedList<>();
                entitiesWithAdapter.put(infoEntity, tempList);
            }
            LinkedList<EntityInfoWithAdapter> adapterList = tempMap.get(infoEntity);
            if(adapterList == null) {
                continue;
            }
            for (EntityInfoWithAdapter entityInfoWithAdapter : adapterList) {
                if(entityInfoWithAdapter.adapterRef.get() == null) {
                    continue;
                }
                tempList.add(entityInfoWithAdapter.adapterRef);
            }
        }

        // Toasts are built without format arguments in the Arabic layout. Media flagged
        // over-duration or over-size shows a toast and never changes the selection. Any exception
        // in the handler is logged and swallowed, so the tap just has no effect.
        flPagerSelected.setOnClickListener(view -> {
            try {
                if(videoMaxSelectDurationTips == null || videoMaxSelectSizeTips == null) {
                    // 阿拉伯语布局下不带格式化参数
                    if(viewModelPicLib.arabFlag) {
                        videoMaxSelectDurationTips = getString(R.string.picedit_select_over_duration);
                        videoMaxSelectSizeTips = getString(R.string.picedit_select_over_size);
                    } else {
                        videoMaxSelectDurationTips = getString(R.string.picedit_select_over_duration, viewModelPicLib.videoMaxSelectDurationOriginal);
                        videoMaxSelectSizeTips = getString(R.string.picedit_select_over_size, viewModelPicLib.videoMaxSelectSizeOriginal);
                    }
                }
                MediaInfoEntity mediaInfoEntity = prevPagerAdapter.getData().get(currentPagerPosition);
                if(mediaInfoEntity.overDuration) {
                    Toast.makeText(getActivity(), videoMaxSelectDurationTips, Toast.LENGTH_SHORT).show();
                    return;
                }

                if(mediaInfoEntity.overSize) {
                    Toast.makeText(getActivity(), videoMaxSelectSizeTips, Toast.LENGTH_SHORT).show();
                    return;
                }

                // A positive selectedIndex means the current entity is already selected, so the
                // tap removes it; otherwise it is added to the end through the strip adapter with
                // position -1 and the ADD state.
                if(mediaInfoEntity.selectedIndex > 0){
                    // 移除实体
                    viewModelPicLib.selectedHolder.removeEntity(mediaInfoEntity);
                }else {
                    // The strip adapter is recorded only for entities not yet in the map; an
                    // existing list is left as it is.
                    List<WeakReference<SelNumBaseAdapter<?>>> tempList = entitiesWithAdapter.get(mediaInfoEntity);
                    if(tempList == null) {
                        tempList = new LinkedList<>();
                        tempList.add(new WeakReference<>(prevListAdapter));
                        entitiesWithAdapter.put(mediaInfoEntity, tempList);
                    }
                    viewModelPicLib.selectedHolder.addEntity(mediaInfoEntity, prevListAdapter, -1,
                            prevListAdapter.getCurrentDataTag(), SelectedHolder.SelectedEntityState.ADD);
                }

                // selectedIndex is read after the holder call, so the badge shows whatever number
                // the holder assigned or cleared.
                updateSelectedState(mediaInfoEntity.selectedIndex > 0, String.valueOf(mediaInfoEntity.selectedIndex));
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "init -> e: " + e);
            }
        });

        tvEdit.setOnClickListener(view -> {
            // The entity being edited is passed through the shared ViewModel. Posting
            // EditMediaFragment's class name on newFragment asks the host to switch fragments, and
            // the position is kept so the page can be redrawn on return.
            viewModelPicLib.targetEditEntity = prevPagerAdapter.getData().get(currentPagerPosition);
            toEditPosition = currentPagerPosition;
            viewModelPicLib.newFragment.setValue(EditMediaFragment.class.getName());
        });

        // Whatever value is posted, the send button's label goes back from "sending" to the plain
        // finish text.
        viewModelPicLib.processing.observe(getViewLifecycleOwner(), aBoolean -> {
            btSend.setText(ResUtil.getString(getContext(), "picedit_finish"));
        });

        // Configuration changes are forwarded to the pager adapter so its pages can adjust.
        viewModelPicLib.configuration.observe(getViewLifecycleOwner(), configuration -> prevPagerAdapter.configurationChanged());
    }

    /**
     * If the ViewModel disables image editing, the button is always hidden. Visibility only
     * changes when it differs from the current state, and hiding uses GONE.
     */
    private void setEditVisibility(boolean visible) {
        if(!viewModelPicLib.supportImageEdit) {
            visible = false;
        }

        if(tvEdit.getVisibility() == View.VISIBLE && !visible) {
            tvEdit.setVisibility(View.GONE);
        } else if( tvEdit.getVisibility() != View.VISIBLE && visible) {
            tvEdit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the fragment becomes visible again, for example after editing. It redraws the
        // edited page, then finds each recorded entity in every still-live adapter with indexOf
        // and redraws that row, skipping entities the adapter no longer holds.
        if(!hidden && toEditPosition >= 0) {
            prevPagerAdapter.notifyItemChanged(toEditPosition);
        }

        if(!hidden && entitiesWithAdapter.size() > 0){
            Set<MediaInfoEntity> keySet = entitiesWithAdapter.keySet();
            for (MediaInfoEntity entity : keySet) {
                List<WeakReference<SelNumBaseAdapter<?>>> adapterList = entitiesWithAdapter.get(entity);
                if(adapterList == null) {
                    continue;
                }
                for (WeakReference<SelNumBaseAdapter<?>> adapterRef : adapterList) {
                    SelNumBaseAdapter<?> adapter = adapterRef.get();
                    if(adapter == null) continue;
                    int positionInAll = adapter.getData().indexOf(entity);
                    if(positionInAll >= 0)
                    adapter.notifyItemChanged(positionInAll);
                }
            }
        }
    }

    /**
     * The badge's selected state follows the flag, and its text is cleared whenever the item is
     * not selected.
     */
    public void updateSelectedState(boolean selected, String serialNumber) {
        tvSelectedIndex.setSelected(selected);
        tvSelectedIndex.setText(selected ? serialNumber : "");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pager adapter owns the media player. Pausing only stops playback; the player is
        // released in onDestroyView.
        prevPagerAdapter.stopMediaPlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        prevPagerAdapter.destroyMediaPlayer();
    }
}
