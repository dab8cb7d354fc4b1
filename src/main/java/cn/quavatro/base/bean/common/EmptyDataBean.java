package cn.quavatro.base.bean.common;

/**
 * Marker item shown in place of the data when a list has none; list holders take it off again
 * before they add real items.
 */
public class EmptyDataBean extends BaseBean {
}
