package com.welvivia.android.utils.pingyin4j.comparator;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class LanguageComparator_CN implements Comparator<String> {

    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(String ostr1, String ostr2) {
        // Chinese collation: letters in alphabetical order, Chinese characters by pinyin.
        return collator.compare(ostr1, ostr2);
    }

}
