/*
 * Gets an image onto a temporary storage location and runs segmentation on it through the REST
 * API. uploadCompressed downloads a remote source first. It then copies or compresses the file
 * into a local temporary file, asks the API for a temporary upload target (URL, method and
 * headers), sends the file there and returns that URL. Each segment method uploads its input
 * through uploadCompressed unless the input is already an http URL on the expected storage host.
 * It then posts the URL as the form field image and unwraps the ResultModel, throwing on a null
 * result or a nonzero code.
 */
package net.zallario;

import androidx.annotation.NonNull;
import android.net.Uri;

import cn.quavatro.core.bean.ResultModel;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.Map;
import java.util.UUID;


import app.api.ApiClient;
import api.BaseApiClient;

import app.resources.AppContext;

import app.storage.BackupFileSource;
import app.image.ImageCompressor;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.manager.ServiceLocator;

import app.util.FileUtils;
import app.util.HashUtils;

import vision.result.BaseResult;
import vision.result.OssTempData;
import vision.result.SegmentBodyResult;

public class OssUploader extends RestApiClient {

    public OssUploader() {
    }

    public OssUploader(@NonNull String apiBaseUrl) {
        super(apiBaseUrl);
    }

    /**
     * 上传压缩后的文件到OSS临时空间
     *
     * @param uploadUri 文件来源地址
     * @param max_w     宽最大不超过
     * @param max_h     高不超过
     * @param max_len   大小不超过
     * @return 上传后的地址
     * @throws Exception 读取、压缩或上传错误
     */
    public String uploadCompressed(String uploadUri, int max_w, int max_h, long max_len) throws Exception {
        // Name is the MD5 of a random UUID and the time, so concurrent calls get separate files;
        // removed once the PUT completes or an earlier step fails.
        File tmp = new File(
                ServiceLocator.get(BackupFileSource.class)
                        .getDir(AppContext.get(), "upload")
                , HashUtils.md5(
                "oss_temp:" + UUID.randomUUID().toString() + ":" + System.currentTimeMillis()
        ));
        // Set only when the source is remote. After the download, the source URI is replaced by
        // this file's URI, so the copy and compress steps below read a local file.
        File network_tmp = null;
        if (uploadUri.startsWith("http")) {
            //先下载资源
            network_tmp = new File(
                    ServiceLocator.get(BackupFileSource.class)
                            .getDir(AppContext.get(), "upload")
                    , HashUtils.md5(
                    "oss_temp:" + UUID.randomUUID().toString() + ":" + System.currentTimeMillis()
            ) + ".tmp");
            if (ApiClient.getInstance().download(uploadUri, network_tmp) == null) {
                throw new Exception("获取网络资源出错!");
            }
            uploadUri = Uri.fromFile(network_tmp).toString();
        }
        // When both limits are under 10 (for example 0 and 0), compression is skipped and the
        // bytes are copied as they are; if either limit is 10 or more, the compress branch runs.
        if (max_w < 10 && max_h < 10) {
            //尺寸限制过小时直接复制
            if (!FileUtils.copy(AppContext.get(), tmp,
                    Uri.parse(uploadUri))) {
                // The downloaded file is deleted on both the failure and the success path of this
                // step, since the later steps read only tmp.
                if (network_tmp != null && network_tmp.exists()) {
                    network_tmp.delete();
                }
                throw new Exception("Uri读取失败!");
            }
            if (network_tmp != null && network_tmp.exists()) {
                network_tmp.delete();
            }
        } else {
            if (!ServiceLocator.get(ImageCompressor.class)
                    .compress(Uri.parse(uploadUri), tmp,
                            max_w, max_h, max_len)) {
                if (network_tmp != null && network_tmp.exists()) {
                    network_tmp.delete();
                }
                throw new Exception("资源压缩失败!");
            }
            if (network_tmp != null && network_tmp.exists()) {
                network_tmp.delete();//压缩完成后删除下载的临时文件
            }
        }
        //获取授权临时地址
        ResultModel<OssTempData> ret_temp = request("GET", "vision/common/customer_oss_temp", null, null,
                new TypeToken<ResultModel<OssTempData>>() {
                });
        if (ret_temp == null) {
            tmp.delete();
            throw new Exception("网络请求失败!");
        }
        // A nonzero code means the server refused; its message becomes the exception text, and a
        // null message becomes "null" through the concatenation.
        if (ret_temp.getCode() != 0) {
            tmp.delete();
            throw new Exception(ret_temp.getMsg() + "");
        }
        Request.Builder req = new Request.Builder().url(ret_temp.getData().getUrl());
        if (ret_temp.getData().getHeaders() != null) {
            for (Map.Entry<String, String> nv : ret_temp.getData().getHeaders().entrySet()) {
                // Headers with a null name are skipped; each of the rest replaces any earlier
                // value under the same name.
                if (nv.getKey() == null) continue;
                req.header(nv.getKey(), nv.getValue());
            }
        }
        // The body carries no media type; the method and the URL both come from the server's
        // response.
        RequestBody body = RequestBody.create(null, tmp);
        req.method(ret_temp.getData().getMethod(), body);
        Response response;
        try {
            // The finally block deletes tmp whether the call returns or throws.
            response = ApiClient.getInstance().getClient().newCall(req.build()).execute();
        } finally {
            if (tmp.exists())
                tmp.delete();//删除压缩图
        }
        // The response is closed before its status is read; isSuccessful checks only that the
        // status code is in the 2xx range.
        response.close();
        if (!response.isSuccessful()) {
            throw new Exception("文件转换失败!");
        }
        // The returned address is the same URL the file was sent to.
        return ret_temp.getData().getUrl();
    }

