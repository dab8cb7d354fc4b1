/*
 * Bottom sheet base with an optional title, back button and submit button, found by id in the
 * subclass layout. Clicking either button dismisses the sheet, and only submit calls onSubmit
 * first. Subclasses hide a button by overriding isShowBack or isShowSubmit.
 */
package cn.quavatro.xinyu.ui.dilaog;

import android.view.View;
import android.widget.TextView;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.common.utils.ViewUtil;

public abstract class TitleBottomSheetDialogFragment extends BaseBottomSheetDialogFragment {
    private TextView mTitle;

    @Override
    protected void initView(View view) {
        // Each view is optional: missing ids are skipped, and a missing title leaves mTitle null
        // so setTitle does nothing.
        mTitle = view.findViewById(R.id.title);
        View vBack = view.findViewById(R.id.back);
        if (vBack != null) {
            vBack.setOnClickListener(this);
            vBack.setVisibility(isShowBack() ? View.VISIBLE : View.GONE);
        }
        View vSubmit = view.findViewById(R.id.submit);
        if (vSubmit != null) {
            vSubmit.setOnClickListener(this);
            vSubmit.setVisibility(isShowSubmit() ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitle(String title) {
        if (mTitle == null) {
            return;
        }
        // A null title is shown as empty text.
        mTitle.setText(title == null ? "" : title);
    }

    protected boolean isShowBack() {
        return true;
    }

    protected boolean isShowSubmit() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // onSubmit runs before the dismiss; back and any other click only dismiss.
        if(v.getId() == R.id.submit){
            onSubmit();
        }
        dismissAllowingStateLoss();
    }

    protected void onSubmit() {

    }

    @Override
    public void onDestroyView() {
        // Focus is cleared before the base class unbinds the view's drawables.
        getView().clearFocus();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Nulled after release so later setTitle calls are ignored.
        if(mTitle!=null){
            ViewUtil.unbindDrawables(mTitle);
        }
        mTitle = null;
        super.onDestroy();
    }
}
