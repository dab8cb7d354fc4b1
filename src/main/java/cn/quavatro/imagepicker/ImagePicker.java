/*
 * Collects picker options into a Config through chained setters, then hands that Config to
 * ImagePickerActivity, which keeps it in a static field for the picking session. A request only
 * starts when an engine, a query and a positive maximum are set. When a callback is given, it
 * receives the selection directly; otherwise the result comes back through onActivityResult. The
 * selection list passed to setSelect is stored by reference and edited in place while the user
 * picks.
 */
package cn.quavatro.imagepicker;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import cn.quavatro.imagepicker.entity.MediaItemEntity;
import cn.quavatro.imagepicker.model.AlbumModel;

import java.util.ArrayList;

public class ImagePicker {
    private Config config = new Config();

    public static ImagePicker newBuilder() {
        return new ImagePicker();
    }

    private ImagePicker(){

    }

    public ImagePicker setMaxNum(int num){
        config.setMax(num);
        return this;
    }

    public ImagePicker setImageEngine(ImageEngine engine){
        config.setEngine(engine);
        return this;
    }

    public ImagePicker setSelect(ArrayList<MediaItemEntity> selects){
        config.setSelects(selects);
        return this;
    }

    public ImagePicker setQuery(int type, long limitImageSize, long limitVideoSize, String mimeType){
        config.setQuery(new AlbumModel.QueryConfig(type,mimeType,limitImageSize,limitVideoSize));
        return this;
    }

    /**
     * The image and video shortcuts pass zero for the other type's size limit, and the no-argument
     * forms pass zero and a null MIME type.
     */
    public ImagePicker setImageQuery(long limitImageSize, String mimeType){
        return setQuery(AlbumModel.QueryConfig.TYPE_IMAGE,limitImageSize,0,mimeType);
    }

    public ImagePicker setImageQuery(){
        return setImageQuery(0,null);
    }

    public ImagePicker setVideoQuery(long limitVideoSize, String mimeType){
        return setQuery(AlbumModel.QueryConfig.TYPE_VIDEO,0,limitVideoSize,mimeType);
    }

    public ImagePicker setVideoQuery(){
        return setVideoQuery(0,null);
    }

    /**
     * 选择图片并回调
     * */
    public boolean request(Context context,ImagePickerActivity.Callback callback){
        // A plain Context cannot receive activity results, so this form refuses to start without a
        // callback and returns false.
        if(context==null||!config.isValid()||callback==null) return false;
        config.setCallback(callback);
        return ImagePickerActivity.start(context,config);
    }

    /**
     * 选择图片并回调
     * */
    public boolean request(Fragment fragment, ImagePickerActivity.Callback callback){
        // A null callback is allowed here; the picker is then started for a result with
        // ImagePickerActivity.REQUEST_CODE.
        if(fragment==null||!config.isValid()) return false;
        config.setCallback(callback);
        return ImagePickerActivity.start(fragment,config);
    }

    /**
     * 选择图片并回调
     * */
    public boolean request(Activity activity, ImagePickerActivity.Callback callback){
        if(activity==null||!config.isValid()) return false;
        config.setCallback(callback);
        return ImagePickerActivity.start(activity,config);
    }

    /**
     * 选择图片并onActivityResult回调
     * */
    public boolean request(Fragment fragment){
        return request(fragment,null);
    }

    /**
     * 选择图片并onActivityResult回调
     * */
    public boolean request(Activity activity){
        return request(activity,null);
    }




    public static class Config {

        private ImagePickerActivity.Callback callback;
        private ArrayList<MediaItemEntity> selects;
        private AlbumModel.QueryConfig query;
        private ImageEngine engine;
        private int max;

        private Config(){

        }

        private Config(int max,AlbumModel.QueryConfig query,ImageEngine engine,ArrayList<MediaItemEntity> selects){
            this.max = max;
            this.query = query;
            this.engine = engine;
            this.selects = selects;
        }

        public ImagePickerActivity.Callback getCallback() {
            return callback;
        }

        public void setCallback(ImagePickerActivity.Callback callback) {
            this.callback = callback;
        }

        public ArrayList<MediaItemEntity> getSelects() {
            // Created lazily, so callers and both activities never get null and can add to the
            // list directly.
            if(selects==null) selects = new ArrayList<>();
            return selects;
        }

        public void setSelects(ArrayList<MediaItemEntity> selects) {
            this.selects = selects;
        }

        public ImageEngine getEngine() {
            return engine;
        }

        public void setEngine(ImageEngine engine) {
            this.engine = engine;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public AlbumModel.QueryConfig getQuery() {
            return query;
        }

        public void setQuery(AlbumModel.QueryConfig query) {
            this.query = query;
        }

        public boolean isValid(){
            // For example, setMaxNum(0) or a missing setImageEngine call makes every request
            // return false without starting anything.
            return engine!=null&&query!=null&&max>0;
        }


    }
}
