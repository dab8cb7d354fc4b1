/*
 * Serializable holder that groups image strings and mood entries (string maps) under a type key.
 * Each add method merges new entries into the list for that key.
 */
package cn.quavatro.xinyu.module.bean.poster;

import android.text.TextUtils;

import cn.quavatro.base.bean.common.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;

public class ProducerDataBean extends BaseBean {
    private static final long serialVersionUID = -6500780149656457756L;

    private HashMap<String, ArrayList<String>> image;

    private HashMap<String, ArrayList<HashMap<String, String>>> moods;

    public HashMap<String, ArrayList<String>> getImage() {
        return image;
    }

    public HashMap<String, ArrayList<HashMap<String, String>>> getMoods() {
        return moods;
    }

    public void setImage(HashMap<String, ArrayList<String>> image) {
        this.image = image;
    }

    public void setMoods(HashMap<String, ArrayList<HashMap<String, String>>> moods) {
        this.moods = moods;
    }

    /**
     * Ignores an empty type and a null or empty list. The first list for a key is stored as given,
     * so later calls append into the caller's own list. For example, addImage("a",[x]) then
     * addImage("a",[y]) leaves image["a"] as [x,y].
     */
    public void addImage(String type, ArrayList<String> datas){
        if(TextUtils.isEmpty(type) || datas == null || datas.size() < 1){
            return;
        }
        if(this.image == null){
            this.image = new HashMap<>();
        }
        ArrayList<String> old = this.image.get(type);
        if(old == null){
            this.image.put(type, datas);
        }else{
            old.addAll(datas);
        }
    }

    /**
     * Same rules as addImage: no-op on empty input, lazy map creation, and appending into the
     * first stored list for the key.
     */
    public void addMoods(String type, ArrayList<HashMap<String, String>> datas){
        if(TextUtils.isEmpty(type) || datas == null || datas.size() < 1){
            return;
        }
        if(this.moods == null){
            this.moods = new HashMap<>();
        }
        ArrayList<HashMap<String, String>> old =  this.moods.get(type);
        if(old == null){
            this.moods.put(type, datas);
        }else{
            old.addAll(datas);
        }
    }
}
