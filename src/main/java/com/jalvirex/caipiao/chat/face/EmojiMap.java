/*
 * Maps bracketed text tokens to face image file names in one static table, filled once when the
 * class loads. Lookups pass the whole token, brackets included. For example, "[OK]" maps to
 * "f_static_017.png". The values are bare file names, the form FaceAdapter appends to face/png/.
 */
package com.jalvirex.caipiao.chat.face;

import java.util.HashMap;

public class EmojiMap {
    /**
     * A public, mutable HashMap, so any caller can change it. Its iteration order is not the
     * insertion order.
     */
    public static final HashMap<String, String> emojis = new HashMap<String, String>();

    static {
        // There are forty entries, numbered f_static_000 to f_static_039 in insertion order. A
        // repeated key would replace the earlier entry.
        emojis.put("[\u70e7\u9999]", "f_static_000.png");
        emojis.put("[\u660e\u706f]", "f_static_001.png");
        emojis.put("[\u5fc5\u7ea2]", "f_static_002.png");
        emojis.put("[\u8721\u70db]", "f_static_003.png");
        emojis.put("[\u5047]", "f_static_004.png");
        emojis.put("[\u9ed1]", "f_static_005.png");
        emojis.put("[\u8fdb\u7403]", "f_static_006.png");
        emojis.put("[\u70b9\u7403]", "f_static_007.png");
        emojis.put("[\u5f00\u7403]", "f_static_008.png");
        emojis.put("[\u7ea2\u724c]", "f_static_009.png");
        emojis.put("[\u9ec4\u724c]", "f_static_010.png");
        emojis.put("[\u5f3a]", "f_static_011.png");
        emojis.put("[\u5a01\u6b66]", "f_static_012.png");
        emojis.put("[\u7ed9\u529b]", "f_static_013.png");
        emojis.put("[\u56f4\u89c2]", "f_static_014.png");
        emojis.put("[\u5e86\u795d]", "f_static_015.png");
        emojis.put("[\u63e1\u624b]", "f_static_016.png");
        // Keys are case-sensitive, so "[ok]" finds nothing and get returns null.
        emojis.put("[OK]", "f_static_017.png");
        emojis.put("[\u7231\u4f60]", "f_static_018.png");
        emojis.put("[\u52fe\u5f15]", "f_static_019.png");
        emojis.put("[\u8036]", "f_static_020.png");
        emojis.put("[\u73ab\u7470]", "f_static_021.png");
        emojis.put("[\u5fc3]", "f_static_022.png");
        emojis.put("[\u4f24\u5fc3]", "f_static_023.png");
        emojis.put("[\u9f13\u638c]", "f_static_024.png");
        emojis.put("[\u563b\u563b]", "f_static_025.png");
        emojis.put("[\u54c8\u54c8]", "f_static_026.png");
        emojis.put("[\u5077\u7b11]", "f_static_027.png");
        emojis.put("[\u9177]", "f_static_028.png");
        emojis.put("[\u94b1]", "f_static_029.png");
        emojis.put("[\u8272]", "f_static_030.png");
        emojis.put("[\u5bb3\u7f9e]", "f_static_031.png");
        emojis.put("[\u7591\u95ee]", "f_static_032.png");
        emojis.put("[\u6316\u9f3b\u5c4e]", "f_static_033.png");
        emojis.put("[\u59d4\u5c48]", "f_static_034.png");
        emojis.put("[\u9ed1\u7ebf]", "f_static_035.png");
        emojis.put("[\u6c57]", "f_static_036.png");
        emojis.put("[\u6cea]", "f_static_037.png");
        emojis.put("[\u5f31]", "f_static_038.png");
        // This last entry fills slot 039.
        emojis.put("[No]", "f_static_039.png");
    }

}
