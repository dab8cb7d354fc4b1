// Stand-in for Umeng sharing's com.umeng.socialize.media.UMusic (sharing not rebuilt): music to share.
package com.umeng.socialize.media;

public class UMusic extends BaseMediaObject {
}
