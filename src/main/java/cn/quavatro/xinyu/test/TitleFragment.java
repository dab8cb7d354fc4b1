/*
 * Builds its whole view in code with no layout resource. A CustomRefreshLayout wraps a
 * CustomRecyclerView that lists twenty centred, heavily padded text rows labelled 测试0 to 测试19. The
 * item click and long-click callbacks do nothing. TextAdapter and its holder supply plain
 * TextViews bound to the adapter's string data.
 */
package cn.quavatro.xinyu.test;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.core.widget.refresh.CustomRefreshLayout;

import app.display.DisplayUtils;

public class TitleFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CustomRefreshLayout refreshLayout=new CustomRefreshLayout(this.getContext()){
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                super.requestDisallowInterceptTouchEvent(disallowIntercept);
            }
        };
        CustomRecyclerView recyclerView=new CustomRecyclerView(this.getContext());
        // A vertical LinearLayoutManager stacks the rows top to bottom.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerView.setOnItemClickListener(new CustomRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull RecyclerView recyclerView, @NonNull View view, @NonNull RecyclerView.ViewHolder viewHolder, int position, float x, float y) {
            }

            @Override
            public boolean onLongClick(@NonNull RecyclerView recyclerView, @NonNull View view, @NonNull RecyclerView.ViewHolder viewHolder, int position, float x, float y) {
                return false;
            }
        });
        TextAdapter adapter=new TextAdapter();
        // The data is filled before setAdapter, so the list shows all twenty rows on the first
        // layout without a change notification.
        for(int i=0;i<20;i++){
            adapter.getDatas().add("测试"+i);
        }
        recyclerView.setAdapter(adapter);
        // The recycler becomes the refresh layout's content, and the refresh layout is returned as
        // the fragment root.
        refreshLayout.setContentView(recyclerView);
        return refreshLayout;
    }

    public static class TextAdapter extends SimpleRecyclerAdapter<String, TextAdapter.TextViewHolder>{

        @Override
        public void onBindViewHolder(@NonNull TextViewHolder holder, int position) {
            // Binds by position straight to the adapter's stored string.
            holder.textView.setText(getItem(position));
        }

        @NonNull
        @Override
        public TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType is ignored, so every row uses the same plain TextView.
            return new TextViewHolder(new TextView(parent.getContext()));
        }

        public static class TextViewHolder extends RecyclerView.ViewHolder{
            public TextView textView;
            public TextViewHolder(@NonNull TextView itemView) {
                super(itemView);
                this.textView=itemView;
                this.textView.setGravity(Gravity.CENTER);
                // The same dp-converted padding on all four sides makes each row tall and keeps
                // short labels centred.
                int padding= DisplayUtils.dpToPx(50f);
                this.textView.setPadding(padding,padding,padding,padding);
            }
        }
    }
}
