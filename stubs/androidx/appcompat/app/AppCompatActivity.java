// Stand-in for androidx.appcompat's AppCompatActivity: a FragmentActivity that applies
// AppCompatDelegate's night mode to its configuration.
package androidx.appcompat.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

public class AppCompatActivity extends FragmentActivity {

    private WeakReference<AppCompatActivity> mSelfRef;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        int mode = AppCompatDelegate.getDefaultNightMode();
        // Only YES and NO change the configuration here. Auto-battery leaves the system's night
        // mode, unlike AppCompat, which turns night on while battery saver is on.
        if (mode == AppCompatDelegate.MODE_NIGHT_YES || mode == AppCompatDelegate.MODE_NIGHT_NO) {
            Configuration override = new Configuration();
            override.uiMode = (newBase.getResources().getConfiguration().uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                    | (mode == AppCompatDelegate.MODE_NIGHT_YES ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
            applyOverrideConfiguration(override);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelfRef = new WeakReference<>(this);
        AppCompatDelegate.sActivities.add(mSelfRef);
    }

    @Override
    protected void onDestroy() {
        AppCompatDelegate.sActivities.remove(mSelfRef);
        super.onDestroy();
    }
}
