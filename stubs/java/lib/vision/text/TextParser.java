/*
 * Replacement for the on-device Chinese text recogniser (MLKit, not served here): hands the
 * picture on to the Tesseract OCR engine installed on this machine (`tesseract`, chi_sim).
 */
package lib.vision.text;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import lib.tasks.Task;
import lib.vision.input.DocumentFile;
import lib.vision.text.options.ParserConfig;

public class TextParser {

    private final ParserConfig config;

    private TextParser(ParserConfig config) {
        this.config = config;
    }

    public static TextParser create(ParserConfig config) {
        return new TextParser(config);
    }

    /**
     * Tesseract runs on the calling thread and a finished task is returned, whereas ML Kit's
     * recogniser works in the background and completes its task later.
     */
    public Task<ParseResult> parse(DocumentFile input) {
        try {
            Process process = new ProcessBuilder("tesseract", input.file.getPath(), "stdout", "-l", config.languages)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            if (process.waitFor() != 0) throw new IOException("tesseract failed on " + input.file);
            String text = out.toString(StandardCharsets.UTF_8.name()).trim();
            return new Task<>(new ParseResult(text), null);
        } catch (IOException | InterruptedException e) {
            return new Task<>(null, e);
        }
    }
}
