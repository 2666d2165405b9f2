/*
 * Binds a list of SongModel items to rows of the row_podcast_list layout, reusing recycled rows
 * through a ViewHolder kept as each row's tag. getView inflates or reuses a row and stores its
 * holder in the shared holder field. setRowValues then reads that field to fill in the name, date
 * and thumbnail, so it only works right after getView has set holder. Thumbnails load through
 * Picasso, with the icon drawable as the placeholder and the error image.
 */
package com.obladex.hirufm.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obladex.hirufm.R;
import com.obladex.hirufm.model.SongModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PodcastListAdapter extends BaseAdapter {
	
	Activity activity;
	/**
	 * Holder of the row being bound. getView and setRowValues share it, so it only holds the right
	 * row during one getView call.
	 */
	ViewHolder holder;
	LayoutInflater layoutinflater;
	/**
	 * The caller's list itself, not a copy, so the count and items follow its current contents.
	 */
	List<SongModel> list;
	
	public PodcastListAdapter(Activity activity, List<SongModel> list){
		this.activity = activity;
		this.layoutinflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SongModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null){
			
			holder = new ViewHolder();
			
			// Runs only when there is no recycled row, so the view lookups below happen once per
			// new row and later calls read them back from the tag.
			convertView = layoutinflater.inflate(R.layout.row_podcast_list, null);
			// The layout ids carry station-style names, but here they hold the song name, the date
			// and the thumbnail.
			holder.txtSongName = (TextView) convertView.findViewById(R.id.txt_rRadioSationName);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txt_rCountryLanguage);
			holder.imgThumb = (ImageView) convertView.findViewById(R.id.img_rRadioStation);
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		setRowValues(position);
		
		return convertView;
	}
	
	/**
	 * Shows the song name, the date and the image of the row at pos.
	 */
	void setRowValues(int pos){
		
		holder.txtSongName.setText(getItem(pos).getSongName());
		holder.txtDate.setText(getItem(pos).getDate());
		
		// Rows with a URL load it, and the placeholder shows until the image arrives.
		if(getItem(pos).getImgURL() != null){
			Picasso.with(activity).load(getItem(pos).getImgURL()).placeholder(R.drawable.icon).error(R.drawable.icon).into(holder.imgThumb);
		} else {
			// A recycled row must not keep the picture of the song it showed before.
			Picasso.with(activity).cancelRequest(holder.imgThumb);
			holder.imgThumb.setImageResource(R.drawable.icon);
		}
		
		
	}
	

	public static class ViewHolder{		
		/*
		 * Song name
		 */
		TextView txtSongName;
		/*
		 * Date
		 */
		TextView txtDate;
		/*
		 * Image
		 */
		ImageView imgThumb;
		/**
		 * FavoriteImage
		 */
		ImageView imgFavorite;
	}

}
