/*
 * Abstract view-holder lifecycle: the public initData and destory simply forward to the subclass
 * hooks onInitData and onDestory.
 */
package cn.quavatro.xinyu.ui.holder;

public abstract class BaseViewHolder {
    protected  abstract void onDestory();
    protected  abstract void onInitView();
    protected  abstract void onInitData();

    public void initData(){
        onInitData();
    }
    public void destory(){onDestory();}
}
