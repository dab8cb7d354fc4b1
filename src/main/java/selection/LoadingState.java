package selection;

/**
 * The animation flag concerns the state change, not the resulting loading state.
 */
public interface LoadingState {

  /**
   * 设置加载中状态
   * @param isLoading 当前加载状态
   * @param withAnimation 使用动画状态转化
   */
  void setLoadingStatus(boolean isLoading,boolean withAnimation);

  /**
   * 此方法返回是否为加载状态
   * @return true加载状态
   */
  boolean isLoading();

}
