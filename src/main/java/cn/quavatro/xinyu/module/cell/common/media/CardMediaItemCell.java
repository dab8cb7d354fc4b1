/*
 * Empty class in the media cell package, with no members.
 */
package cn.quavatro.xinyu.module.cell.common.media;

public class CardMediaItemCell {

}
