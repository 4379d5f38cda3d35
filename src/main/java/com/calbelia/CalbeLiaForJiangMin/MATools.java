/*
 * Shows a grid of tool tiles and opens the matching screen when one is tapped.
 * getOptionsOfCalbeLia rebuilds a list of two maps, each holding an image resource id and a label.
 * It binds that list to the grid through an inner SimpleAdapter subclass that reads the same list.
 * onItemClick turns a tile's position into an Intent for another activity.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MATools extends MAActivity implements OnItemClickListener{
	/**
	 * The adapter holds this same list object, so clearing and refilling it here changes what the
	 * grid shows.
	 */
	ArrayList<Map<String, Object>> menuList = null;
	MyAdapterCalbeLiaOptions saMenuItem = null;
	@Override
	protected void SubSetContentView() {
		// This layout must contain R.id.GridView, which getOptionsOfCalbeLia looks up; without it
		// findViewById returns null and setAdapter throws.
		setContentView(R.layout.main);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate because the grid lookup needs a content view already in place.
		getOptionsOfCalbeLia();
	}
	private void getOptionsOfCalbeLia()
	{
		GridView gridView = (GridView) findViewById(R.id.GridView);
		if( menuList == null )
			menuList = new ArrayList<Map<String,Object>>();
		
		// Clearing first keeps repeated calls from stacking duplicate tiles.
		menuList.clear();
		
		// The keys "ItemImage" and "ItemText" must match what getView reads. The add order fixes
		// the positions used in onItemClick: 0 is the dictionary tile and 1 is the number search
		// tile.
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("ItemImage", R.drawable.dictyoudao);
		map.put("ItemText", getResources().getString(R.string.ma_youdao_word));
		menuList.add(map);
		
		map = new HashMap<String,Object>();
		map.put("ItemImage",  R.drawable.calbelia);
		map.put("ItemText",  getResources().getString(R.string.manumberplacesearch));
		menuList.add(map);
		
		// A second call reuses the existing adapter and only repoints its list.
		if( saMenuItem == null )
		{		
			saMenuItem = new MyAdapterCalbeLiaOptions(this, 
																menuList,
																R.layout.menuitem,
																new String[] {"ItemImage","ItemText"},
																new int[] {R.id.ItemImage,R.id.ItemText});
		}
		else
		{
			saMenuItem.mList = menuList;
		}
		
		gridView.setAdapter(saMenuItem);
		gridView.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Positions follow the order the tiles were added in getOptionsOfCalbeLia. Any other
		// position is ignored.
		if (position == 1){
			onNumberSerach();
		}		
		else if(position == 0){
			onYouDaoDictSearch() ;
		}

	}
	public void onNumberSerach(){
		Intent intent = new Intent();
	    intent.setClass(MATools.this, MANumberSearch.class);
	    startActivity(intent);
	}
	public void onWhetherSearch(){
		Intent intent = new Intent();
	    intent.setClass(MATools.this, MAWhetherSearch.class);
	    startActivity(intent);
	}
	public void onYouDaoDictSearch(){
		Intent intent = new Intent();
	    intent.setClass(MATools.this, MAYouDaoWordSearch.class);
	    startActivity(intent);
	}
	/**
	 * Overrides count, item and view to read mList directly. getView casts "ItemImage" to Integer
	 * and "ItemText" to String, so a map holding other types throws ClassCastException.
	 */
	public class MyAdapterCalbeLiaOptions extends SimpleAdapter {
		private List<? extends Map<String, ?>> mList;
		LayoutInflater mInflater;
		public MyAdapterCalbeLiaOptions(Context context,
				List<Map<String, Object>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			mList = data;
		}

	    @Override
		public int getCount() {
	        return mList.size();
	    }

	    @Override
		public Object getItem(int position) {
	        return mList.get(position);
	    }

	    @Override
		public long getItemId(int position) {
	        // The id is simply the position, for example 1 for the number search tile.
	        return position;
	    }
	    
	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 // Recycled views are reused, and new ones are inflated without a parent.
			 if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.menuitem, null);
	        }
	         
	        Integer iResId = (Integer)mList.get(position).get("ItemImage");
	        ImageView img = (ImageView) convertView.findViewById(R.id.ItemImage);
	        img.setImageResource(iResId);
	         
	        TextView text = (TextView) convertView.findViewById(R.id.ItemText);
	        text.setText((String) mList.get(position).get("ItemText"));
	        
	        return convertView;
		}
	}
}
