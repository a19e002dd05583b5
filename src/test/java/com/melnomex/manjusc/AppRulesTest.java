/*
 * Robolectric unit tests for two utility objects: turning whole numbers into Chinese numerals, and
 * the sensitive-word checker's detection, first-word lookup and masking.
 */
package com.melnomex.manjusc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnomex.manjusc.utils.NumberToChinese;
import com.melnomex.manjusc.utils.SensitiveCheckUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: work names in Chinese numbers and the sensitive-word check. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {
    @Test
    public void numbersInChinese() {
        // Inputs pair by index with the expected strings. 0 and 9999 are the edges that still
        // convert, while 10000 and -1 must both give the out-of-range text.
        int[] in = {0, 7, 10, 11, 20, 105, 110, 1005, 1500, 9999, 10000, -1};
        String[] out = {"零", "七", "一十", "一十一", "二十", "一百零五", "一百一十", "一千零五", "一千五百",
                "九千九百九十九", "超出范围", "超出范围"};
        for (int i = 0; i < in.length; i++) assertEquals(out[i], NumberToChinese.INSTANCE.toChinese(in[i]));
    }

    @Test
    public void sensitiveCheckFirstWordAndFilter() {
        SensitiveCheckUtil s = SensitiveCheckUtil.INSTANCE;
        assertTrue(s.isIllegal("小猫说这是垃圾桶"));
        assertFalse(s.isIllegal("小猫在河边钓鱼"));
        assertFalse(s.isIllegal("  "));
        assertEquals("杀人", s.getFirstIllegalWord("先去赌博再杀人"));
        assertNull(s.getFirstIllegalWord("小猫在河边钓鱼"));
        assertNull(s.getFirstIllegalWord(""));
        // Each matched word, here two characters long, becomes exactly three asterisks, and the
        // text around it is kept as is.
        assertEquals("黄***", s.filterSensitive("黄色情"));
        assertEquals("他是***，还骂***", s.filterSensitive("他是傻逼，还骂他妈"));
    }
}
