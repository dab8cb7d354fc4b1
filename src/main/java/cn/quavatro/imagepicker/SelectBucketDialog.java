/*
 * Drops a full-width list of buckets below an anchor view and reports the tapped position back
 * through a listener before closing. Each call to show sets the adapter and the listener for that
 * opening. Dismissing, by a pick or a tap outside, runs the listener given to setDismissListener.
 */
package cn.quavatro.imagepicker;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.quavatro.imagepicker.adapter.SelectBucketAdapter;
import cn.quavatro.imagepicker.entity.BucketItemEntity;

import java.util.List;

/*
* SelectBucketDialog
* 选择相册对话框
* */
public class SelectBucketDialog extends PopupWindow implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private OnSelectMenuListener mOnSelectMenuListener;
    public SelectBucketDialog(Activity activity) {
        init(activity);
    }

    public SelectBucketDialog setDismissListener(OnDismissListener listener){
        super.setOnDismissListener(listener);
        return this;
    }

    private void init(Activity activity) {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mListView = new ListView(activity);
        mListView.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
        mListView.setOnItemClickListener(this);
        setContentView(mListView);
        // Focusable and outside-touchable with a background drawable, so a tap outside or the back
        // key closes the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.up_to_bottom_popwin_anim_style);

    }

    public void show(View parent, List<BucketItemEntity> albums, ImageEngine engine, OnSelectMenuListener selectMenuListener){
        mOnSelectMenuListener=selectMenuListener;
        mListView.setAdapter(new SelectBucketAdapter(albums,engine));
        // Calling show again while open only swaps the adapter and listener.
        if(!isShowing()) showAsDropDown(parent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The choice is reported before dismiss, so the picker switches bucket before its dismiss
        // listener resets the arrow.
        if(mOnSelectMenuListener!=null) mOnSelectMenuListener.onSelectMenu(position);
        dismiss();
    }

    public interface OnSelectMenuListener{
        void onSelectMenu(int position);
    }


}
