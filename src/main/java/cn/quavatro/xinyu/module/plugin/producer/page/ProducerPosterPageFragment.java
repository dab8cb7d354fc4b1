/*
 * Shows a titled pager of producer poster cards and forwards the edit, download and share buttons
 * to a ProducerCardPagerViewHolder, which owns the adapter, the data loading and the saved state.
 * initView builds that holder from the page arguments, and onPageReady then asks it for the
 * template bucket named by its template id. The fragment also serves as the holder's ViewHost,
 * giving it view lookups through the root view and the parent fragment manager.
 */
package cn.quavatro.xinyu.module.plugin.producer.page;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.plugin.PluginPageFragment;
import cn.quavatro.xinyu.module.plugin.producer.page.holder.ProducerCardPagerViewHolder;

import java.io.Serializable;
import java.util.HashMap;

import resource.ClickGuard;
import app.ui.host.ViewHost;
import app.loader.CollectionDataLoader;
import app.manager.ServiceLocator;

public class ProducerPosterPageFragment extends PluginPageFragment implements ViewHost, View.OnClickListener {
    /**
     * Kept for findViewById and cleared in onDestroyView, so lookups through this host work only
     * between initView and onDestroyView.
     */
    public View rootView;
    public TextView titleView;
    public ProducerCardPagerViewHolder cardPagerHolder;


    @Override
    public int getLayoutId() {
        return R.layout.plugin_producer_page_poster_fragment;
    }

    @Override
    public boolean onSaveState(Bundle bundle, HashMap<String, Serializable> hashMap) {
        // Returns false while the holder is not yet built, otherwise whatever the holder reports.
        return cardPagerHolder != null && cardPagerHolder.saveState(hashMap);
    }

    @Override
    public boolean onRestoreState(Bundle bundle, HashMap<String, Serializable> hashMap) {
        if (cardPagerHolder != null) {
            try {
                // Any exception from restoring is caught and reported as false instead of failing
                // the page.
                cardPagerHolder.restoreState(hashMap);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void initView(View view) {
        this.rootView = view;
        titleView = view.findViewById(R.id.title);
        Bundle bundle = getPageArguments();
        // Uses the "name" argument as the title, falling back to the app name.
        titleView.setText(bundle.getString("name", getString(R.string.app_name)));
        titleView.getPaint().setFakeBoldText(true);
        // The holder receives this fragment as host and the same arguments bundle, from which it
        // reads the template id.
        cardPagerHolder = new ProducerCardPagerViewHolder(this, new CollectionDataLoader(), bundle);
        int[] clickViews = new int[]{R.id.id_btn_edit, R.id.id_btn_download, R.id.id_btn_share, R.id.back};
        for (int id : clickViews) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onPageReady() {
        // The template id comes from the holder, so this must run after initView; with id 5 the
        // request is "template?type=bucket&id=5&infinite=true".
        cardPagerHolder.requestData("template?type=bucket&id=" + cardPagerHolder.getTemplateId() + "&infinite=true", true, 1, 0, "");
    }

    @Override
    public void onClick(View v) {
        if (ServiceLocator.get(ClickGuard.class).isFastClick()) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.back) {
            closePage();
        } else if (viewId == R.id.id_btn_download) {
            if (cardPagerHolder != null) {
                cardPagerHolder.saveCard(v.getContext());
            }
        } else if (viewId == R.id.id_btn_edit) {
            if (cardPagerHolder != null) {
                cardPagerHolder.exportCard(v.getContext());
            }
        } else if (viewId == R.id.id_btn_share) {
            if (cardPagerHolder != null) {
                cardPagerHolder.shareCard(v.getContext());
            }
        }
    }

    @Override
    public void onViewAction(@NonNull View sender, String name, Object data) {

    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // Hosted views get the parent's fragment manager, not this fragment's child manager.
        return getParentFragmentManager();
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }
}
