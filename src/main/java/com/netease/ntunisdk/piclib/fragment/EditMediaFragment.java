/*
 * Hosts a picture editor for the entity held in the activity-scoped ViewModelPicLib: it builds a
 * MatrixImageView, wires buttons for graffiti, mosaic, text and crop, and on completion stores the
 * edit history and runs SaveEditedBitmapTask. Every mode change goes through switchFunc, which
 * records the mode in currentEditState and editState, then brings paint state, tool panels, the
 * text input and the crop bar into line with it. createNewMatrixImage runs at start-up and on each
 * configuration change; it replaces the view and carries graffiti, mosaic and text history over
 * from the old view, or from editedInfoMap when there is no old view yet. The first decoded
 * drawable is cached in mResource, so later rebuilds skip reloading it. In clip-only mode the
 * toolbar stays hidden, cropping starts as soon as the image is shown, and confirming the crop
 * saves right away.
 */
package com.netease.ntunisdk.piclib.fragment;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.EditedInfo;
import com.netease.ntunisdk.piclib.dataholder.ViewModelPicLib;
import com.netease.ntunisdk.piclib.loader.SaveEditedBitmapTask;
import com.netease.ntunisdk.piclib.thread.TaskExecutor;
import com.netease.ntunisdk.piclib.unit.PaintPathUnit;
import com.netease.ntunisdk.piclib.unit.PicUnit;
import com.netease.ntunisdk.piclib.unit.TextUnit;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.utils.ViewFuncManager;
import com.netease.ntunisdk.piclib.view.ColorMagazineView;
import com.netease.ntunisdk.piclib.view.EditTextInputManager;
import com.netease.ntunisdk.piclib.view.MatrixImageView;

import java.util.Stack;

/*
  简单编辑
 */
public class EditMediaFragment extends Fragment {

    private static final String TAG = "EditMediaFragment";
    private final String theLayout = "fragment_us_edit_media";
    /**
     * Mode codes used by switchFunc; text input (3) and crop (4) appear as bare literals instead.
     */
    private final int NOTHING = 0;
    private final int DRAW = 1;
    private final int MOSAICS = 2;

    /**
     * Scoped to the activity, so editState, editedInfoMap and the target entity outlive this
     * fragment's view and can be reached by other parts of the same activity.
     */
    private ViewModelPicLib viewModelPicLib;

    private Uri targetUri;
    private String targetPath;
    LinearLayout llCancel;
    ImageView ivGraffiti;
    ImageView ivMosaic;
    ImageView ivEditText;
    ImageView ivCrop;
    /**
     * Last mode given to switchFunc (0 to 4); click handlers compare against it so that a second
     * tap turns a mode off.
     */
    int currentEditState;
    LinearLayout llFunc;
    Button btEditComplete;
    private MatrixImageView mView;

    View drawingToolsView;
    ImageView ivDrawRevoke;
    View mosaicToolsView;
    ImageView ivMosaicRevoke;
    /**
     * Tint for the active tool icon, filled lazily in switchFunc while it is still 0.
     */
    int selectedColor;
    FrameLayout flImageRecreateContainer;
    /**
     * Keys under which the two tool panels are registered with viewFuncManager and later picked by
     * setTools.
     */
    String drawTag = "draw";
    String mosaicTag = "mosaic";

    RelativeLayout rlCropB;
    ImageView ivCropCancel;
    ImageView ivCropRevert;
    ImageView ivCropDone;

    /**
     * Drawable from the first successful Glide load; once it is set, createNewMatrixImage reuses
     * it instead of decoding again.
     */
    Drawable mResource;

    private PicUnit picUnit;
    /**
     * Text unit being re-edited, handed in through the draw callback's setEditText; while it is
     * null the next text output adds a new unit.
     */
    private TextUnit tu;

    /**
     * 20 dp converted to pixels, e.g. 60 at a density of 3.0.
     */
    int croppingMargin;

    SaveEditedBitmapTask saveEditedBitmapTask;
    EditTextInputManager editTextInputManager;

    Handler delayHandler;
    ViewFuncManager viewFuncManager;
    /**
     * Set when the editor is opened only to crop; it hides the toolbar and makes crop done or
     * cancel end the editor.
     */
    private boolean justClip;


