/*
 * Feeds an ExpandableListView with one group per section type listed in itemsParent and fills each
 * group's rows from the itemsChild map under that same type. Group rows show a bold localized
 * title and a plus or minus icon that follows the expansion state. Features and tips put all their
 * strings into one bulleted row. Packaging rows show an order number and a description, and
 * related rows look up a product by ID and open it when tapped. The list and map are held by
 * reference and read on every call, so each type in itemsParent needs a matching map entry.
 */
package com.ralrivio.walterabrasiveselector.UI.product;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrivio.walterabrasiveselector.R;
import com.ralrivio.walterabrasiveselector.UI.product.Products_ArrayItem.EItemType;
import com.ralrivio.walterabrasiveselector.model.WAProduct;
import com.ralrivio.walterabrasiveselector.model.WAProductPackaging;
import com.ralrivio.walterabrasiveselector.service.flow.FlowManager;
import com.ralrivio.walterabrasiveselector.service.flow.FlowManager.ETransitionType;
import com.ralrivio.walterabrasiveselector.service.storage.WADataManager;

import java.util.ArrayList;
import java.util.HashMap;

public class Products_ExpandableListAdapter extends BaseExpandableListAdapter{

	/**
	 * Used for strings and, in related rows, cast to Activity to start navigation, so it must be
	 * an Activity whenever related products are shown.
	 */
	private Context context;
	private ArrayList<EItemType> itemsParent;
	private HashMap<EItemType, ArrayList<Object>> itemsChild;
	private LayoutInflater inflater;
	
	public Products_ExpandableListAdapter(Context context,	ArrayList<EItemType> itemsParent, HashMap<EItemType, ArrayList<Object>> itemsChild) {
		this.context = context;
		this.itemsParent = itemsParent;
		this.itemsChild = itemsChild;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// For features and tips only position 0 is ever requested, which returns the first string
		// alone, while the row itself shows every string.
		return itemsChild.get(itemsParent.get(groupPosition)).get(childPosition);
	}
	
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// Inflated before the type check so that a group type matching no branch still returns a
		// view.
		convertView = this.inflater.inflate(R.layout.tablecell_product_features, null);
		EItemType itemType = (EItemType) getGroup(groupPosition);
		if (itemType == EItemType.Expandable_Features || itemType == EItemType.Expandable_Tips)
		{
			convertView = this.inflater.inflate(R.layout.tablecell_product_features, null);
			
			TextView tv = convertView.findViewById(R.id.tc_recommendedproduct_feature_title);
			// The whole list goes into this one row, matching the count of 1 that getChildrenCount
			// reports for these two types.
			String text = getDetailText(itemsChild.get(itemType));
			tv.setText(text);
		}
		else if (itemType == EItemType.Expandable_Packaging)
		{
			convertView = this.inflater.inflate(R.layout.tablecell_product_package, null);
			
			TextView tv_code = convertView.findViewById(R.id.tc_product_package_ordernumber);
			TextView tv_description = convertView.findViewById(R.id.tc_product_package_description);
			
			ArrayList<Object> arrayPackaging = itemsChild.get(itemType);
			// Packaging children are WAProductPackaging objects as the activity stores them; any
			// other type here would throw ClassCastException.
			WAProductPackaging pkgObj = (WAProductPackaging) arrayPackaging.get(childPosition);
			
			tv_code.setText(context.getString(R.string.orderNumber) + " : " + pkgObj.orderNumber);
			tv_description.setText(pkgObj.packagingString);
		}
		else if (itemType == EItemType.Expandable_Related)
		{
			convertView = this.inflater.inflate(R.layout.tablecell_product_related, null);
			
			ImageView iv = convertView.findViewById(R.id.tc_productrelated_image);
			TextView tv_title = convertView.findViewById(R.id.tc_productrelated_name);
			TextView tv_description = convertView.findViewById(R.id.tc_productrelated_description);
			
			// Related children hold product IDs, and toString turns each into the lookup key; a
			// null result leaves the row's views unfilled and without a click listener.
			final WAProduct product = WADataManager.productWithID(itemsChild.get(itemType).get(childPosition).toString());
			
			if (product != null)
			{
				iv.setImageBitmap(product.getImage());
				tv_title.setText(Html.fromHtml(product.name));
				tv_description.setText(Html.fromHtml((product.shortDesc == null)?"":product.shortDesc));
				
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The captured final product opens in its own detail screen with the Left
						// transition.
						FlowManager.startSingleProduct((Activity)context, ETransitionType.Left, product);
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Joins entries into bulleted lines: the first gets a bullet, each later one a newline then a
	 * bullet, so ["a","b"] gives "• a\n• b". Each entry is parsed as HTML and concatenated as
	 * plain text, so styling is dropped; an empty list gives an empty string.
	 */
	private String getDetailText(ArrayList<Object> arrayStr)
	{
		String detailText = "";
		int i = 0;
		for (Object str : arrayStr)
		{
			detailText += ((i==0)?"\u2022 ":"\n\u2022 ") + Html.fromHtml(str.toString());
			i++;
		}
		return detailText;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Features and tips report one child because getChildView packs their whole list into a
		// single row; packaging and related report one row per entry; any other type has none.
		EItemType type = itemsParent.get(groupPosition);
		if (type == EItemType.Expandable_Features)
		{
			return 1;
		}
		if (type == EItemType.Expandable_Tips)
		{
			return 1;
		}
		else if (type == EItemType.Expandable_Packaging)
		{
			return itemsChild.get(type).size();
		}
		else if (type == EItemType.Expandable_Related)
		{
			return itemsChild.get(type).size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return itemsParent.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return itemsParent.size();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,	View convertView, ViewGroup parent) {
		// Group rows share one layout, so a recycled view is reused and only its icon and title
		// are reset below.
		if ( convertView == null )
	    {
	        convertView = this.inflater.inflate(R.layout.tablecell_product_parent, null);
	    }
	    
	    ImageView iv_icon = convertView.findViewById(R.id.tc_product_group_icon);
	    if(isExpanded){
	    	iv_icon.setImageResource(R.drawable.disclosure_minus);
	    }else{
	    	iv_icon.setImageResource(R.drawable.disclosure_plus);
	    }
	    
	    TextView tv_title = convertView.findViewById(R.id.tc_product_group_title);
	    // A null typeface with BOLD selects the default family in bold.
	    tv_title.setTypeface(null, Typeface.BOLD);
	    
	    EItemType itemType = (EItemType) getGroup(groupPosition);
	    if (itemType == EItemType.Expandable_Features)
	    {
	    	tv_title.setText(context.getResources().getString(R.string.product_features));
	    }
	    else if (itemType == EItemType.Expandable_Tips)
	    {
	    	tv_title.setText(context.getResources().getString(R.string.product_tips));
	    }
	    else if (itemType == EItemType.Expandable_Packaging)
	    {
	    	tv_title.setText(context.getResources().getString(R.string.product_packaging));
	    }
	    else if (itemType == EItemType.Expandable_Related)
	    {
	    	tv_title.setText(context.getResources().getString(R.string.product_related_products));
	    }
	    return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// IDs are plain positions, which shift when groups are rebuilt, so they are reported as
		// unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
