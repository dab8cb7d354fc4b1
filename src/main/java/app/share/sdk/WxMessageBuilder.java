/*
 * Turns app content objects into WeChat WXMediaMessage instances, with one build method for each
 * kind of content. Image and emoji content is first copied to a cached local file, then exposed
 * through a share Uri created for the package "com.tencent.mm". Each builder that has a thumbnail
 * reads it with readPngBytes and keeps it only when it is at most 30 * 1024 = 30720 bytes;
 * otherwise thumbData stays null. The image and emoji builders return null when the file cannot be
 * cached, and WxShare.doShare reports a null message as a conversion failure.
 */
package app.share.sdk;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import app.content.AudioContent;
import app.content.BaseContent;
import app.content.FileContent;
import app.content.ImagesContent;
import app.content.LinkContent;
import app.content.MiniProgramMessage;
import app.content.TextContent;
import app.content.VideoContent;
import app.image.ImageFileUtils;

import app.share.MessageBuilder;

import app.resources.AppContext;

import java.io.File;

public class WxMessageBuilder extends MessageBuilder<WXMediaMessage> {
    public WxMessageBuilder(String channel) {
        super(channel);
    }

    @Override
    public WXMediaMessage buildImage(ImagesContent data) {
        // If the image cannot be fetched into the cache, no message is built at all.
        File shareIcon = ImageFileUtils.getCachedFile(data.getImage(), 8 * 1024 * 1024);
        if (null == shareIcon) {
            return null;
        }
        WXImageObject imageObject = new WXImageObject();
        Uri uri = AppContext.getShareUri(shareIcon, "com.tencent.mm");
        // When no share Uri can be made, the image path stays unset, but the message is still
        // returned.
        if (null != uri) {
            imageObject.setImagePath(uri.toString());
        }
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = imageObject;
        //判断缩略图的大小
        message.thumbData = ImageFileUtils.readPngBytes(shareIcon.getAbsolutePath(), 150);
        // For example, a 40,000-byte thumbnail is larger than 30,720 bytes and is dropped, while a
        // 20,000-byte one is kept.
        if (null != message.thumbData && message.thumbData.length > (30 * 1024)) {
            //缩略图大小大于30kb，让微信自己生成
            message.thumbData = null;
        }
        return message;
    }

    @Override
    public WXMediaMessage buildEmoji(BaseContent data) {
        // Emoji sharing needs a FileContent; any other content type yields null.
        if (!(data instanceof FileContent)) {
            return null;
        }
        //将拿到的Uri转换成本地的文件地址
        File shareIcon = ImageFileUtils.getCachedFile(((FileContent) data).getFile(), 8 * 1024 * 1024);
        if (null == shareIcon) {
            return null;
        }
        WXEmojiObject emojiObject = new WXEmojiObject();
        Uri uri = AppContext.getShareUri(shareIcon, "com.tencent.mm");
        if (null != uri) {
            emojiObject.setEmojiPath(uri.toString());
        }
        WXMediaMessage message = new WXMediaMessage(emojiObject);
        // The title is set only when it is non-empty, so an empty title leaves the message's
        // default in place.
        if (!TextUtils.isEmpty(data.getTitle())) {
            message.title = data.getTitle();
        }

        //判断缩略图的大小
        message.thumbData = ImageFileUtils.readPngBytes(shareIcon.getAbsolutePath(), 150);
        if (null != message.thumbData && message.thumbData.length > (30 * 1024)) {
            //缩略图大小大于30kb，让微信自己生成
            message.thumbData = null;
        }
        return message;
    }

