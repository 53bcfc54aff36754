/*
 * Checks two icon helpers with the application context. createIconThumbnail returns null for null,
 * and otherwise a FastBitmapDrawable at ScreenFactory's square icon size.
 * IconUtil.getImageDrawable resolves an "@" tag holding a drawable id and a "|" tag naming an
 * asset file.
 */
package com.mo.android.livehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.mo.android.livehome.factory.ScreenFactory;
import com.mo.android.livehome.util.IconUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
	@Test
	public void thumbnailIsNullForNullAndTheIconSizeOtherwise() {
		Context context = RuntimeEnvironment.getApplication();
		assertNull(Utilities.createIconThumbnail(null, context));
		// The 200x100 source is wider than it is tall, yet the result must be square, with both
		// sides equal to the icon size.
		Drawable icon = Utilities.createIconThumbnail(
				new BitmapDrawable(context.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)), context);
		assertTrue(icon instanceof FastBitmapDrawable);
		int size = ScreenFactory.getInstance().getIconSize();
		assertEquals(size, ((FastBitmapDrawable) icon).getBitmap().getWidth());
		assertEquals(size, ((FastBitmapDrawable) icon).getBitmap().getHeight());
	}

	@Test
	public void localResourceAndAssetTagsGiveTheirImages() {
		Context context = RuntimeEnvironment.getApplication();
		// The "@" form carries the decimal resource id after the sign; the "|" form carries a file
		// name, here an image among the app's assets.
		assertNotNull(IconUtil.getImageDrawable(context, "@" + R.drawable.shadow));
		assertNotNull(IconUtil.getImageDrawable(context, "|ic_reply_default.png"));
	}
}
