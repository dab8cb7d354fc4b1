/*
 * Contract for items that track selection and expose a unique key.
 */
package selection;

public interface SelectableItem {

  void setSelect(boolean select);

  boolean isSelect();

  /**
   * 获取选择标识
   * @return 可唯一区别数据
   */
  String getSelectKey();

}
