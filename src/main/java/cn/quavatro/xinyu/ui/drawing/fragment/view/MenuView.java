package cn.quavatro.xinyu.ui.drawing.fragment.view;

import android.os.Bundle;

import cn.quavatro.drawing.board.DrawingBoard;

/**
 * Host that supplies the drawing board and opens menu panels.
 */
public interface MenuView {

    DrawingBoard getMenuDrawingBoard();

    /**
     * 显示一个panel层
     *
     * @param from 请求fragment的调用名字
     * @param parame 调用传参
     * @param listener 结果回调
     */
    void showMenuFragment(String from, Bundle parame, MenuDataView listener);

}
