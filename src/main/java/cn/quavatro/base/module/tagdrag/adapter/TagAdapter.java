/*
 * Flattens three caller-owned tag lists into one RecyclerView sequence with two header rows, and
 * maps every adapter position back to a list index through getItemViewType and getTag. Listeners
 * are set once per holder in onCreateViewHolder and read the holder's position only when the event
 * fires. Taps and drags edit the lists the caller passed in, so the caller sees each change. Drags
 * come from an ItemTouchHelper through onItemMove, which reorders only the user tags. Besides the
 * lists, the editing flag is the only state, and it decides both how rows are drawn and what a tap
 * does.
 */
package cn.quavatro.base.module.tagdrag.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.base.R;
import cn.quavatro.base.module.tagdrag.bean.TagInterface;
import cn.quavatro.base.module.tagdrag.helper.OnDragVHListener;
import cn.quavatro.base.module.tagdrag.helper.OnItemMoveListener;

import java.util.Collections;
import java.util.List;

/**
 * The tag grid of TagSelectDialog: a header, the fixed core tags and the user's own tags,
 * then a second header and the other tags. The first header's button switches editing on and off;
 * while editing, the user's tags can be dragged into a new order (long press) or tapped to move
 * them to the others. Tapping another tag adds it to the user's tags. Outside editing a tap on a
 * chosen tag is reported as a click; ending editing reports all three lists.
 *
 * View types: 0 the first header, 1 core tags, 2 user tags, 3 the second header, 4 other tags.
 */
public class TagAdapter extends RecyclerView.Adapter<TagAdapter.ViewHolder> implements OnItemMoveListener {

    /**
     * onTagClick fires only outside editing, for core or user tags; onTagSelectComplete fires each
     * time editing ends and gets the live lists, not copies.
     */
    public interface TagSelectListener {
        void onTagClick(View view, TagInterface tag);

        void onTagSelectComplete(List<TagInterface> tags, List<TagInterface> users, List<TagInterface> others);
    }

    /**
     * The values follow the order of the sections down the grid, and getItemViewType hands them
     * out by position.
     */
    private static final int TYPE_MINE_HEADER = 0;
    private static final int TYPE_CORE = 1;
    private static final int TYPE_USER = 2;
    private static final int TYPE_OTHER_HEADER = 3;
    private static final int TYPE_OTHER = 4;

    private final LayoutInflater inflater;
    private final ItemTouchHelper itemTouchHelper;
    /**
     * The lists are held, not copied, and taps and drags edit them in place.
     */
    private final List<TagInterface> cores;
    private final List<TagInterface> users;
    private final List<TagInterface> others;
    private TagSelectListener tagSelectListener;
    /**
     * False at first and changed only by toggleEditing.
     */
    private boolean editing;

    public TagAdapter(Context context, ItemTouchHelper helper, List<TagInterface> cores,
                      List<TagInterface> users, List<TagInterface> others) {
        this.inflater = LayoutInflater.from(context);
        this.itemTouchHelper = helper;
        this.cores = cores;
        this.users = users;
        this.others = others;
    }

    public void setTagSelectListener(TagSelectListener listener) {
        this.tagSelectListener = listener;
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the headers: with 2 core, 3 user and 4 other tags the count is
        // 11.
        return cores.size() + users.size() + others.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position is walked down section by section. With 2 core and 3 user tags, 0 is the first
        // header, 1 to 2 are core tags, 3 to 5 are user tags, 6 is the second header and 7 onward
        // are other tags.
        if (position == 0) return TYPE_MINE_HEADER;
        position -= 1;
        if (position < cores.size()) return TYPE_CORE;
        position -= cores.size();
        if (position < users.size()) return TYPE_USER;
        position -= users.size();
        return position == 0 ? TYPE_OTHER_HEADER : TYPE_OTHER;
    }

