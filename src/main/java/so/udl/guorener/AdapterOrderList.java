/*
 * Supplies rows for a subscription list. Row 0 is a fixed header, and each later row shows one
 * entry of the list. The header's title opens MyOrdersActivity. Its second icon resets
 * A_static_values, sets the logout flag and opens LoginAndRegisterActivity. Both header actions
 * close the current screen, so the context must be an Activity. Item rows open PayActivity with
 * the entry's pid, title and price.
 */
package so.udl.guorener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订阅列表管理的gallery适配器
 * 
 * @param list
 *            列表中的数据集
 */
public class AdapterOrderList extends BaseAdapter {

	/**
	 * Row views cached by position. getView reuses these instead of convertView, so each position
	 * keeps its own inflated view for the adapter's lifetime, and its listeners are set again on
	 * every call.
	 */
	Map<Integer, View> map = new HashMap<Integer, View>();
	Context context;
	List<Map<String, Object>> list;

	public AdapterOrderList(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// With a null list only the header row is counted, so getView never reaches the list
		// branch.
		return list == null ? 1 : list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = map.get(position);
		if (rowView == null) {
			rowView = View.inflate(context,
					R.layout.order_list_adapter_view, null);
			map.put(position, rowView);
		}

		final TextView tv_title = (TextView) rowView
				.findViewById(R.id.tv_order_list_adapter_title);
		ImageView iv_icon = (ImageView) rowView
				.findViewById(R.id.iv_order_list_adapter_icon);
		final ImageView iv_change_id = (ImageView) rowView
				.findViewById(R.id.iv_order_list_adapter_change_id);

		if (position == 0) {// 登录选项
			iv_icon.setImageResource(R.drawable.icon_order);
			tv_title.setText("我的订阅");
			tv_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MyOrdersActivity.class);
					context.startActivity(intent);
					((Activity) context).finish();
				}
			});
			iv_change_id.setVisibility(View.VISIBLE);
			iv_change_id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					A_static_values.init();
					// This flag also makes CalendarActivity.onResume finish that screen.
					A_static_values.logout = true;
					Intent intent = new Intent(context,
							LoginAndRegisterActivity.class);
					context.startActivity(intent);
					((Activity) context).finish();
				}
			});

		} else {
			iv_icon.setImageResource(R.drawable.icon_my_list);

			// Position n reads list entry n-1 because row 0 is the header, e.g. position 1 shows
			// entry 0. Each entry must map pid, title and price to String values, or the cast
			// fails.
			final String pid = (String) list.get(position - 1).get("pid");
			final String title = (String) list.get(position - 1).get("title");
			final String price = (String) list.get(position - 1).get("price");

			tv_title.setText(title + price + "元");

			// The listener goes on the whole row, not only the title, and the current screen stays
			// open.
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 跳转到订阅页面
					Intent intent = new Intent(context, PayActivity.class);
					intent.putExtra("pid", pid);
					intent.putExtra("title", title);
					intent.putExtra("price", price);
					context.startActivity(intent);
				}
			});
		}
		return rowView;
	}
}
