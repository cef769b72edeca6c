/*
 * Tests replacing a group's cover image from the group management screen with three sources:
 * recommended images, the camera and the photo album. Each path goes through the crop screen,
 * whose result is returned to the editor and uploaded. The editor then passes back result code
 * 1018 and the new cover's address. That address must be served by the stub file host with exactly
 * the bytes in its store. MediaScanner is registered under the media provider's authority, so a
 * camera request gets a file to write and a content address for it.
 */
package com.nornetra.ejy.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.home.scenery.ScenicTestSupport;
import com.nornetra.ejy.line.ManageMemberTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

public class EditImageTest extends ScenicTestSupport {

	/** The device's media provider, as far as a camera intent needs it: a file handed to the camera is scanned to a media item. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * The path given to the last call(); the camera test writes its photo there. Being static,
		 * it keeps that value until the next call.
		 */
		static File scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = new File(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	/** The cover editor as the leader opens it from the group's management screen (a seeded group, 北京-承德避暑自驾). */
	static EditImageAcitivy openEditor() {
		// Storage must be mounted for the crop and upload steps that follow.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logIn();
		click(ManageMemberTest.openManage("4", "5"), R.id.edtImage);
		return follow(EditImageAcitivy.class);
	}

	/**
	 * Opens the right-hand menu, clicks the source by its label in the popup, and returns the
	 * intent that click started.
	 */
	private static Intent choose(EditImageAcitivy editor, String source) {
		click(editor, R.id.btn_right);
		clickText(shadowOf(app()).getLatestPopupWindow().getContentView(), source);
		return nextStarted();
	}

	/** A photo as a camera or the gallery leaves it. */
	static void writePhoto(String path) throws Exception {
		// Any valid PNG will do; its pixels are not checked later.
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(30, 120, 200));
		try (FileOutputStream out = new FileOutputStream(path)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Crops and saves the picked image, waits for the upload and goes back; returns the new cover's address. */
	private static String cropUploadAndGoBack(EditImageAcitivy editor) {
		CropImageUIActy crop = follow(CropImageUIActy.class);
		click(crop, R.id.save);
		ImageView cover = (ImageView) editor.findViewById(R.id.img);
		// The current drawable is kept so that the wait below can see it replaced by the uploaded
		// cover.
		Drawable before = cover.getDrawable();
		returnTo(editor, crop);
		waitFor("the upload", () -> cover.getDrawable() != before);
		// The left button closes the editor and returns the new address in the imgUrl extra.
		click(editor, R.id.btn_left);
		assertEquals(1018, shadowOf(editor).getResultCode());
		return shadowOf(editor).getResultIntent().getStringExtra("imgUrl");
	}

	private static void assertServed(String url) throws Exception {
		// The address must lie under the stub file host's format_img path.
		assertTrue(url, url.startsWith("http://files.example:8099/format_img/"));
		// The stored bytes are looked up by the address's path and compared with what an HTTP
		// fetch of that address returns.
		byte[] stored = store().files.get(new URL(url).getPath());
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(stored, in.readAllBytes());
		}
	}

	@Test
	public void aRecommendedImageCroppedAndUploadedBecomesTheCover() throws Exception {
		EditImageAcitivy editor = openEditor();
		RecommendImgActivity recommended = launch(RecommendImgActivity.class, choose(editor, "推荐图片"));
		// The grid fills after the request returns, so the wait needs both the grid and at least
		// one child.
		waitFor("the recommended images", () -> recommended.findViewById(R.id.gv_pic_fragment) != null
				&& ((GridView) recommended.findViewById(R.id.gv_pic_fragment)).getChildCount() > 0);
		((GridView) recommended.findViewById(R.id.gv_pic_fragment)).getChildAt(0).findViewById(R.id.img_recom).performClick();
		returnTo(editor, recommended);
		assertEquals(Activity.RESULT_OK, shadowOf(recommended).getResultCode());
		assertServed(cropUploadAndGoBack(editor));
	}

	@Test
	public void aPhotoFromTheCameraOrTheAlbumIsCroppedAndUploadedToo() throws Exception {
		// Registering the provider before the editor opens lets the camera choice reach it under
		// MediaStore's authority.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		EditImageAcitivy editor = openEditor();
		Intent camera = choose(editor, "拍照");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// No camera runs. The test writes the photo to the file the provider recorded, then
		// delivers RESULT_OK with no data intent.
		writePhoto(MediaScanner.scanned.getPath());
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
		assertServed(cropUploadAndGoBack(editor));

		editor = openEditor();
		Intent album = choose(editor, "从相册选择");
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// A media address that cannot be resolved to a path gives the no-path toast.
		shadowOf(editor).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/404")));
		assertEquals("获取不到图片路径！", toast());
		File picked = new File(app().getExternalFilesDir(null), "picked.png");
		writePhoto(picked.getPath());
		// A file URI resolves directly, so this pick goes on to the crop screen.
		shadowOf(editor).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertServed(cropUploadAndGoBack(editor));
	}
}
