/*
 * Empty class with no members; BundledChineseOptions accepts one in its constructor.
 */
package vision.text.recognition.bundled;

public final class ModuleRegistry {}
