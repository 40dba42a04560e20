/*
 * Converts traditional Chinese text to simplified through the shared JChineseConvertor instance;
 * when it throws IOException, the trace is printed and the input comes back unchanged.
 */
package com.cytevia.music.util;

import java.io.IOException;

import taobe.tec.jcc.JChineseConvertor;

public abstract class WordsTypeUtil {

    /**
     * 繁体中文转为简体中文
     *
     * @param str 繁体中文
     * @return 简体中文，转换失败时返回原字符串
     */
    public static String changeT2S(String str) {
        String s = str;
        try {
            s = JChineseConvertor.getInstance().t2s(str);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }

}
