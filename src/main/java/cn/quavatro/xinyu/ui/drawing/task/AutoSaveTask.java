/*
 * Saves the current drawing in the background under a key. It writes a 500-pixel-wide thumbnail
 * file, stores the board's saved Drawing in the app database, and on success builds an
 * EditHistoryBean holding the key, the width-to-height ratio and the time in seconds. On the main
 * thread, a non-null bean is posted on the event bus as update_edit_history. The listener given to
 * save then receives the bean, or null when nothing was saved.
 */
package cn.quavatro.xinyu.ui.drawing.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.quavatro.base.ContextHolder;
import cn.quavatro.drawing.board.DrawingBoard;
import cn.quavatro.drawing.board.bean.Drawing;
import cn.quavatro.xinyu.common.utils.DrawingUtils;
import cn.quavatro.xinyu.module.bean.drawing.EditHistoryBean;
import cn.quavatro.xinyu.module.db.AppDatabase;
import cn.quavatro.xinyu.module.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;

public class AutoSaveTask extends AsyncTask<Void,Void, EditHistoryBean> {

    /**
     * Held weakly so a pending save does not keep the board alive; once the board is collected,
     * doInBackground returns null.
     */
    private final WeakReference<DrawingBoard> mDrawingBoardReference;
    private final String mKey;
    private static final int THUMB_WIDTH = 500;
    private SaveListener mSaveListener;

    public AutoSaveTask(DrawingBoard drawingBoard,String key) {
        this.mDrawingBoardReference = new WeakReference<>(drawingBoard);
        this.mKey = key;
    }

    @Override
    protected EditHistoryBean doInBackground(Void... vs) {
        DrawingBoard drawingBoard = mDrawingBoardReference.get();
        if(drawingBoard == null || TextUtils.isEmpty(mKey) || !drawingBoard.isInitDrawingBoard()){
            return null;
        }
        EditHistoryBean history = null;
        Bitmap bitmap = drawingBoard.export(Bitmap.Config.RGB_565,THUMB_WIDTH);
        File thumb = EditHistoryBean.getThumb(ContextHolder.getContext(),mKey);
        DrawingUtils.saveBitmap(thumb,bitmap);
        // Only the written file is needed afterwards, so the bitmap's pixel memory is released
        // straight away.
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
        Drawing drawing = drawingBoard.save();
        boolean saved = AppDatabase.get().add_edit_history(0,mKey,drawing);
        if(saved){
            // The 1.0F factor avoids integer division; for example, a 1080 by 1920 drawing gives
            // 0.5625.
            float scale = 1.0F * drawing.getWidth()/ drawing.getHeight();
            long now = System.currentTimeMillis()/1000;
            history = new EditHistoryBean(mKey,scale,now);
        }
        return history;
    }

    @Override
    protected void onPostExecute(EditHistoryBean history) {
        if(history != null){
            EventBus.get().post("update_edit_history",history);
        }
        if(mSaveListener != null){
            mSaveListener.onSaveStatus(history);
        }
        mSaveListener = null;
    }

    @Override
    protected void onCancelled(EditHistoryBean history) {
        this.mSaveListener = null;
    }

    public void save(SaveListener saveListener){
        this.mSaveListener = saveListener;
        execute();
    }

    public interface SaveListener{
        void onSaveStatus(EditHistoryBean status);
    }
}
