/*
 * Checks the crop screen end to end. It loads an image from a file path or, when that fails, from
 * an address, optionally rotates it, saves it and returns the saved path. cropAndSave() mounts
 * external storage, taps the buttons by their labels, waits for the screen to finish and decodes
 * the file named in the result. The sizes of the saved files are checked against a frame of at
 * most 320 by 180. A launch with neither source must finish at once with a failure toast.
 */
package com.nornetra.ejy.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.nornetra.ejy.base.BaseApplication;
import com.nornetra.ejy.home.scenery.ScenicTestSupport;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class CropImageTest extends ScenicTestSupport {

	private static Bitmap cropAndSave(Intent intent, boolean rotate) {
		// Storage is marked mounted before each launch because saving writes there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CropImageUIActy crop = launch(CropImageUIActy.class, intent);
		if (rotate) {
			tap(crop, "旋转");
		}
		tap(crop, "保存");
		waitFor("the crop to be saved", crop::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		String path = shadowOf(crop).getResultIntent().getStringExtra("cropImagePath");
		// The path comes back both in the result intent and in BaseApplication.cropImagePath, and
		// the two must agree.
		assertEquals(path, BaseApplication.cropImagePath);
		return BitmapFactory.decodeFile(path);
	}

	@Test
	public void aPhotoTurnedAQuarterIsCroppedAndSavedInItsNewShape() throws Exception {
		// A 120 x 80 landscape photo; turned a quarter it becomes 80 x 120.
		Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		File file = new File(app().getExternalFilesDir(null), "photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent intent = new Intent(app(), CropImageUIActy.class).putExtra("imgFile", file.getPath());
		// the frame is 320 x 180 at most: the wide photo fills its width, the turned one is narrower
		Bitmap kept = cropAndSave(intent, false);
		assertEquals(320, kept.getWidth());
		assertEquals(180, kept.getHeight());
		// Turned, the photo keeps the full frame height of 180 while its width drops below 320.
		Bitmap turned = cropAndSave(intent, true);
		assertTrue(turned.getWidth() < 320);
		assertEquals(180, turned.getHeight());
	}

	@Test
	public void anImageOnlyAtAnAddressIsFetchedAndNoImageAtAllClosesWithAMessage() {
		// The file path does not exist, so the screen falls back to the address and downloads the
		// image.
		Intent byUrl = new Intent(app(), CropImageUIActy.class).putExtra("imgFile", "/nowhere.png")
				.putExtra("imgUrl", "http://files.example:8099/format_img/cover.png");
		assertTrue(cropAndSave(byUrl, false).getWidth() > 0);

		// With only a missing file and no address, the screen finishes during launch and shows the
		// download-failed toast.
		CropImageUIActy none = launch(CropImageUIActy.class, new Intent(app(), CropImageUIActy.class).putExtra("imgFile", "/nowhere.png"));
		assertTrue(none.isFinishing());
		assertEquals("图片下载失败", toast());
	}

	@Test
	public void anImageOnlyAtAnAddressCanBeTurnedToo() {
		// With no file extra at all, the address alone is used.
		Intent byUrl = new Intent(app(), CropImageUIActy.class).putExtra("imgUrl", "http://files.example:8099/format_img/cover.png");
		Bitmap turned = cropAndSave(byUrl, true);
		assertTrue(turned.getWidth() < 320);
		assertEquals(180, turned.getHeight());
	}
}
