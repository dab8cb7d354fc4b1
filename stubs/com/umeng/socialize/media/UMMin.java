// Stand-in for Umeng sharing's com.umeng.socialize.media.UMMin (sharing not rebuilt): a mini program to share.
package com.umeng.socialize.media;

public class UMMin extends BaseMediaObject {
}
