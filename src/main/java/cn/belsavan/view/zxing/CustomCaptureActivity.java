package cn.belsavan.view.zxing;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 扫码界面 (set by IntentIntegrator.setCaptureActivity); the scanner's own screen and result.
 */
public class CustomCaptureActivity extends CaptureActivity {
}
