/*
 * Builds QR code bitmaps with the ZXing encoder and starts a QR-only camera scan through
 * IntentIntegrator. generateQR encodes the text at the highest error-correction level, paints one
 * pixel per module, then enlarges the image by a fixed factor. setupCamera configures the scanner
 * to use GumInputQRBaseActivity as its capture screen and launches it at once; the scan result is
 * delivered to the given activity's onActivityResult.
 */
package ctc.com.gumpremiumclient.Util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import ctc.com.gumpremiumclient.GumTrace.GumInputQRBaseActivity;

import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.Map;

/**
 *
 * QRコード関連ユーティリティクラス。
 */
public class QRCodeUtil {

    /**
     * QRコード生成
     *
     * @param contents URLやJANコードなど
     * @param size サイズ
     * @return Bitmap QRバーコード
     * @throws WriterException QRバーコード生成に失敗した場合
     */
    public static Bitmap generateQR(String contents, int size) throws WriterException {

        Map<EncodeHintType,Object> hints = new EnumMap<>(EncodeHintType.class);
        // The text is encoded using the name of the device's default charset.
        hints.put(EncodeHintType.CHARACTER_SET, Charset.defaultCharset().displayName());
        // Level H lets roughly 30% of the code be damaged and still be read, at the cost of a
        // larger matrix for the same text.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

        // Encoder.encode throws WriterException when the text does not fit any QR version.
        QRCode code = Encoder.encode(contents, ErrorCorrectionLevel.H, hints);
        ByteMatrix matrix = code.getMatrix();

        int w = matrix.getWidth();
        int h = matrix.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);

        for(int y=0; y<matrix.getHeight(); ++y) {
            for(int x=0; x<matrix.getWidth();++x) {
                int value = matrix.get(x, y);
                // Only module value 1 is painted black; every other value is painted white.
                bitmap.setPixel(x, y,	value == 1 ? Color.BLACK : Color.WHITE);
            }
        }

        // Each module becomes a 6×6 block, for example a 21×21 matrix gives a 126×126 bitmap.
        int SIZE = 6;
        // Passing false disables filtering, so module edges stay sharp instead of blurring into
        // grey.
        return Bitmap.createScaledBitmap(bitmap, w*SIZE, h*SIZE, false);
    }

    /**
     * カメラを動作させる。
     */
    public static IntentIntegrator setupCamera(Context context, Activity activity) {

        // The activity given here is the one that receives the scan result.
        IntentIntegrator intentIntegrator = new IntentIntegrator(activity);

        // BarCodeReader設定
        intentIntegrator
                .setBeepEnabled(true)
                .setPrompt("")
                .setOrientationLocked(true)
                .setBarcodeImageEnabled(true)
                .setCaptureActivity(GumInputQRBaseActivity.class)
                .setDesiredBarcodeFormats(BarcodeFormat.QR_CODE.name());

        intentIntegrator.getCaptureActivity();

        // スキャン
        intentIntegrator.initiateScan();

        return intentIntegrator;
    }

}
