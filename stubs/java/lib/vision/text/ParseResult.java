/*
 * Replacement for the text recogniser's result (MLKit, not served here).
 */
package lib.vision.text;

public class ParseResult {

    private final String text;

    public ParseResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
