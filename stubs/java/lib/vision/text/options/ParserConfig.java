/*
 * Replacement for the Chinese text recogniser options (MLKit, not served here): the languages
 * handed to the recognition engine.
 */
package lib.vision.text.options;

public class ParserConfig {

    public final String languages;

    private ParserConfig(String languages) {
        this.languages = languages;
    }

    public static class Builder {
        public ParserConfig build() {
            return new ParserConfig("chi_sim+eng");
        }
    }
}
