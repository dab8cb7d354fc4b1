/*
 * Callbacks taking a clicked back-to-top View and a GodRecyclerAdapter for cell initialisation.
 */
package cn.quavatro.base.module.refresh;

import android.view.View;

import cn.quavatro.base.core.adapter.recycler.GodRecyclerAdapter;

public interface RefreshListener {
   void onBackTopClick(View v);
   void onInitGodCell(GodRecyclerAdapter godAdapter);
}
