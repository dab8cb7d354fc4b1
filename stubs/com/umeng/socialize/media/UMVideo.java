// Stand-in for Umeng sharing's com.umeng.socialize.media.UMVideo (sharing not rebuilt): a video to share.
package com.umeng.socialize.media;

public class UMVideo extends BaseMediaObject {
}
