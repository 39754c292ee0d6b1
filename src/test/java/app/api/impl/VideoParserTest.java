/*
 * Table-driven check of VideoParser.matchShareLink, where each row pairs the expected type with
 * share text as users paste it, surrounding words and query strings included.
 */
package app.api.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The share-link rules the video tools start from. */
@RunWith(RobolectricTestRunner.class)
public class VideoParserTest {

    @Test
    public void eachSitesLinkFormsGetTheirTypeAndTheFirstFormWins() {
        // Each row holds the type and then the text, and -1 means no rule matched. In the last row
        // the type-8 link comes first in the text, yet type 1 wins, so rules are tried in a fixed
        // order, not by position.
        String[][] links = {
                {"1", "8.97 做菜 https://v.douyin.com/iRabc12/ 复制此链接"},
                {"2", "https://www.douyin.com/video/7300000000000000001"},
                {"2", "https://www.iesdouyin.com/share/video/7300000000000000001/"},
                {"3", "看看 https://v.kuaishou.com/iRabc12 快手"},
                {"4", "https://v.m.kuaishou.com/fw/photo/3x?fid=0&shareObjectId=123&x=1"},
                {"5", "https://v.ixigua.com/iRabc12/"},
                {"6", "https://www.ixigua.com/7300000000000000001?logTag=share"},
                {"7", "https://m.ixigua.com/video/7300000000000000001"},
                {"8", "http://xhslink.com/a/iRabc12 小红书"},
                {"9", "https://www.xiaohongshu.com/explore/64a1b2c3d4e5f6a7b8c9d0e1"},
                {"9", "https://m.xiaohongshu.com/discovery/item/64a1b2c3d4e5f6a7b8c9d0e1?app_platform=android"},
                {"-1", "https://www.bilibili.com/video/BV1xx411c7mD"},
                {"1", "https://xhslink.com/a/iRabc12 https://v.douyin.com/iRabc12/"},
        };
        VideoParser parser = new VideoParser();
        for (String[] link : links) {
            // The input text is the assertion message, so a failure names its row.
            assertEquals(link[1], Integer.parseInt(link[0]), parser.matchShareLink(link[1]).getType());
        }
        // getUrl keeps only the link, without the words and spaces around it.
        assertEquals("https://v.kuaishou.com/iRabc12", parser.matchShareLink(links[3][1]).getUrl());
    }
}
