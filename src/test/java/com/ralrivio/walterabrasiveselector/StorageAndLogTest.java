/*
 * Calls the persistent store and the log directly, without any screen. The storage test saves
 * products twice and a filter map keyed by question step once, then reads both back to confirm
 * that fields survive and that a later save replaces an earlier one. The log tests fill AMLog past
 * its limit, and set its private category lists by reflection to see which items are kept.
 */
package com.ralrivio.walterabrasiveselector;

import static org.junit.Assert.assertEquals;

import com.ralrivio.walterabrasiveselector.model.WAFilter;
import com.ralrivio.walterabrasiveselector.model.WAProduct;
import com.ralrivio.walterabrasiveselector.model.WAQuery;
import com.ralrivio.walterabrasiveselector.service.amlog.AMLog;
import com.ralrivio.walterabrasiveselector.service.storage.WADataManager_persistent;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.stream.Collectors;

/** Jobs 15 and 16: the other storage, and the log. */
public class StorageAndLogTest extends TestSupport {

    /**
     * Sets an id, a product line and one feature, so the round trip checks a string, an enum and a
     * list element.
     */
    private static WAProduct product(String id) {
        WAProduct product = new WAProduct();
        product.productID = id;
        product.productLine = WAQuery.EProductLine.Sanding;
        product.featuresList.add("Feature of " + id);
        return product;
    }

    @Test
    public void productsAndTheFilterMapAreSavedAndReadBack() {
        WADataManager_persistent.saveProducts(new ArrayList<>(Arrays.asList(product("a"), product("b"), product("c"))));
        // The second save holds only "d", and reading back gives one product, so each save
        // replaces the stored list rather than adding to it.
        WADataManager_persistent.saveProducts(new ArrayList<>(Arrays.asList(product("d"))));
        ArrayList<WAProduct> products = WADataManager_persistent.getProducts();
        assertEquals(1, products.size());
        assertEquals("d", products.get(0).productID);
        assertEquals(WAQuery.EProductLine.Sanding, products.get(0).productLine);
        assertEquals("Feature of d", products.get(0).featuresList.get(0));

        HashMap<WAQuery.EQuestionStep, ArrayList<WAFilter>> filters = new HashMap<>();
        filters.put(WAQuery.EQuestionStep.SandingTool, new ArrayList<>(Arrays.asList(new WAFilter("Orbital sander"))));
        WADataManager_persistent.saveFilters(filters);
        assertEquals("Orbital sander", WADataManager_persistent.getFilters().get(WAQuery.EQuestionStep.SandingTool).get(0).name);
    }

    @Test
    public void logKeepsTheLastFiftyItems() {
        // Sixty items are logged against a limit of fifty. Items 0 to 9 are dropped, and the
        // oldest one kept is "item 10".
        for (int i = 0; i < 60; i++) AMLog.info("Test", "item " + i);
        assertEquals(50, AMLog.getLogs().size());
        assertEquals("item 10", AMLog.getLogs().get(0).message);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<String> categories(String name) throws Exception {
        // The category lists are private static fields, read by name and cast without a check.
        Field field = AMLog.class.getDeclaredField(name);
        field.setAccessible(true);
        return (ArrayList<String>) field.get(null);
    }

    @Test
    public void logHonoursItsCategoryFilters() throws Exception {
        // The finally block empties both lists, so later tests log without filters even if a call
        // in the try block throws.
        try {
            categories("authorizedCategories").add("network");
            // "network" is authorized, so this item is kept, while "storage" is not in the
            // authorized list and is dropped. Once "network" is also ignored, the info item is
            // dropped even though the category is authorized.
            AMLog.error("network", "kept", "Test", "f", 1);
            AMLog.error("storage", "not authorized", "Test", "f", 2);
            categories("ignoredCategories").add("network");
            AMLog.info("network", "ignored", "Test", "f", 3);
        } finally {
            categories("authorizedCategories").clear();
            categories("ignoredCategories").clear();
        }
        // Only items logged with class name "Test" are compared, which leaves out anything the app
        // logged itself.
        assertEquals(Arrays.asList("kept"), AMLog.getLogs().stream().filter(item -> "Test".equals(item.className))
                .map(item -> item.message).collect(Collectors.toList()));
    }
}
