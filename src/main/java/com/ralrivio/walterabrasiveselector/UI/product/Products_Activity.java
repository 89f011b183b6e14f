/*
 * Lists WAQuery.possibleProducts with their images, names and short descriptions, and opens the
 * product at the tapped row's position in that same list. Creating the screen sets
 * WAQuery.fromResultsSection. Save first computes each listed product's valid packagings and then
 * starts the save screen. The adapter and the click listener both index the shared list, so its
 * order must not change while this screen is showing.
 */
package com.ralrivio.walterabrasiveselector.UI.product;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrivio.walterabrasiveselector.R;
import com.ralrivio.walterabrasiveselector.UI.other.SocialDialog;
import com.ralrivio.walterabrasiveselector.model.WAProduct;
import com.ralrivio.walterabrasiveselector.model.WAQuery;
import com.ralrivio.walterabrasiveselector.service.flow.FlowManager;

/**
 * The products that match the answers of the query; picking one opens it.
 */
public class Products_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommended_products);

        // Set each time the results screen is created, marking that the flow has reached the
        // results.
        WAQuery.fromResultsSection = true;

        ListView listView = findViewById(R.id.a_recommendedproducts_table);
        // The adapter is given WAQuery.possibleProducts itself, so a row's position equals that
        // product's index in the list.
        listView.setAdapter(new ArrayAdapter<WAProduct>(this, R.layout.tablecell_product_item, WAQuery.possibleProducts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the ListView supplies one, and inflates a new row
                // only when it does not.
                View row = (convertView != null) ? convertView : getLayoutInflater().inflate(R.layout.tablecell_product_item, parent, false);
                WAProduct product = getItem(position);

                ImageView image = row.findViewById(R.id.tc_product_image);
                Bitmap bitmap = product.getImage();
                // A product whose image has not been loaded shows the placeholder drawable
                // instead.
                if (bitmap == null) {
                    image.setImageResource(R.drawable.object_placeholder);
                } else {
                    image.setImageBitmap(bitmap);
                }
                ((TextView) row.findViewById(R.id.tc_product_name)).setText(Html.fromHtml((product.name == null) ? "" : product.name));
                ((TextView) row.findViewById(R.id.tc_product_shortdesc)).setText(Html.fromHtml((product.shortDesc == null) ? "" : product.shortDesc));
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks the product up by position in the same list the adapter shows, so the
                // tapped row's product is the one opened.
                FlowManager.startSingleProduct(Products_Activity.this, FlowManager.ETransitionType.Left, WAQuery.possibleProducts.get(position));
            }
        });
    }

    public void startGoHome(View v) {
        FlowManager.startGoHome(this, null);
    }

    public void startSocialDialog(View v) {
        SocialDialog.showSocialDialog(this);
    }

    public void startSave(View v) {
        // Recomputed for every listed product on each save and stored on the product before the
        // save screen starts.
        for (WAProduct product : WAQuery.possibleProducts) {
            product.validPackagings = WAQuery.validPackagings(product.packagings);
        }
        FlowManager.startSaveProducts(this, null, null);
    }

    public void startMoreInfo(View v) {
        FlowManager.startMoreInfo(this, null);
    }
}
