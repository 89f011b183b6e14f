/*
 * Unit tests that pin down how WAUtils looks up JSON values, how it decodes HTML entities, and how
 * a JUIColor describes itself, all running on TestSupport.
 */
package com.ralrivio.walterabrasiveselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrivio.walterabrasiveselector.application.WAUtils;
import com.ralrivio.walterabrasiveselector.model.nsobject.JUIColor;

import org.junit.Test;

public class WAUtilsTest extends TestSupport {

    @Test
    public void getElementForKeyGivesTheValueAsTheClassOrNull() {
        JsonObject json = JsonParser.parseString("{\"name\":\"Disc\",\"step\":3,\"image\":null}").getAsJsonObject();

        assertEquals("Disc", WAUtils.getElementForKey(json, "name", String.class));
        assertEquals(3, WAUtils.getElementForKey(json, "step", Integer.class));
        // A key holding JSON null must come back as null, and so must the absent key on the next
        // line; neither may throw.
        assertNull(WAUtils.getElementForKey(json, "image", String.class));
        assertNull(WAUtils.getElementForKey(json, "missing", String.class));
    }

    @Test
    public void parseSpecialHtmlCharactersDecodesEntitiesOnly() {
        // Named and numeric entities must be decoded, while literal tags such as <b> stay as they
        // are, so no markup gets stripped.
        assertEquals("Meule à tronçonner <b>A & B</b> 'x'",
                WAUtils.parseSpecialHtmlCharacters("Meule &agrave; tron&ccedil;onner <b>A &amp; B</b> &#39;x&#39;"));
        assertNull(WAUtils.parseSpecialHtmlCharacters(null));
    }

    @Test
    public void colourWithBrightnessKeepsTheChannelsOnTheirScale() {
        // With brightness 0f, the description must list red, green, blue and then alpha as
        // integers from 0 to 255.
        assertEquals("Color(200, 100, 0, 255)", new JUIColor(Color.argb(255, 200, 100, 0), 0f).description());
    }
}
