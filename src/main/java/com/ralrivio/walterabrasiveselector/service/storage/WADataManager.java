/*
 * Saves the product, solution and filter collections as Java-serialized files in a data folder
 * under the app's private files directory, and reads them back. It also finds a product by ID in
 * the session's product list. Each save and restore pair shares a file name. All of them go
 * through writeToFile and readObjectFromFile, which log I/O and class errors instead of throwing,
 * so a failed read shows up as a null return. The static context must be set before any save or
 * restore, because every path is built from its files directory.
 */
package com.ralrivio.walterabrasiveselector.service.storage;

import android.content.Context;

import com.ralrivio.walterabrasiveselector.application.WASession;
import com.ralrivio.walterabrasiveselector.model.WAFilter;
import com.ralrivio.walterabrasiveselector.model.WAProduct;
import com.ralrivio.walterabrasiveselector.model.WAQuery;
import com.ralrivio.walterabrasiveselector.model.WASolution;
import com.ralrivio.walterabrasiveselector.service.amlog.AMLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class WADataManager {
    /**
     * Assigned from outside this class; a null value makes every save or restore throw at
     * getFilesDir.
     */
    public static Context context;
    private static final String CLASSTAG = "WADataManager";

    public static WAProduct productWithID(String productID){
        // A linear scan that returns the first match, or null when none matches.
        // WASession.allProducts must not be null, and each product's productID must be non-null,
        // because equals is called on it.
        for(WAProduct product : WASession.allProducts){
            if(product.productID.equals(productID)){
                return  product;
            }
        }
        return null;
    }

    /*
    * Save WAProduct array
    * */
    public static void saveProductsArray(ArrayList<WAProduct> array) {
        File baseDirectory = new File(context.getFilesDir()+ "/data");
        File dataFile = new File(baseDirectory, "products.data");
        writeToFile(baseDirectory, dataFile, array);
    }

    /*
    * Retrieve WAProduct array
    * */
    public static ArrayList<WAProduct> restoreProducts() {
        File baseDirectory = new File(context.getFilesDir()+ "/data");
        File dataFile = new File(baseDirectory, "products.data");
        // The cast only checks that the object is an ArrayList; element types are not checked
        // until the elements are used.
        Object products = readObjectFromFile(dataFile);
        if(products != null)
            return (ArrayList<WAProduct>)products;
        return null;
    }

    /*
    * Retrieve WAProduct that has product line
    * */
    public static ArrayList<WAProduct> restoreProductsOfType(WAQuery.EProductLine productLine){
        File baseDirectory = new File(context.getFilesDir()+ "/data");
        File dataFile = new File(baseDirectory, "products.data");
        // Reads the whole product file on every call, then filters it. The result is an empty list
        // when no product has that line, and null when the file cannot be read, so callers can
        // tell the two cases apart.
        Object products = readObjectFromFile (dataFile);
        if(products!= null) {
            ArrayList<WAProduct> productList = new ArrayList<WAProduct>();
            for (WAProduct product : (ArrayList<WAProduct>)products) {
                if (product.productLine == productLine) {
                    productList.add(product);
                }
            }
            return productList;
        }
        return null;
    }

    /*
    * Save WASolution array
    * */
    public static void saveSolutionsArray(ArrayList<WASolution> array) {
        File baseDirectory = new File(context.getFilesDir()+ "/data");
        File dataFile = new File(baseDirectory, "solutions.data");
        writeToFile(baseDirectory, dataFile, array);
    }

    /*
    * Retrieve WASolution array
    * */
    public static ArrayList<WASolution> restoreSolutions() {
        File baseDirectory = new File(context.getFilesDir()+ "/data");
        File dataFile = new File(baseDirectory,"solutions.data");
        Object solutions = readObjectFromFile(dataFile);
        // A missing file gives null here, just as for products, e.g. before the first save.
        if(solutions != null)
            return (ArrayList<WASolution>)solutions;
        return null;
    }

    /*
    * Save WAFilter map
    * */
    public static void saveFiltersMap(HashMap<WAQuery.EQuestionStep, ArrayList<WAFilter>> filtersMap){
        File baseDirectory = new File(context.getFilesDir()+ "/data");
        File dataFile = new File(baseDirectory,"filters.data");
        writeToFile(baseDirectory, dataFile, filtersMap);
    }

    /*
    * Retrieve WAFilter map
    * */
    public static HashMap<WAQuery.EQuestionStep, ArrayList<WAFilter>> restoreFilters(){
        File baseDirectory = new File(context.getFilesDir()+ "/data");
        File dataFile = new File(baseDirectory,"filters.data");
        Object filters = readObjectFromFile(dataFile);
        if(filters != null){
            // An unchecked cast, as for the lists; keys and values are not checked until they are
            // used.
            return (HashMap<WAQuery.EQuestionStep, ArrayList<WAFilter>>)filters;
        }
        return null;
    }

    public static void writeToFile(File baseDirectory, File dataFile, Object array){
        try{
            // The folder and the file are created on the first save. The return values are
            // ignored, so a failure shows up as an IOException when the stream opens.
            if (!baseDirectory.exists()) baseDirectory.mkdirs();
            if (!dataFile.exists()) dataFile.createNewFile();
            // FileOutputStream truncates the file, so each save fully replaces the previous
            // contents.
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(dataFile));
            objectOutputStream.writeObject(array);
            objectOutputStream.flush();
            objectOutputStream.close();
        } catch (IOException e) {
            // The method name in the log comes from the stack of a new Exception, which here is
            // writeToFile.
            AMLog.error(AMLog.CATEGORY_NONE,   "Error : " + e ,CLASSTAG, new Exception().getStackTrace()[0].getMethodName(), AMLog.getLineNumber() );
        }
    }

    public static Object readObjectFromFile(File dataFile){
        // try-with-resources closes the stream on return and on error. A missing file raises
        // FileNotFoundException, which is an IOException, so a read before any save returns null
        // after logging.
        try(ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(dataFile))){
            return objectInputStream.readObject();
        } catch (IOException e) {
            AMLog.error(AMLog.CATEGORY_NONE,  "Error : " + e ,CLASSTAG, new Exception().getStackTrace()[0].getMethodName(), AMLog.getLineNumber() );
        } catch (ClassNotFoundException e) {
            AMLog.error(AMLog.CATEGORY_NONE,  "Error : " + e ,CLASSTAG, new Exception().getStackTrace()[0].getMethodName(), AMLog.getLineNumber() );
        }
        return null;
    }
}
