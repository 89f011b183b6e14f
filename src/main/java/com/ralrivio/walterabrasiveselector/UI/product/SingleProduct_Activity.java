/*
 * Shows the detail screen for the product held in WASession.selectedProduct. On creation it
 * filters the product's packagings and related IDs through WAQuery, builds the section list and
 * child map, adds a header with the product's image and texts, and hands both collections to
 * Products_ExpandableListAdapter. A bottom bar shows only the buttons the product has URLs for.
 * Its public handlers pass those URLs, or the product itself, to FlowManager.
 */
package com.ralrivio.walterabrasiveselector.UI.product;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrivio.walterabrasiveselector.R;
import com.ralrivio.walterabrasiveselector.UI.product.Products_ArrayItem.EItemType;
import com.ralrivio.walterabrasiveselector.application.WASession;
import com.ralrivio.walterabrasiveselector.model.WAProduct;
import com.ralrivio.walterabrasiveselector.model.WAQuery;
import com.ralrivio.walterabrasiveselector.service.flow.FlowManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SingleProduct_Activity extends Activity {
	
	private Context context;
	private ExpandableListView m_ListView;
	private ArrayList<EItemType> itemsParent = new ArrayList<Products_ArrayItem.EItemType>();
	private HashMap<EItemType, ArrayList<Object>> itemsChild = new HashMap<Products_ArrayItem.EItemType, ArrayList<Object>>();
	
	private WAProduct product;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_product);
		
		context = this;
		
		// The session must hold a product before this activity starts; it is dereferenced right
		// below without a check.
		product = WASession.selectedProduct;

		// The valid lists are computed before reloadListViewItems, which reads their sizes.
		product.validPackagings = WAQuery.validPackagings(product.packagings);
		product.validRelatedProductsIds = WAQuery.validRelated(product.relatedProductsIds);
		
		m_ListView = findViewById(R.id.a_singleproduct_table);
		
		this.reloadListViewItems();
    }
	
	private void reloadListViewItems()
	{
		// Both collections are cleared before being refilled; the adapter reads these same objects
		// rather than copies.
		this.itemsParent.clear();
		this.itemsChild.clear();
		
		// Sections are added only when non-empty and always in the order features, tips,
		// packaging, related, so group positions depend on which lists have entries: a product
		// with only tips has tips at group 0.
		if (this.product.featuresList.size() > 0)
		{
			this.itemsParent.add(EItemType.Expandable_Features);
			// Copied into ArrayList<Object> to fit the map's value type; packaging holds
			// WAProductPackaging objects and related holds IDs, which the adapter casts or
			// converts back.
			ArrayList<Object> features = new ArrayList<Object>(this.product.featuresList);
			this.itemsChild.put(EItemType.Expandable_Features, features);
		}
		
		if (this.product.tipsList.size() > 0)
		{
			this.itemsParent.add(EItemType.Expandable_Tips);
			ArrayList<Object> tips = new ArrayList<Object>(this.product.tipsList);
			this.itemsChild.put(EItemType.Expandable_Tips, tips);
		}
		
		if (this.product.validPackagings.size() > 0)
		{
			this.itemsParent.add(EItemType.Expandable_Packaging);
			ArrayList<Object> packaging = new ArrayList<Object>(this.product.validPackagings);
			this.itemsChild.put(EItemType.Expandable_Packaging, packaging);
		}
		
		if (this.product.validRelatedProductsIds.size() > 0)
		{
			this.itemsParent.add(EItemType.Expandable_Related);
			ArrayList<Object> related = new ArrayList<Object>(this.product.validRelatedProductsIds);
			this.itemsChild.put(EItemType.Expandable_Related, related);
		}
		
		this.setTableAdapter();
		this.refreshBottomBarVisibility();
	}
	
	private void setTableAdapter()
	{
		Products_ExpandableListAdapter itemAdapter =  new Products_ExpandableListAdapter(context, itemsParent, itemsChild);
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.tablecell_product_header_single, null);
		// The header goes in before the adapter is set, and each call adds one more header, so
		// this runs once, from onCreate through reloadListViewItems.
		m_ListView.addHeaderView(headerView);
		
		setupHeaderView(headerView);
		
		m_ListView.setAdapter(itemAdapter);
	}
	
	private void setupHeaderView(View view)
	{
		ImageView iv_image = view.findViewById(R.id.tc_recommendedproduct_Image);
		TextView tv_title = view.findViewById(R.id.tc_recommendedproduct_Title);
		TextView tv_shortDesc = view.findViewById(R.id.tc_recommendedproduct_shortdesc);
		TextView tv_longDesc = view.findViewById(R.id.tc_recommendedproduct_description_text);
		
		// A missing image falls back to the placeholder drawable.
		if (this.product.getImage() == null)
		{
			Drawable drawable = ContextCompat.getDrawable(context, R.drawable.object_placeholder);
			iv_image.setImageDrawable(drawable);
		}
		else
		{
			iv_image.setImageBitmap(this.product.getImage());
		}
		
		// Null texts become empty strings before HTML parsing.
		tv_title.setText(Html.fromHtml((this.product.name == null)?"":this.product.name));
		tv_shortDesc.setText(Html.fromHtml((this.product.shortDesc == null)?"":this.product.shortDesc));
		tv_longDesc.setText(Html.fromHtml((this.product.longDesc == null)?"":this.product.longDesc));
	}
	
	public void refreshBottomBarVisibility()
	{
		int visibility;
		
		// Returns before touching any bar view when no product is set.
		if (this.product == null)
			return;
		
		// Case SDS
		LinearLayout ll_sds = findViewById(R.id.tb_product_sds_ll);
		// A null or empty URL hides the button with INVISIBLE, which keeps its slot in the bar so
		// the other buttons do not shift.
		if (this.product.sdsURL == null || this.product.sdsURL.length() == 0)
			visibility = View.INVISIBLE;
		else
			visibility = View.VISIBLE;
		ll_sds.setVisibility(visibility);

		// Case PRODUCT SHEET
		LinearLayout ll_productsheet = findViewById(R.id.tb_product_sheet_ll);
		if (this.product.productSheetURL == null || this.product.productSheetURL.length() == 0)
			visibility = View.INVISIBLE;
		else
			visibility = View.VISIBLE;
		ll_productsheet.setVisibility(visibility);

		// Case VIDEO
		LinearLayout ll_video = findViewById(R.id.tb_product_video_ll);
		if (this.product.relatedVideosURL == null || this.product.relatedVideosURL.size() == 0)
			visibility = View.INVISIBLE;
		else
			visibility = View.VISIBLE;
		ll_video.setVisibility(visibility);

		// Case SAVE FAVORITE
		LinearLayout ll_save = findViewById(R.id.tb_product_save_ll);
		// The save button is always hidden
		visibility = View.INVISIBLE;
		ll_save.setVisibility(visibility);
	}
	
	// BOTTOM CLICK EVENTS -----------------------------------------------------------------
	public void startGoHome(View view)
	{
		// Each handler takes a View, the signature an android:onClick layout attribute requires,
		// and passes null as FlowManager's second argument.
		FlowManager.startGoHome(this, null);
	}
	
	public void startSDS(View view)
	{
		FlowManager.startPDF(this, null, this.product.sdsURL);
	}
	
	public void startProductSheet(View view)
	{
		FlowManager.startPDF(this, null, this.product.productSheetURL);
	}
	
	public void startVideo(View view)
	{
		// Only the first video URL is opened; an empty list makes the tap do nothing.
		if (this.product.relatedVideosURL.size() > 0)
			FlowManager.startVideo(this, null, this.product.relatedVideosURL.get(0));
	}
	
	public void startSave(View view)
	{
		FlowManager.startSaveProducts(this, null, this.product);
	}
	
	public void startMoreInfo(View view)
	{
		FlowManager.startMoreInfo(SingleProduct_Activity.this, null);
	}
}
