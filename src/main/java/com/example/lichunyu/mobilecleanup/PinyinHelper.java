/*
 * Turns each character of a string into pinyin strings through pinyin4j, using one shared output
 * format fixed in the private constructor before any lookup can run. lookup walks the characters
 * in order and appends entries to one flat list, so a caller cannot tell where one character's
 * readings end and the next begin.
 */
package com.example.lichunyu.mobilecleanup;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * 拼音查询辅助类: a Chinese character gives one entry per reading (lowercase, without tone), a Latin
 * letter gives itself, anything else gives no entry.
 */
public class PinyinHelper {
    private static final PinyinHelper instance = new PinyinHelper();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public static PinyinHelper getInstance() {
        return instance;
    }

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // With WITH_V, pinyin4j writes the ü vowel as the letter v, so output stays plain ASCII
        // letters.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static class PinyinEntry {
        public final String pinyin;

        PinyinEntry(String pinyin) {
            this.pinyin = pinyin;
        }
    }

    /**
     * The readings of each character of text, in order.
     */
    public ArrayList<PinyinEntry> lookup(String text) {
        ArrayList<PinyinEntry> entries = new ArrayList<>();
        for (char ch : text.toCharArray()) {
            // Only ASCII letters pass through, and they keep their case: "B" gives "B", because
            // the lowercase format applies only to pinyin4j's output. An accented letter such as É
            // goes to pinyin4j instead.
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
                entries.add(new PinyinEntry(String.valueOf(ch)));
                continue;
            }
            String[] readings;
            try {
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(ch, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The format never changes after construction, so the checked exception is
                // rethrown unchecked rather than declared by lookup.
                throw new IllegalStateException(e);
            }
            // pinyin4j gives null for a character with no Chinese reading, such as a digit or
            // symbol, so it adds no entry.
            if (readings == null) {
                continue;
            }
            // Readings that differ only by tone become equal once tones are stripped, so each is
            // kept once; this check is per character, and repeats across characters remain.
            ArrayList<String> seen = new ArrayList<>();
            for (String reading : readings) {
                if (!seen.contains(reading)) {
                    seen.add(reading);
                    entries.add(new PinyinEntry(reading));
                }
            }
        }
        return entries;
    }
}
