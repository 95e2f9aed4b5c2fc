/*
 * Binds a list of PlayStore entries to rows that show the name, a fixed caption and a 200 by 200
 * image, and opens an entry's link when its row is tapped. Rows are recycled through a ViewHolder
 * kept in each row's tag.
 */
package jaldetia.night.vision.adview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import jaldetia.night.vision.camera.R;

public class PlayStoreAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<PlayStoreResponse.PlayStore> data = new ArrayList<PlayStoreResponse.PlayStore>();
	Context context;

	/**
	 * The context must be an Activity, since a tap casts it to one to open the link.
	 */
	public PlayStoreAdapter(Context appCtx) {
		context = appCtx;
		inflater=(LayoutInflater)appCtx.getSystemService(
				Activity.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces rather than appends: the list is cleared, then copied. A null argument throws after
	 * the clear; the exception is swallowed and the adapter is left empty.
	 */
	public void addAll(ArrayList<PlayStoreResponse.PlayStore> playstorelist) {

		try {
			data.clear();
			data.addAll(playstorelist);
		}catch (Exception e)
		{

		}
		notifyDataSetChanged();

	}
	public int getCount() {
		return data.size();
	}

	@Override
	public PlayStoreResponse.PlayStore getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// Child views are inflated and looked up only for a new row; recycled rows reuse the
		// holder from their tag.
		if(convertView == null)
		{

			convertView = inflater.inflate(R.layout.addviewitem, null);

			viewHolder =new ViewHolder();

			viewHolder.txtname = convertView.findViewById(R.id.txtname);
			viewHolder.txtdescription = convertView.findViewById(R.id.txtdescription);
			viewHolder.imgimage = convertView.findViewById(R.id.imgimage);
			viewHolder.adviewPlay = convertView.findViewById(R.id.adviewPlay);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		try
		{
			viewHolder.txtname.setText(""+data.get(position).name);

			viewHolder.txtdescription.setText("Get it on Google Play");


			// Glide shows the launcher icon until the image loads, then centre-crops it to 200 by
			// 200.
			Glide.with(context).load(data.get(position).image).centerCrop().override(200, 200).placeholder(R.mipmap.ic_launcher).into(viewHolder.imgimage);
		}catch (Exception e)
		{
		}
		// A fresh listener replaces the recycled row's old one, so a tap uses this row's current
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Utils.OpenPlayStore((Activity)context, data.get(position).link);

			}
		});
		return convertView;
	}

	public class ViewHolder
	{

		TextView txtname,txtdescription;
		ImageView imgimage;
		LinearLayout adviewPlay;

	}

}
