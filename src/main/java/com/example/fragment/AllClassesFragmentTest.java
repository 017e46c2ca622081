/*
 * Builds the same category grid as AllClassesFragment, but a custom BaseAdapter draws each tile by
 * setting only a background drawable, with no text label. imgIds drives both the adapter, which
 * uses its length and the drawable per position, and the click listener, which maps the tapped
 * position back to a drawable id and then to an activity. Here the all_classes_shenqing tile opens
 * ApplyActivity. ViewHolder keeps each cell's RelativeLayout in the recycled view's tag, so
 * getView can find it without another lookup.
 */
package com.example.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.example.activity.ApplyActivity;
import com.example.activity.FunListActivity;
import com.example.activity.JourListActivity;
import com.example.activity.MipcaActivityCapture;
import com.example.activity.ServiceListActivity;
import com.example.activity.ShoppingListActivity;
import com.example.food.activity.FoodListActivity;
import com.example.hotel.activity.HotelsListActivity;
import com.example.scene.activity.ScenceListAcitivity;
import com.example.viewpager_fragment.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllClassesFragmentTest extends Fragment {

	private GridView gridView;

	// 定义ID
	private int[] imgIds = { R.drawable.all_classes_zhihui,
			R.drawable.all_classes_meishi, R.drawable.all_classes_zhusu,
			R.drawable.all_classes_yule, R.drawable.all_classes_gouwu,
			R.drawable.all_classes_fuwu, R.drawable.all_classes_journey,
			R.drawable.all_classes_shenqing, R.drawable.all_classes_sao };

	public AllClassesFragmentTest() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_selection_all_classes, container, false);
		// The grid must be found before setListener runs, because the listener is attached to this
		// field.
		gridView = (GridView) rootView.findViewById(R.id.home_page_gridview);
		// The adapter is an inner class that reads imgIds from this fragment, so the grid shows
		// one cell per array entry.
		AllClassesAdapter adapter = new AllClassesAdapter();
		gridView.setAdapter(adapter);
		setListener();
		getArguments();
		return rootView;
	}

	private void setListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// The position indexes imgIds, and the resulting drawable id picks the activity.
				// Example: position 7 gives all_classes_shenqing, which starts ApplyActivity;
				// position 8 gives all_classes_sao, which starts MipcaActivityCapture.
				switch (imgIds[position]) {
				case R.drawable.all_classes_shenqing:
					Intent applyIntent = new Intent(getActivity(),
							ApplyActivity.class);
					startActivity(applyIntent);
					break;
				case R.drawable.all_classes_gouwu:
					Intent shopIntent = new Intent(getActivity(),
							ShoppingListActivity.class);
					startActivity(shopIntent);
					break;
				case R.drawable.all_classes_journey:
					Intent jourIntent = new Intent(getActivity(),
							JourListActivity.class);
					startActivity(jourIntent);
					break;
				case R.drawable.all_classes_meishi:
					Intent foodIntent = new Intent(getActivity(),
							FoodListActivity.class);
					startActivity(foodIntent);
					break;
				case R.drawable.all_classes_sao:
					Intent codeIntent = new Intent();
					codeIntent.setClass(getActivity(),
							MipcaActivityCapture.class);
					startActivity(codeIntent);
					break;
				case R.drawable.all_classes_fuwu:
					Intent serviceIntent = new Intent(getActivity(),
							ServiceListActivity.class);
					startActivity(serviceIntent);
					break;
				case R.drawable.all_classes_yule:
					Intent yuleIntent = new Intent(getActivity(),
							FunListActivity.class);
					startActivity(yuleIntent);
					break;
				case R.drawable.all_classes_zhihui:
					Intent scenceIntent = new Intent(getActivity(),
							ScenceListAcitivity.class);
					startActivity(scenceIntent);
					break;
				case R.drawable.all_classes_zhusu:
					Intent hotelIntent = new Intent(getActivity(),
							HotelsListActivity.class);
					startActivity(hotelIntent);
					break;
				}

			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Builds one map per imgIds entry, with an "ItemImage" drawable id and an "ItemText" label
	 * picked by loop index. Index 8 and anything beyond it gets the sao label.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < imgIds.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", imgIds[i]);
			Log.i("life", "imgIds" + imgIds[i] + "");

			if (i == 0) {
				map.put("ItemText",
						this.getResources().getString(R.string.all_classes_zhihui));
			} else if (i == 1) {
				map.put("ItemText",
						this.getResources().getString(R.string.all_classes_meishi));
			} else if (i == 2) {
				map.put("ItemText",
						this.getResources().getString(R.string.all_classes_zhusu));
			} else if (i == 3) {
				map.put("ItemText",
						this.getResources().getString(R.string.all_classes_yule));
			} else if (i == 4) {
				map.put("ItemText",
						this.getResources().getString(R.string.all_classes_gouwu));
			} else if (i == 5) {
				map.put("ItemText",
						this.getResources().getString(R.string.all_classes_service));
			} else if (i == 6) {
				map.put("ItemText",
						this.getResources().getString(R.string.all_classes_journey));
			} else if (i == 7) {
				map.put("ItemText",
						this.getResources().getString(R.string.all_classes_apply));
			} else {
				map.put("ItemText", this.getResources().getString(R.string.all_classes_sao));
			}
			data.add(map);
		}
		return data;
	}

	/**
	 * getCount equals imgIds.length, so every position passed to getView or to the click listener
	 * is a valid index into imgIds. The click listener reads imgIds itself, so the values from
	 * getItem and getItemId are not used to choose a screen.
	 */
	private class AllClassesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imgIds.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A cell is inflated only when the grid has no recycled view to offer. Otherwise the
			// holder is taken back from the view's tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.test_all_classes_gridview_item, null);
				viewHolder.rala = (RelativeLayout) convertView
						.findViewById(R.id.gridItemImage);
				// Storing the holder as the tag lets later calls with this recycled view skip
				// findViewById.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The background is set on every call, because a recycled cell would otherwise keep
			// showing the drawable of its previous position.
			viewHolder.rala.setBackgroundResource(imgIds[position]);
			return convertView;
		}

	}

	// viewHolder优化
	private static class ViewHolder {
		/**
		 * The cell's root container, found by R.id.gridItemImage. Its background is the tile
		 * image.
		 */
		private RelativeLayout rala;
	}
}
