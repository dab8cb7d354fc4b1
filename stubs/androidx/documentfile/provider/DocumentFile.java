// Stand-in for androidx.documentfile's DocumentFile: a file or folder of a document tree that the user
// granted, read through DocumentsContract queries on the ContentResolver.
package androidx.documentfile.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Only tree documents exist in this stub: the library class also has fromSingleUri and fromFile,
 * and methods such as exists, canWrite, lastModified, createFile, createDirectory and renameTo,
 * none of which are here.
 */
public abstract class DocumentFile {

    private final DocumentFile mParent;

    DocumentFile(DocumentFile parent) {
        mParent = parent;
    }

    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        String documentId = DocumentsContract.isDocumentUri(context, treeUri)
                ? DocumentsContract.getDocumentId(treeUri) : DocumentsContract.getTreeDocumentId(treeUri);
        if (documentId == null) {
            throw new IllegalArgumentException("Could not get document ID from Uri: " + treeUri);
        }
        Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
        if (documentUri == null) {
            throw new NullPointerException("Failed to build documentUri from a tree: " + treeUri);
        }
        return new TreeDocumentFile(null, context, documentUri);
    }

    public abstract Uri getUri();

    public abstract String getName();

    public abstract String getType();

    public abstract boolean isDirectory();

    public abstract boolean isFile();

    public abstract long length();

    public abstract boolean canRead();

    public abstract boolean delete();

    public abstract DocumentFile[] listFiles();

    public DocumentFile getParentFile() {
        return mParent;
    }

    public DocumentFile findFile(String displayName) {
        for (DocumentFile doc : listFiles()) {
            if (displayName.equals(doc.getName())) {
                return doc;
            }
        }
        return null;
    }

    /** A document of a tree, known by its document Uri. */
    static final class TreeDocumentFile extends DocumentFile {
        private final Context mContext;
        private final Uri mUri;

        TreeDocumentFile(DocumentFile parent, Context context, Uri uri) {
            super(parent);
            mContext = context;
            mUri = uri;
        }

        private String queryString(String column) {
            try (Cursor c = mContext.getContentResolver().query(mUri, new String[]{column}, null, null, null)) {
                if (c != null && c.moveToFirst() && !c.isNull(0)) {
                    return c.getString(0);
                }
            } catch (Exception e) {
                // A document that cannot be queried has no value for the column.
            }
            return null;
        }

        private long queryLong(String column) {
            try (Cursor c = mContext.getContentResolver().query(mUri, new String[]{column}, null, null, null)) {
                if (c != null && c.moveToFirst() && !c.isNull(0)) {
                    return c.getLong(0);
                }
            } catch (Exception e) {
                // A document that cannot be queried has no value for the column.
            }
            return 0;
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public String getName() {
            return queryString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
        }

        @Override
        public String getType() {
            String type = queryString(DocumentsContract.Document.COLUMN_MIME_TYPE);
            return DocumentsContract.Document.MIME_TYPE_DIR.equals(type) ? null : type;
        }

        @Override
        public boolean isDirectory() {
            return DocumentsContract.Document.MIME_TYPE_DIR.equals(queryString(DocumentsContract.Document.COLUMN_MIME_TYPE));
        }

        @Override
        public boolean isFile() {
            String type = queryString(DocumentsContract.Document.COLUMN_MIME_TYPE);
            return !DocumentsContract.Document.MIME_TYPE_DIR.equals(type) && !TextUtils.isEmpty(type);
        }

        @Override
        public long length() {
            return queryLong(DocumentsContract.Document.COLUMN_SIZE);
        }

        @Override
        public boolean canRead() {
            if (mContext.checkCallingOrSelfUriPermission(mUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return !TextUtils.isEmpty(queryString(DocumentsContract.Document.COLUMN_MIME_TYPE));
        }

        @Override
        public boolean delete() {
            try {
                return DocumentsContract.deleteDocument(mContext.getContentResolver(), mUri);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public DocumentFile[] listFiles() {
            ContentResolver resolver = mContext.getContentResolver();
            Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(mUri, DocumentsContract.getDocumentId(mUri));
            ArrayList<DocumentFile> results = new ArrayList<>();
            try (Cursor c = resolver.query(childrenUri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null)) {
                while (c != null && c.moveToNext()) {
                    Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(mUri, c.getString(0));
                    results.add(new TreeDocumentFile(this, mContext, documentUri));
                }
            } catch (Exception e) {
                // An unreadable folder lists nothing.
            }
            return results.toArray(new DocumentFile[0]);
        }
    }
}
