/*
 * Converts between 16-bit signed PCM samples and their two bytes in either byte order, and
 * averages two such samples.
 */
package app.media.util;

public class PcmSamples {

    /**
     * Integer division truncates toward zero before the sum. So 3 and 3 average to 1 + 1 = 2, and
     * 32767 and 32767 give 32766 without overflow.
     */
    public static byte[] averageSample(byte b0, byte b1, byte b2, byte b3, boolean isBigEndian) {
        short sample0 = toShort(b0, b1, isBigEndian);
        short sample1 = toShort(b2, b3, isBigEndian);
        // 两个样本各自减半后再相加，避免相加时溢出
        short averageSample = (short) (sample0 / 2 + sample1 / 2);
        return toBytes(averageSample, isBigEndian);
    }

    public static byte[] toBytes(short sample16bitSigned, boolean isBigEndian) {
        byte[] sampleBytes = new byte[2];
        if (isBigEndian) {
            // Big-endian puts the high byte first: 0x1234 becomes {0x12, 0x34}, and little-endian
            // gives {0x34, 0x12}.
            sampleBytes[1] = (byte) (sample16bitSigned & 0xFF);
            sampleBytes[0] = (byte) ((sample16bitSigned >> 8) & 0xFF);
        } else {
            sampleBytes[0] = (byte) (sample16bitSigned & 0xFF);
            sampleBytes[1] = (byte) ((sample16bitSigned >> 8) & 0xFF);
        }
        return sampleBytes;
    }

    public static short toShort(byte sampleByte0, byte sampleByte1, boolean isBigEndian) {
        short sample16bitSigned;
        short sample8bitUnsigned0 = sampleByte0;
        short sample8bitUnsigned1 = sampleByte1;
        // The masks undo the sign extension of the byte-to-short assignment, so 0x80 stays 128.
        // Big-endian bytes 0xFF and 0x80 then give 0xFF80, which is -128.
        sample8bitUnsigned0 &= 0xFF;
        sample8bitUnsigned1 &= 0xFF;
        if (isBigEndian) {
            sample16bitSigned = (short) ((sample8bitUnsigned0 << 8) | sample8bitUnsigned1);
        } else {
            sample16bitSigned = (short) (sample8bitUnsigned0 | (sample8bitUnsigned1 << 8));
        }
        return sample16bitSigned;
    }
}
