/*
 * Adapter for a form described by JSON objects, each with a "type", "key", "name", an optional
 * "hint" and a current "val". getItemViewType looks the type up in types to choose a text row, an
 * image row or an empty placeholder. bind shows "name" as a label, and each holder shows "val".
 * fillValues writes saved values into the objects before display, and collectValues reads them
 * back into the same key to {"val": ...} map shape, so for non-empty values the two mirror each
 * other.
 */
package cn.quavatro.xinyu.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.display.DisplayUtils;

public class MagicFormAdapter extends SimpleRecyclerAdapter<JSONObject, MagicFormAdapter.ViewHolder> {

    /**
     * The index plus one is the view type, so "text" is 1 and "image" is 2; a new entry here needs
     * a matching case in onCreateViewHolder.
     */
    public final String[] types = new String[]{"text","image"};

    /**
     * Expects values keyed by each item's "key" with the value under "val". For example, {"title":
     * {"val": "Hello"}} sets "val" to "Hello" on the item whose key is "title". Items without a
     * key, or with no matching entry, are left as they are. The JSON objects are changed in place.
     */
    public void fillValues(HashMap<String, HashMap<String, String>> values) {

        if(values==null||getItemCount()<1){
            return ;
        }
        for (int i = 0,iMax=getItemCount();i<iMax;i++){
            JSONObject object = getItem(i);
            String key = null;
            if(object!=null&&object.has("key")){
                key = object.optString("key");
            }
            if(!TextUtils.isEmpty(key)&&values.containsKey(key)){
                HashMap<String,String> value = values.get(key);
                if(value!=null&&value.containsKey("val")){
                    try {
                        object.putOpt("val",value.get("val"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Rebinds every row, since any number of items may have changed.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType==1){
            return new MagicFormAdapter.TextViewHolder(getLayoutInflater(parent).inflate(R.layout.cell_item_magic_form_text, parent, false));
        }else if(viewType==2){
            return new MagicFormAdapter.ImageViewHolder(getLayoutInflater(parent).inflate(R.layout.cell_item_magic_form_image, parent, false));
        }else{
            // Unknown or missing types get an empty TextView that shows nothing.
            return new MagicFormAdapter.NullViewHolder(new TextView(parent.getContext()));
        }
    }

    public HashMap<String, HashMap<String, String>> collectValues() {
        HashMap<String, HashMap<String, String>> values = new HashMap<>();
        for (int i = 0, iMax = getItemCount(); i < iMax; i++) {
            JSONObject object = getItem(i);
            if(object!=null){
                String key = object.optString("key");
                // Missing or empty values are skipped, so a field left blank is absent from the
                // result rather than stored as an empty string.
                String value = object.optString("val","");
                if(!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(value)){
                    HashMap<String,String> valueMap = new HashMap<>();
                    valueMap.put("val",value);
                    values.put(key,valueMap);
                }
            }
        }
        return values;
    }

    public static abstract class ViewHolder extends RecyclerView.ViewHolder  {
        public TextView nameView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
        }

        /**
         * Marked final so every row goes through the label step; a colon is appended, so a name of
         * "Title" shows as "Title:".
         */
        public final void bind(JSONObject object){
            if(nameView!=null&&object.has("name")){
                nameView.setText(object.optString("name","")+":");
            }
            bindValue(object);
        }

        public abstract void bindValue(JSONObject object);

    }

    public static class TextViewHolder extends ViewHolder  {
        public TextView valueView;
        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
            valueView = itemView.findViewById(R.id.text);
        }

        @Override
        public void bindValue(JSONObject object){
            // A missing hint or value becomes an empty string, so a recycled row does not keep old
            // text.
            String hint = object.optString("hint",null);
            valueView.setHint(TextUtils.isEmpty(hint)?"":hint);
            String value = object.optString("val",null);
            valueView.setText(TextUtils.isEmpty(value)?"":value);
        }
    }

    public static class ImageViewHolder extends ViewHolder  {
        public FrameLayout imageContainer;
        public ImageView imageView;
        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageContainer = itemView.findViewById(R.id.image_container);
            // The image view is created to fill the container and is then added to it in code.
            imageView = App.getInstance().getResourceCache().createViewWithScale(imageContainer,
                    -1,-1,1.0F, DisplayUtils.dp2px(3.0F), ImageView.ScaleType.FIT_CENTER);
            imageContainer.addView(imageView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public void bindValue(JSONObject object){
            String value = object.optString("val",null);
            if(TextUtils.isEmpty(value)){
                App.getInstance().getResourceCache().loadUriWithRatio(imageView,Uri.parse("res://"+imageView.getContext().getPackageName()+"/2131558425"),1.0F,false);
            }else{
                App.getInstance().getResourceCache().loadUriWithRatio(imageView,Uri.parse(value),1.0F,false);
            }
        }
    }

    public static class NullViewHolder extends ViewHolder  {

        /**
         * Its plain TextView has no child with the name id, so nameView stays null and bind shows
         * no label.
         */
        public NullViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bindValue(JSONObject object){

        }
    }

    @Override
    public  int getItemViewType(int position) {
        JSONObject object = getItem(position);
        int type = 0;
        // A null item or a missing "type" gives null, which matches no entry and yields 0.
        String typeString = object!=null?object.optString("type", null):null;
        for (int i=0,iMax=types.length;i<iMax;i++){
            if(types[i].equals(typeString)){
                return i+1;
            }
        }
        return type;
    }

}
