/*
 * Reads a whole response stream into a String. It unzips the stream when its first two bytes match
 * the GZIP header, and decodes with assignEncoding when that is non-empty, otherwise with
 * defEncoding. Any failure is printed and yields null.
 */
package app.network.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

public class ResponseDecoder {

    /**
     * java操作最小的是byte 8b，而GZIP的头两字节是 1F 8B读出来是单个的byte 所以需要合并
     */
    public static int toUnsignedShort(byte[] temp) {
        // Joins two bytes big-endian: {0x1F, (byte) 0x8B} gives 0x1F00 | 0x8B = 0x1F8B; the mask
        // on the second byte stops its sign extension from filling the high bits.
        int ret = 0;
        ret = ret | (temp[0] << 8);
        ret = ret | (0x000000ff & (temp[1]));
        return ret;
    }

    /**
     * 读响应字符串
     */
    public static String readText(InputStream stream ,String defEncoding,String assignEncoding){
        String content = null;
        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(stream);
            // mark(2) followed by reset lets the two peeked header bytes be read again by the GZIP
            // or text reader.
            bufferedInputStream.mark(2);
            byte[] header = new byte[2];
            int result = bufferedInputStream.read(header);
            bufferedInputStream.reset();
            int headerData = toUnsignedShort(header);
            // 0x1F8B：GZIP 文件头
            FilterInputStream inputStream = (result != -1 ) && headerData == 8075
                    ? new GZIPInputStream(bufferedInputStream) : bufferedInputStream;
            String encoding = !TextUtils.isEmpty(assignEncoding) ?assignEncoding:defEncoding;

            InputStreamReader reader = new InputStreamReader(inputStream,encoding);
            int intLen = 100;
            char[] temp = new char[intLen];
            StringBuffer strb = new StringBuffer();
            int i = -1;
            while ((i = reader.read(temp))>0){
                strb.append(temp,0,i);
            }
            content = strb.toString();
            bufferedInputStream.close();
            reader.close();
            return content;
        }catch (Exception e){
            e.printStackTrace();
        }
        return content;
    }
}
