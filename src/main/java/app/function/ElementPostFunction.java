/*
 * Posts one Layer to the server as an element and returns the id the server replies with. apply
 * first checks login, the element-post permission and the layer. It then takes a clone of the
 * layer, renders and uploads a thumbnail through createThumbnail, and builds a description through
 * buildDescription. Finally it sends everything in one blocking call. A missing thumbnail is fatal
 * only when elementId is below 1.
 */
package app.function;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import app.drawing2.Layer;
import app.editor.group.DrawingLayer;
import app.editor.group.GroupLayer;
import app.text.TextElement;

import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivity;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.storage.BackupFileSource;
import app.util.HashUtils;

import retrofit2.Response;



import app.resources.AppContext;
import app.manager.ServiceLocator;
import app.geometry.DensityUtil;
import app.upload.FileUploader;
import app.account.AccountManager;
import app.api.ApiClient;
import app.api.ElementApi;

public class ElementPostFunction implements Function<Layer,Long> {
    /**
     * Passed as is to the post call; a value below 1 also makes a thumbnail mandatory.
     */
    public final long elementId;

    public ElementPostFunction(long elementId) {
        this.elementId = elementId;
    }

    /**
     * Renders the layer 256 pixels wide, writes it as WebP at quality 75 to a temp file, uploads
     * it and returns its URL; returns null for a null layer or when saving or uploading fails.
     */
    public final String createThumbnail(Layer layer){
        if(layer == null){
            return null;
        }
        DrawingLayer work = layer.getLayer();
        // Scale that maps the layer width onto 256 pixels; the bitmap height uses the same scale,
        // so the aspect ratio is kept.
        float ratio = 256 / work.getW();
        Bitmap bitmap = Bitmap.createBitmap(256,(int)(work.getH()* ratio), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        matrix.setScale(ratio,ratio);
        canvas.setMatrix(matrix);
        layer.draw(canvas,false,false,null);


        // The name hashes the current time plus a random number from 1000 to 9998, so calls close
        // together are unlikely to share a temp file.
        File cache = new File(ServiceLocator.get(BackupFileSource.class).getDir(AppContext.getContext(),"temp") ,
                HashUtils.md5((System.currentTimeMillis() +"_"+ (new Random().nextInt(8999) + 1000))) + ".webp");
        String image = null;
        // WEBP_LOSSY exists only from Android R (API 30); older versions use the plain WEBP
        // format.
        if(DensityUtil.saveBitmap(cache, bitmap, 75, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Bitmap.CompressFormat.WEBP_LOSSY:Bitmap.CompressFormat.WEBP)){
            // Upload errors are swallowed so the method returns null, and apply decides whether
            // that is fatal.
            try {
                image = FileUploader.get("app")
                        .upload(cache,null,"thumb/element","image/webp")
                        .getUrl();
            } catch (Exception ignored) {
            }
        }
        // The bitmap and temp file are released whether or not the upload worked.
        if(!bitmap.isRecycled()){
            bitmap.recycle();
        }
        if(cache.exists()){
            cache.delete();
        }
        return image;
    }
    /**
     * Joins the layer's name, a text element's value and, recursively, every child of a group,
     * then strips all whitespace and <br/> tags. For example, a group named "Card" holding an
     * unnamed text "Hi there" gives "CardHithere"; a null layer gives "".
     */
    public final String buildDescription(DrawingLayer layer){
        StringBuffer buffer = new StringBuffer();
        if(layer != null){
            if(!TextUtils.isEmpty(layer.getName())){
                buffer.append(layer.getName());
            }
            if(layer instanceof TextElement){
                buffer.append(((TextElement) layer).getVal());
            }else if(layer instanceof GroupLayer){
                List<DrawingLayer> items = ((GroupLayer) layer).getLayers();
                for (int i = 0, size = items.size(); i < size; i++){
                    buffer.append( buildDescription(items.get(i)));
                }
            }

        }
        return buffer.toString().replaceAll("\\s|<br/>","");
    }

    @Override
    public Long apply(@NonNull Layer data) throws Exception {
        Context context = AppContext.getContext();
        if(!UserAuthorizeActivity.checkLogin(context,null)){
            throw new Exception(AppContext.getString(R.string.string_msg_post_login_operation));
        }
        if(!AccountManager.getInstance().hasPermission("app:resource_element:post")){
            throw new Exception(AppContext.getString(R.string.string_msg_user_has_no_permission));
        }
        // These checks run before any rendering or network work, so a refused request has no side
        // effects.
        if(data == null || !data.getLayer().isValid()){
            throw new Exception(AppContext.getString(R.string.string_msg_invalid_layer));
        }
        // The clone returned by cloneLayer is what gets posted with its position reset to 0,0; the
        // thumbnail is still drawn from data.
        DrawingLayer layer = data.cloneLayer();
        layer.setX(0);
        layer.setY(0);

        // 获取缩略图
        String thumb = createThumbnail(data);
        if(elementId < 1 && TextUtils.isEmpty(thumb)){
            throw new Exception(AppContext.getString(R.string.string_msg_thumb_gen_error));
        }
        // 构造提交的参数数据
        Map<String ,Object> params = new ArrayMap<>();
        params.put("data",layer);
        params.put("md5", DensityUtil.md5(layer));
        // Whole-number width times 100 over height, e.g. 300 wide by 200 high gives 150.
        params.put("ratio", ((int)layer.getW())*100/layer.getH());
        params.put("descr",buildDescription(layer));
        if(!TextUtils.isEmpty(thumb)){
            params.put("thumb",thumb);
        }
        // execute() blocks the calling thread, so this step has to run off the main thread.
        Response<ResultModel<Long>> response = ApiClient.create(ElementApi.class).postElement(elementId,params).execute();
        // A non-2xx response and an empty body both become the connection error; a nonzero code
        // becomes the server's message or a generic one.
        ResultModel<Long> result = response.isSuccessful() ? response.body() : null;
        if(result == null ){
            throw new Exception(AppContext.getString(R.string.string_msg_connect_server_error));
        }else if(result.getCode() != 0){
            throw new Exception(TextUtils.isEmpty(result.getMsg()) ? AppContext.getString(R.string.string_msg_data_load_error) :result.getMsg());
        }
        // Clears the cached raw data stored under the id the server returned, which need not equal
        // elementId.
        App.getInstance2().getCache().delete("template:raw:data:element:"+ result.getData());
        return result.getData();
    }
}
