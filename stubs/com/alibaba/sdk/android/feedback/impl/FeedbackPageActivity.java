/* Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback): the page FeedbackAPI.openFeedbackActivity opens; the remote feedback service is not reached, so no feedback is sent. */
package com.alibaba.sdk.android.feedback.impl;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.Iterator;

/**
 * Shows the back icon, nick and extras the app set, a text field, an attachment for each model
 * with a permission interrupt, and 提交. An attachment asks its interrupt first, which goes on to
 * the system's permission request or stops. 提交 answers that the feedback was not sent.
 */
public class FeedbackPageActivity extends Activity {
    static final String[] MODELS = {"camera", "album", "audio_record"};
    static final String[] LABELS = {"拍照", "相册", "录音"};
    static final String[][] PERMISSIONS = {{Manifest.permission.CAMERA},
            {Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE},
            {Manifest.permission.RECORD_AUDIO}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(32, 32, 32, 32);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        ImageView back = new ImageView(this);
        back.setImageResource(FeedbackAPI.backIcon);
        back.setOnClickListener(v -> finish());
        bar.addView(back);
        bar.addView(text("意见反馈"));
        page.addView(bar);
        page.addView(text("用户：" + FeedbackAPI.userNick));
        StringBuilder extras = new StringBuilder();
        for (Iterator<String> keys = FeedbackAPI.appExtInfo.keys(); keys.hasNext(); ) {
            String key = keys.next();
            extras.append(key).append("：").append(FeedbackAPI.appExtInfo.opt(key)).append('\n');
        }
        page.addView(text(extras.toString().trim()));
        EditText content = new EditText(this);
        content.setHint("请描述你遇到的问题");
        page.addView(content);
        LinearLayout attachments = new LinearLayout(this);
        for (int i = 0; i < MODELS.length; i++) {
            FeedbackAPI.PermissionInterrupt interrupt = FeedbackAPI.interrupts.get(MODELS[i]);
            if (interrupt != null) {
                String model = MODELS[i];
                String[] permissions = PERMISSIONS[i];
                attachments.addView(button(LABELS[i], v -> interrupt.interrupt(this, model, permissions, new InterruptCallback() {
                    @Override
                    public void goOnRequest() {
                        ActivityCompat.requestPermissions(FeedbackPageActivity.this, permissions, 1);
                    }

                    @Override
                    public void stopRequest() {
                    }
                })));
            }
        }
        page.addView(attachments);
        // 提交 only shows a toast, either asking for text or saying the feedback was not sent, where
        // the SDK's own page sends the feedback to its service.
        page.addView(button("提交", v -> Toast.makeText(this, content.getText().toString().trim().isEmpty()
                ? "请输入反馈内容" : "反馈未发送：未能连接反馈服务", Toast.LENGTH_SHORT).show()));
        setContentView(page);
    }

    TextView text(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setPadding(16, 16, 16, 16);
        return view;
    }

    Button button(String label, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(listener);
        return button;
    }
}
