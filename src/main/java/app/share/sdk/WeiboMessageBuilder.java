package app.share.sdk;

import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import app.content.ImagesContent;
import app.content.LinkContent;
import app.content.TextContent;
import app.image.ImageFileUtils;
import app.share.MessageBuilder;

import java.io.File;

/**
 * Builds the Weibo message: a post is text with an optional image, so a link becomes its title,
 * description and url as text, with the link image attached.
 */
public class WeiboMessageBuilder extends MessageBuilder<WeiboMultiMessage> {
    public WeiboMessageBuilder(String channel) {
        super(channel);
    }

    @Override
    public WeiboMultiMessage buildText(TextContent data) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = createText(data.getText());
        return message;
    }

    @Override
    public WeiboMultiMessage buildImage(ImagesContent data) {
        // Without a cached image file there is nothing to post.
        File image = ImageFileUtils.getCachedFile(data.getImage(), 8 * 1024 * 1024);
        if (image == null) {
            return null;
        }
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.imageObject = createImage(image.getAbsolutePath());
        if (!TextUtils.isEmpty(data.getTitle())) {
            message.textObject = createText(data.getTitle());
        }
        return message;
    }

    @Override
    public WeiboMultiMessage buildWebpage(LinkContent data) {
        StringBuilder text = new StringBuilder(data.getTitle() == null ? "" : data.getTitle());
        if (!TextUtils.isEmpty(data.getDescription())) {
            text.append(' ').append(data.getDescription());
        }
        text.append(' ').append(data.getUrl());
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = createText(text.toString());
        // The link image is optional: a missing file only leaves the post without a picture.
        File image = data.getImage() == null ? null : ImageFileUtils.getCachedFile(data.getImage(), 8 * 1024 * 1024);
        if (image != null) {
            message.imageObject = createImage(image.getAbsolutePath());
        }
        return message;
    }

    private static TextObject createText(String text) {
        TextObject object = new TextObject();
        object.text = text;
        return object;
    }

    private static ImageObject createImage(String path) {
        ImageObject object = new ImageObject();
        object.imagePath = path;
        return object;
    }
}
