package com.melnomex.manjusc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnomex.manjusc.model.workBean;
import com.melnomex.manjusc.utils.NumberToChinese;
import com.melnomex.manjusc.utils.SensitiveCheckUtil;
import com.melnomex.manjusc.utils.SharedPreferencesUtil;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: work names in Chinese numbers, the sensitive-word check, the works list. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {
    @Test
    public void numbersInChinese() {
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
        assertEquals("黄***", s.filterSensitive("黄色情"));
        assertEquals("他是***，还骂***", s.filterSensitive("他是傻逼，还骂他妈"));
    }

    @Test
    public void worksListSaveUpdateDelete() {
        SharedPreferencesUtil sp = SharedPreferencesUtil.INSTANCE;
        assertNull(sp.getList("work_list"));
        List<workBean> works = new ArrayList<>(List.of(
                new workBean("1", "创作一 ", "", "2025-01-01 10:00", "镜头1", 0),
                new workBean("2", "创作二 ", "", "2025-01-02 10:00", "镜头2", 0)));
        sp.putList("work_list", works);
        assertEquals(works, sp.getList("work_list"));
        works.set(1, new workBean("2", "创作二 ", "/data/v.mp4", "2025-01-02 10:00", "镜头2", 1));
        sp.putList("work_list", works);
        assertEquals(works, sp.getList("work_list"));
        works.remove(0);
        sp.putList("work_list", works);
        assertEquals(works, sp.getList("work_list"));
        sp.putList("work_list", List.of());
        assertEquals(List.of(), sp.getList("work_list"));
    }
}
