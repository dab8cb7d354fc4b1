// Stand-in for Umeng sharing's com.umeng.socialize.media.BaseMediaObject (sharing not rebuilt): content to share.
package com.umeng.socialize.media;

public abstract class BaseMediaObject {
}
