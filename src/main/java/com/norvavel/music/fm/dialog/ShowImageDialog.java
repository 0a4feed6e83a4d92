/*
 * Opens one image from imageUrl in a zoomable ImageViewTouch, and tapping the image closes the
 * dialog. If loadDrawable returns a drawable, it is shown at once. Otherwise a copy of the
 * placeholder bitmap is shown first, and the loader callback swaps in the image when it later
 * hands back a non-null drawable.
 */
package com.norvavel.music.fm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.touchimageview.ImageViewTouch;
import com.norvavel.music.fm.util.AsyncImageLoader;

/**
 * 显示图片的Dialog
 *
 */
public class ShowImageDialog extends AlertDialog implements View.OnClickListener{
	/**
	 * 图片路径
	 */
	protected String imageUrl;
	/**
	 * Decoded once per dialog in the constructor, from the image_temp resource.
	 */
	private Bitmap defaultBitmap;
	
	public ShowImageDialog(Context context,String imageUrl) {
		super(context);
		this.imageUrl = imageUrl;
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.image_temp);
	}
	
	@Override
	public void onClick(View v) {
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_dialog);
		
		final ImageViewTouch imageView = (ImageViewTouch) findViewById(R.id.iv_image);
		

		  AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	        Drawable cacheImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
	            @Override
	            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
	            	Bitmap imageViewByTag =null;
	                if (imageDrawable != null) {
	                	// The cast needs the loader to deliver a BitmapDrawable; any other
	                	// drawable type throws here.
	                	imageViewByTag = ((BitmapDrawable) imageDrawable).getBitmap();
	                	imageView.setImageBitmapResetBase(imageViewByTag, true);
	                }
	            }
	        });
	        
	        Bitmap bitmap=null;
	        if(cacheImage == null){
	        	// A fresh, non-mutable RGB_565 copy is made on each onCreate, leaving
	        	// defaultBitmap itself unchanged.
	        	bitmap =this.defaultBitmap.copy(Bitmap.Config.RGB_565, false);
	        }else{
	        	bitmap = ((BitmapDrawable) cacheImage).getBitmap();
	        }
	        
	        if(bitmap !=null){
				imageView.setImageBitmapResetBase(bitmap, true);
	    	}
	        imageView.setOnClickListener(this);
	}
	
}
