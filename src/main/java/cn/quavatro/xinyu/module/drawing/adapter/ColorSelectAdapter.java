/*
 * Backs a color picker with one flat list of positions built from three lists: recent colors, user
 * ("brands") colors and common colors, separated by two title rows and padded with placeholder
 * items. getItem maps a position to an item, getItemViewType picks one of three holders from the
 * item's class, and getItemCount must stay in step with that mapping. The constructor loads recent
 * and user colors from the "drawing_colors" preferences, falling back to resource arrays, and
 * saveColors writes them back; release calls it before clearing the lists. Mutators compute
 * adapter positions with the same offsets as getItem, so any change to the section order must be
 * made in getItem, getItemCount and every offset formula together.
 */
package cn.quavatro.xinyu.module.drawing.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.widget.ColorView;

import java.util.ArrayList;
import java.util.List;

import app.resources.AppContext;

import app.manager.ServiceLocator;

import systembar.NavigationBarHeight;

import convert.IntParser;

public class ColorSelectAdapter extends RecyclerView.Adapter {

    /**
     * Width of the recent row: position 0, the optional leading item and the recent colors
     * together fill MAX_RECORD cells, and getSpanSize gives each title row this many spans.
     */
    public static final int MAX_RECORD = 7;
    /**
     * Cap on user colors; once it is reached, the trailing type -1 slot after them is left out of
     * the layout.
     */
    public static final int MAX_BRAND = 21;

    /**
     * type is 1 for a regular color, 0 for the leading item and -1 for placeholder cells; equality
     * ignores it.
     */
    public static class ColorItem {
        public int type = 1;
        public int color;

        public ColorItem(int color) {
            this.color = color;
        }

        public ColorItem(int type, int color) {
            this.type = type;
            this.color = color;
        }

        /**
         * Matches by color only, against another ColorItem or a boxed Integer, so indexOf with a
         * ColorItem argument finds any item of the same color whatever its type or subclass.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (obj instanceof Integer) {
                return (int) obj == color;
            }
            if (obj instanceof ColorItem) {
                return color == ((ColorItem) obj).color;
            }
            return false;
        }
    }

    /**
     * Marks items bound to BrandColorViewHolder, since getItemViewType returns 1 for this class.
     */
    public static class UserColorItem extends ColorItem {

        public UserColorItem(int color) {
            super(color);
        }

        public UserColorItem(int type, int color) {
            super(type, color);
        }
    }

    public static class BrandColorViewHolder extends RecyclerView.ViewHolder {

        public ColorView colorView;
        public TextView iconView;

        public BrandColorViewHolder(@NonNull View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.colorView);
            iconView = itemView.findViewById(R.id.icon);

        }
    }

    public static class CommonColorViewHolder extends RecyclerView.ViewHolder {

        public ColorView colorView;

