/*
 * Mutable event object with an int type, a long id, text content, an int create value, a position,
 * and local and result flags. The constructor assigns nothing, so every field stays zero, null or
 * false until a setter or a direct write fills it. Each field has a plain getter and setter.
 */
package app.event;

public class EditPlayScriptEvent {

    public int type;
    public long id;
    public String content;
    public int create;
    public int position;
    public boolean local;
    public boolean result;

    public EditPlayScriptEvent() {
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public int getCreate() {
        return create;
    }

    public int getPosition() {
        return position;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isResult() {
        return result;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate(int create) {
        this.create = create;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // content is wrapped in single quotes so an empty string stays visible in log output,
        // while a null prints as 'null'.
        return "EditPlayScriptEvent{" +
                "type=" + type +
                ", id=" + id +
                ", content='" + content + '\'' +
                ", create=" + create +
                ", position=" + position +
                ", local=" + local +
                ", result=" + result +
                '}';
    }
}
