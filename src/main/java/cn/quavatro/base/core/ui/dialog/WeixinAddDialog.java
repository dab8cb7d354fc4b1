/*
 * Dialog that shows optional text. Its action button copies a stored account id to the clipboard
 * and launches a fixed external app's launcher activity, showing a toast if that app is missing. A
 * click on the button or the close view dismisses the dialog.
 */
package cn.quavatro.base.core.ui.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.quavatro.base.R;
import cn.quavatro.base.utills.AppUtil;
import cn.quavatro.base.utills.ToastUtil;

public class WeixinAddDialog extends Dialog implements View.OnClickListener {
    private TextView mContent;
    private String mWxNo;
    private String mText;

    public WeixinAddDialog(Context context) {
        super(context, R.style.dialog_tran);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_weixin_add);
        findViewById(R.id.btn).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        mContent = findViewById(R.id.content);
        if (!TextUtils.isEmpty(mText)) {
            mContent.setText(mText);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn) {
            if (!TextUtils.isEmpty(mWxNo)) {
                AppUtil.copy(getContext(), mWxNo);
            }
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cmp = new ComponentName("com.tencent.mm",
                        "com.tencent.mm.ui.LauncherUI");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // The dialog's context may not be an activity, so a new task flag is added.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtil.s("检查到您手机没有安装微信，请安装后使用该功能");
            }
            ToastUtil.s("微信号已复制!");
        }
        dismiss();
    }

    /**
     * super.show runs onCreate on the first show, before mText is assigned, so the text is applied
     * here once mContent exists. onCreate covers a later recreation using the stored text.
     */
    public void show(String wx, String text) {
        super.show();
        this.mWxNo = wx;
        this.mText = text;
        if (mContent != null && !TextUtils.isEmpty(mText)) {
            mContent.setText(mText);
        }
    }
}
