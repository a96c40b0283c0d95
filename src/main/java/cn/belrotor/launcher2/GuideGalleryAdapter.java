/*
 * Feeds a Gallery full-size images from the given resource ids, plus one extra trailing item.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class GuideGalleryAdapter extends BaseAdapter {

	final GuidedFollower follower;

	private Context context;
	private int[] icons;
	
	public GuideGalleryAdapter(GuidedFollower follower, Context context, int[] icons) {
		this.follower = follower;
		this.context = context;
		this.icons = icons;
	}
	
	@Override
	public int getCount() {
		// One more than icons: the final position, icons.length, gets an ImageView with no image
		// resource set.
		return (icons.length + 1);
	}

	@Override
	public Object getItem(int position) {
		// Items are identified by their position alone.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled ImageView is reused; its scale type, layout params and transparent background
		// are set again on every call.
		ImageView imageView;
		if(convertView !=null) {
			imageView = (ImageView)convertView;
		}else {
			imageView = new ImageView(context);
		}
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		Gallery.LayoutParams params = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(params);
		imageView.setBackgroundColor(Color.TRANSPARENT);
		if(position < icons.length) {
				imageView.setImageResource(icons[position]);
		}
		return imageView;
	}
}
