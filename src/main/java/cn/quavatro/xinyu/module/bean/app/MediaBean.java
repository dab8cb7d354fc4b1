/*
 * Inserts blank MediaBean placeholders into a list at a fixed stride and reports how many it
 * added.
 */
package cn.quavatro.xinyu.module.bean.app;

import java.io.Serializable;
import java.util.List;

public class MediaBean implements Serializable {

	public static int attached(List datas, int column, int width) {
		int add = 0;
		if (datas != null) {
			// Each insert grows the list, so size is re-checked on every pass: size 5, column 2,
			// width 3 inserts at 2 and 5 and returns 2.
			while (datas.size() > column) {
				datas.add(column, new MediaBean());
				column += width;
				add++;
			}
		}
		return add;
	}

}
