/*
 * Keeps process-wide skin state and maps the host app's resource ids onto the skin package. Each
 * lookup takes the entry name of the host id and resolves the same name and type in the skin's
 * Resources. setSkin queues a LoadSkinTask on ThreadExecutor, which builds a SkinLoader and hands
 * back SkinData through a callback that stores it in skin. Until then, or when the loaded data is
 * incomplete, hasSkin is false and the lookups return null. The context is stored once, preferring
 * the application context.
 */
package com.netease.mobile.link.skin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.mobile.link.AppConfig;
import com.netease.mobile.link.helper.ViewUtils;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.widget.ColorResolver;
import com.netease.mobile.link.widget.ThreadExecutor;

public final class SkinManager {

    private static SkinManager instance;
    private Context context;
    boolean skinLoaded = false;
    /**
     * Set by the load callback on the executor's thread; null until the first load finishes.
     */
    SkinData skin = null;

    /**
     * Creates the singleton lazily. The context stays null until the Context overload or setSkin
     * supplies one, and hasSkin is false until then.
     */
    protected static synchronized SkinManager getInstance() {
        if (instance == null)
            instance = new SkinManager();
        return instance;
    }

    public static synchronized SkinManager getInstance(Context context) {
        SkinManager ins = getInstance();
        if (ins.context == null && context != null) {
            Context appContext = context.getApplicationContext();
            ins.context = (appContext != null) ? appContext : context;
        }
        return ins;
    }

