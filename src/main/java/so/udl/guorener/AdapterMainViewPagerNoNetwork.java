/*
 * Shows stored articles in a ViewPager when offline, with one page per list entry and no loading
 * page. Each page gets its article's text and a cover image taken from ImageDownloadThread's
 * cache. Tapping the image opens ImageActivity, and tapping the bottom bar opens
 * DetailNoNetworkActivity with no login check. Nothing is written to the database here, and no
 * calendar listener is attached.
 */
package so.udl.guorener;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.udl.tools.ImageDownloadThread;
import so.udl.tools.ImageDownloadThread.ImageDownloadCallback;
import so.udl.tools.ImageDownloadThread.ImageDownloadItem;

public class AdapterMainViewPagerNoNetwork extends PagerAdapter
{
	Context context;
	/**
	 * Inflated views keyed by pager position; text and listeners are set again on every call, so a
	 * reused view always shows the current entry.
	 */
	Map<Integer, View> map = new HashMap<Integer, View>();
	List<Map<String, Object>> list;
	Bitmap bitmap;

	public AdapterMainViewPagerNoNetwork(List<Map<String, Object>> list, Context context)
	{
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		// A null list gives an empty pager.
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object)
	{
		((ViewGroup) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View rowView = map.get(position);
		if(rowView == null)
		{
			rowView = View.inflate(context, R.layout.main_viewpager_view, null);
			map.put(position, rowView);
		}
		
		// Converted by concatenation instead of a cast, so non-String ids such as numbers are
		// accepted and a missing id becomes "null".
		final String aid = list.get(position).get("aid") + "";
		String author = (String) list.get(position).get("author");
		String date = (String) list.get(position).get("date");
		String descr = (String) list.get(position).get("descr");
		String title = (String) list.get(position).get("title");
		final String pic = (String) list.get(position).get("pic");
		String descr_author = (String) list.get(position).get("descr_author");
		final String img_desc = (String) list.get(position).get("img_desc");
		final String imgdesc_author = (String) list.get(position).get("imgdesc_author");

		ImageView iv_img = (ImageView) rowView.findViewById(R.id.iv_main_viewpager_img);
		RelativeLayout rl_bottom = (RelativeLayout) rowView.findViewById(R.id.rl_viewpager_bottom);
		TextView tv_author = (TextView) rowView.findViewById(R.id.tv_main_viewpager_author);
		TextView tv_time = (TextView) rowView.findViewById(R.id.tv_main_viewpager_time);
		TextView tv_content = (TextView) rowView.findViewById(R.id.tv_main_viewpager_content);
		TextView tv_title = (TextView) rowView.findViewById(R.id.tv_main_viewpager_title);
		ImageView iv_home = (ImageView) rowView.findViewById(R.id.iv_main_viewpager_home);
		TextView tv_author2 = (TextView) rowView.findViewById(R.id.tv_main_viewpager_author2);
		
		
		tv_author.setText(descr_author);
		// Hyphens are shown as dots, as in "x-y" becoming "x.y"; a null date throws.
		tv_time.setText(date.replace("-", "."));
		tv_content.setText(descr);
		tv_title.setText(title);
		tv_author2.setText(author);
		
		// A final copy of the page so the download callback can look up the image view inside it.
		final View view = rowView;
		
		if(pic != null && !pic.equals(""))
		{
			// Tagging the view with its URL is how the callback finds the right ImageView when the
			// bitmap arrives.
			iv_img.setTag(pic);
			ImageDownloadItem item = new ImageDownloadItem();
			item.imageUrl = pic;
			item.callback = new ImageDownloadCallback()
			{
				@Override
				public void update(Bitmap bitmap, String imageUrl, boolean firstTime)
				{
					ImageView imageViewByTag = (ImageView) view.findViewWithTag(imageUrl);
					
					if (imageViewByTag != null && bitmap != null)
					{
						imageViewByTag.setImageBitmap(bitmap);
						// invalidate, unlike postInvalidate, must be called on the UI thread.
						imageViewByTag.invalidate();
					}
				}
			};
			ImageDownloadThread imageDownloadThread = ImageDownloadThread.getInstance();
			// Shows a cached bitmap immediately; otherwise the callback sets the image later.
			bitmap = imageDownloadThread.downloadWithCache(item);
			if (bitmap != null)
			{
				iv_img.setImageBitmap(bitmap);
				iv_img.invalidate();
			}
			else
			{
				if (imageDownloadThread.hasItem(item.imageUrl))
				{
					imageDownloadThread.delete(item.imageUrl);
				}
			}
		}
		
		
		
		iv_img.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(AdapterMainViewPagerNoNetwork.this.context, ImageActivity.class);
				intent.putExtra("pic", pic);
				// Image description and its author are joined with four spaces, and null parts
				// appear as "null".
				intent.putExtra("descr", img_desc+"    "+imgdesc_author);
				AdapterMainViewPagerNoNetwork.this.context.startActivity(intent);
			}
		});
		
		rl_bottom.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Opens the offline detail screen with the article's aid, whatever the login
				// state.
				Intent intent = new Intent(context, DetailNoNetworkActivity.class);
				intent.putExtra("aid", aid);
				context.startActivity(intent);
			}
		});
		
		iv_home.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, D_MainToSettingActivity.class);
				context.startActivity(intent);
			}
		});

		
		container.addView(rowView);
		return rowView;
	}

	
}
