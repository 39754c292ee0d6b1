/*
 * Event that carries one Obtain kind, one of three ways of obtaining local media, each tagged with
 * a fixed int code from 0 to 2 that getValue returns.
 */
package com.beltatra.tici.module.event;

public class LocalMediaObtainEvent {

    public enum Obtain {

        PIC_TO_TEXT(0),
        VIDEO_COMPRESS(1),
        PIC_COMPRESS(2);

        private int value;

        Obtain(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }


    public Obtain obtain;

    public LocalMediaObtainEvent(Obtain type) {
        this.obtain = type;
    }

    public Obtain getObtain() {
        return obtain;
    }

    @Override
    public String toString() {
        return "LocalMediaObtainEvent{" +
                "type=" + obtain +
                '}';
    }
}
