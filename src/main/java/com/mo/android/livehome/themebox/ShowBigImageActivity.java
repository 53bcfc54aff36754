/*
 * Sets the shared cached bitmap into the layout's image view and finishes on a tap on it; nothing
 * is loaded here, so whatever bitmap is in the cache when onCreate runs is what appears.
 */
package com.mo.android.livehome.themebox;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.mo.android.livehome.R;
import com.mo.android.livehome.themebox.util.U;

/**
 * Shows the picture that the theme detail screen handed over in CacheData.curPic, full screen; a
 * tap closes it.
 */
public class ShowBigImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_big_image);
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageBitmap(U.getCacheData().curPic);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
