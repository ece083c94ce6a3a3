/*
 * Encodes text with ZXing into a size by size BitMatrix and copies it pixel by pixel into an
 * ARGB_8888 Bitmap.
 */
package qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Draws text as a square black-on-white QR code.
 */
public class QrCodeUtils {

    public static Bitmap createBitmap(String text, int size) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException e) {
            // WriterException is checked; rethrowing it unchecked keeps callers free of a try
            // block while the failure still surfaces.
            throw new IllegalArgumentException("text does not fit a QR code", e);
        }
        // Row-major order: with size 100, module x 3, y 2 lands at index 203.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++)
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}
