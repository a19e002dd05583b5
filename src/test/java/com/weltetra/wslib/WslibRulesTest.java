package com.weltetra.wslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.exifinterface.media.ExifInterface;
import com.melnomex.manjusc.Services;
import com.weltetra.wslib.LoginUtils.VipInfo;
import com.weltetra.wslib.net.JUtils;
import com.weltetra.wslib.net.StringCache;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules wslib's sign-in and VIP calls rest on. */
@RunWith(RobolectricTestRunner.class)
public class WslibRulesTest {
    private static final List<VipInfo.PointConfig> COSTS = List.of(new VipInfo.PointConfig("ai_image", 10));

    private static VipInfo vip(String level, int free, int vipPoint, List<VipInfo.PointConfig> costs) {
        return new VipInfo(level, 0, 0, null, false, free, vipPoint, costs);
    }

    @Test
    public void canUseSpendsFromTheAccountsOwnPoints() {
        assertFalse(vip(null, 100, 100, null).canUse("ai_image"));
        assertFalse(vip(null, 100, 100, COSTS).canUse("ai_text"));
        assertTrue(vip(null, 10, 0, COSTS).canUse("ai_image"));
        assertFalse(vip(null, 9, 100, COSTS).canUse("ai_image"));
        assertTrue(vip("1", 0, 10, COSTS).canUse("ai_image"));
        assertFalse(vip("1", 100, 9, COSTS).canUse("ai_image"));
    }

    @Test
    public void parseWalksNestedKeys() {
        String json = "{\"a\":{\"b\":{\"n\":5,\"s\":\"x\"}},\"arr\":[1]}";
        assertEquals(Integer.valueOf(5), JUtils.INSTANCE.parse(json, Integer.class, "a", "b", "n"));
        assertEquals("x", JUtils.INSTANCE.parse(json, String.class, "a", "b", "s"));
        assertEquals("{\"n\":5,\"s\":\"x\"}", JUtils.INSTANCE.parse(json, String.class, "a", "b"));
        assertNull(JUtils.INSTANCE.parse(json, Integer.class, "a", "missing", "n"));
        assertNull(JUtils.INSTANCE.parse(json, Integer.class, "arr", "n"));
        assertNull(JUtils.INSTANCE.parse("{\"a\":", String.class, "a"));
    }

    @Test
    public void stringCacheExpires() {
        StringCache.INSTANCE.put("seconds", "v", 1L);
        StringCache.INSTANCE.put("days", "d", -3L);
        StringCache.INSTANCE.put("kept", "k", 0L);
        assertEquals("v", StringCache.INSTANCE.get("seconds", String.class));
        Services.idleUntil(() -> StringCache.INSTANCE.get("seconds", String.class) == null, 5);
        List<String> stale = new ArrayList<>();
        StringCache.INSTANCE.<String>get("seconds", (Type) String.class, (valid, value) -> {
            stale.add(valid + value);
            return Unit.INSTANCE;
        });
        assertEquals(List.of("falsev"), stale);
        assertEquals("d", StringCache.INSTANCE.get("days", String.class));
        assertEquals("k", StringCache.INSTANCE.get("kept", String.class));
    }

    @Test
    public void textWatermarkRoundTrip() {
        String marked = AIGC.INSTANCE.text("你好");
        assertTrue(marked.startsWith("你好") && marked.length() > 2);
        AIGC.AIGCMetaData meta = JUtils.INSTANCE.parse(AIGC.INSTANCE.extractWatermark(marked), AIGC.AIGCMetaData.class);
        assertEquals("1", meta.getServiceProvider());
        assertEquals("official", meta.getContentID());
        assertEquals("AIGC", meta.getLabel());
        assertEquals("密文", AIGC.INSTANCE.extractWatermark(AIGC.INSTANCE.embedWatermark("a", "密文")));
        assertNull(AIGC.INSTANCE.extractWatermark("plain"));
    }

    @Test
    public void imageGetsOneExifMark() throws Exception {
        File file = File.createTempFile("aigc", ".jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        AIGC.INSTANCE.image(file);
        String mark = new ExifInterface(file.getAbsolutePath()).getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);
        assertTrue(mark.startsWith("AIGC{"));
        assertEquals(Integer.valueOf(1), JUtils.INSTANCE.parse(mark.substring(4), Integer.class, "Label"));
        assertEquals("official", JUtils.INSTANCE.parse(mark.substring(4), String.class, "ProduceID"));

        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, "AIGC by hand");
        exif.saveAttributes();
        AIGC.INSTANCE.image(file);
        assertEquals("AIGC by hand", new ExifInterface(file.getAbsolutePath()).getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION));
        file.delete();
    }
}
