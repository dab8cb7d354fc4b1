/*
 * Renders a drawing board to a bitmap off the main thread, writes it to a file, and reports the
 * outcome back on the main thread. The board and listener are held weakly, so the task does not
 * keep them alive; if either has been collected, the work is skipped or the result goes
 * unreported. doInBackground returns null on success or an error message, and onPostExecute uses
 * that value to choose the listener callback.
 */
package cn.quavatro.drawing.board;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.quavatro.base.core.log.ELog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class DrawingBoardExportTask extends AsyncTask<Void, Integer, String> {

    private int mBitmapQuality;
    private Bitmap.CompressFormat mCompressFormat;
    private final WeakReference<DrawingBoard> mDrawingBoardReference;
    private final WeakReference<OnExportListener> mListenerReference;
    private File mSaveFile;

    public DrawingBoardExportTask(DrawingBoard drawingBoard, Bitmap.CompressFormat compressFormat, File saveFile, int bitmapQuality, OnExportListener listener) {
        this.mDrawingBoardReference = new WeakReference(drawingBoard);
        this.mListenerReference = new WeakReference(listener);
        this.mCompressFormat = compressFormat;
        this.mSaveFile = saveFile;
        this.mBitmapQuality = bitmapQuality;
    }

    public interface OnExportListener {
        void onSuccess(File file);
        void onFailed(String err);
    }

    @Override
    protected String doInBackground(Void[] params) {
        DrawingBoard drawingBoard = mDrawingBoardReference.get();
        if (mSaveFile == null || drawingBoard == null || !drawingBoard.isInitDrawingBoard()) {
            return "保存位置不能为空!";
        }
        Bitmap.Config config = (mCompressFormat == Bitmap.CompressFormat.JPEG ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
        Bitmap bitmap = drawingBoard.export(config);
        if (bitmap == null) {
            return "图片生成失败!";
        }
        FileOutputStream outputStream = null;
        String err = null;
        try {
            if (mSaveFile.exists()) {
                mSaveFile.delete();
            }
            mSaveFile.createNewFile();

            outputStream = new FileOutputStream(mSaveFile);
            if (!bitmap.compress(mCompressFormat == null ? Bitmap.CompressFormat.PNG : mCompressFormat, Math.max(20, Math.min(100, mBitmapQuality)), outputStream)) {
                err = "图片保存失败!";
            }
            outputStream.flush();
        } catch (Exception e) {
            err = "图片保存出错:" + e.getLocalizedMessage();
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return err;
    }

    @Override
    protected void onPostExecute(String err) {
        // A null message means success; a collected listener means nothing is reported.
        OnExportListener listener = mListenerReference.get();
        ELog.w("onPostExecute:"+listener);
        if (listener == null) {
            return;
        }
        if (err != null) {
            listener.onFailed(err);
        } else {
            listener.onSuccess(mSaveFile);
        }
    }
}