    public static EditMediaFragment newInstance() {
        return new EditMediaFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is looked up by name at runtime; a failure inside init is only printed, so
        // the root view is still returned with some listeners possibly unset.
        View rootView = inflater.inflate(ResUtil.getLayoutId(getContext(), theLayout), container, false);
        try {
            init(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private void initDrawTools() {
        // Inflated without a parent and registered with viewFuncManager, which was built around
        // the tools container in init.
        drawingToolsView = LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId(getContext(), "view_edit_drawing_tools"), null, false);
        ivDrawRevoke = drawingToolsView.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_edit_draw_revoke"));
        // With arabFlag set, the undo arrow is mirrored horizontally.
        if (viewModelPicLib.arabFlag) {
            ivDrawRevoke.setScaleX(-1);
        }
        // The lambda reads the mView field when clicked, so it reaches whichever view the last
        // rebuild created.
        ivDrawRevoke.setOnClickListener(v -> mView.undo());
        ColorMagazineView cmvDrawColorMagazine = drawingToolsView.findViewById(ResUtil.getIdId(getContext(), "cmv_us_pic_lib_edit_draw_color_magazine"));
        cmvDrawColorMagazine.setOnColorChangedListener(newColor -> {
            mView.setColor(newColor);
        });
        viewFuncManager.addView(drawTag, drawingToolsView);
    }

    private void initMosaicTools() {
        mosaicToolsView = LayoutInflater.from(getContext()).inflate(ResUtil.getLayoutId(getContext(), "view_edit_mosaic_tools"), null, false);
        ivMosaicRevoke = mosaicToolsView.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_edit_mosaic_revoke"));
        if (viewModelPicLib.arabFlag) {
            ivMosaicRevoke.setScaleX(-1);
        }
        ivMosaicRevoke.setOnClickListener(v -> mView.mosaicUndo());
        viewFuncManager.addView(mosaicTag, mosaicToolsView);
    }

    public void init(View rootView) {
        // If no entity has been chosen, init stops here and none of the views below are bound.
        viewModelPicLib = new ViewModelProvider(getActivity(), ConstLegacy.VMPFactory).get(ViewModelPicLib.class);
        if (viewModelPicLib.targetEditEntity == null) return;
        croppingMargin = (int) (20 * viewModelPicLib.density);
        llCancel = rootView.findViewById(ResUtil.getIdId(getContext(), "ll_us_pic_lib_edit_cancel"));
        ivGraffiti = rootView.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_edit_command_graffiti"));
        ivMosaic = rootView.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_edit_command_mosaic"));
        ivEditText = rootView.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_edit_command_edit_text"));
        ivCrop = rootView.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_edit_command_crop"));
        llFunc = rootView.findViewById(ResUtil.getIdId(getContext(), "ll_us_pic_lib_edit_func"));
        btEditComplete = rootView.findViewById(ResUtil.getIdId(getContext(), "bt_us_pic_lib_edit_complete"));
        FrameLayout flDrawingToolsContainer = rootView.findViewById(ResUtil.getIdId(getContext(), "fl_us_pic_lib_edit_drawing_tools_container"));
        flImageRecreateContainer = rootView.findViewById(ResUtil.getIdId(getContext(), "fl_us_pic_lib_edit_image_recreate_container"));
        rlCropB = rootView.findViewById(ResUtil.getIdId(getContext(), "rl_us_pic_lib_edit_crop_func_b"));
        ivCropCancel = rootView.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_edit_crop_cancel"));
        ivCropRevert = rootView.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_edit_crop_revert"));
        ivCropDone = rootView.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_edit_crop_done"));
        // Must exist before initDrawTools and initMosaicTools, which register their panels with
        // it.
        viewFuncManager = new ViewFuncManager(flDrawingToolsContainer);
        initDrawTools();
        initMosaicTools();

        targetUri = viewModelPicLib.targetEditEntity.uri;
        targetPath = viewModelPicLib.targetEditEntity.absolutePath;

        // Created on the main thread during onCreateView, so the delayed matrix setup in
        // createNewMatrixImage runs on the UI thread.
        delayHandler = new Handler();

        // Writing false to sendSelected is how the editor is left without saving; the same write
        // ends clip-only cropping on cancel.
        llCancel.setOnClickListener(view -> viewModelPicLib.sendSelected.setValue(false));

        if (viewModelPicLib.arabFlag) {
            ivCropRevert.setScaleX(-1);
            rootView.findViewById(ResUtil.getIdId(getContext(), "iv_us_pic_lib_edit_return")).setScaleX(-1);
        }

        // Either flag puts the editor into crop-only use.
        justClip = viewModelPicLib.singleJumpClip || viewModelPicLib.onlyClip;
        if (justClip) {
            llFunc.setVisibility(View.GONE);
            // Also hides the cancel row; switchFuncVisibility only acts when llCancel is currently
            // visible.
            switchFuncVisibility(false);
        }
        ivGraffiti.setOnClickListener(view -> {
            if (currentEditState != DRAW) {
                switchFunc(DRAW);
            } else {
                switchFunc(NOTHING);
            }
        });

        ivMosaic.setOnClickListener(view -> {
            if (currentEditState != MOSAICS) {
                switchFunc(MOSAICS);
            } else {
                switchFunc(NOTHING);
            }
        });

        // The input manager works inside the root view and is handed the activity window.
        editTextInputManager = new EditTextInputManager((ViewGroup) rootView, getActivity().getWindow());
        editTextInputManager.setOnShowOrDismissListener(new EditTextInputManager.OnShowOrDismissListener() {
            @Override
            public void onShow() {
                // Keeps the mode at 3 even when the input appears by some other route; switchFunc
                // then finds it already showing and does not show it again.
                switchFunc(3);
            }

            @Override
            public void onDismiss() {
                switchFunc(NOTHING);
                // Below Android 11 the system bar state is refreshed after the keyboard input
                // closes.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    viewModelPicLib.sysStatusController.refreshCurrentState();
                }
            }
        });

        // Null text is ignored. Otherwise a new TextUnit is added, or the unit picked for
        // re-editing is updated; tu is then cleared so the next output adds a fresh unit.
        editTextInputManager.setOnOutputListener((text, color) -> {
            if (text != null) {
                if (tu == null) {
                    tu = new TextUnit();
                    tu.setText(text);
                    tu.setColor(color);
                    mView.addText(tu);
                } else {
                    tu.setText(text);
                    tu.setColor(color);
                    mView.updateText(tu);
                }
                UniSdkUtils.i("Emoji", "containsEmoji: " + OtherUtils.containsEmoji(tu.getText()));
                tu = null;
                mView.postInvalidate();
            }
        });

        ivEditText.setOnClickListener(view -> {
            // The input is cleared to empty text and color 0 before it opens, so a new label does
            // not inherit earlier content.
            editTextInputManager.setText("");
            editTextInputManager.setColor(0);
            if (currentEditState != 3) {
                switchFunc(3);
            } else {
                // A second tap leaves text mode by going to draw mode rather than to NOTHING.
                switchFunc(DRAW);
            }
        });

        ivCrop.setOnClickListener(view -> {
            if (currentEditState != 4) {
                switchFunc(4);
            } else {
                switchFunc(NOTHING);
            }
        });

        // Reverting has an effect only while a crop box is active.
        ivCropRevert.setOnClickListener(view -> {
            if (mView.isCropping()) {
                mView.resetCrop();
            }
        });

        // In clip-only mode cancelling leaves the whole editor; otherwise it only drops the crop
        // mode.
        ivCropCancel.setOnClickListener(view -> {
            if (justClip) {
                viewModelPicLib.sendSelected.setValue(false);
            } else {
                switchFunc(NOTHING);
            }
        });

        // When a crop is in progress it is applied and cropping is turned off; when none is in
        // progress, setIsCrop(!isCrop) starts one. In clip-only mode the result is then saved at
        // once through editComplete.
        ivCropDone.setOnClickListener(view -> {
            boolean isCrop = mView.isCropping();
            if (isCrop) {
                mView.setRealCrop();
                mView.setCropImage();
                if (!justClip) {
                    switchFunc(NOTHING);
                }
            }
            mView.setIsCrop(!isCrop);
            if (justClip) {
                editComplete();
            }
        });

        // Lets outside code reset the mode by writing 0. switchFunc assigns currentEditState
        // before it writes editState, so its own write of 0 finds currentEditState already 0 and
        // does not re-enter.
        viewModelPicLib.editState.observe(getViewLifecycleOwner(), integer -> {
            if (integer == NOTHING && currentEditState > NOTHING) {
                switchFunc(NOTHING);
            }
        });

        // A configuration change drops any open text input and crop bar and rebuilds the image
        // view; the edit history moves across to the new view.
        viewModelPicLib.configuration.observe(getViewLifecycleOwner(), configuration -> {
            editTextInputManager.reset();
            switchCropFuncVisibility(false);
            createNewMatrixImage();
        });

        btEditComplete.setOnClickListener(v -> editComplete());

        // First build of the image view.
        createNewMatrixImage();
    }

    // 0: none, 1: draw, 2: mosaic, 3: edit text, 4: crop
    private void switchFunc(int type) {
        currentEditState = type;
        // Published so the observer in init and other observers of the shared model see the new
        // mode.
        viewModelPicLib.editState.setValue(type);

        // Draw and mosaic both enable painting on the view, with states 1 and 2 matching DRAW and
        // MOSAICS, and tint the chosen icon while clearing the other.
        if (type == DRAW || type == MOSAICS) {
            if (selectedColor == 0) {
                selectedColor = ResUtil.getColorId(getContext(), "pic_lib_main_color");
            }
            if (type == DRAW) {
                ivMosaic.clearColorFilter();
                mView.setState(1);
                ivGraffiti.setColorFilter(selectedColor);
            } else {
                ivGraffiti.clearColorFilter();
                mView.setState(2);
                ivMosaic.setColorFilter(selectedColor);
            }
            mView.enablePaint(true);
            // getState here returns the 1 or 2 just set, which picks the matching tool panel.
            setTools(mView.getState());
        } else {
            // Any other mode stops painting, clears both tints and hides the tool panel.
            mView.setState(0);
            mView.enablePaint(false);
            ivGraffiti.clearColorFilter();
            ivMosaic.clearColorFilter();
            if (viewFuncManager.isShowing()) {
                viewFuncManager.dismiss();
            }
        }

        // The text input is shown only in mode 3 and dismissed in every other mode.
        if (type == 3 && !editTextInputManager.isShowing()) {
            editTextInputManager.show();
        }

        if (type != 3 && editTextInputManager.isShowing()) {
            editTextInputManager.dismiss();
        }

        // Entering mode 4 starts a crop box and shows the crop bar.
        if (type == 4 && !mView.isCropping()) {
            mView.setIsCrop(true);
            switchCropFuncVisibility(true);
        }
        // Leaving mode 4 while a crop box is open discards it: resetCrop, then setCropImage, then
        // the crop bar is hidden.
        if (type != 4 && mView.isCropping()) {
            mView.setIsCrop(false);
            mView.resetCrop();
            mView.setCropImage();
            switchCropFuncVisibility(false);
        }

        // The main toolbar is visible in modes 0, 1 and 2 and hidden during text entry and
        // cropping.
        switchFuncVisibility(type == NOTHING || type == DRAW || type == MOSAICS);
    }

    /**
     * Shows the loading cover and leaves any open mode (not in clip-only use, where the crop has
     * just been applied). It then files the graffiti, mosaic and text history under the entity in
     * editedInfoMap, so a later rebuild with no view can restore it. The save task runs on
     * TaskExecutor and is kept so onDestroy can cancel it.
     */
    private void editComplete() {
        viewModelPicLib.loadingCover.setValue(true);
        if (!justClip) {
            switchFunc(NOTHING);
        }
        EditedInfo editedInfo = new EditedInfo();
        editedInfo.graffitiHistory = mView.getHistory();
        editedInfo.mosaicHistory = mView.getMosaicHistory();
        editedInfo.textUnitMap = mView.getTextUnitMap();
        viewModelPicLib.editedInfoMap.put(viewModelPicLib.targetEditEntity, editedInfo);
        TaskExecutor.execute(
                saveEditedBitmapTask = new SaveEditedBitmapTask(mView, viewModelPicLib, getContext(), viewModelPicLib.targetEditEntity, btEditComplete)
        );
    }

    private void switchCropFuncVisibility(boolean isVisible) {
        if (isVisible) {
            rlCropB.setVisibility(View.VISIBLE);
        } else {
            rlCropB.setVisibility(View.GONE);
        }
    }

    private void createNewMatrixImage() {
        // Only one image view is kept in the container; the old one is removed before its history
        // is read.
        flImageRecreateContainer.removeAllViews();
        Stack history = null;
        Stack<PaintPathUnit> mosaicHistory = null;
        ArrayMap textUnitMap = null;
        // History comes from the old view when there is one; on first build it comes from any
        // EditedInfo saved earlier for this entity, and each part is taken only when it is not
        // null.
        if (mView != null) {
            history = mView.getHistory();
            mosaicHistory = mView.getMosaicHistory();
            textUnitMap = mView.getTextUnitMap();
        } else {
            EditedInfo editedInfo = viewModelPicLib.editedInfoMap.get(viewModelPicLib.targetEditEntity);
            if (editedInfo != null) {
                if (editedInfo.graffitiHistory != null) {
                    history = editedInfo.graffitiHistory;
                }
                if (editedInfo.mosaicHistory != null) {
                    mosaicHistory = editedInfo.mosaicHistory;
                }
                if (editedInfo.textUnitMap != null) {
                    textUnitMap = editedInfo.textUnitMap;
                }
            }
        }
        mView = new MatrixImageView(getContext());
        // A stable crop box is used only when scaleX and scaleY are equal and nonzero, e.g. both
        // 1.
        if (viewModelPicLib.scaleX != 0 && viewModelPicLib.scaleX == viewModelPicLib.scaleY) {
            mView.setStableCropBox(true);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mView.setLayoutParams(params);
        //设置图片控制矩阵
        picUnit = new PicUnit();
        picUnit.snapshotHistory();
        mView.setPicUnit(picUnit);
        // Only non-null history is handed over, so a first edit starts from the view's own
        // defaults.
        if (history != null) {
            mView.setHistory(history);
        }
        if (mosaicHistory != null) {
            mView.setMosaicHistory(mosaicHistory);
        }
        if (textUnitMap != null) {
            mView.setTextUnitMap(textUnitMap);
        }
        flImageRecreateContainer.addView(mView);

        if (mResource == null) {
            // Decodes at most at the displayed size, taking orientation into account, rather than the
            // full source size, which keeps large pictures small in memory; small ones keep theirs.
            int[] showWH = OtherUtils.getShowSize(getContext(), 5);
            int[] realShowWH = OtherUtils.getRealShowWH(
                    showWH[0], showWH[1],
                    viewModelPicLib.targetEditEntity.width, viewModelPicLib.targetEditEntity.height,
                    viewModelPicLib.targetEditEntity.orientation
            );
            UniSdkUtils.d(TAG, "createNewMatrixImage -> realShowWH w: " + realShowWH[0] + "  ; h: " + realShowWH[1]);

            // centerInside scales down to the computed size while keeping the aspect ratio.
            RequestOptions options =
                    new RequestOptions()
                            .override(realShowWH[0], realShowWH[1])
                            .centerInside();
            // The URI takes precedence over the absolute path; with neither set, no image is
            // loaded.
            if (targetUri != null) {
                Glide.with(getContext())
                        .load(targetUri)
                        .apply(options)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false lets Glide handle the failure on the target as
                                // usual.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Cached so that configuration rebuilds skip the decode.
                                mResource = resource;
                                // Matrix setup waits 100 ms after the drawable arrives. Returning
                                // false below lets Glide put the drawable into mView itself.
                                delayHandler.postDelayed(() -> {
                                    // onDestroy may have cleared mView in the meantime.
                                    if (mView == null) return;
                                    // The MATRIX scale type is used only when the PicUnit already
                                    // holds an image matrix.
                                    if (picUnit.getmImageMatrix() != null) {
                                        mView.setScaleType(ImageView.ScaleType.MATRIX);
                                    }
                                    mView.doMatrix();
                                    // In clip-only mode the crop box appears as soon as the image
                                    // is laid out.
                                    if (justClip) {
                                        mView.setIsCrop(true);
                                        switchCropFuncVisibility(true);
                                    }
                                }, 100);
                                return false;
                            }
                        })
                        .into(mView);
            } else if (targetPath != null) {
                Glide.with(getContext())
                        .load(targetPath)
                        .apply(options)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                mResource = resource;
                                delayHandler.postDelayed(() -> {
                                    // onDestroy may have cleared mView while the delay was
                                    // pending.
                                    if (mView == null) return;
                                    if (picUnit.getmImageMatrix() != null) {
                                        mView.setScaleType(ImageView.ScaleType.MATRIX);
                                    }
                                    mView.doMatrix();
                                    if (justClip) {
                                        mView.setIsCrop(true);
                                        switchCropFuncVisibility(true);
                                    }
                                }, 100);
                                return false;
                            }
                        })
                        .into(mView);
            }
        } else {
            // Cached path: the drawable is set directly, then the same delayed matrix and crop
            // steps as after a fresh load.
            delayHandler.postDelayed(() -> {
                if (mView != null) {
                    mView.setImageDrawable(mResource);
                    if (picUnit.getmImageMatrix() != null) {
                        mView.setScaleType(ImageView.ScaleType.MATRIX);
                    }
                    mView.doMatrix();
                    if (justClip) {
                        mView.setIsCrop(true);
                        switchCropFuncVisibility(true);
                    }
                }
            }, 100);
        }
        // Callbacks from the image view for stroke state, text taps and undo availability.
        mView.setDrawCallback(new MatrixImageView.DrawingCallback() {
            // Starts false for each new view, so the first report of drawing hides the toolbar.
            public boolean lastDrawing = false;

            @Override
            public void callback(boolean drawing) {
                // Acts only on a change, hiding the toolbar while a stroke is in progress and
                // showing it again afterwards.
                if (lastDrawing != drawing) {
                    lastDrawing = drawing;
                    switchFuncVisibility(!drawing);
                }
            }

            @Override
            public void EditTextCallBack(String text, int color) {
                editTextInputManager.setText(text);
                editTextInputManager.setColor(color);
                if (currentEditState != 3) {
                    switchFunc(3);
                } else {
                    switchFunc(DRAW);
                }
            }

            @Override
            public void setEditText(TextUnit TU) {
                // Remembered so that the next text output updates this unit instead of adding a
                // new one.
                tu = TU;
            }

            @Override
            public void setUndoEnable(boolean isEnable) {
                // Undo is dimmed to 0.6 alpha when nothing can be undone.
                ivDrawRevoke.setAlpha(isEnable ? 1f : 0.6f);
            }
        });

        // Every rebuild resets to no mode so the new view starts without painting; clip-only mode
        // instead enters crop through the delayed setup.
        if (!justClip) {
            switchFunc(NOTHING);
        }
    }

    /**
     * Shows the draw panel for 1 and the mosaic panel for 2, dimming their undo buttons when the
     * view's history is empty; any other mode hides the panel.
     */
    private void setTools(int mode) {
        if (mode == 1) {
            viewFuncManager.show(drawTag);
            ivDrawRevoke.setAlpha(mView.isHistoryEmpty() ? 0.6f : 1f);
        } else if (mode == 2) {
            viewFuncManager.show(mosaicTag);
            ivMosaicRevoke.setAlpha(mView.isHistoryEmpty() ? 0.6f : 1f);
        } else {
            viewFuncManager.dismiss();
        }
    }

    /**
     * A null argument toggles the current visibility. llCancel's visibility decides whether
     * anything changes, and llFunc follows it; INVISIBLE keeps the space both take in the layout.
     */
    private void switchFuncVisibility(Boolean makeVisible) {
        if (makeVisible == null) {
            makeVisible = llCancel.getVisibility() != View.VISIBLE;
        }
        if (makeVisible && llCancel.getVisibility() != View.VISIBLE) {
            llCancel.setVisibility(View.VISIBLE);
            llFunc.setVisibility(View.VISIBLE);
        } else if (!makeVisible && llCancel.getVisibility() == View.VISIBLE) {
            llCancel.setVisibility(View.INVISIBLE);
            llFunc.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any running save, clears mView so that pending delayed runnables return early,
        // and releases the input manager; failures are only logged.
        super.onDestroy();
        try {
            if (saveEditedBitmapTask != null) {
                saveEditedBitmapTask.cancel();
            }
            mView = null;
            if (editTextInputManager != null) {
                editTextInputManager.release();
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onDestroy -> e: " + e.toString());
        }
    }
}
