/*
 * Stand-in for the device's shared-storage document provider ("com.android.externalstorage.documents",
 * the one behind the Storage Access Framework folder picker; Android's own is not in Robolectric).
 * Document ids are "primary:<path>", files are those under Environment.getExternalStorageDirectory(),
 * so a tree granted on "primary:Android/data" reaches Android/data/<package> as on Android 10.
 *
 * It answers the document-provider protocol itself (a plain ContentProvider): Robolectric's
 * ContentResolver calls the query form that Android's DocumentsProvider refuses.
 *
 * Use: Uri tree = StorageDocuments.register();   // content://.../tree/primary%3AAndroid%2Fdata
 * Kept with the Shizuku stand-in: both give the app the game folders another app may not reach.
 */
package stubs.shizuku;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * Serves document ids of the form "primary:<path>" from files under the shared storage directory,
 * answering query, openFile and call directly as a plain ContentProvider.
 */
public final class StorageDocuments extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE};

    /** Registers the provider and returns the tree URI of Android/data, as the picker grants it. */
    public static Uri register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        Robolectric.buildContentProvider(StorageDocuments.class).create(info);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:Android/data");
    }

    private static File file(String documentId) throws FileNotFoundException {
        if (documentId == null || !documentId.startsWith("primary:") || documentId.contains("..")) {
            throw new FileNotFoundException(documentId);
        }
        return new File(Environment.getExternalStorageDirectory(), documentId.substring("primary:".length()));
    }

    /** A document of the tree must lie inside it. */
    private static String documentIn(Uri uri) throws FileNotFoundException {
        String tree = DocumentsContract.getTreeDocumentId(uri);
        String id = DocumentsContract.getDocumentId(uri);
        if (!id.equals(tree) && !id.startsWith(tree + "/")) {
            throw new SecurityException(id + " is not in " + tree);
        }
        file(id);
        return id;
    }

    private static Object[] row(String documentId, String[] columns) throws FileNotFoundException {
        File f = file(documentId);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            switch (columns[i]) {
                case Document.COLUMN_DOCUMENT_ID:
                    row[i] = documentId;
                    break;
                case Document.COLUMN_DISPLAY_NAME:
                    row[i] = f.getName();
                    break;
                case Document.COLUMN_MIME_TYPE:
                    row[i] = f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream";
                    break;
                case Document.COLUMN_SIZE:
                    row[i] = f.length();
                    break;
                default:
                    row[i] = null;
            }
        }
        return row;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        try {
            String id = documentIn(uri);
            File f = file(id);
            // A missing file, or a bad or unreadable id caught below, gives an empty cursor here,
            // unlike Android's DocumentsProvider.query, which returns null.
            if (!f.exists()) {
                return cursor;
            }
            if (!"children".equals(uri.getLastPathSegment())) {
                cursor.addRow(row(id, columns));
                return cursor;
            }
            String[] names = f.list();
            if (names != null) {
                for (String name : names) {
                    cursor.addRow(row(id + "/" + name, columns));
                }
            }
            return cursor;
        } catch (FileNotFoundException e) {
            return cursor;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(documentIn(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    /** DocumentsContract.createDocument / deleteDocument. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        try {
            Uri uri = extras.getParcelable("uri");
            String id = documentIn(uri);
            Bundle out = new Bundle();
            if ("android:createDocument".equals(method)) {
                String child = id + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME);
                File f = file(child);
                // A name that already exists makes the call fail here, unlike Android's
                // external-storage provider, which picks a free name by adding a number.
                boolean made = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? f.mkdirs() : f.createNewFile();
                if (!made) {
                    throw new IllegalStateException("Failed to create " + child);
                }
                out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, child));
            } else if ("android:deleteDocument".equals(method)) {
                delete(file(id));
            } else {
                throw new UnsupportedOperationException(method);
            }
            return out;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, unlike Android's DocumentsProvider, which reports the
        // document's MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
