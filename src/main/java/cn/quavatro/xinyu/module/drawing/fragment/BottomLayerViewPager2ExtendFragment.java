/*
 * Layer-bound bottom panel with a TabLayout over a classic ViewPager, whose pages come from the
 * subclass's PageFragmentAdapter. createView builds the adapter and links the tabs to the pager.
 * It then posts selectIndex so the page named by the "index" argument is chosen afterwards.
 * initView hooks the close and left buttons to this fragment's onClick. onDestroy lets an adapter
 * that implements Releasable free its resources, detaches it and drops the views.
 */
package cn.quavatro.xinyu.module.drawing.fragment;

import android.os.BaseBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.drawing2.Layer;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.adapter.PageFragmentAdapter;

import com.google.android.material.tabs.TabLayout;

import app.core.NotificationHelper;

public abstract class BottomLayerViewPager2ExtendFragment<T extends Layer> extends BottomLayerFragment<T> {

    public ImageView leftButton;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public void initView(View view) {
        this.leftButton = view.findViewById(R.id.left);
        view.findViewById(R.id.close).setOnClickListener(this);
        this.leftButton.setOnClickListener(this);
    }

    public int getIndex() {
        BaseBundle arguments = getArguments();
        // With no arguments or no "index" key, the first page (0) is used.
        return arguments != null ? arguments.getInt("index", 0) : 0;
    }

    public final void selectIndex() {
        try {
            if (this.viewPager != null) {
                // Passing false switches page without the scroll animation. Any exception thrown
                // by the pager is caught and ignored.
                this.viewPager.setCurrentItem(getIndex(), false);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        if (this.viewPager != null) {
            if (this.viewPager.getAdapter() instanceof Releasable) {
                ((Releasable) this.viewPager.getAdapter()).release();
            }
            this.viewPager.setAdapter(null);
        }
        this.viewPager = null;
        this.tabLayout = null;
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_view_pager2;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = super.createView(inflater, container);
        PageFragmentAdapter adapter = createAdapter();
        tabLayout = view.findViewById(R.id.tab);
        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        // With state saving off, the pager does not save or restore its own position, which leaves
        // selectIndex to set it.
        viewPager.setSaveEnabled(false);
        tabLayout.setupWithViewPager(viewPager);
        NotificationHelper.getInstance().getHandler().post(this::selectIndex);
        return view;
    }

    public abstract PageFragmentAdapter createAdapter();


    public interface Releasable {
        void release();
    }
}