    /**
     * Example: a host drawable whose entry name is "cursor" is looked up as drawable "cursor" in
     * the skin package. If the skin lacks it, getIdentifier gives 0, getDrawable throws
     * NotFoundException, and null is returned.
     */
    public final Drawable getDrawable(int resId) {
        if (!hasSkin())  return null;
        String resName = context.getResources().getResourceEntryName(resId);
        int resIdNew = skin.info.resources.getIdentifier(resName, "drawable", skin.info.packageName);
        Drawable ret = null;
        try {
            Resources resources = skin.info.resources;
            // Below LOLLIPOP_MR1 the one-argument form is used; from then on the theme-aware form
            // is called with a null theme.
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                ret = resources.getDrawable(resIdNew);
            } else {
                ret = resources.getDrawable(resIdNew, null);
            }
        } catch (Resources.NotFoundException e) {}
        return ret;
    }



    /**
     * ENABLED is set true for a null, empty or "default" path before anything else. A path equal
     * to the loaded skin's packageName skips reloading, because LoadSkinTask stores the path
     * there. Any other non-null path queues a load.
     */
    public final void setSkin(Context ctx, String skinPath) {
        AppConfig.ENABLED = TextUtils.isEmpty(skinPath) || TextUtils.equals(skinPath, "default");
        if (this.context == null && ctx != null) {
            Context appContext = ctx.getApplicationContext();
            this.context = (appContext != null) ? appContext : ctx;
        }
        if (skinPath == null)
            return;
        if (hasSkin() && TextUtils.equals(skinPath, skin.packageName))
            return;
        ThreadExecutor.getInstance().execute(new LoadSkinTask(this.context, skinPath, new SkinCallback() {

            @Override
            public void onSkinLoaded(SkinData skin) {
                // Stores the result even when loading failed; hasSkin then decides from its
                // fields.
                SkinManager.this.skin = skin;
            }
        }));
    }

    /**
     * Tries a ColorStateList first so state-dependent colors are kept, then a single color. It
     * does nothing for non-TextViews or when neither resolves.
     */
    public final void applyTextColor(View v, int resId) {
        ColorStateList colorStateList = getColorStateList(resId);
        if (colorStateList == null) {
            Integer color = getColor(resId);
            if (color == null || !(v instanceof TextView))  return;

            ((TextView) v).setTextColor(color);
            return;
        }
        if (v instanceof TextView)
            ((TextView) v).setTextColor(colorStateList);
    }

    final Typeface getTypeface() {
        return (skin != null) ? skin.typeface : null;
    }

    /**
     * Resolves the entry name as a color in the skin; a missing resource yields null rather than
     * an exception.
     */
    public final Integer getColor(int resId) {
        if (!hasSkin())  return null;
        String resName = context.getResources().getResourceEntryName(resId);
        int resIdNew = skin.info.resources.getIdentifier(resName, "color", skin.info.packageName);
        Integer ret = null;
        try {
            ret = ColorResolver.getColor(skin.info.resources, resIdNew);
        } catch (Resources.NotFoundException e) {}
        return ret;
    }

    final ColorStateList getColorStateList(int resId) {
        if (!hasSkin())  return null;
        String resName = context.getResources().getResourceEntryName(resId);
        int resIdNew = skin.info.resources.getIdentifier(resName, "color", skin.info.packageName);
        ColorStateList ret = null;
        try {
            Resources resource = skin.info.resources;
            // Below API 23 the one-argument form is used; from then on the theme-aware form is
            // called with a null theme.
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ret = resource.getColorStateList(resIdNew);
            } else {
                ret = resource.getColorStateList(resIdNew, null);
            }
        } catch (Resources.NotFoundException e) {}
        return ret;
    }

    /**
     * True only when the context, skin, skin.info, and both fields of info are non-null.
     */
    final boolean hasSkin() {
        return (context == null || skin == null || skin.info == null) ?
                false : (skin.info.resources == null || skin.info.packageName == null) ?
                false : true;
    }

    /**
     * Unlike the other lookups, a dimen missing from the skin falls back to the host's own value
     * for resId. That host lookup can itself throw NotFoundException.
     */
    public final Integer getDimensionPixelSize(int resId) {
        if (!hasSkin())  return null;
        String resName = context.getResources().getResourceEntryName(resId);
        int resourceId = skin.info.resources.getIdentifier(resName, "dimen",
                skin.info.packageName );

        Integer dimen = null;

        try {
            dimen = skin.info.resources.getDimensionPixelSize(resourceId);
        } catch (Resources.NotFoundException e) {
           dimen = context.getResources().getDimensionPixelSize(resId);
        }

        return dimen;
    }


    /**
     * Static, so it holds no SkinManager reference; the result travels only through the callback.
     */
    static final class LoadSkinTask implements Runnable {
        Context context;
        String skinPath;
        SkinCallback callback;

        LoadSkinTask(Context context, String skinPath, SkinCallback callback) {
            this.context = context;
            this.skinPath = skinPath;
            this.callback = callback;
        }

        @Override
        public void run() {
            SkinData skinData = new SkinData();
            // When ViewUtils reports low memory, delivers an empty SkinData, so hasSkin stays
            // false and no package is loaded.
            if (ViewUtils.isLowMemory(1)) {
                if (callback != null)
                    callback.onSkinLoaded(skinData);
                return;
            }
            try {
                skinData.packageName = skinPath;
                // If SkinLoader's info is null, the next line throws and is logged, and the
                // callback still receives this partly filled SkinData.
                skinData.info = new SkinLoader(context, skinPath).info;
                skinData.assets = skinData.info.resources.getAssets();
                // If the skin has no fonts/font.ttf, createFromAsset throws and typeface stays
                // null, while info and assets are kept.
                skinData.typeface = Typeface.createFromAsset(skinData.assets,
                        "fonts/font.ttf");
                
            } catch (Exception e) {
                Logger2.logThrowable(e);
            }
            if (callback != null)
                callback.onSkinLoaded(skinData);
        }
    }

    interface SkinCallback {
        void onSkinLoaded(SkinData skinData);
    }

    /**
     * packageName holds the requested skin path, not the archive's package name; setSkin compares
     * against it to skip reloads.
     */
    static final class SkinData {
        String packageName;
        SkinLoader.PackageInfo2 info;
        AssetManager assets;
        Typeface typeface;

        SkinData() {}
    }
}
