/*
 * Passes an Intent straight through an activity-result launch: the input is launched as given, and
 * the returned Intent comes back unchanged with the result code dropped.
 */
package cn.quavatro.xinyu.module.app;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class IntentContact extends ActivityResultContract<Intent, Intent> {

	@Override
	public Intent parseResult(int resultCode, @Nullable Intent intent) {
		// Callers get only the Intent, so a null here is the only sign left once resultCode is
		// discarded.
		return intent;
	}

	@NonNull
	@Override
	public Intent createIntent(@NonNull Context context, Intent input) {
		return input;
	}

}
