/*
 * Draws a QR code for a text with zxing, optionally stamps a logo in its middle, and writes the
 * result as a JPEG file. createQRImage reports success as a boolean, and addLogo draws onto the
 * given bitmap in place.
 */
package com.nornetra.ejy.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成（zxing）
 */
public class QRCodeUtil {

	private QRCodeUtil() {
	}

	/**
	 * 生成二维码图片（中间可放 logo）并以 JPEG 存到 filePath
	 *
	 * @return 是否生成并保存成功
	 */
	public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logoBm, String filePath) {
		// Empty or null content gives false before any encoding or file is touched.
		if (content == null || "".equals(content)) {
			return false;
		}
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// logo 会盖住中间一块，用最高的容错等级
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.MARGIN, 1);
		FileOutputStream out = null;
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
			int[] pixels = new int[widthPix * heightPix];
			for (int y = 0; y < heightPix; y++) {
				for (int x = 0; x < widthPix; x++) {
					// Row-major index: pixel (x, y) is at y * widthPix + x; set modules become
					// opaque black and the rest opaque white.
					pixels[y * widthPix + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
			if (logoBm != null) {
				addLogo(bitmap, logoBm);
			}
			out = new FileOutputStream(filePath);
			// Quality 100; the result of compress is returned, and the finally block closes the
			// stream either way.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (WriterException | IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * logo 画在中间，宽度为二维码的五分之一
	 */
	private static void addLogo(Bitmap src, Bitmap logo) {
		int w = src.getWidth(), h = src.getHeight();
		int logoW = w / 5;
		// Height keeps the logo's aspect ratio, and a zero-width logo falls back to a square.
		int logoH = logo.getWidth() == 0 ? logoW : logoW * logo.getHeight() / logo.getWidth();
		// Centred: a 500x500 code with a 200x100 logo gives logoW 100, logoH 50 and the rectangle
		// from 200,225 to 300,275.
		Rect dst = new Rect((w - logoW) / 2, (h - logoH) / 2, (w + logoW) / 2, (h + logoH) / 2);
		new Canvas(src).drawBitmap(logo, null, dst, null);
	}
}
