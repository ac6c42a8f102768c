/*
 * Reuses the barcode library's CaptureActivity unchanged under its own class.
 */
package ctc.com.gumpremiumclient.GumTrace;

import com.journeyapps.barcodescanner.CaptureActivity;

public class GumInputQRBaseActivity extends CaptureActivity {
}
