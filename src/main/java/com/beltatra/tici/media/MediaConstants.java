/*
 * Holds one enum whose constants each carry a fixed integer code, set in the constructor and read
 * through getType or the type field.
 */
package com.beltatra.tici.media;

/**
 * Media module constants.
 */
public class MediaConstants {

    /**
     * 媒体 模块常量
     */
    public enum MIME_TYPE {
        /**
         * The type codes 1, 2 and 3 are read elsewhere through getType, so they must stay stable.
         */
        IMAGE(1), VIDEO(2), IMAGE_VIDEO(3);

        MIME_TYPE(int type) {
            this.type = type;
        }

        public int type;

        public int getType() {
            return type;
        }
    }
}
