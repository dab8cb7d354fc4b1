/*
 * Loads one kind of resource by key, checking an in-memory LRU cache, then a file in a per-type
 * directory, and downloading only when both miss. Subclasses supply the type name, cache size and
 * the conversion from file to object. load builds a LoaderTask that does the lookup and download
 * off the main thread and hands the result to a weakly held ResourceView.
 */
package cn.quavatro.drawing.board.resource;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.LruCache;

import cn.quavatro.base.ContextHolder;
import cn.quavatro.base.core.net.NetWork;
import cn.quavatro.drawing.board.utils.Constant;
import cn.quavatro.drawing.board.utils.ZipUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class ResourceLoader<T> {

    private File mDownloadDir;
    /**
     * Created lazily with getMaxCacheNum as its maximum; since sizes are not overridden, that is a
     * count of entries.
     */
    private LruCache<String,T> mMemoryCache;

    public LoaderTask load(String key, ResourceView<T> view) {
        return load(null,key, view);
    }

    public LoaderTask load(String url, String key, ResourceView<T> view) {
        return new LoaderTask(view,this,key,url);
    }

    protected T loadResource(final String key){

        // Locks on the key object, so only callers passing the same String instance are
        // serialised.
        synchronized (key){

            T bean=getCache(key);
            if(bean != null){
                return bean;
            }

            // Only an existing file is read; a missing file returns null so LoaderTask knows to
            // download.
            File resource=getResourceFile(key,true);
            if(resource == null){
                return null;
            }

            bean=getResourceData(resource);
            if(bean != null){
                setCache(key,bean);
            }

            return bean;
        }

    }

    protected void setCache(String key, T bean) {
        // A maximum of zero or less turns caching off, and getCache then always returns null.
        if(getMaxCacheNum() <= 0){
            return;
        }
        if(bean == null){
            getMemoryCache().remove(key);
            return;
        }
        getMemoryCache().put(key,bean);
    }

    protected T getCache(String key) {
        return getMaxCacheNum() < 1 ? null : getMemoryCache().get(key);
    }

    protected abstract T getResourceData(File file);

    protected File getResourceFile(String key){
        return getResourceFile(key,true);
    }

    protected File getResourceFile(String key, boolean mustExists){
        File dir=getDownloadDir();
        if(dir == null){
            return null;
        }
        File file=new File(dir,getResourceFileName(key));
        if(mustExists && !file.exists()){
            return null;
        }
        return file;
    }

    protected String getResourceFileName(String key){
        return key;
    }

    protected String getDownloadUrl(String key) {
        // The URL is host, type, a slash and the file name, or the key with ".zip" when the loader
        // downloads zips.
        return getDownloadHost()+getResourceType()+"/"+(isDownloadZipFile(null) ? key+".zip" : getResourceFileName(key));
    }

    protected String getDownloadHost(){
        return Constant.getStaticResourceHost();
    }

    protected abstract String getResourceType();

    protected abstract int getMaxCacheNum();

    protected boolean isDownloadZipFile(String key){
        return false;
    }

    protected void destory(){
        if(mMemoryCache != null){
            mMemoryCache.evictAll();
            mMemoryCache=null;
        }
        mDownloadDir=null;
    }

    private File getDownloadDir() {
        if(this.mDownloadDir == null){
            // External app storage is preferred when mounted; otherwise, or if it yields null, the
            // internal files area is used.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                mDownloadDir=ContextHolder.getContext().getExternalFilesDir(getResourceType());
            }
            if(mDownloadDir == null){
                mDownloadDir=ContextHolder.getContext().getFileStreamPath(getResourceType());
            }
            if(mDownloadDir != null && !mDownloadDir.exists() && !mDownloadDir.mkdirs()){
                // A directory that cannot be created is dropped, so the next call tries again
                // instead of caching a bad path.
                mDownloadDir=null;
            }
        }
        return this.mDownloadDir;
    }

    private LruCache<String,T> getMemoryCache(){
        if(this.mMemoryCache == null){
            this.mMemoryCache=new LruCache(getMaxCacheNum());
        }
        return this.mMemoryCache;
    }

    public interface ResourceView<T>{
        void setResource(T res);
    }

    public static class LoaderTask extends AsyncTask<Object,Void,Object>{

        /**
         * Both references are weak so a pending task keeps neither the view nor the loader alive.
         */
        private WeakReference<ResourceView> mView;
        private WeakReference<ResourceLoader> mLoader;
        private String mResourceKey;
        private String mResourceUrl;

        public LoaderTask(ResourceView view, ResourceLoader loader, String resourceKey) {
            this(view,loader,resourceKey,null);
        }

        public LoaderTask(ResourceView view, ResourceLoader loader, String resourceKey,String resourceUrl) {
            this.mView=new WeakReference<>(view);
            this.mResourceKey=resourceKey;
            this.mLoader=new WeakReference<>(loader);
            this.mResourceUrl=resourceUrl;
        }

        @Override
        protected Object doInBackground(Object... param) {
            final ResourceLoader loader=mLoader.get();
            // A collected loader, a cancelled task or a null key yields null without touching disk
            // or network.
            if(loader == null || isCancelled() || mResourceKey == null){
                return null;
            }

            Object value=loader.loadResource(mResourceKey);
            if(value != null || isCancelled()){
                return value;
            }

            final boolean downloadZip=loader.isDownloadZipFile(mResourceUrl);
            // mResourceUrl is used only if it starts with "http" in any case; otherwise the loader
            // builds the URL, and the target file need not exist yet.
            File downloadFile=NetWork.get().download(!TextUtils.isEmpty(mResourceUrl) && mResourceUrl.toLowerCase().startsWith("http") ? mResourceUrl : loader.getDownloadUrl(mResourceKey), loader.getResourceFile(downloadZip ? mResourceKey+".zip" : mResourceKey,false));
            // A failed download, cancellation or failed unzip all give null.
            if(downloadFile == null || isCancelled() || (downloadZip && !ZipUtil.unzip(downloadFile))){
                value=null;
            }else if(!isCancelled()){
                value=loader.loadResource(mResourceKey);
            }

            // The zip is deleted after unpacking, whether or not loading then succeeded.
            if(downloadZip && downloadFile != null && downloadFile.exists()){
                downloadFile.delete();
            }

            return value;
        }

        @Override
        protected void onPostExecute(Object result) {
            ResourceView view=mView.get();
            if(view == null){
                return;
            }
            // Reached only when the task was not cancelled, and delivers null results too so the
            // view can react to failure.
            view.setResource(result);
        }
    }

}
