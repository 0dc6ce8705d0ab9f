/*
 * Gives YuvImage a JPEG encoder that runs on the JVM. It decodes each NV21 pixel into opaque ARGB,
 * builds a bitmap of the full frame, crops it to the requested rect and lets Bitmap.compress write
 * the JPEG into the stream.
 */
package com.quickblox.module.videochat;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the platform's native YuvImage.compressToJpeg, which Robolectric lacks: converts the
 * NV21 frame to RGB and compresses it with (native-graphics) Bitmap.compress.
 */
@Implements(YuvImage.class)
public class ShadowNv21YuvImage {

    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        int width = real.getWidth(), height = real.getHeight();
        byte[] nv21 = real.getYuvData();
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The chroma plane starts after width*height luma bytes and holds one row of width
                // bytes per two pixel rows, with a pair per two pixels; for a width of 4, pixel
                // (3,3) reads uv = 16 + 1*4 + 2 = 22.
                int luma = nv21[y * width + x] & 0xFF, uv = width * height + (y >> 1) * width + (x & ~1);
                // NV21 stores V before U, and both are centred on 128.
                int v = (nv21[uv] & 0xFF) - 128, u = (nv21[uv + 1] & 0xFF) - 128;
                // Each channel is clamped before it is shifted, so it cannot spill into a
                // neighbouring byte; alpha is always 0xFF.
                argb[y * width + x] = 0xFF000000 | clamp(luma + 1.402 * v) << 16
                        | clamp(luma - 0.344 * u - 0.714 * v) << 8 | clamp(luma + 1.772 * u);
            }
        }
        Bitmap frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        // createBitmap throws if the rect reaches outside the frame; the crop's size becomes the
        // JPEG's size.
        return Bitmap.createBitmap(frame, rect.left, rect.top, rect.width(), rect.height())
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    /**
     * Clamps first, then truncates toward zero; 254.9 becomes 254 and -3.1 becomes 0.
     */
    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }
}
