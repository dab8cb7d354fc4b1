/*
 * Exports the drawing board in the background. It renders a 720-pixel-wide RGB_565 cover, writes
 * it as export_drawing_cover.jpg in the cache directory, and returns the board's saved Drawing.
 * The listener passed to execute(ExportListener) receives that Drawing on the main thread, or null
 * when the board is gone or not initialised. UploadDrawingTask later reads this same cover file.
 */
package cn.quavatro.xinyu.ui.drawing.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.quavatro.base.ContextHolder;
import cn.quavatro.base.utills.StorageUtils;
import cn.quavatro.drawing.board.DrawingBoard;
import cn.quavatro.drawing.board.bean.Drawing;
import cn.quavatro.xinyu.common.utils.DrawingUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class DrawingExportTask  extends AsyncTask<Void,Void,Drawing> {
    private final WeakReference<DrawingBoard> mDrawingBoardReference;
    private ExportListener mExportListener;

    public DrawingExportTask(DrawingBoard drawingBoard) {
        this.mDrawingBoardReference = new WeakReference<>(drawingBoard);
    }

    @Override
    protected Drawing doInBackground(Void... voids) {
        DrawingBoard drawingBoard = mDrawingBoardReference.get();
        if(drawingBoard == null || !drawingBoard.isInitDrawingBoard()){
            return null;
        }
        Bitmap cover = drawingBoard.export(Bitmap.Config.RGB_565,720);
        File cache = StorageUtils.getCacheDirectory(ContextHolder.getContext(),"cache");
        // Without a cache directory the cover is not written, but the Drawing is still saved and
        // returned.
        if(cache != null){
            cache = new File(cache,"export_drawing_cover.jpg");
            DrawingUtils.saveBitmap(cache,cover);
        }
        if(cover != null && !cover.isRecycled()){
            cover.recycle();
        }
        return drawingBoard.save();
    }

    @Override
    protected void onCancelled(Drawing drawing) {
        this.mExportListener = null;
    }

    @Override
    protected void onPostExecute(Drawing drawing) {
        if(mExportListener != null){
            mExportListener.onExport(drawing);
        }
        // Clearing the listener here, and in onCancelled, drops the reference to the caller once
        // the task has finished.
        mExportListener = null;
    }

    public void execute(ExportListener listener){
        mExportListener = listener;
        execute();
    }

    public interface ExportListener{
        void onExport(Drawing drawing);
    }
}
