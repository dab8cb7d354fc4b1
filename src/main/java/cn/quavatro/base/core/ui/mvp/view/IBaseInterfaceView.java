package cn.quavatro.base.core.ui.mvp.view;

/*
* 顶层的业务接口定义
* */
public interface IBaseInterfaceView {
}
