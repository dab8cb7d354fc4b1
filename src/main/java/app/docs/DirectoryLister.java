/*
 * Lists the immediate subdirectories of a storage-access tree URI as a single unpaged result. It
 * ignores the cache, page, serial, pull and pageSize arguments. Regular files are filtered out,
 * and the model is returned with code 0 and hasData set to false.
 */
package app.docs;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import cn.quavatro.core.bean.ResultItemsModel;

import java.util.ArrayList;

import app.resources.AppContext;

import app.page.PageDataLoader;

public class DirectoryLister extends PageDataLoader {

    @Override
    public ResultItemsModel loadPage(boolean cache, String uriString, int page, String serial, boolean pull, int pageSize) {

        ResultItemsModel resultItemsModel = new ResultItemsModel();

        DocumentFile target = DocumentFile.fromTreeUri(AppContext.getContext(), Uri.parse(uriString));
        DocumentFile[] files = target.listFiles();
        ArrayList<DocumentFile> directory = new ArrayList<>();
        // Only entries that report isDirectory are kept. Their order is the order in which
        // listFiles returns them.
        for (DocumentFile file : files) {
            if (file.isDirectory()) {
                directory.add(file);
            }
        }

        resultItemsModel.setCode(0);
        resultItemsModel.setHasData(false);
        resultItemsModel.setData((ArrayList) directory);
        return resultItemsModel;
    }

}
