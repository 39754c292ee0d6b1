/*
 * Event carrying a single int, all, set by its only constructor and read through getAll.
 */
package app.event;

public class PlayScriptCountEvent {

    public int all;

    public PlayScriptCountEvent(int all) {
        this.all = all;
    }

    public int getAll() {
        return all;
    }

    @Override
    public String toString() {
        return "PlayScriptCountEvent{" +
                "all=" + all +
                '}';
    }
}