        public CommonColorViewHolder(@NonNull View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.colorView);

        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView actionView;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            actionView = itemView.findViewById(R.id.btn);

        }
    }

    public final List<ColorItem> recentColors = new ArrayList<>();
    public final List<ColorItem> commonColors = new ArrayList<>();
    public final List<UserColorItem> brandColors = new ArrayList<>();

    /**
     * saveColors compares the selection against this, and rewrites the recent record only when the
     * two differ.
     */
    public int initialColor;
    public int selectedColor;
    /**
     * When true, an extra type 0 item sits at position 1 and shifts every later position by one,
     * hence the recurring (hasLeadingItem ? 2 : 1) offset to the first recent color.
     */
    public boolean hasLeadingItem;
    public boolean editMode = false;
    /**
     * Set by every user-color mutation; saveColors writes the "brands" key only while it is true.
     */
    public boolean brandsDirty = false;
    /**
     * Created lazily from the first parent in onCreateViewHolder and dropped in release.
     */
    public LayoutInflater inflater;

    public ColorSelectAdapter(int initColor) {
        this(initColor, false);
    }

    /**
     * Reads preferences synchronously. The recent limit is MAX_RECORD minus the cells before the
     * recents, e.g. 7 - 2 = 5 with a leading item, so those cells make up exactly one MAX_RECORD
     * row.
     */
    public ColorSelectAdapter(int initColor, boolean hasLeadingItem) {
        initialColor = initColor;
        selectedColor = initColor;
        this.hasLeadingItem = hasLeadingItem;
        // 加载持久化的数据
        SharedPreferences sp = getPreferences();
        // 载入最近使用
        loadRecentColors(sp, selectedColor, MAX_RECORD - (hasLeadingItem ? 2 : 1));
        // 载入自定义颜色
        loadBrandColors(sp, initColor);
        // Common colors come only from the resource array and are never persisted.
        commonColors.clear();
        for (int color : AppContext.getIntArray(R.array.common_colors)) {
            commonColors.add(new ColorItem(color));
        }
    }

    public void addBrandColor(int color) {
        UserColorItem item = new UserColorItem(color);
        // Color 0 and colors already in the list (matched by color) are ignored.
        if (color == 0 || brandColors.indexOf(item) >= 0) {
            return;
        }
        // Position just past the last user color, where the trailing slot sits while under the
        // cap. Example: no leading item, 6 recents, 20 user colors: 1 + 6 + 1 + 20 = 28.
        int oldIndex = (hasLeadingItem ? 2 : 1) + recentColors.size() + 1 + brandColors.size();
        // Adding the MAX_BRAND-th color makes the trailing slot disappear, so its row at this
        // position is reported removed before the new color is reported inserted there.
        if (brandColors.size() == MAX_BRAND - 1) {
            notifyItemRemoved(oldIndex);
        }
        brandColors.add(item);
        notifyItemInserted(oldIndex);
        // Every later row is refreshed as well, because its position has shifted.
        notifyItemRangeChanged(oldIndex, getItemCount() - oldIndex);
        brandsDirty = true;
    }

    /**
     * Only the upper bound is checked; the new item gets type 1, and its position uses the same
     * formula as in addBrandColor.
     */
    public void replaceBrandColor(int index, int color) {
        if (index >= brandColors.size()) {
            return;
        }
        brandColors.set(index, new UserColorItem(1, color));
        int oldIndex = (hasLeadingItem ? 2 : 1) + recentColors.size() + 1 + index;
        notifyItemChanged(oldIndex);
        brandsDirty = true;
    }

    public void toggleEditMode() {
        setEditMode(!this.editMode);
    }


    /**
     * Persists first, because saveColors reads the selection, the user colors and the dirty flag;
     * afterwards the adapter holds no colors.
     */
    public void release() {
        saveColors();
        recentColors.clear();
        commonColors.clear();
        brandColors.clear();
        inflater = null;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * Both stored keys, "record" and "brands", hold comma-separated integer strings in this
     * private preferences file.
     */
    public final SharedPreferences getPreferences() {
        return AppContext.getContext().getSharedPreferences("drawing_colors", Context.MODE_PRIVATE);
    }

    /**
     * Walks the sections in order, subtracting each one's size from index until the index falls
     * inside one. Position 0 and any position past the end get a fresh placeholder. Example: no
     * leading item, 6 recents, 5 user colors, 10 common colors: 1-6 are recents, 7 "brands", 8-12
     * user colors, 13 the type -1 slot, 14 "common", 15-24 common colors.
     */
    public Object getItem(int position) {
        if (position == 0) {
            return new ColorItem(-1, 0);
        }
        int index = position - 1;
        if (hasLeadingItem) {
            if (index == 0) {
                return new ColorItem(0, 0);
            }
            index = position - 2;
        }
        if (index < recentColors.size()) {
            return recentColors.get(index);
        }
        index = index - recentColors.size();
        if (index == 0) {
            return "brands";
        }
        index = index - 1;
        if (index < brandColors.size()) {
            return brandColors.get(index);
        }
        index = index - brandColors.size();
        // The type -1 user slot exists only below MAX_BRAND, which matches the 4 versus 3 in
        // getItemCount.
        if (brandColors.size() < MAX_BRAND) {
            if (index == 0) {
                return new UserColorItem(-1, 0);
            }
            index = index - 1;
        }
        if (index == 0) {
            return "common";
        }
        index = index - 1;
        if (index < commonColors.size()) {
            return commonColors.get(index);
        }
        return new ColorItem(-1, 0);
    }

    @Override
    public int getItemCount() {
        // Fixed rows are position 0, the two titles and, below MAX_BRAND, the user slot; with the
        // sizes from getItem's example the count is 4 + 6 + 5 + 10 = 25.
        int count = brandColors.size() < MAX_BRAND ? 4 : 3;
        if (hasLeadingItem) {
            count += 1;
        }
        return count + recentColors.size() + brandColors.size() + commonColors.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item == null) {
            return 0;
        }
        // The item's class decides the holder: UserColorItem gives 1, String titles give 2, and
        // every other ColorItem, including the position 0 and leading placeholders, gives 0.
        // onCreateViewHolder uses the same numbers.
        if (item instanceof UserColorItem) {
            return 1;
        } else if (item instanceof String) {
            return 2;
        }
        return 0;
    }

    /**
     * Title rows take MAX_RECORD spans; every color cell takes one.
     */
    public int getSpanSize(int position) {
        if (getItem(position) instanceof String) {
            return MAX_RECORD;
        }
        return 1;
    }

    public int indexOfBrandColor(ColorItem item) {
        return brandColors.indexOf(item);
    }

    /**
     * A linear scan using getItem's equals, so an Integer color matches the first ColorItem of
     * that color; asking for 0 returns position 0, whose placeholder has color 0.
     */
    public int indexOfItem(Object item) {
        if (item == null) {
            return -1;
        }
        for (int i = 0, count = getItemCount(); i < count; i++) {
            if (getItem(i).equals(item)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Stored entries are read in order, at most MAX_BRAND of them, and those that parse to 0 are
     * skipped; the resource defaults are used only when no stored entry remains.
     */
    public final void loadBrandColors(SharedPreferences sp, int initColor) {
        brandColors.clear();
        String[] entries = sp.getString("brands", "").split(",");
        String entry;
        int color;
        for (int i = 0, count = Math.min(entries.length, MAX_BRAND - brandColors.size()); i < count; i++) {
            entry = entries[i];
            color = IntParser.parseInt(entry, 0);
            if (color == 0) {
                continue;
            }
            brandColors.add(new UserColorItem(color));
        }
        if (brandColors.size() >= 1) {
            return;
        }
        for (int item : AppContext.getIntArray(R.array.brands_colors)) {
            if (brandColors.size() >= MAX_BRAND) {
                break;
            }
            if (brandColors.indexOf(item) < 0) {
                brandColors.add(new UserColorItem(item));
            }
        }
    }

    /**
     * Fills the list in priority order until maxCount is reached: initColor first if it is
     * non-zero, then the stored record entries, then R.array.record_colors, skipping 0 and colors
     * already present.
     */
    public final void loadRecentColors(SharedPreferences sp, int initColor, int maxCount) {
        recentColors.clear();
        if (initColor != 0) {
            recentColors.add(new ColorItem(initColor));
        }
        String record = sp.getString("record", "");
        String[] entries = record.split(",");
        int color;
        for (String entry : entries) {
            if (recentColors.size() >= maxCount) {
                break;
            }
            color = IntParser.parseInt(entry, 0);
            if (color == 0) {
                continue;
            }
            ColorItem item = new ColorItem(color);
            if (recentColors.indexOf(item) >= 0) {
                continue;
            }
            recentColors.add(item);
        }
        if (recentColors.size() >= maxCount) {
            return;
        }
        // 如果不满足，从资源载入
        for (int item : AppContext.getIntArray(R.array.record_colors)) {
            if (recentColors.size() >= maxCount) {
                break;
            }
            ColorItem colorItem = new ColorItem(item);
            if (recentColors.indexOf(colorItem) >= 0) {
                continue;
            }
            recentColors.add(colorItem);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        if (item == null) {
            return;
        }
        if (holder instanceof CommonColorViewHolder && item instanceof ColorItem) {
            ((CommonColorViewHolder) holder)
                    .colorView.setStatus(((ColorItem) item).type, ((ColorItem) item).color, selectedColor);
        } else if (holder instanceof BrandColorViewHolder && item instanceof ColorItem) {
            ((BrandColorViewHolder) holder).colorView
                    .setStatus(((ColorItem) item).type, ((ColorItem) item).color, selectedColor);
            // In edit mode regular user colors show the icon, whose text is white when isDarkColor
            // reports the cell color dark and 0xff444444 otherwise; the type -1 slot is shown only
            // in edit mode.
            if (editMode && ((ColorItem) item).type == 1) {
                ((BrandColorViewHolder) holder).iconView
                        .setTextColor(ServiceLocator.get(NavigationBarHeight.class).isDarkColor(((ColorItem) item).color)
                                ? 0xffffffff : 0xff444444);
                ((BrandColorViewHolder) holder).colorView.setVisibility(View.VISIBLE);
                ((BrandColorViewHolder) holder).iconView.setVisibility(View.VISIBLE);
            } else if (((ColorItem) item).type == -1) {
                ((BrandColorViewHolder) holder).colorView.setVisibility(editMode ? View.VISIBLE : View.GONE);
                ((BrandColorViewHolder) holder).iconView.setVisibility(View.GONE);
            } else {
                ((BrandColorViewHolder) holder).colorView.setVisibility(View.VISIBLE);
                ((BrandColorViewHolder) holder).iconView.setVisibility(View.GONE);
            }
        } else if (holder instanceof TitleViewHolder && item instanceof String) {
            // Only the "brands" title shows the action button, labelled according to editMode;
            // setEditMode refreshes this row.
            if ("brands".equals(item)) {
                ((TitleViewHolder) holder).actionView
                        .setVisibility(View.VISIBLE);
                ((TitleViewHolder) holder).actionView
                        .setText(editMode ? R.string.string_done : R.string.string_edit);
                ((TitleViewHolder) holder).titleView
                        .setText(R.string.string_color_user);
            } else if ("common".equals(item)) {
                ((TitleViewHolder) holder).actionView.setVisibility(View.GONE);
                ((TitleViewHolder) holder).titleView
                        .setText(R.string.string_color_common);
            } else {
                ((TitleViewHolder) holder).actionView.setVisibility(View.GONE);
                ((TitleViewHolder) holder).titleView.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // These viewType numbers match the ones returned by getItemViewType.
        if (viewType == 1) {
            return new BrandColorViewHolder(inflater
                    .inflate(R.layout.drawing_cell_item_brand_color_view, parent, false));
        } else if (viewType == 2) {
            return new TitleViewHolder(inflater
                    .inflate(R.layout.drawing_cell_item_color_title_view, parent, false));
        }
        return new CommonColorViewHolder(inflater
                .inflate(R.layout.drawing_cell_item_common_color_view, parent, false));
    }

    /**
     * Moves selectedColor to the front of the recents without changing the list size: an existing
     * entry is moved, otherwise the last entry is dropped. Example with no leading item and
     * recents A-F: selecting C removes position 3 and inserts at 1, giving C,A,B,D,E,F; selecting
     * a new X removes F at position 6 instead.
     */
    public void promoteSelectedToRecent() {
        ColorItem item = new ColorItem(selectedColor);
        int index = recentColors.indexOf(item);
        // Nothing to do for color 0 or when the color is already first.
        if (selectedColor == 0 || index == 0) {
            return;
        }
        int preOffset = hasLeadingItem ? 2 : 1;
        index = index >= 0 ? index : recentColors.size() - 1;
        recentColors.remove(index);
        notifyItemRemoved(preOffset + index);
        recentColors.add(0, item);
        notifyItemInserted(preOffset);
    }

    /**
     * Positions use the index from before the removal, while getItemCount is read after it.
     */
    public void removeBrandColor(int index) {
        if (index < 0) {
            return;
        }
        brandColors.remove(index);
        int oldIndex = (hasLeadingItem ? 2 : 1) + recentColors.size() + 1 + index;
        notifyItemRemoved(oldIndex);
        // Going from MAX_BRAND down to MAX_BRAND - 1 brings the trailing slot back, inserted right
        // after the last user color.
        if (brandColors.size() == MAX_BRAND - 1) {
            notifyItemInserted((hasLeadingItem ? 2 : 1) + recentColors.size() + 1 + brandColors.size());
        }
        notifyItemRangeChanged(oldIndex, getItemCount() - oldIndex);
        brandsDirty = true;
    }

    public void saveColors() {
        // 持久化选择颜色
        SharedPreferences.Editor editor = getPreferences().edit();
        StringBuffer buf = null;
        // The record is rebuilt from the stored string, not from recentColors, and only when the
        // selection is non-zero and has moved away from initialColor.
        if (selectedColor != 0 && initialColor != selectedColor) {
            // 保存最近使用
            buf = new StringBuffer();
            String prevColors = getPreferences().getString("record", "");
            String[] prevEntries = prevColors.split(",");
            if (prevEntries.length > 0) {
                // 把当前选择的颜色放到开头
                buf.append("" + selectedColor);
                // 加载其他保留的记录
                int maxLen = Math.min(prevEntries.length, MAX_RECORD) - 1;
                // Keeps the selected color followed by at most MAX_RECORD - 1 earlier entries,
                // dropping a repeat of the selection. Example: stored A..H gives maxLen 6, so the
                // record becomes S,A,B,C,D,E,F, or one entry shorter when S was among them; an
                // empty store yields just S.
                for (int i = 0; i < maxLen; i++) {
                    if (("" + selectedColor).equals(prevEntries[i])) {
                        continue;
                    }
                    buf.append("," + prevEntries[i]);
                }
            } else {
                for (int i = 0, count = recentColors.size(); i < count; i++) {
                    if (i > 0) {
                        buf.append(",");
                    }
                    buf.append("" + recentColors.get(i));
                }
            }
            editor.putString("record", buf.toString());
        }
        // User colors are joined by color value in list order whenever any of them changed.
        if (brandsDirty) {
            buf = new StringBuffer();
            for (int i = 0, count = brandColors.size(); i < count; i++) {
                if (i > 0) {
                    buf.append(",");
                }
                buf.append("" + brandColors.get(i).color);
            }
            editor.putString("brands", buf.toString());
        }
        // buf is non-null only when at least one key was put, so the asynchronous apply runs only
        // when something changed.
        if (buf != null) {
            editor.apply();
        }
    }

    /**
     * Refreshes the "brands" title, every user color and, below MAX_BRAND, the trailing slot; the
     * range starts at the title's position, which is the offset plus the number of recents.
     */
    public void setEditMode(boolean editMode) {
        if (this.editMode == editMode) {
            return;
        }
        this.editMode = editMode;
        notifyItemRangeChanged((hasLeadingItem ? 2 : 1) + recentColors.size()
                , brandColors.size() + (brandColors.size() < MAX_BRAND ? 2 : 1));
    }

    public void setSelectedColor(int color) {
        int old = selectedColor;
        if (old == color) {
            return;
        }
        selectedColor = color;
        // 更新颜色
        int count = getItemCount();
        Object obj;
        // Starts at 1 to skip the position 0 placeholder. It skips titles and type -1 slots, and
        // refreshes only the cells showing the old or new color so their selection state redraws;
        // the color is then moved to the front of the recents.
        for (int i = 1; i < count; i++) {
            obj = getItem(i);
            if (obj == null || !(obj instanceof ColorItem)) {
                continue;
            }
            ColorItem item = (ColorItem) obj;
            if (item.type == -1) {
                continue;
            }
            if (item.color == color || item.color == old) {
                notifyItemChanged(i);
            }
        }
        // 选择颜色放在首位
        promoteSelectedToRecent();
    }
}
