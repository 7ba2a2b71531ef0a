package com.brivezo.lib.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public final class ZXing
{
	/**
	 * 生成二维码
	 * @param text 文本信息
	 * @param width 宽度
	 * @param height 高度
	 * @param margin 边距
	 */
	public static Bitmap createQRCode (String text, int width, int height, int margin) {
		// The MARGIN hint sets the quiet zone around the code, in modules.
		Hashtable hints = new Hashtable();
		hints.put(EncodeHintType.MARGIN, margin);  //设置二维码边距
		return createQRCode(text, width, height, hints);
	}
	
	
	/**
	 * 生成二维码
	 * @param text 文本信息
	 * @param width 宽度
	 * @param height 高度
	 */
	public static Bitmap createQRCode (String text, int width, int height) {
		// Null hints leave all encoding options at the library defaults.
		return createQRCode(text, width, height, null);
	}
	
	/**
	 * 生成二维码
	 * @param text 文本信息
	 * @param width 宽度
	 * @param height 高度
	 * @param hints 编码参数
	 */
	public static Bitmap createQRCode (String text, int width, int height, Hashtable hints) {
		// Returns null when encoding throws WriterException.
		try {
			BitMatrix qrCodeMatrix = new MultiFormatWriter().encode(text,
					BarcodeFormat.QR_CODE, width, height, hints);
			if (qrCodeMatrix != null) {
				int rawWidth = qrCodeMatrix.getWidth();
				int rawHeight = qrCodeMatrix.getHeight();

				// The bitmap is sized from the matrix the writer returns, not from the requested
				// width and height.
				int pixels[] = new int[qrCodeMatrix.getWidth()
						* qrCodeMatrix.getHeight()];
				for (int y = 0; y < rawHeight; y++) {
					for (int x = 0; x < rawWidth; x++) {
						if (qrCodeMatrix.get(x, y)) {
							// Only set modules are written as opaque black. The rest stay 0, which
							// is fully transparent because new int arrays start zeroed.
							pixels[y * rawWidth + x] = Color.BLACK;
						}
					}
				}

				Bitmap qrCode = null;
				// Catching Error also covers OutOfMemoryError from createBitmap, in which case
				// null may be returned.
				try {
					qrCode = Bitmap.createBitmap(rawWidth, rawHeight,
							Bitmap.Config.ARGB_8888);
					qrCode.setPixels(pixels, 0, rawWidth, 0, 0, rawWidth,
							rawHeight);
				} catch (Error e) {
					e.printStackTrace();
				}
				return qrCode;
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}
}
