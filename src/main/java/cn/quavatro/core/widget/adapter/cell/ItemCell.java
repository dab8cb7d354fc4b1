package cn.quavatro.core.widget.adapter.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * One kind of list item: creates the holder for its model type and binds a model to it. The
 * model type is the first type argument, and an adapter asks isModelView to pick the cell.
 */
public abstract class ItemCell<T, VH extends ItemCell.ViewHolder> {

    /**
     * Weight of a full row. Grid layouts divide by it, so a weight of 150 takes half the columns.
     */
    public static final int DEFAULT_SPAN_WEIGHT = 300;

    private Class<?> mModelClass = null;

    /**
     * Resolves T through the class hierarchy once and caches it. A type variable that no
     * subclass binds falls back to its bound.
     */
    public Class<?> getModelClass() {
        if (mModelClass == null) {
            mModelClass = resolveModelClass(this.getClass());
        }
        return mModelClass;
    }

    private static Class<?> resolveModelClass(Class<?> cls) {
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        while (cls != null && cls != ItemCell.class) {
            Type superType = cls.getGenericSuperclass();
            Class<?> superClass = cls.getSuperclass();
            if (superType instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] vars = superClass.getTypeParameters();
                for (int i = 0; i < vars.length && i < args.length; i++) {
                    Type arg = args[i];
                    if (arg instanceof TypeVariable && bindings.containsKey(arg)) {
                        arg = bindings.get(arg);
                    }
                    bindings.put(vars[i], arg);
                }
            }
            cls = superClass;
        }
        return rawClass(bindings.get(ItemCell.class.getTypeParameters()[0]));
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof TypeVariable) {
            Type[] bounds = ((TypeVariable<?>) type).getBounds();
            return bounds.length > 0 ? rawClass(bounds[0]) : Object.class;
        }
        if (type instanceof GenericArrayType) {
            return Object[].class;
        }
        return Object.class;
    }

    /**
     * 根据对象判断是否由该单元展示
     */
    public boolean isModelView(Object item) {
        return getModelClass().isInstance(item);
    }

    /**
     * Binds through the typed onBindViewHolder; the adapter has already matched the item.
     */
    @SuppressWarnings("unchecked")
    public void getView(ViewHolder holder, Object item, int position) {
        onBindViewHolder((VH) holder, (T) item, position);
    }

    /**
     * 取出单元在网格中占多少权重，默认全铺满
     */
    public int getSpanCountWeight() {
        return DEFAULT_SPAN_WEIGHT;
    }

    /**
     * Called when the adapter that holds this cell is destroyed.
     */
    public void clear() {
    }

    public abstract ViewHolder onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH holder, T item, int position);

    /**
     * Inflates a layout against the list without attaching it.
     */
    public static View inflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public static View inflate(ViewGroup parent, int layoutId) {
            return ItemCell.inflate(parent, layoutId);
        }

        /**
         * Called when the holder's view is attached to the window.
         */
        public void attached() {
        }

        /**
         * Called when the holder's view is detached from the window.
         */
        public void detached() {
        }

        /**
         * True makes the item take a whole row in a staggered grid.
         */
        public boolean isSpanFull() {
            return false;
        }
    }
}
