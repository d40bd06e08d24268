/*
 * Copies picked content from a content URI into app-private storage on whatever thread runs it,
 * and reports the result through a field on the activity. The folder branch gives a fresh
 * timestamped target directory and a one-element counter array to activity.copyDocumentTree. The
 * single-file branch reads the display name through the content resolver, picks a directory by
 * extension, and then streams the bytes across in 64 KiB chunks. The outcome lands in pickedFolder
 * or pickedFile.
 */
package app.callbacks;

import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import com.garvera.app.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Action 0 copies a picked document tree into app storage and sets pickedFolder. Other
 * values copy one document and set pickedFile.
 */
public final class DocumentImportTask implements Runnable {
    public final int action;
    public final Uri uri;
    public final MainActivity activity;

    public DocumentImportTask(MainActivity activity, Uri uri, int action) {
        this.action = action;
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                try {
                    // The millisecond timestamp gives each folder import its own directory, named
                    // documents/folder_ followed by currentTimeMillis.
                    File folder = new File(activity.getFilesDir(), "documents/folder_" + System.currentTimeMillis());
                    folder.mkdirs();
                    // An int array is used instead of an int so that copyDocumentTree can change
                    // the count in place.
                    int[] counter = {0};
                    activity.copyDocumentTree(uri, DocumentsContract.getTreeDocumentId(uri), folder, counter);
                    activity.pickedFolder = folder.getAbsolutePath();
                } catch (Exception ignored) {
                    // Any failure reports an empty string instead of the folder path.
                    activity.pickedFolder = "";
                }
                break;
            default:
                File file = null;
                try {
                    // Fallback name, used when the provider returns no row or no display name.
                    String name = "import.txt";
                    try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            if (columnIndex >= 0 && cursor.getString(columnIndex) != null) {
                                // Slashes and backslashes become underscores so the name stays a
                                // single path component; for example, a/b.pdf becomes a_b.pdf.
                                name = cursor.getString(columnIndex).replaceAll("[/\\\\]", "_");
                            }
                        }
                    }
                    // Document formats are kept; anything else goes to the import cache
                    File directory;
                    // The test runs on the lower-cased name, so REPORT.PDF matches, and the
                    // extension must come at the very end of the name.
                    if (name.toLowerCase()
                            .matches(".*\\.(pdf|docx|docm|xlsx|xlsm|pptx|pptm|ppsx|odt|odp|rtf|html|htm|svg|dxf|markdown)$")) {
                        directory = new File(activity.getFilesDir(), "documents");
                    } else {
                        directory = new File(activity.getCacheDir(), "import");
                    }
                    directory.mkdirs();
                    // If a file of the same name already exists, FileOutputStream overwrites it.
                    file = new File(directory, name);
                    try (InputStream in = activity.getContentResolver().openInputStream(uri);
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[65536];
                        while (true) {
                            int read = in.read(buffer);
                            // read returns -1 at end of stream, and a return of 0 also ends the
                            // loop here.
                            if (read <= 0) {
                                break;
                            }
                            out.write(buffer, 0, read);
                        }
                    }
                    activity.pickedFile = file.getAbsolutePath();
                } catch (Exception ignored) {
                    // A failed single-file import is reported as null, unlike the empty string
                    // used for folders, and leaves no partial copy behind.
                    if (file != null) file.delete();
                    activity.pickedFile = null;
                }
                break;
        }
    }
}
