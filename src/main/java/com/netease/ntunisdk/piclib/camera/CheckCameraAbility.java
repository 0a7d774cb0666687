/*
 * Static camera2 queries: one lists the camera ids and the other decides, from a camera's hardware
 * level, whether it can take pictures and video together. Errors are logged instead of thrown,
 * giving a null list or false.
 */
package com.netease.ntunisdk.piclib.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Arrays;

public class CheckCameraAbility {

    private static final String TAG = CheckCameraAbility.class.getSimpleName();

    /**
     * Only CameraAccessException is caught and yields null; any other exception reaches the
     * caller.
     */
    public static String[] getCameraIdList(Context context) {
        String[] cameraIdList = null;
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            cameraIdList = manager.getCameraIdList();
            UniSdkUtils.d(TAG, "getCameraIdList -> cameraIdList: " + Arrays.toString(cameraIdList));
        } catch (CameraAccessException e) {
            UniSdkUtils.e(TAG, "getCameraIdList -> " + e);
        }
        return cameraIdList;
    }

    /**
     * LEGACY and EXTERNAL give false, while LIMITED, FULL and LEVEL_3 give true. EXTERNAL's value
     * (4) is above LEVEL_3 (3), but its own case returns false before the default is reached. Any
     * exception, such as an unknown id, gives false.
     */
    public static boolean checkPictureVideoCombinationAbility(Context context, String id) {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);

            // The key's Integer value is unboxed, so a missing value throws and ends in the catch,
            // giving false.
            int deviceLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            UniSdkUtils.d(TAG, "checkPictureVideoCombinationAbility -> deviceLevel: " + deviceLevel);
            switch (deviceLevel) {
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL:
                    return false;
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3:
                    return true;
                default:
                    // levels above LEVEL_3 are treated as capable
                    return deviceLevel > CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3;
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "checkPictureVideoCombinationAbility -> " + e);
        }
        return false;
    }


}
