package com.evtenix.app;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The barcode scanner screen. Its manifest entry lets it follow the sensor instead of the
 * library's fixed landscape.
 */
public class AnyOrientationCaptureActivity extends CaptureActivity {
}
