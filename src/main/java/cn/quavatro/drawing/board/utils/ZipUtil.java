/*
 * Extracts every entry of a zip file into a folder, which by default is the zip's own folder, and
 * returns whether all entries succeeded. Entries are read in sequence, and each target is checked
 * with isInside before any folder or file is created. The first failure stops the run; files
 * already extracted are kept, and only the file being written is deleted.
 */
package cn.quavatro.drawing.board.utils;

import android.text.TextUtils;

import cn.quavatro.base.core.log.ELog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    public static boolean unzip(File zipFile){
        return unzip(zipFile,null);
    }
    public static boolean unzip(File zipFile,String outZipFolderPath){
        if(zipFile==null|| !zipFile.exists()){
            return false;
        }
        String path=outZipFolderPath;
        if(TextUtils.isEmpty(path)){
            path=zipFile.getParent();
        }
        ZipInputStream inZip= null;
        FileOutputStream out=null;
        File entryFileName=null;
        boolean isOk=false;
        try {
            // Every containment check compares against this canonical base, so links and .. parts
            // in path are already resolved.
            String basePath = new File(path, "").getCanonicalPath();
            inZip = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry zipEntry = null;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                String szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(path, szName);
                    // An entry such as ../x resolves outside the base, and the IOException ends
                    // the whole extraction with false.
                    if (!isInside(basePath, folder)) {
                        throw new IOException("Invalid zip entry: " + szName);
                    }
                    folder.mkdirs();
                } else {
                    File candidate = new File(path, szName);
                    if (!isInside(basePath, candidate)) {
                        throw new IOException("Invalid zip entry: " + szName);
                    }
                    entryFileName=candidate;
                    // An existing file is overwritten by the FileOutputStream below.
                    if (!entryFileName.exists()) {
                        entryFileName.getParentFile().mkdirs();
                        entryFileName.createNewFile();
                    }
                    out = new FileOutputStream(entryFileName);
                    int len = -1;
                    byte[] buffer = new byte[1024];
                    // Copies in 1024-byte chunks; read returns -1 at the end of the current entry,
                    // not at the end of the archive.
                    while ((len = inZip.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                    // Clearing both after an entry finishes stops finally from closing the stream
                    // twice and stops catch from deleting a finished file.
                    out = null;
                    entryFileName=null;
                }
            }
            isOk=true;
        }catch (Exception e){
            e.printStackTrace();
            ELog.e("解压失败:"+e.getLocalizedMessage());
            if(entryFileName!=null && entryFileName.exists()){
                entryFileName.delete();
            }
        }finally {
            if(out!=null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(inZip!=null) {
                try {
                    inZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isOk;
    }

    //防止压缩包条目写到目标目录之外
    private static boolean isInside(String basePath, File target) throws IOException {
        String targetPath = target.getCanonicalPath();
        // The separator stops a sibling such as /data/out2 from passing as inside /data/out; the
        // base itself also counts as inside.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }
}
