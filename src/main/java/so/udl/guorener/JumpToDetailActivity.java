/*
 * On each click, starts one of two activities from the stored context, choosing by whether
 * A_static_values.userId holds a non-empty value. The detail screen receives aid as its "aid"
 * extra.
 */
package so.udl.guorener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

//点击监听：如果不为登陆状态则转向登陆页面，反之则进入详情页面。
public class JumpToDetailActivity implements View.OnClickListener{
	String aid;
	Context context;
	public JumpToDetailActivity(String aid,Context context){
		this.aid = aid;
		this.context = context;
	}
	
	public void onClick(View v) {
		if(A_static_values.userId == null || A_static_values.userId.equals("")){
			Intent intent = new Intent(context,LoginAndRegisterActivity.class);
			context.startActivity(intent);
		}else {
			Intent intent = new Intent(context,DetailActivity.class);
			intent.putExtra("aid", aid);
			context.startActivity(intent);
		}
		
	}

}
