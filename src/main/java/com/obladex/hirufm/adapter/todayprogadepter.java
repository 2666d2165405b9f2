/*
 * Shows TodayProgModel entries as oneprogram rows, each with a program name, a time and a DJ.
 * getView takes a recycled row's ViewHolder from its tag, or inflates a new row and tags it. It
 * then copies the item at position into the three text views. Item ids are the positions.
 */
package com.obladex.hirufm.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obladex.hirufm.R;
import com.obladex.hirufm.model.TodayProgModel;

import java.util.ArrayList;

public class todayprogadepter extends BaseAdapter {

	Activity activity;
	Context context;
	LayoutInflater inflater;
	/**
	 * The last item bound, overwritten on every getView call.
	 */
	private TodayProgModel oneModel;
	ArrayList<TodayProgModel> modelList;
	
	public todayprogadepter(Activity activity,ArrayList<TodayProgModel> list) {
	 	
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		modelList = list;
		
	}
	
	@Override
	public int getCount() {
		return modelList.size();
	}

	@Override
	public Object getItem(int position) {	
		return modelList.get(position);
	}

	 
	@Override
	public long getItemId(int position) {
		
		return position;
	}

	public static class ViewHolder
	{
		public TextView program;
		public TextView time;
		public TextView dj;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			 
		// Any exception while inflating or binding is caught and ignored, and convertView is
		// returned as it stands.
		try
		{
			// A new holder is built on every call, but it is replaced by the tagged one when the
			// row is recycled.
			ViewHolder holder=new ViewHolder();
			if(convertView == null)
		
		{
			// The three lookups below run once per new row, and setTag keeps them for reuse.
			convertView  = inflater.inflate(R.layout.oneprogram, null);
			 
			holder.program = (TextView) convertView.findViewById(R.id.prog);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.dj = (TextView) convertView.findViewById(R.id.dj);
			
			 	convertView.setTag(holder);
		}

		else{
		
			 holder = (ViewHolder) convertView.getTag();
			 
		}			
		 // The cast holds because modelList only holds TodayProgModel items.
		 oneModel = (TodayProgModel) getItem(position);
				
			// All three fields come from the same item, so a recycled row shows nothing left over
			// from its earlier item.
			holder.program.setText(oneModel.getProg());
			holder.time.setText(oneModel.getTime());
			holder.dj.setText(oneModel.getDj());
			
		}
		catch(Exception ex){
			
		}
		return convertView;
	}
	
}
