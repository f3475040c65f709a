/*
 * Shows a zoomable image decoded from the file path in the intent extra "imge_url", with the
 * action bar hidden.
 */
package com.elrinex.mpos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.elrinex.view.ZoomImageView;
import com.renvora.mpos.R;

public class ZoomActivity extends Activity
{
	private ZoomImageView zoomImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_image_activity);
		if(getActionBar() != null){
			getActionBar().hide();
		}
		Intent intent = getIntent();
		if(intent != null){
			String path = intent.getStringExtra("imge_url");
			System.out.println("pth--->"+path);
			zoomImageView = (ZoomImageView)findViewById(R.id.zoomImageView);
            // decodeFile returns null when the path is null, missing or not a decodable image.
            Bitmap bm = BitmapFactory.decodeFile(path);
            zoomImageView.setImageBitmap(bm);
		}
	}
}
