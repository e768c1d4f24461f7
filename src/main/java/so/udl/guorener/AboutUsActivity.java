/*
 * Shows an about screen of three text panels that open and close with animations. Each tab method
 * toggles one panel and swaps its arrow icon. The shared isShowing array records which panels
 * count as open, and the panel views are hidden only after a closing animation ends.
 */
package so.udl.guorener;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutUsActivity extends Activity {
	ImageView iv1,iv2,iv3;
	TextView[] tvs;
	/**
	 * One flag per panel, matched by index to tvs and the three icons; only panel 0 counts as open
	 * at start.
	 */
	boolean[] isShowing = {true,false,false};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_activity);
		init();
	}
	/**
	 * Runs after setContentView in onCreate, because findViewById searches the layout that call
	 * inflated.
	 */
	private void init() {
		tvs = new TextView[3];
		tvs[0] = (TextView) findViewById(R.id.tv_about_us1);
		tvs[1] = (TextView) findViewById(R.id.tv_about_us2);
		tvs[2] = (TextView) findViewById(R.id.tv_about_us3);
		iv1 = (ImageView) findViewById(R.id.iv_about_us1);
		iv2 = (ImageView) findViewById(R.id.iv_about_us2);
		iv3 = (ImageView) findViewById(R.id.iv_about_us3);
	}
	public void back(View v){
		finish();
	}
	/**
	 * Toggles panel 0 on each call; the clicked View is ignored. The flag flips before the
	 * animation starts, so a second tap during the animation takes the other branch.
	 */
	public void firstTab(View v){
		if(isShowing[0]){
			isShowing[0] = false;
			iv1.setImageResource(R.drawable.icon_push);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_top_out2);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Hides every panel whose flag is false, not only the one that was animated. A
					// panel reopened while this animation ran has its flag set back to true and
					// stays visible.
					for (int i = 0; i < isShowing.length; i++) {
						if(!isShowing[i])
							tvs[i].setVisibility(View.GONE);
					}
				}
			});
			tvs[0].startAnimation(animation);
		}else{
			// Opening marks the panel open at once, so a closing animation that ends later leaves
			// it shown.
			isShowing[0] = true;
			iv1.setImageResource(R.drawable.icon_pull);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_top_in2);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Made visible when the animation starts, because a GONE view would not draw
					// the slide-in.
					tvs[0].setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {}
			});
			tvs[0].startAnimation(animation);
		}
	}
	/**
	 * Same open and close steps as firstTab, applied to panel 1 and iv2.
	 */
	public void secondTab(View v){
		if(isShowing[1]){
			isShowing[1] = false;
			iv2.setImageResource(R.drawable.icon_push);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_top_out2);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					for (int i = 0; i < isShowing.length; i++) {
						if(!isShowing[i])
							tvs[i].setVisibility(View.GONE);
					}
				}
			});
			tvs[1].startAnimation(animation);
		}else{
			isShowing[1] = true;
			iv2.setImageResource(R.drawable.icon_pull);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_top_in2);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					tvs[1].setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {}
			});
			tvs[1].startAnimation(animation);
		}
	}
	/**
	 * Same open and close steps as firstTab, applied to panel 2 and iv3.
	 */
	public void thirdTab(View v){
		if(isShowing[2]){
			isShowing[2] = false;
			iv3.setImageResource(R.drawable.icon_push);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_top_out2);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					for (int i = 0; i < isShowing.length; i++) {
						if(!isShowing[i])
							tvs[i].setVisibility(View.GONE);
					}
				}
			});
			tvs[2].startAnimation(animation);
		}else{
			isShowing[2] = true;
			iv3.setImageResource(R.drawable.icon_pull);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_top_in2);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					tvs[2].setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {}
			});
			tvs[2].startAnimation(animation);
		}
	}
}