    /**
     * The tag shown at an adapter position, null for the headers.
     */
    private TagInterface getTag(int position) {
        // The offsets take away the header rows above each list: one before the core and user
        // tags, two before the other tags.
        switch (getItemViewType(position)) {
            case TYPE_CORE:
                return cores.get(position - 1);
            case TYPE_USER:
                return users.get(position - 1 - cores.size());
            case TYPE_OTHER:
                return others.get(position - 2 - cores.size() - users.size());
            default:
                return null;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Listeners are bound here by view type, and RecyclerView reuses a holder only for the
        // same view type, so they stay right across rebinds.
        boolean header = viewType == TYPE_MINE_HEADER || viewType == TYPE_OTHER_HEADER;
        ViewHolder holder = new ViewHolder(inflater.inflate(header ? R.layout.item_tag_header : R.layout.item_tag, parent, false));
        if (viewType == TYPE_MINE_HEADER) {
            holder.edit.setOnClickListener(v -> toggleEditing());
        } else if (!header) {
            // The position is looked up at tap time because a holder's position changes as tags
            // move.
            holder.itemView.setOnClickListener(v -> onTagClick(holder));
            if (viewType == TYPE_USER) {
                // A long press enters editing if needed and starts the drag at once; returning
                // true consumes the press, so no click follows.
                holder.itemView.setOnLongClickListener(v -> {
                    if (!editing) toggleEditing();
                    itemTouchHelper.startDrag(holder);
                    return true;
                });
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_MINE_HEADER) {
            holder.title.setText(R.string.string_tag_mine);
            holder.edit.setVisibility(View.VISIBLE);
            // The button text follows the flag, so a change of mode needs the header to be
            // rebound, which toggleEditing's notifyDataSetChanged does.
            holder.edit.setText(editing ? R.string.string_done : R.string.string_edit);
        } else if (type == TYPE_OTHER_HEADER) {
            holder.title.setText(R.string.string_tag_more);
            holder.edit.setVisibility(View.GONE);
        } else {
            holder.name.setText(getTag(position).getName());
            // Core tags stay put while editing, so they are dimmed then.
            holder.name.setEnabled(!(editing && type == TYPE_CORE));
        }
    }

    private void toggleEditing() {
        editing = !editing;
        notifyDataSetChanged();
        if (!editing && tagSelectListener != null) {
            tagSelectListener.onTagSelectComplete(cores, users, others);
        }
    }

    private void onTagClick(ViewHolder holder) {
        int position = holder.getAdapterPosition();
        // A holder whose row is being removed or not yet laid out has no position, and the tap is
        // dropped.
        if (position == RecyclerView.NO_POSITION) return;
        int type = getItemViewType(position);
        TagInterface tag = getTag(position);
        if (type == TYPE_OTHER) {
            // An other tag joins the end of the user tags whether or not editing is on.
            others.remove(tag);
            users.add(tag);
            notifyDataSetChanged();
        } else if (editing && type == TYPE_USER) {
            users.remove(tag);
            // A user tag tapped while editing goes to the front of the other tags; a core tag
            // tapped while editing does nothing.
            others.add(0, tag);
            notifyDataSetChanged();
        } else if (!editing && tagSelectListener != null) {
            tagSelectListener.onTagClick(holder.itemView, tag);
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Only user tags are dragged; the callback refuses moves between view types.
        if (getItemViewType(fromPosition) != TYPE_USER || getItemViewType(toPosition) != TYPE_USER) return;
        // Both positions become user-list indexes once the first header and the core rows are
        // taken away. Adjacent swaps shift each tag in between: moving index 0 to 2 in A, B, C
        // gives B, A, C and then B, C, A.
        int from = fromPosition - 1 - cores.size(), to = toPosition - 1 - cores.size();
        if (from < to) {
            for (int i = from; i < to; i++) Collections.swap(users, i, i + 1);
        } else {
            for (int i = from; i > to; i--) Collections.swap(users, i, i - 1);
        }
        // notifyItemMoved moves only the affected rows, so the dragged holder stays attached while
        // the drag goes on.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * One holder class serves both layouts. Ids that are missing from the inflated layout leave
     * their field null, so title and edit are used only on header rows and name only on tag rows.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements OnDragVHListener {
        final TextView title;
        final TextView edit;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tag_header_title);
            edit = itemView.findViewById(R.id.tag_header_edit);
            name = itemView.findViewById(R.id.tag_name);
        }

        @Override
        public void onItemSelected() {
            // The row is enlarged by a tenth while it is selected for a drag, and onItemFinish
            // puts the scale back.
            itemView.setScaleX(1.1f);
            itemView.setScaleY(1.1f);
        }

        @Override
        public void onItemFinish() {
            itemView.setScaleX(1f);
            itemView.setScaleY(1f);
        }
    }
}
