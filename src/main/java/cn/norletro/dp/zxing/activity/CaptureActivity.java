/*
 * Scans codes from camera preview frames. onCreate fixes the decode formats from the extras.
 * onResume opens the camera and onPause releases it, and surfaceCreated starts the preview once
 * both camera and surface exist. Frames go through onPreviewFrame until one decodes, and the
 * decoded flag then blocks further frames. The text is either returned to the caller or sent to a
 * signing activity, whose reply is shown as a toast before this activity closes.
 */
package cn.norletro.dp.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import cn.norletro.dp.R;
import cn.norletro.dp.activity.base.BaseActivity;
import cn.org.bjca.sdk.core.activity.QrSignActivity;

import com.fenlan.easyui.util.EasyUIManage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一扫：解码相机预览帧。页面调用时（extras barCode、qrCode为1时识别条形码、二维码，title为标题）
 * 以结果码1返回扫到的文字（scanningExpress）；单独打开时把扫到的二维码交给签名页面签名，并提示签名返回的消息。
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * Request code for QrSignActivity, checked in onActivityResult.
     */
    public static final int QRSIGN = 0x03;
    private Camera camera;
    private MultiFormatReader reader = new MultiFormatReader();
    private boolean forResult;
    private boolean decoded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        Intent intent = getIntent();
        // Either extra being present, whatever its value, selects result mode; each format family
        // then also needs its own flag equal to 1.
        forResult = intent.hasExtra("barCode") || intent.hasExtra("qrCode");
        if (intent.hasExtra("title")) {
            ((TextView) findViewById(R.id.capture_title)).setText(intent.getStringExtra("title"));
        }
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        // Standalone mode tries QR and every listed barcode; result mode with barCode 0 and qrCode
        // 1 tries only QR_CODE.
        if (!forResult || intent.getIntExtra("qrCode", 0) == 1) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        if (!forResult || intent.getIntExtra("barCode", 0) == 1) {
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.CODE_39);
            formats.add(BarcodeFormat.CODE_128);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Opens the first back-facing camera; if opening throws, the user gets a toast and the
            // activity ends.
            camera = Camera.open();
            camera.setPreviewCallback(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
            showToast("无法打开相机");
            // camera stays null after a failed open, so onPause and surfaceCreated skip it.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The frame callback is cleared before release, so no frame is delivered for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The preview can start only once both the camera from onResume and this surface exist.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    //每一帧预览图（NV21，前面是亮度）都试着解码，解出后不再处理后面的帧
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames keep arriving until finish or release, so this flag stops them from being decoded
        // again.
        if (decoded) {
            return;
        }
        // The whole frame is the crop area: a 640x480 preview uses its first 307200 luminance
        // bytes, with no horizontal flip.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            decoded = true;
            if (forResult) {
                setResult(RESULT_FIRST_USER, new Intent().putExtra("scanningExpress", text));
                finish();
            } else {
                Intent intent = new Intent(this, QrSignActivity.class);
                // The CA client id comes from the EasyUI config, and the decoded text goes to the
                // signing screen as qrData.
                intent.putExtra("clientId", EasyUIManage.getEasyUIManage().easyUIConfig.caClientId);
                intent.putExtra("qrData", text);
                startActivityForResult(intent, QRSIGN);
            }
        } catch (NotFoundException e) {
            //这一帧没有可识别的码，继续扫
        } finally {
            // reset runs after every frame, whether decoding succeeded or not, clearing reader
            // state between attempts.
            reader.reset();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == QRSIGN) {
            // A missing data intent counts as cancelled; whatever the outcome, a toast is shown
            // and the scanner closes.
            showToast(signOutcome(data == null ? null : data.getStringExtra("signBack")));
            finish();
        }
    }

    private String signOutcome(String signBack) {
        if (signBack == null) {
            return "签名已取消";
        }
        try {
            JSONObject result = new JSONObject(signBack);
            // A JSON reply without msg gives an empty toast text.
            return result.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not JSON gets a fixed failure message.
            return "签名失败";
        }
    }
}
