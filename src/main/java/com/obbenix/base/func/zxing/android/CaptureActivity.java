/*
 * Scans a barcode from the camera preview. Once the SurfaceView's surface exists, it opens the
 * default camera, turns on continuous focus when offered, and streams preview frames to
 * onPreviewFrame, which hands each frame's luminance to zxing's MultiFormatReader. The first
 * successful decode closes the camera and finishes with the text. The camera field doubles as the
 * "still scanning" flag: closeCamera nulls it and does nothing when it is already null, so calling
 * it from each exit path is harmless.
 */
package com.obbenix.base.func.zxing.android;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obbenix.base.R;

import java.io.IOException;
import java.util.List;

/**
 * 扫码页面：相机预览，每一帧交给 zxing 解码；解出的第一条文本以 RESULT_OK 和 "codedContent" 返回，
 * 未扫到就离开则为 RESULT_CANCELED
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        SurfaceView previewView = findViewById(R.id.preview_view);
        previewView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none; the next line then throws a RuntimeException, which lands in the catch.
            camera = Camera.open();
            // This rotates only the on-screen preview to portrait; the frame bytes stay in sensor
            // orientation.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // 相机打不开：按取消返回
            closeCamera();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames delivered after closeCamera are ignored.
        if (camera == null) {
            return;
        }
        // 预览帧为 NV21，前 width*height 字节即亮度
        Camera.Size size = cam.getParameters().getPreviewSize();
        // The crop is the whole frame starting at 0,0, and false means the image is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            closeCamera();
            setResult(RESULT_OK, new Intent().putExtra("codedContent", result.getText()));
            finish();
        } catch (ReaderException e) {
            // 这一帧没有码，等下一帧
        } finally {
            // The reader is reset after every frame, whether or not a code was found.
            reader.reset();
        }
    }

    @Override
    protected void onDestroy() {
        closeCamera();
        super.onDestroy();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before release so that no more frames reach this activity.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