    @Override
    public WXMediaMessage buildMiniProgram(MiniProgramMessage data) {
        String image = data.getImagePath();
        // A local image path is preferred. Otherwise a download path is derived from the image
        // Uri, and if both are empty there is no thumbnail.
        if (TextUtils.isEmpty(image)) {
            image = ImageFileUtils.getShareDownloadPath(data.getImageUri());
        }
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = data.getUrl();// 兼容低版本的网页链接
        miniProgramObj.userName = data.getName();// 小程序原始id
        miniProgramObj.path = data.getPath();// 小程序页面路径
        if (!TextUtils.isEmpty(data.getType())) {
            try {
                // A type that is not a number is silently ignored and leaves the object's default
                // mini-program type.
                miniProgramObj.miniprogramType = Integer.parseInt(data.getType());
            } catch (Exception ignore) {
            }
        }
        WXMediaMessage message = new WXMediaMessage(miniProgramObj);
        message.title = data.getTitle();
        message.description = data.getDescription();
        if (!TextUtils.isEmpty(image)) {
            //判断缩略图的大小
            message.thumbData = ImageFileUtils.readPngBytes(image, 150);
            if (null != message.thumbData && message.thumbData.length > (30 * 1024)) {
                //缩略图大小大于30kb，让微信自己生成
                message.thumbData = null;
            }
        }
        return message;
    }

    @Override
    public WXMediaMessage buildMusic(VideoContent data) {
        WXMusicObject music = new WXMusicObject();
        // The page URL fills both the normal and the low-band fields. The data URL is set only for
        // media whose Uri starts with "http", which also matches "https", so local paths are left
        // out.
        music.musicUrl = music.musicLowBandUrl = data.getUrl();
        if (data.getMedia() != null && data.getMedia().getUri() != null
                && data.getMedia().getUri().startsWith("http")) {
            music.musicDataUrl = music.musicLowBandDataUrl = data.getMedia().getUri();
        }
        WXMediaMessage msg = new WXMediaMessage(music);
        msg.title = data.getTitle();
        msg.description = data.getDescription();
        // This passes 0 where the image builders pass 8 MB. A missing icon only means no
        // thumbnail; the message is still returned.
        File shareIcon = ImageFileUtils.getCachedFile(data.getImage(), 0);
        if (shareIcon != null) {
            //判断缩略图的大小
            msg.thumbData = ImageFileUtils.readPngBytes(shareIcon.getAbsolutePath(), 150);
            if (null != msg.thumbData && msg.thumbData.length > (30 * 1024)) {
                //缩略图大小大于30kb，让微信自己生成
                msg.thumbData = null;
            }
        }
        return msg;
    }

    @Override
    public WXMediaMessage buildText(TextContent data) {
        //初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        // The same text is used as both the object's text and the message description.
        textObj.text = data.getText();
        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = data.getText();
        return msg;
    }

    @Override
    public WXMediaMessage buildVideo(AudioContent data) {
        WXVideoObject video = new WXVideoObject();
        // Only http(s) media gives the video a URL. Otherwise the video object has no URL, but a
        // message is still built.
        if (data.getMedia() != null && data.getMedia().getUri() != null
                && data.getMedia().getUri().startsWith("http")) {
            video.videoUrl = video.videoLowBandUrl = data.getMedia().getUri();
        }
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = data.getTitle();
        msg.description = data.getDescription();
        File shareIcon = ImageFileUtils.getCachedFile(data.getImage(), 0);
        if (shareIcon != null) {
            //判断缩略图的大小
            msg.thumbData = ImageFileUtils.readPngBytes(shareIcon.getAbsolutePath(), 150);
            if (null != msg.thumbData && msg.thumbData.length > (30 * 1024)) {
                //缩略图大小大于30kb，让微信自己生成
                msg.thumbData = null;
            }
        }
        return msg;
    }

    @Override
    public WXMediaMessage buildWebpage(LinkContent data) {
        String image = data.getImagePath();
        // The thumbnail is resolved the same way as in buildMiniProgram: a local path first, then
        // the download path for the image Uri.
        if (TextUtils.isEmpty(image)) {
            image = ImageFileUtils.getShareDownloadPath(data.getImageUri());
        }
        WXWebpageObject webObj = new WXWebpageObject();
        webObj.webpageUrl = data.getUrl();
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webObj);
        msg.title = data.getTitle();
        msg.description = data.getDescription();
        if (!TextUtils.isEmpty(image)) {
            //判断缩略图的大小
            msg.thumbData = ImageFileUtils.readPngBytes(image, 150);
            if (null != msg.thumbData && msg.thumbData.length > (30 * 1024)) {
                //缩略图大小大于30kb，让微信自己生成
                msg.thumbData = null;
            }
        }
        return msg;
    }
}
