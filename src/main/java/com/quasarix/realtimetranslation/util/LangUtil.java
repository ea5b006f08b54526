package com.quasarix.realtimetranslation.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The language lists of the More tab's spinners: each item maps a name to its Baidu code. */
public class LangUtil {

    private static final String[][] LANGUAGES = {{"中文", "zh"}, {"英语", "en"}, {"日语", "jp"}, {"韩语", "kor"},
            {"法语", "fra"}, {"西班牙语", "spa"}, {"俄语", "ru"}, {"德语", "de"}, {"葡萄牙语", "pt"}, {"意大利语", "it"},
            {"泰语", "th"}, {"阿拉伯语", "ara"}, {"越南语", "vie"}, {"粤语", "yue"}, {"中文(繁体)", "cht"}};

    /** Automatic detection, then the target list: from index i+1 is to index i. */
    public static List<Map<String, String>> getTextualFromLangList() {
        List<Map<String, String>> list = getTextualToLangList();
        list.add(0, Collections.singletonMap("自动检测", "auto"));
        return list;
    }

    public static List<Map<String, String>> getTextualToLangList() {
        List<Map<String, String>> list = new ArrayList<>();
        for (String[] language : LANGUAGES) {
            list.add(Collections.singletonMap(language[0], language[1]));
        }
        return list;
    }
}
