/*
 * Hears the camera's supported preview sizes and frame rates once, when CameraView first opens it.
 */
package com.quickblox.module.videochat.model.listeners;

import android.hardware.Camera;

import java.util.List;

public interface OnCameraViewListener {

    void onCameraInit(List<Camera.Size> previewSizes, List<Integer> previewFrameRates);
}
