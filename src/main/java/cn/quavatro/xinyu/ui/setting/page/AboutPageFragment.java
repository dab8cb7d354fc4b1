package cn.quavatro.xinyu.ui.setting.page;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.widget.span.UrlClickableSpan;

import java.io.Serializable;
import java.util.HashMap;

import app.resources.AppContext;

import app.launcher.ActivityLauncher;

import text.SpanBuilder;

public class AboutPageFragment extends FragmentHandlerActivity.HandlerFragment implements View.OnClickListener
{
    /**
     * Set in initViews and read in onShow, so initViews must run before the page is first shown.
     */
    public TextView versionText;

    @Override
    public void onShow() {
        versionText.setText("Version "+ ActivityLauncher.getVersionName(AppContext.getContext(), null));
    }

    @Override
    public boolean handleBack(Bundle args, HashMap<String, Serializable> data)
    {
        return false;
    }

    @Override
    public String getTitle()
    {
        return AppContext.getString(R.string.string_about);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.page_fragment_about;
    }


    @Override
    public void initViews(View rootView)
    {
        this.versionText=rootView.findViewById(R.id.ver);
        // Each row listed here gets this fragment as its click listener, and onClick switches on
        // these same ids to choose which document to open.
        int[] ids={R.id.id_user_agreement, R.id.id_disclaimer, R.id.id_sdk, R.id.id_permission};
        for (int id : ids)
        {
            rootView.findViewById(id).setOnClickListener(this);
        }
        TextView copy=rootView.findViewById(R.id.copy);
        // LinkMovementMethod lets the ClickableSpan added below receive taps. The transparent
        // highlight keeps a tapped span from being painted with a colored background.
        copy.setMovementMethod(LinkMovementMethod.getInstance());
        copy.setHighlightColor(getResources().getColor(android.R.color.transparent));
        SpanBuilder html=new SpanBuilder(getString(R.string.app_copyright))
                .append("\n");
        html.appendSpans(getString(R.string.app_icp), new UrlClickableSpan("https://beian.miit.gov.cn/",getString(R.string.app_icp),true), new ForegroundColorSpan(ContextCompat.getColor(this.getContext(), R.color.colorHint)));
        copy.setText(html);
    }

    @Override
    public void onClick(View v) {
        // Every case opens the same "web" page type with a document address, its localized title
        // and true; a view id not listed here does nothing.
        switch (v.getId())
        {
            case R.id.id_disclaimer:
                this.openPage("web", "https://pages.sample-app.example/app/view/disclaimer.html", this.getString(R.string.string_user_disclaimer), true);
                break;
            case R.id.id_permission:
                this.openPage("web", "https://pages.sample-app.example/app/view/permission.html", this.getString(R.string.string_app_permission), true);
                break;
            case R.id.id_privacy:
                this.openPage("web", "https://pages.sample-app.example/app/view/privacy.html?v=1737621591", this.getString(R.string.string_privacy_agreement), true);
                break;
            case R.id.id_sdk:
                this.openPage("web", "https://pages.sample-app.example/app/view/sdk.html", this.getString(R.string.string_app_sdk), true);
                break;
            case R.id.id_user_agreement:
                this.openPage("web", "https://pages.sample-app.example/app/view/user_agreement.html", this.getString(R.string.string_user_agreement), true);
                break;
        }
    }

    @Override
    public boolean handleKey(Bundle args, HashMap<String, Serializable> data)
    {
        return false;
    }
}
