package com.ralrivio.walterabrasiveselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrivio.walterabrasiveselector.application.WAUtils;

import org.junit.Test;

public class WAUtilsTest extends TestSupport {

    @Test
    public void getElementForKeyGivesTheValueAsTheClassOrNull() {
        JsonObject json = JsonParser.parseString("{\"name\":\"Disc\",\"step\":3,\"image\":null}").getAsJsonObject();

        assertEquals("Disc", WAUtils.getElementForKey(json, "name", String.class));
        assertEquals(3, WAUtils.getElementForKey(json, "step", Integer.class));
        assertNull(WAUtils.getElementForKey(json, "image", String.class));
        assertNull(WAUtils.getElementForKey(json, "missing", String.class));
    }

    @Test
    public void parseSpecialHtmlCharactersDecodesEntitiesOnly() {
        assertEquals("Meule à tronçonner <b>A & B</b> 'x'",
                WAUtils.parseSpecialHtmlCharacters("Meule &agrave; tron&ccedil;onner <b>A &amp; B</b> &#39;x&#39;"));
        assertNull(WAUtils.parseSpecialHtmlCharacters(null));
    }
}
