/*
 * Shows a bottom sheet with a text field and returns the edited string through TextCallback; it
 * can also insert converted content picked in another activity. showEditDialog stores the callback
 * and puts the title, text, hint and a convert flag into the arguments. bindContent reads them,
 * builds a TokenSpanFormatter only when the flag is set, fills the field and raises the keyboard.
 * With conversion on, the select button opens ContentConvertPickerActivity with request code 101,
 * and onActivityResult inserts the formatted result at the cursor. Dismissing clears the callback
 * and hides the keyboard.
 */
package cn.quavatro.xinyu.module.drawing.dialog.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.dialog.MenuBottomSheetDialogFragment;
import cn.quavatro.xinyu.ui.picker.ContentConvertPickerActivity;

import app.drawing.widget.DoneToolbarViewHolder;

import app.manager.ServiceLocator;

import resource.ClickGuard;

import app.display.DisplayUtils;

import text.span.TokenSpanFormatter;

public class EditTextBottomDilaogFragment extends MenuBottomSheetDialogFragment {
    /**
     * Stays null unless the convert flag was set; onActivityResult requires it, so picked content
     * is not inserted otherwise.
     */
    public TokenSpanFormatter textConverter;
    public TextCallback resultCallback;
    public EditText editText;

    public interface TextCallback {
        void onResult(String text);
    }

    /**
     * Returns early when bindContent has not yet assigned the field.
     */
    public final void hideKeyboard() {
        if (editText == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager)
                editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Needs a bound field and an attached fragment; bindContent posts this call to the field, so
     * it runs after bindContent returns.
     */
    public final void showKeyboard() {
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager)
                this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, 0);
    }

    public EditTextBottomDilaogFragment setResultCallback(TextCallback callback) {
        this.resultCallback = callback;
        return this;
    }

    /**
     * A null text is stored as "" so bindContent always gets a string back; a null hint makes
     * bindContent use its own default hint.
     */
    public void showEditDialog(@NonNull FragmentManager manager, String title, String text, String hint, boolean isConverter, TextCallback callback) {
        setResultCallback(callback);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putBoolean("convert", isConverter);
        bundle.putString("text", text == null ? "" : text);
        bundle.putString("hint", hint);
        setArguments(bundle);
        show(manager, this.getClass().getName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 101 matches the launch from the select button; every other result, or one
        // missing its data, goes to the superclass.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null
                && editText != null && textConverter != null) {
            String text = data.getStringExtra("data");
            if (!TextUtils.isEmpty(text)) {
                int position = editText.getSelectionStart();
                Editable editable = editText.getEditableText();
                SpannableString spannableString = textConverter.formatSpannable(text);
                // getSelectionStart returns -1 when there is no selection, and in that case, or
                // when the position is past the end, the content is appended.
                if (position < 0 || position > editText.getText().length()) {
                    editable.append(spannableString);
                } else {
                    editable.insert(position, spannableString);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (ServiceLocator.get(ClickGuard.class).isFastClick()) {
            return;
        }
        switch (v.getId()) {
            // No break follows, so after the text is delivered control falls into the close case
            // and the sheet is dismissed.
            case R.id.done:
                if (resultCallback != null && editText != null) {
                    resultCallback.onResult(editText.getText().toString());
                }
            case R.id.close:
                dismissAllowingStateLoss();
                break;
            case R.id.select:
                ContentConvertPickerActivity.launchFromFragment(this, 101);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The callback is cleared before the superclass runs, so the fragment keeps no reference
        // to the caller after dismissal; a done press has already invoked it by then.
        this.resultCallback = null;
        hideKeyboard();
        super.onDismiss(dialog);
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_fragment_dialog_bottom_edit_text;
    }

    @Override
    public void bindContent(View view, Bundle arguments, Bundle savedInstanceState) {
        DoneToolbarViewHolder doneToolbarViewHolder = new DoneToolbarViewHolder(view, this);
        doneToolbarViewHolder.setTitle(arguments.getString("title", ""));
        editText = view.findViewById(R.id.editText);
        boolean isConverterAble = arguments.getBoolean("convert", false);
        // The formatter is built with 10 dp converted to pixels and two colour values, and only
        // when conversion is enabled.
        textConverter = isConverterAble ? new TokenSpanFormatter(DisplayUtils.dpToPx(10.0F), Color.WHITE, 0xFFF0AD4E) : null;

        // When conversion is on, the starting text goes through the same formatter that
        // onActivityResult later uses for picked content.
        editText.setText(textConverter != null ?
                textConverter.formatSpannable(arguments.getString("text", "")) :
                arguments.getString("text", ""));
        editText.setHint(arguments.getString("hint", "请输入文字"));
        // The cursor is placed at the end, so picked content is inserted after the existing text
        // unless the user moves it.
        editText.setSelection(editText.getText().length());
        View selectView = view.findViewById(R.id.select);
        // The select button appears only when conversion is enabled, which also keeps the
        // textConverter check in onActivityResult satisfied.
        selectView.setVisibility(isConverterAble ? View.VISIBLE : View.GONE);
        selectView.setOnClickListener(this);

        editText.post(this::showKeyboard);
    }

    public TextCallback getResultCallback() {
        return resultCallback;
    }
}
