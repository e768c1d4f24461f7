/*
 * Shows the user's ordered articles as a read-only list of date, author and title. Tapping a row
 * opens the article's detail through JumpToDetailActivity.
 */
package so.udl.guorener;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterMyOrders extends BaseAdapter
{
	Context context;
	/**
	 * Inflated rows keyed by position; text and listener are set on every call.
	 */
	Map<Integer, View> map = new HashMap<Integer, View>();
	List<Map<String, Object>> list;

	public AdapterMyOrders(Context context, List<Map<String, Object>> list)
	{
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount()
	{
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		// Returns null and getItemId returns 0, so items are read from list directly.
		return null;
	}

	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = map.get(position);
		if(rowView == null)
		{
			rowView = View.inflate(context, R.layout.articles_list_view, null);
			map.put(position, rowView);
		}
		String date = (String) list.get(position).get("date");
		String aid = (String) list.get(position).get("aid");
		String title = (String) list.get(position).get("title");
		String author = (String) list.get(position).get("author");
		
		TextView tv_time = (TextView) rowView.findViewById(R.id.tv_articles_list_time);
		TextView tv_author = (TextView) rowView.findViewById(R.id.tv_articles_list_author);
		TextView tv_title = (TextView) rowView.findViewById(R.id.tv_articles_list_title);
		
		// Hyphens are shown as dots; a null date throws.
		tv_time.setText(date.replace("-", "."));
		tv_author.setText(author);
		tv_title.setText(title);
		
		rowView.setOnClickListener(new JumpToDetailActivity(aid, context));
		
		return rowView;
	}
}
