/*
 * Dialog fragment that shows three tag lists in a four-column draggable grid and passes tag clicks
 * or a finished selection on to a caller. show() packs the three lists into the argument bundle
 * under fixed keys. onViewCreated reads them back through getTagList, builds the TagAdapter and
 * registers the dialog itself as the adapter's listener. Each adapter event is then forwarded to
 * the listener stored by show() or setTagSelectListener, after which the dialog dismisses itself.
 */
package cn.quavatro.base.module.tagdrag.dialog;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.base.R;
import cn.quavatro.base.module.tagdrag.adapter.TagAdapter;
import cn.quavatro.base.module.tagdrag.bean.TagInterface;
import cn.quavatro.base.module.tagdrag.helper.ItemDragHelperCallback;
import cn.quavatro.base.utills.StatusBarUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TagSelectDialog extends DialogFragment implements TagAdapter.TagSelectListener {

    private RecyclerView mRecyclerView;
    private TagAdapter mTagAdapter;
    /**
     * Held only in this instance and not in the arguments, so it is null after the system
     * recreates the fragment; events then only dismiss the dialog.
     */
    private TagAdapter.TagSelectListener mTagSelectListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied here because DialogFragment needs setStyle before its dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.TagSelectDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Taps outside the window no longer cancel the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        // 支持沉浸式的下拉状态栏
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            getDialog().getWindow().setStatusBarColor(Color.WHITE);
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            StatusBarUtil.setStatusBarDarkTheme(getDialog().getWindow(),true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_tag_select,container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = view.findViewById(R.id.recyclerView );

        // Four spans per row; the lookup below gives view types 1, 2 and 4 one cell each and lets
        // every other type fill the whole row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        mRecyclerView.setLayoutManager(layoutManager);

        ItemDragHelperCallback callback = new ItemDragHelperCallback();
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(mRecyclerView);
        // Missing or unreadable lists reach the adapter as empty lists, never null. The helper is
        // passed along because the callback turns long-press dragging off, so a drag can only
        // start through code that holds the helper.
        mTagAdapter = new TagAdapter(getActivity(),helper, getTagList("cores"), getTagList("users"), getTagList("others"));

        // 设置每种ViewType占用的控件数
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;
                if(null != mTagAdapter){
                    int type = mTagAdapter.getItemViewType(position);
                    // For example, type 1 returns 1 and sits four to a row, while type 3 or 0
                    // returns 4 and takes a full row.
                    if (type == 1 || type == 2 || type == 4) {
                        spanSize = 1;
                    } else {
                        spanSize = 4;
                    }
                }
                return spanSize;
            }
        });

        // The dialog listens itself so it can forward each event and then close.
        mTagAdapter.setTagSelectListener(this);
        mRecyclerView.setAdapter(mTagAdapter);
    }

    public void setTagSelectListener(TagAdapter.TagSelectListener tagSelectListener){
        this.mTagSelectListener = tagSelectListener;
    }

    /**
     * Reads one list from the arguments. Missing arguments, an absent key or a failed cast all end
     * in the catch or the null branch and yield a new empty list. The cast is unchecked, so
     * element types are not verified here.
     */
    private List<TagInterface> getTagList(String key){
        List<TagInterface> tags = null;
        try {
            tags = (List<TagInterface>) getArguments().getSerializable(key);
        }catch (Exception e){
        }
        return null == tags ? new ArrayList<>() : tags;
    }

    /**
     * Each list is cast to Serializable as a whole, so a list type that is not serializable throws
     * ClassCastException here; null lists pass and later read back as empty. An
     * IllegalStateException from showing after the host saved its state is swallowed, and the
     * dialog then simply does not appear.
     */
    public void show(FragmentManager manager, List<? extends TagInterface> cores,List<? extends TagInterface> users,List<? extends TagInterface> others,TagAdapter.TagSelectListener tagSelectListener) {
        this.mTagSelectListener = tagSelectListener;
        Bundle bundle = new Bundle();
        bundle.putSerializable("cores",(Serializable) cores);
        bundle.putSerializable("users",(Serializable) users);
        bundle.putSerializable("others",(Serializable) others);
        setArguments(bundle);
        try {
            super.show(manager,"tags_select");
        }catch (IllegalStateException e){

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTagClick(View view, TagInterface tag) {
        if (null != mTagSelectListener) {
            mTagSelectListener.onTagClick(view, tag);
        }
        // State loss is allowed so the dialog can still close after the host has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onTagSelectComplete(List<TagInterface> tags,List<TagInterface> users,  List<TagInterface> others) {
        if (null != mTagSelectListener) {
            mTagSelectListener.onTagSelectComplete(tags,users, others);
        }
        // Same order as a click: forward the three lists first, then close.
        dismissAllowingStateLoss();
    }

}
