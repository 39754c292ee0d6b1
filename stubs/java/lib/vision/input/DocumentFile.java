/*
 * Replacement for the text recogniser's input image (MLKit, not served here): the picture file
 * that a content or file Uri names.
 */
package lib.vision.input;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DocumentFile {

    public final File file;

    private DocumentFile(File file) {
        this.file = file;
    }

    public static DocumentFile fromUri(Context context, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return new DocumentFile(new File(uri.getPath()));
        }
        // Copies content Uris to an undecoded cache file, whereas MLKit's InputImage.fromFilePath
        // decodes the picture into a bitmap.
        File copy = File.createTempFile("ocr", ".img", context.getCacheDir());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) throw new IOException("cannot open " + uri);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return new DocumentFile(copy);
    }
}
