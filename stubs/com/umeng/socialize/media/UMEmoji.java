// Stand-in for Umeng sharing's com.umeng.socialize.media.UMEmoji (sharing not rebuilt): an emoji to share.
package com.umeng.socialize.media;

public class UMEmoji extends BaseMediaObject {
}
