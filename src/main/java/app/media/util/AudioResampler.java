/*
 * Converts raw PCM byte arrays between mono and stereo, and rewrites a PCM file in place through a
 * temporary sibling file. The two array methods return the input array itself when the channel
 * counts match or the case is unsupported, and a new array otherwise. Two-byte values go through
 * PcmSamples with the global ByteOrderConfig.bigEndian flag, so that flag's value at call time
 * picks the byte order.
 */
package app.media.util;

import app.log.util.Logger;
import app.stats.PcmStreamProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioResampler {

    public static byte[] convertChannelCount(int channel, int channelNeed, byte[] data) {
        if (channel == channelNeed) {
            return data;
        }
        int width = data.length;
        if (channel == 1 && channelNeed == 2) {
            // 单声道转双声道
            byte[] leftRightChannelData = new byte[width * 2];
            // Each input byte is taken as a signed 8-bit value and widened by 256, so 16 becomes
            // 4096 and -1 becomes -256; the output holds one 2-byte value per input byte.
            for (int i = 0; i < width; i++) {
                byte sample = data[i];
                byte[] leftRightChannelSample = PcmSamples.toBytes((short) (sample * 256), ByteOrderConfig.bigEndian);
                leftRightChannelData[2 * i] = leftRightChannelSample[0];
                leftRightChannelData[2 * i + 1] = leftRightChannelSample[1];
            }
            return leftRightChannelData;
        } else if (channel == 2 && channelNeed == 1) {
            // 双声道转单声道
            byte[] monoData = new byte[width / 2];
            // Every two input bytes form one 16-bit value, and dividing by 256 keeps its high
            // part, so 4096 becomes 16. An odd trailing byte is dropped because width / 2 rounds
            // down.
            for (int i = 0; i < width / 2; i++) {
                short left = PcmSamples.toShort(data[2 * i], data[2 * i + 1], ByteOrderConfig.bigEndian);
                monoData[i] = (byte) (left / 256);
            }
            return monoData;
        } else {
            // 不支持其他转换
            return data;
        }
    }

    public static byte[] convertFormat(int channel, int channelNeed, int bytesPerSample, byte[] data) {
        if (channel == channelNeed) {
            return data;
        }
        if (bytesPerSample != 1 && bytesPerSample != 2) {
            return data;
        }
        int width = data.length;
        if (channel == 1 && channelNeed == 2) {
            // 单声道转双声道
            byte[] leftRightChannelData = new byte[width * 2];
            switch (bytesPerSample) {
                case 1:
                    for (int i = 0; i < width; i++) {
                        byte sample = data[i];
                        leftRightChannelData[2 * i] = sample;
                        leftRightChannelData[2 * i + 1] = sample;
                    }
                    break;
                case 2:
                    // i steps over whole 2-byte samples, and each sample is written twice into the
                    // four output bytes starting at 2 * i, left then right.
                    for (int i = 0; i < width; i += 2) {
                        byte sample0 = data[i];
                        byte sample1 = data[i + 1];
                        leftRightChannelData[2 * i] = sample0;
                        leftRightChannelData[2 * i + 1] = sample1;
                        leftRightChannelData[2 * i + 2] = sample0;
                        leftRightChannelData[2 * i + 3] = sample1;
                    }
                    break;
            }
            return leftRightChannelData;
        } else if (channel == 2 && channelNeed == 1) {
            // 双声道转单声道
            byte[] monoData = new byte[width / 2];
            switch (bytesPerSample) {
                case 1:
                    for (int i = 0; i < monoData.length; i++) {
                        // 每帧左右声道各 1 个字节，相加并除以2处理（>>1）
                        byte sampleLeftChannel = (byte) ((short) (data[2 * i]) + (short) (data[2 * i + 1]) >> 1);
                        monoData[i] = sampleLeftChannel;
                    }
                    break;
                case 2:
                    // i indexes the output in 2-byte steps. Each step reads the 4-byte stereo
                    // frame at 2 * i and writes one averaged 16-bit sample, so 1000 and 3000 give
                    // 2000.
                    for (int i = 0; i < monoData.length; i += 2) {
                        // 每帧 4 个字节，左右声道各 2 个字节，取平均后得到 2 个字节
                        byte[] sampleLeftChannelData = PcmSamples.averageSample(data[2 * i], data[2 * i + 1], data[2 * i + 2], data[2 * i + 3], ByteOrderConfig.bigEndian);
                        monoData[i] = sampleLeftChannelData[0];
                        monoData[i + 1] = sampleLeftChannelData[1];
                    }
                    break;
            }
            return monoData;
        } else {
            // 不支持其他格式转换
            return data;
        }
    }

    public static void convertFile(int outChannel, String filePath) {
        String targetPath = filePath + "new";
        FileInputStream intputStream = null;
        try {
            intputStream = new FileInputStream(new File(filePath));
            FileOutputStream outputStream = new FileOutputStream(new File(targetPath));
            // The processor instance is not kept. Both streams are closed right after it is built,
            // and only then is the temporary file moved over the original.
            new PcmStreamProcessor(intputStream, outputStream, outChannel, 16000, 2, 2, 1, Integer.MAX_VALUE, 0.0, 0, true);
            intputStream.close();
            outputStream.close();
            FileUtils.replaceFile(targetPath, filePath);
        } catch (IOException e) {
            Logger.error("关闭bufferedOutputStream异常" + e);
        }
    }
}
