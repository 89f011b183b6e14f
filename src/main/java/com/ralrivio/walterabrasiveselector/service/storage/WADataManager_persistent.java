/*
 * Keeps a second set of stores. Products go into the AppPreferences shared preferences as one JSON
 * string per product, and the filter map is Java-serialized into WAFilters.data in an appdata
 * folder. The product methods use WASession.context and the filter methods use this class's own
 * static context, so each must be set before the matching calls. Errors in the filter methods are
 * printed and turn into a null result or a skipped save.
 */
package com.ralrivio.walterabrasiveselector.service.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralrivio.walterabrasiveselector.application.WASession;
import com.ralrivio.walterabrasiveselector.model.WAFilter;
import com.ralrivio.walterabrasiveselector.model.WAProduct;
import com.ralrivio.walterabrasiveselector.model.WAQuery;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class WADataManager_persistent {
    /**
     * Key for the product count. Each product is stored under this key with its index appended,
     * e.g. the key ending in WAPRODUCTS_LIST0 for the first product.
     */
    public static String WAPRODUCTS_LIST = "com.walterabrasivselector.WAPRODUCTS_LIST";

    public static Context context;

    public static ArrayList<WAProduct> getProducts(){
        String jsonString;
        ArrayList<WAProduct> itemArrayList =new ArrayList<>();

        SharedPreferences pref = WASession.context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        // When no count is stored, this reads as 0, so the result is an empty list, never null.
        int size = pref.getInt(WAPRODUCTS_LIST, 0);
        for(int i=0;i<size;i++)
        {
            // A missing entry gives null JSON, and Gson returns null for null input, so a null
            // element would be added to the list.
            jsonString = pref.getString(WAPRODUCTS_LIST+i, null);
            Gson gson = new Gson();
            WAProduct product = gson.fromJson(jsonString, WAProduct.class);
            itemArrayList.add(product);
        }
        return itemArrayList;
    }

    public static void saveProducts(ArrayList<WAProduct> itemArrayList) {
        ArrayList<String> productJsonList = new ArrayList<>();
        Gson gson = new Gson();
        SharedPreferences pref = WASession.context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= pref.edit();
        // The count and the entries go into the same editor, so apply() stores them together,
        // asynchronously.
        editor.putInt(WAPRODUCTS_LIST, itemArrayList.size());
        for(WAProduct product : itemArrayList)
        {
            String json = gson.toJson(product);
            productJsonList.add(json);
        }
        // Only indexes below the new size are written. Entries left from a longer earlier save
        // stay in place but lie beyond the stored count, so getProducts never reads them.
        for(int i=0; i<itemArrayList.size(); i++)
        {
            editor.remove(WAPRODUCTS_LIST+i);
            editor.putString(WAPRODUCTS_LIST+i, productJsonList.get(i));
        }
        editor.apply();
    }

    public static HashMap<WAQuery.EQuestionStep, ArrayList<WAFilter>> getFilters(){
        try {
            File baseDirectory = new File(context.getFilesDir()+ "/appdata");
            File dataFile = new File(baseDirectory,"WAFilters.data");
            ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(dataFile));
            // An unchecked cast. Any exception, including a missing file or a wrong type, prints
            // the stack trace and gives null.
            HashMap<WAQuery.EQuestionStep, ArrayList<WAFilter>> filters =  (HashMap<WAQuery.EQuestionStep, ArrayList<WAFilter>>)objectInputStream.readObject();
            objectInputStream.close();
            return filters;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static void saveFilters(HashMap<WAQuery.EQuestionStep, ArrayList<WAFilter>> filtersMap){
        try {
            File baseDirectory = new File(context.getFilesDir()+ "/appdata");
            File dataFile = new File(baseDirectory,"WAFilters.data");
            // The folder and the file are created on the first save; any failure is printed and
            // the save is skipped.
            if (!baseDirectory.exists()) baseDirectory.mkdirs();
            if (!dataFile.exists()) dataFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(dataFile);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(filtersMap);
            os.flush();
            os.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
