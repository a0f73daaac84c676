/*
 * Supplies the rows of a collection app widget from the user's tracked parcels. onDataSetChanged
 * refreshes the shared parcels field from the network. getCount and getViewAt then read that list
 * to build rows from the single widget_row layout, showing either its parcel section or its
 * message section. Non-premium accounts get one row with the premium text. Premium accounts with
 * no parcels get one placeholder row.
 */
package com.ixbetia.parceltrack;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class ParcelWidgetFactory implements
		RemoteViewsService.RemoteViewsFactory {

	private Context context = null;
	private int appWidgetId;
	private String userId;
	private String query;
	/**
	 * Starts empty and is replaced only by a successful fetch, so a failed or skipped refresh
	 * keeps the previous rows.
	 */
	private ArrayList<TrackedParcel> parcels = new ArrayList<TrackedParcel>();

	public ParcelWidgetFactory(Context context, Intent intent) {
		this.context = context;
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDataSetChanged() {
		// Non-premium accounts skip the fetch entirely; getCount and getViewAt then show the
		// premium row without reading parcels.
		if(ParcelTrackApi.isPremium(context)) {
		userId = ParcelTrackApi.getUserId(context);
		// Widget requests are marked by appending source=widget to the device query.
		query = ParcelTrackApi.buildDeviceQuery(context) + "&source=widget";

		if (ParcelTrackApi.isNetworkAvailable(context)) {
			try {
				// If either caught exception is thrown, the assignment never happens and parcels
				// keeps its old value.
				parcels = new ParcelLoader().fetchParcels(userId, query, context);

			} catch (IOException e1) {
				Log.e("IOExcepti", e1.getMessage());
			} catch (JSONException e1) {
				Log.e("JSONExcepch" + "Items()", e1.getMessage());
			}
		}
		}
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public int getCount() {
		// Examples: premium with 3 parcels gives 3 rows; premium with a null or empty list gives 1
		// placeholder row; not premium gives 1 premium row. These counts must match the positions
		// getViewAt can serve.
		if (ParcelTrackApi.isPremium(context)) {
			int count;
			if (parcels != null) {
				count = parcels.size();
			} else { count = 0;}
			
			// an empty list still shows one placeholder row
			if (count == 0) {
				count = count + 1;
			}
		return count;
		}
		
		else { return 1;}
	}

	@Override
	public RemoteViews getViewAt(int position) {

		RemoteViews row = null;
		
		if (ParcelTrackApi.isPremium(context)) {
			
		// A null list and an empty list get the same placeholder row, whose text is welcome2 when
		// online and widget_no_internet when offline.
		if (parcels == null) {
			row = new RemoteViews(context.getPackageName(),
					R.layout.widget_row);
			row.setViewVisibility(R.id.widget_row_relativelayout, View.GONE);
			row.setViewVisibility(R.id.widget_row_relativelayout_no_parcel,
					View.VISIBLE);
			if (ParcelTrackApi.isNetworkAvailable(context)) {
			row.setTextViewText(
					R.id.parcel_list_item_contentTextView_swipelist_no_parcel,
					context.getResources().getString(R.string.welcome2));
			} else {
				row.setTextViewText(
						R.id.parcel_list_item_contentTextView_swipelist_no_parcel,
						context.getResources().getString(R.string.widget_no_internet));
			}
			Intent fillInIntent = new Intent();
			Bundle extras = new Bundle();
			row.setOnClickFillInIntent(
					R.id.widget_row_relativelayout_no_parcel, fillInIntent);
		} else {
			if (parcels.size() == 0) {
				row = new RemoteViews(context.getPackageName(),
						R.layout.widget_row);
				row.setViewVisibility(R.id.widget_row_relativelayout, View.GONE);
				row.setViewVisibility(R.id.widget_row_relativelayout_no_parcel,
						View.VISIBLE);
				if (ParcelTrackApi.isNetworkAvailable(context)) {
				row.setTextViewText(
						R.id.parcel_list_item_contentTextView_swipelist_no_parcel,
						context.getResources().getString(R.string.welcome2));
				} else {
					row.setTextViewText(
							R.id.parcel_list_item_contentTextView_swipelist_no_parcel,
							context.getResources().getString(R.string.widget_no_internet));
				}
				Intent fillInIntent = new Intent();
				Bundle extras = new Bundle();
				row.setOnClickFillInIntent(
						R.id.widget_row_relativelayout_no_parcel, fillInIntent);
			} else {
				// The position is below parcels.size() here, because getCount returned that size
				// for a non-empty list.
				TrackedParcel value = parcels.get(position);
	
				row = new RemoteViews(context.getPackageName(),
						R.layout.widget_row);
				row.setViewVisibility(R.id.widget_row_relativelayout, View.VISIBLE);
				row.setViewVisibility(R.id.widget_row_relativelayout_no_parcel,
						View.GONE);
				row.setTextViewText( R.id.parcel_list_item_contentTextView_swipelist, value.getContent());
				row.setTextViewText(R.id.parcel_list_item_statusMessageTextView_swipelist, value.getStatusMessage());
				DeliveryDates deliveryDates = new DeliveryDates();
				// The raw status timestamp is turned into display text by DeliveryDates using the
				// context.
				row.setTextViewText( R.id.parcel_list_item_timestampTextView_swipelist, deliveryDates.formatDateTimeLocalized(value.getStatusTimestamp(), context));
						
				//default symbol
				row.setImageViewResource( R.id.parcel_list_item_SymbolImageView_swipelist, R.drawable.sym_neu_tab_history_128);
					
					// Ranks 1 to 8 each pick an icon, matching the ranks
					// TrackingScraper.mapStatusType sets; for example "delivered" gives 8 and the
					// check icon. Rank 7 repeats the default, and any other rank keeps the default
					// icon.
					if (value.getStatusRank() == 1)
						row.setImageViewResource(R.id.parcel_list_item_SymbolImageView_swipelist, R.drawable.sym_barcode_128);
					if (value.getStatusRank() == 2)
						row.setImageViewResource(R.id.parcel_list_item_SymbolImageView_swipelist, R.drawable.sym_to_do_bar_128);
					if (value.getStatusRank() == 3)
						row.setImageViewResource(R.id.parcel_list_item_SymbolImageView_swipelist, R.drawable.sym_shop_128);
					if (value.getStatusRank() == 4)
						row.setImageViewResource(R.id.parcel_list_item_SymbolImageView_swipelist, R.drawable.sym_transport_van_128);
					if (value.getStatusRank() == 5)
						row.setImageViewResource(R.id.parcel_list_item_SymbolImageView_swipelist, R.drawable.sym_flash_on_128);
					if (value.getStatusRank() == 6)
						row.setImageViewResource(R.id.parcel_list_item_SymbolImageView_swipelist, R.drawable.sym_box_128);
					if (value.getStatusRank() == 7)
						row.setImageViewResource(R.id.parcel_list_item_SymbolImageView_swipelist, R.drawable.sym_neu_tab_history_128);					
					if (value.getStatusRank() == 8)
						row.setImageViewResource(R.id.parcel_list_item_SymbolImageView_swipelist, R.drawable.sym_check_128);
	
				}
			
				// The empty fill-in intent is merged with the widget's pending-intent template
				// when the parcel section is tapped.
				Intent fillInIntent = new Intent();
				Bundle extras = new Bundle();
				row.setOnClickFillInIntent(R.id.widget_row_relativelayout,
						fillInIntent);
			}
		} else {
			row = new RemoteViews(context.getPackageName(),
					R.layout.widget_row);
			row.setViewVisibility(R.id.widget_row_relativelayout, View.GONE);
			row.setViewVisibility(R.id.widget_row_relativelayout_no_parcel,
					View.VISIBLE);
			row.setTextViewText(
					R.id.parcel_list_item_contentTextView_swipelist_no_parcel,
					context.getResources().getString(R.string.premium_widget_text));
			Intent fillInIntent = new Intent();
			Bundle extras = new Bundle();
			// Only this row puts an EXTRA_ITEM value into its fill-in intent; every other row
			// sends an empty one.
			fillInIntent.putExtra(WidgetProvider.EXTRA_ITEM, "ParcelTrack Premium");
			row.setOnClickFillInIntent(
					R.id.widget_row_relativelayout_no_parcel, fillInIntent);
		}
			
		return row;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the widget host use its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		// Every row, whether parcel, placeholder or premium, inflates widget_row, so one view type
		// is enough.
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the item id.
		return (position);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

}
