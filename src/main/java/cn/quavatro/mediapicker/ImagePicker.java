package cn.quavatro.mediapicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    public static Intent createGetContentIntent() {
        return createGetContentIntentWithMimeTypes(null);
    }

    public static Intent createGetContentIntentWithMimeTypes(String[] mimeTypes) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        if (mimeTypes != null && mimeTypes.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        return intent;
    }

    public static Intent createPickIntent() {
        return createPickIntentWithMimeTypes(null);
    }

    /**
     * Unlike the GET_CONTENT variant, no EXTRA_ALLOW_MULTIPLE is set here, so the picker returns a
     * single item in the intent data.
     */
    public static Intent createPickIntentWithMimeTypes(String[] mimeTypes) {
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (mimeTypes != null && mimeTypes.length > 0) {
            pick.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        return pick;
    }

    /**
     * The Void input is ignored. A cancelled pick or a null intent gives null.
     */
    public static class PickContract extends ActivityResultContract<Void, Uri> {

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Void input) {
            return ImagePicker.createPickIntent();
        }

        @Override
        public Uri parseResult(int resultCode, @Nullable Intent intent) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                return intent.getData();
            }
            return null;
        }
    }

    public static class MultiplePickContract extends ActivityResultContract<Boolean, List<Uri>> {
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Boolean input) {
            // The input must be non-null because it is unboxed here. False picks one image through
            // ACTION_PICK, and true opens GET_CONTENT with multiple selection.
            return !input ? ImagePicker.createPickIntent() : ImagePicker.createGetContentIntent();
        }

        @Override
        public List<Uri> parseResult(int resultCode, @Nullable Intent intent) {
            // The list is empty, never null, when the pick was cancelled or no intent came back.
            List<Uri> data = new ArrayList<>();
            if (resultCode == Activity.RESULT_OK && intent != null) {
                // Multiple selections arrive as clip data, a single one as the intent data
                if (intent.getClipData() != null) {
                    for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                        data.add(intent.getClipData().getItemAt(i).getUri());
                    }
                } else {
                    data.add(intent.getData());
                }
            }
            return data;
        }
    }

}
