package app.share;

import app.content.AudioContent;
import app.content.BaseContent;
import app.content.FileContent;
import app.content.ImagesContent;
import app.content.LinkContent;
import app.content.MiniProgramMessage;
import app.content.TextContent;
import app.content.VideoContent;

import io.reactivex.rxjava3.functions.Function;

/**
 * Turns the content to share into a platform's message type. {@link #apply} picks the build method
 * by the content's class; a platform overrides the kinds it can share, and any other kind builds
 * null, which the share reports as a conversion failure.
 *
 * @param <T> the platform's message type
 */
public abstract class MessageBuilder<T> implements Function<BaseContent, T> {
    /**
     * The platform channel the message is built for (e.g. "timeline", "qzone"); may be empty.
     */
    public final String channel;

    public MessageBuilder(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public T apply(BaseContent content) {
        // Subclasses of LinkContent are tested before LinkContent itself.
        if (content instanceof MiniProgramMessage) {
            return buildMiniProgram((MiniProgramMessage) content);
        } else if (content instanceof VideoContent) {
            return buildMusic((VideoContent) content);
        } else if (content instanceof AudioContent) {
            return buildVideo((AudioContent) content);
        } else if (content instanceof LinkContent) {
            return buildWebpage((LinkContent) content);
        } else if (content instanceof ImagesContent) {
            return buildImage((ImagesContent) content);
        } else if (content instanceof TextContent) {
            return buildText((TextContent) content);
        } else if (content instanceof FileContent) {
            return buildEmoji(content);
        }
        return null;
    }

    public T buildImage(ImagesContent data) {
        return null;
    }

    public T buildEmoji(BaseContent data) {
        return null;
    }

    public T buildMiniProgram(MiniProgramMessage data) {
        return null;
    }

    public T buildMusic(VideoContent data) {
        return null;
    }

    public T buildText(TextContent data) {
        return null;
    }

    public T buildVideo(AudioContent data) {
        return null;
    }

    public T buildWebpage(LinkContent data) {
        return null;
    }
}
