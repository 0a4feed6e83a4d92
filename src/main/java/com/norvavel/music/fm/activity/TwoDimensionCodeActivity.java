/*
 * Shows the camera preview on the layout's SurfaceView and scans it one frame at a time. Each
 * one-shot preview callback hands a frame to ZXing's QRCodeReader and re-arms itself if nothing is
 * found. The camera is opened when the surface is created, or in onResume after a pause if the
 * surface is still valid. closeCamera releases it on pause or when the surface is lost.
 */
package com.norvavel.music.fm.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.util.LogUtil;

/**
 * 扫描二维码: reads the camera's preview frames until one holds a QR code, then opens Scan with the
 * text as "scanUrl" (Scan, which starts it again to scan anew, has finished on its onStop by then).
 */
public class TwoDimensionCodeActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	/**
	 * Non-null only while a camera is held; closeCamera sets it back to null, which is how
	 * onResume and closeCamera tell whether one is open.
	 */
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_dimension_code);
		((SurfaceView) findViewById(R.id.preview_id)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// A missing or busy camera ends in the catch, which shows a tip in place of a preview.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// A one-shot callback delivers a single frame and stops, so frames do not pile up
			// while one is being decoded; onPreviewFrame re-arms it.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			LogUtil.Error("TwoDimensionCode", "camera: " + e);
			((TextView) findViewById(R.id.tv_scan_tip)).setText("无法打开摄像头");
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
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_id)).getHolder();
		// After onPause has released the camera, surfaceCreated does not run again if the surface
		// survived, so the camera is reopened here.
		if (camera == null && holder.getSurface() != null && holder.getSurface().isValid()) {
			surfaceCreated(holder);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before release so that no frame is delivered for a released
			// camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera c) {
		// The decoder needs the frame's width and height to find the luminance plane, and they
		// come from the camera's parameters.
		Camera.Size size = c.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text == null) {
			c.setOneShotPreviewCallback(this);
			return;
		}
		startActivity(new Intent(this, Scan.class).putExtra("scanUrl", text));
		finish();
	}

	/**
	 * The text of the QR code in a preview frame (NV21: its first width*height bytes are the
	 * luminance), or null when the frame holds none.
	 */
	static String decode(byte[] yuv, int width, int height) {
		try {
			// The crop covers the whole frame, from left 0 and top 0, with no mirroring. For
			// example, a 640x480 frame uses its first 307200 bytes.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false)))).getText();
		} catch (Exception e) {
			// Any failure, including ZXing's not-found, checksum or format exceptions for a frame
			// without a readable code, yields null.
			return null;
		}
	}
}