    /**
     * 人像分割
     *
     * @param bodyImg 人身图片
     * @throws Exception 网络识别出错
     */
    public SegmentBodyResult segmentBody(String bodyImg) throws Exception {
        if (bodyImg == null || bodyImg.isEmpty()) {
            throw new Exception("uri is Empty!");
        } else if (!bodyImg.startsWith("http") || !bodyImg.contains("oss-cn-shanghai.aliyuncs.com")) {
            // Inputs that are not http, or are http on another host, are first uploaded at no more
            // than 1280 by 1280 and 3 MiB (3145728 bytes).
            bodyImg = uploadCompressed(bodyImg, 1280, 1280, 3145728);
        }
        //调用接口
        ResultModel<SegmentBodyResult> seg_result = request("POST", "vision/prinolia/segment_body",
                new BaseApiClient.FormBuilder().add("image", bodyImg).build(),
                null,
                new TypeToken<ResultModel<SegmentBodyResult>>() {
                });
        if (seg_result == null) {
            throw new Exception("网络请求失败!");
        }
        // Any code other than 0 throws with the server's message.
        if (seg_result.getCode() != 0)
            throw new Exception(seg_result.getMsg() + "");
        return seg_result.getData();
    }

    /**
     * 商品分割
     *
     * @param bodyImg 物品图片
     * @throws Exception 网络识别出错
     */
    public BaseResult segmentCommodity(String bodyImg) throws Exception {
        if (bodyImg == null || bodyImg.isEmpty()) {
            throw new Exception("uri is Empty!");
        } else if (!bodyImg.startsWith("http") || !bodyImg.contains("oss-cn-shanghai.aliyuncs.com")) {
            // Same limits as segmentBody.
            bodyImg = uploadCompressed(bodyImg, 1280, 1280, 3145728);
        }
        //调用接口
        ResultModel<BaseResult> seg_result = request("POST", "vision/prinolia/segment_commodity",
                new BaseApiClient.FormBuilder().add("image", bodyImg).build(),
                null,
                new TypeToken<ResultModel<BaseResult>>() {
                });
        if (seg_result == null) {
            throw new Exception("网络请求失败!");
        }
        if (seg_result.getCode() != 0)
            throw new Exception(seg_result.getMsg() + "");
        return seg_result.getData();
    }

    /**
     * 通用图像分割
     *
     * @param bodyImg 物品图片
     * @throws Exception 网络识别出错
     */
    public SegmentBodyResult segmentCommon(String bodyImg) throws Exception {
        if (bodyImg == null || bodyImg.isEmpty()) {
            throw new Exception("uri is Empty!");
        } else if (!bodyImg.startsWith("http") || !bodyImg.contains("oss-cn-shanghai.aliyuncs.com")) {
            // This call allows larger bounds, 2000 by 2000, with the same 3 MiB cap.
            bodyImg = uploadCompressed(bodyImg, 2 * 1000, 2 * 1000, 3145728);
        }
        //调用接口
        ResultModel<SegmentBodyResult> seg_result = request("POST", "vision/prinolia/segment_common",
                new BaseApiClient.FormBuilder().add("image", bodyImg).build(),
                null,
                new TypeToken<ResultModel<SegmentBodyResult>>() {
                });
        if (seg_result == null) {
            throw new Exception("网络请求失败!");
        }
        if (seg_result.getCode() != 0)
            throw new Exception(seg_result.getMsg() + "");
        return seg_result.getData();
    }
}
