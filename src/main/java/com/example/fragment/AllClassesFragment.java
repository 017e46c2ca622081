/*
 * Shows a grid of nine category tiles and opens the matching list screen when one is tapped. The
 * imgIds array sets the order. getData builds one map per drawable id, with a label chosen by
 * index. SimpleAdapter binds those maps to the item layout. The click listener maps the tapped
 * position back through imgIds to choose the activity to start. onCreateView must assign gridView
 * before setListener runs, because the listener is attached to that field.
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
import android.widget.GridView;
import android.widget.SimpleAdapter;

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

/**
 * 所有分类
 */
public class AllClassesFragment extends Fragment{
	/**
	 * Assigned in onCreateView; setListener dereferences it, so it must be set first.
	 */
	private GridView gridView;

	// 定义ID
	private int[] imgIds = { R.drawable.all_classes_zhihui,R.drawable.allclasses_meishi, R.drawable.allclasses_zhusu,
			R.drawable.allclasses_yule, R.drawable.allclasses_gouwu,R.drawable.allclasses_service, 
			R.drawable.allclasses_journey, R.drawable.allclasses_apply,  R.drawable.allclasses_sao };

	public AllClassesFragment() {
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
		// SimpleAdapter copies each map's "ItemImage" value into R.id.ItemImage and its "ItemText"
		// value into R.id.ItemText. The keys here must match the ones getData puts.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), getData(),
				R.layout.all_classes_gridview_item, new String[] { "ItemImage",
						"ItemText" }, new int[] { R.id.ItemImage,
						R.id.ItemText });
		gridView = (GridView)rootView. findViewById(R.id.home_page_gridview);
		gridView.setAdapter(adapter);
		// Called only after gridView is found, since the listener is attached to that view.
		setListener();
		getArguments();
		return rootView;
	}

	private void setListener(){
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				
				// The switch uses the tile's drawable id, not its position, so each tile stays
				// tied to its activity even if imgIds is reordered. The position indexes imgIds
				// directly, which works because the adapter holds exactly one entry per array
				// element. Example: position 1 gives allclasses_meishi, which starts
				// FoodListActivity.
				switch (imgIds[position]) {
				case R.drawable.allclasses_apply:
					
					break;
				case R.drawable.allclasses_gouwu:
					Intent shopIntent = new Intent(getActivity(),ShoppingListActivity.class);
					startActivity(shopIntent);
					break;
				case R.drawable.allclasses_journey:
					Intent jourIntent = new Intent(getActivity(),JourListActivity.class);
					startActivity(jourIntent);
					break;
				case R.drawable.allclasses_meishi:
					Intent foodIntent = new Intent(getActivity(),FoodListActivity.class);
					startActivity(foodIntent);
					break;
				case R.drawable.allclasses_sao:
					// The scan tile builds its intent with setClass, which targets the class just
					// as the two-argument constructor does in the other cases.
					Intent codeIntent = new Intent();
					codeIntent.setClass(getActivity(), MipcaActivityCapture.class);
					startActivity(codeIntent);
					break;
				case R.drawable.allclasses_service:
					Intent serviceIntent = new Intent(getActivity(),ServiceListActivity.class);
					startActivity(serviceIntent);
					break;
				case R.drawable.allclasses_yule:
					Intent yuleIntent = new Intent(getActivity(),FunListActivity.class);
					startActivity(yuleIntent);
					break;
				case R.drawable.all_classes_zhihui:
					Intent scenceIntent = new Intent(getActivity(),ScenceListAcitivity.class);
					startActivity(scenceIntent);
					break;
				case R.drawable.allclasses_zhusu:
					Intent hotelIntent = new Intent(getActivity(),HotelsListActivity.class);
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
	 * Builds one map per imgIds entry, in array order, and adds it to the list returned to the
	 * adapter. Labels are chosen by loop index, not by drawable id, so reordering imgIds also
	 * means reordering these branches.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < imgIds.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", imgIds[i]);
			Log.i("life", "imgIds"+imgIds[i]+"");
			
			if (i == 0) {
				map.put("ItemText", this.getResources().getString(R.string.all_classes_zhihui));
			}else if(i == 1){
				map.put("ItemText", this.getResources().getString(R.string.all_classes_meishi));
			}else if(i == 2){
				map.put("ItemText", this.getResources().getString(R.string.all_classes_zhusu));
			}else if(i == 3){
				map.put("ItemText", this.getResources().getString(R.string.all_classes_yule));
			}else if(i == 4){
				map.put("ItemText", this.getResources().getString(R.string.all_classes_gouwu));
			}else if(i == 5){
				map.put("ItemText", this.getResources().getString(R.string.all_classes_service));
			}else if(i == 6){
				map.put("ItemText", this.getResources().getString(R.string.all_classes_journey));
			}else if(i == 7){
				map.put("ItemText", this.getResources().getString(R.string.all_classes_apply));
			}else {
				map.put("ItemText", this.getResources().getString(R.string.all_classes_sao));
			} 
			data.add(map);
		}
		return data;
	}
}
