package app.media.util;

public class ByteOrderConfig {

    // true 表示 PCM 样本按大端字节序存放
    public static boolean bigEndian;

}
