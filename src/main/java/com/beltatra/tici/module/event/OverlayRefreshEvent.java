/*
 * Mutable event that tells the floating overlay which single setting changed. Type names the
 * setting, and only the matching field carries the new value; the rest keep their Java defaults of
 * 0 or null. The service's subscriber reads content for CONTENT, mode for MODE, lines for LINES,
 * speed for SPEED and alpha for ALPHA, and ignores FONT_SIZE.
 */
package com.beltatra.tici.module.event;

public class OverlayRefreshEvent {

    public enum TYPE {
        CONTENT(0),//重置内容
        FONT_SIZE(1),//调整字体大小
        SPEED(2),//调整速度
        /**
         * SPEED and ALPHA both return 2 from getValue, so tell them apart by the enum constant, as
         * the service's switch does, not by the int.
         */
        ALPHA(2),//调整透明度
        LINES(4),//调整行数
        MODE(5)     //切换模式
        ;

        private int type;

        TYPE(int value) {
            this.type = value;
        }

        public int getValue() {
            return type;
        }
    }

    public TYPE type;
    public String content;
    public int fontSize;
    public int speed;
    public int alpha;
    public int lines;
    public int mode;

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getLines() {
        return lines;
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "OverlayRefreshEvent{" +
                "type=" + type +
                ", content='" + content + '\'' +
                ", fontSize=" + fontSize +
                ", speed=" + speed +
                ", alpha=" + alpha +
                ", lines=" + lines +
                ", mode=" + mode +
                '}';
    }
}
