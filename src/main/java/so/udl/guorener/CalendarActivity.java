/*
 * Shows a timetable as a gallery of years, months or weeks, chosen by three tab icons with a
 * sliding marker. Each request runs getTimetable on a new thread with an act code ("0" years, "1"
 * months, "2" weeks) and a year. The thread stores the parsed list in list_year or list_month_week
 * and posts a Message to handler_timetable on the UI thread. The handler reads the last list entry
 * as a status flag, builds an AdapterCalendarGallery and fills tv_top as items are selected. The
 * first year response is not shown; instead it switches to the week tab and loads weeks for the
 * first year in list_year.
 */
package so.udl.guorener;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import so.udl.tools.ToastShow;
import so.udl.xml.SAXSubService;

/**
 * 
 * 时间表目录
 * 
 */
public class CalendarActivity extends Activity implements View.OnClickListener {

	ToastShow toastShow;
	/**
	 * Id of the active tab. onClick ignores a click on the tab that is already active.
	 */
	int mCurTabId = R.id.iv_calendar_year;
	/**
	 * Current x offset of iv_move. It is used as the start of the next slide, so the marker moves
	 * from where it last stopped.
	 */
	int startX = 0;
	int mItemWidth = 0;
	int margin = 0;
	/**
	 * True until the first year response arrives.
	 */
	boolean firstTime = true;
	/**
	 * Act code of the latest request. The handler reads this field, not the code the finished
	 * thread used.
	 */
	String act = "0";
	/**
	 * Gallery position selected after a month load started by chooseMonth.
	 */
	int monthPos = 0;
	boolean monthBtn = false;// 选择月的按钮，用来记录当前最新的月份

	MyGallery gallery;
	TextView tv_top;
	ProgressBar progressBar;
	List<String> list_year, list_month_week;
	ImageView iv_move, iv_year, iv_month, iv_week;
	Handler handler_timetable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_activity);
		init();
		handler_timetable = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what == 1 means getTimetable returned null, e.g. after a connect failure or a
				// parse exception.
				if (msg.what == 1) {
					toastShow.toastShow("请检查网络连接");
				} else {
					if (msg.arg1 == 0) {// 表示进入界面刚获取年表信息
						// The parsed list ends with a status flag: "1" has data, "2" is empty, and
						// anything else is a failure.
						String res = list_year.get(list_year.size() - 1);// 得到最后带过来的标示值
						if ("1".equals(res)) {// 不为空
							String year = "";
							try {// 有时列表为空会报错
								year = list_year.get(0);
							} catch (Exception e) {
							}
							if (firstTime) {
								mCurTabId = R.id.iv_calendar_week;
								gallery.setVisibility(View.INVISIBLE);
								progressBar.setVisibility(View.VISIBLE);
								iv_year.setImageResource(R.drawable.icon_year_off);
								iv_month.setImageResource(R.drawable.icon_month_off);
								iv_week.setImageResource(R.drawable.icon_week_off);

								// Moves the marker to the third tab: with mItemWidth 360 and
								// margin 135 it slides to 855.
								SetImageSlide(iv_move, startX, mItemWidth * 2
										+ margin, 0, 0);
								startX = mItemWidth * 2 + margin;
								iv_week.setImageResource(R.drawable.icon_week_on);

								// Needs at least one year before the trailing flag.
								if (list_year != null && list_year.size() > 1) {
									act = "2";
									new Thread(new ThreadGetTimetable(act,
											list_year.get(0))).start();
								} else {
									toastShow.toastShow("获取周信息失败");
								}
								firstTime = false;
							} else {
								// 设置Adapter
								AdapterCalendarGallery adapter = new AdapterCalendarGallery(
										CalendarActivity.this, list_year, act,
										year);
								gallery.setAdapter(adapter);
								gallery.setVisibility(View.VISIBLE);

								gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										// Years are shown in reverse order. Index size - 2 -
										// position skips the flag, so with ["2014","2013","1"]
										// position 0 shows 2013 and position 1 shows 2014.
										tv_top.setText(list_year
												.get(list_year.size() - 2
														- position));
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> arg0) {
									}

								});
							}
						} else if ("2".equals(res)) {// 表示为空
							toastShow.toastShow("没有文章");
						} else {
							toastShow.toastShow("获取年份失败");
						}
					} else {// 不是0表示获取月和周的信息
						String res = list_month_week
								.get(list_month_week.size() - 1);// 得到最后带过来的标示值
						if ("1".equals(res)) {// 不为空
							// 设置Adapter
							final int year_for_show = msg.arg2;
							AdapterCalendarGallery adapter = new AdapterCalendarGallery(
									CalendarActivity.this, list_month_week,
									act, "" + year_for_show);
							gallery.setAdapter(adapter);
							gallery.setVisibility(View.VISIBLE);

							gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent,
										View view, int position, long id) {
									try {
										if (act.equals("1")) {// 月
											// Months are shown as year.MM, e.g. entry "3" with
											// year 2014 gives 2014.03.
											DecimalFormat df = new DecimalFormat(
													"00");
											tv_top.setText(year_for_show
													+ "."
													+ df.format(Integer
															.parseInt(list_month_week
																	.get(position))));
										} else {// 周
											// Weeks are listed in reverse like years. The week
											// number becomes the Sunday and Saturday of that week
											// in the year list_year.get(0), shown as
											// yyyy.MM.dd-MM.dd.
											int week = Integer
													.parseInt(list_month_week
															.get(list_month_week
																	.size() - 2
																	- position));
											int year = Integer
													.parseInt(list_year.get(0));
											Calendar calendar = Calendar
													.getInstance();
											calendar.set(Calendar.YEAR, year);
											calendar.set(
													Calendar.DAY_OF_WEEK,
													Calendar.SUNDAY);
											calendar.set(Calendar.WEEK_OF_YEAR,
													week);

											SimpleDateFormat sdf = new SimpleDateFormat(
													"yyyy.MM.dd");
											String topTime1 = sdf
													.format(calendar.getTime());
											calendar.set(
													Calendar.DAY_OF_WEEK,
													Calendar.SATURDAY);
											sdf = new SimpleDateFormat("MM.dd");
											String topTime2 = sdf
													.format(calendar.getTime());
											tv_top.setText(new StringBuilder(
													topTime1).append('-')
													.append(topTime2)
													.toString());

										}
									} catch (Exception e) {
										// Parse or index failures during a selection are reported
										// as a toast instead of ending the activity.
										toastShow.toastShow("您的操作太频繁了，请稍后再试");
									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> arg0) {
								}
							});
						} else if ("2".equals(res)) {// 表示为空
							toastShow.toastShow("没有文章");
						} else {
							toastShow.toastShow("获取时间表失败");
						}
					}

					try {
						// After a chooseMonth request (monthBtn false) on the month tab, the
						// chosen month is selected; otherwise the last item is. Exceptions, e.g.
						// from a null adapter after a failure, are ignored.
						if (monthBtn == false && act.equals("1")) {// 月时选择
							gallery.setSelection(monthPos);
						} else {
							gallery.setSelection(gallery.getAdapter()
									.getCount() - 1);
						}
					} catch (Exception e) {
					}
				}
				// Hidden for every message, success or failure.
				progressBar.setVisibility(View.INVISIBLE);
			}
		};
		// The first request loads the year list with an empty year.
		new Thread(new ThreadGetTimetable("0", "")).start();
	}

	private void init() {
		toastShow = new ToastShow(this);
		gallery = (MyGallery) findViewById(R.id.gallery_calendar);
		iv_move = (ImageView) findViewById(R.id.iv_calendar_move);
		iv_year = (ImageView) findViewById(R.id.iv_calendar_year);
		iv_month = (ImageView) findViewById(R.id.iv_calendar_month);
		iv_week = (ImageView) findViewById(R.id.iv_calendar_week);
		tv_top = (TextView) findViewById(R.id.tv_calendar_time);
		progressBar = (ProgressBar) findViewById(R.id.pb_calendar);

		iv_year.setOnClickListener(this);
		iv_month.setOnClickListener(this);
		iv_week.setOnClickListener(this);

		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		// Each tab gets a third of the screen. With width 1080 and density 3, mItemWidth is 360
		// and margin is 180 - 45 = 135, which places the marker in the first tab.
		mItemWidth = width / 3;
		margin = mItemWidth / 2 - dipToPx(15);
		SetImageSlide(iv_move, startX, margin, 0, 0);
		startX = margin;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (A_static_values.logout)
			finish();
	}

	/**
	 * 获取时间表
	 */
	private List<String> getTimetable(String act, String year) {
		// The query is appended to the base URL from the timetables string resource, e.g.
		// act=1&year=2014.
		String uriAPI = getResources().getString(R.string.timetables) + "act="
				+ act + "&year=" + year;
		List<String> list = null;

		// Any exception, including a 3000 ms connect timeout, leaves list null.
		try {
			URL url = new URL(uriAPI);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setConnectTimeout(3000);
			httpURLConnection.setRequestMethod("POST");
			InputStream inputStream = httpURLConnection.getInputStream();
			list = SAXSubService.getTimeTable(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 设置动态View
	 */
	private void SetImageSlide(View v, int startX, int toX, int startY, int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY,
				toY);
		anim.setDuration(200);
		anim.setFillAfter(true); // True:图片停在动画结束位置
		v.startAnimation(anim);
	}

	class ThreadGetTimetable implements Runnable {
		String act, year;

		public ThreadGetTimetable(String act, String year) {
			this.act = act;
			this.year = year;
		}

		@Override
		public void run() {
			// what stays 0 unless the fetch returned null. arg1 tells the handler which list was
			// filled.
			Message msg = new Message();
			msg.what = 0;

			if (act.equals("0")) {
				list_year = getTimetable(act, year);
				if (list_year == null)
					msg.what = 1;
				msg.arg1 = 0;
				// arg2 is set only for a non-empty year. A non-numeric year throws
				// NumberFormatException in this thread, and no message is then sent.
				if (year != null && !year.equals(""))
					msg.arg2 = Integer.parseInt(year);
				handler_timetable.sendMessage(msg);
			} else {
				list_month_week = getTimetable(act, year);
				if (list_month_week == null)
					msg.what = 1;
				msg.arg1 = 1;
				if (year != null && !year.equals(""))
					msg.arg2 = Integer.parseInt(year);
				handler_timetable.sendMessage(msg);
			}
		}
	}

	/**
	 * dip 转换为像素
	 */
	public int dipToPx(int dip) {
		float density = getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating in order to round; 15 dip at density 1.5 gives (int) 23.0 =
		// 23.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * 刷新
	 * 
	 * @param v
	 */
	public void refresh(View v) {
		try {
			// Jumps to the last item without animation. Exceptions, such as a missing adapter, are
			// ignored.
			gallery.setSelection(gallery.getAdapter().getCount() - 1, false);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Each switch hides the gallery, shows the progress bar and resets all three icons before
		// lighting the chosen one.
		if (mCurTabId != v.getId()) {
			mCurTabId = v.getId();
			gallery.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			iv_year.setImageResource(R.drawable.icon_year_off);
			iv_month.setImageResource(R.drawable.icon_month_off);
			iv_week.setImageResource(R.drawable.icon_week_off);
			switch (mCurTabId) {
			case R.id.iv_calendar_year:// 第一个年
				act = "0";
				SetImageSlide(iv_move, startX, margin, 0, 0);
				startX = margin;
				iv_year.setImageResource(R.drawable.icon_year_on);
				new Thread(new ThreadGetTimetable(act, "")).start();
				break;

			case R.id.iv_calendar_month:// 第二个月
				// Marks the month request as tab-driven, so the handler selects the last month
				// rather than monthPos.
				monthBtn = true;
				SetImageSlide(iv_move, startX, mItemWidth + margin, 0, 0);
				startX = mItemWidth + margin;
				iv_month.setImageResource(R.drawable.icon_month_on);

				if (list_year != null && list_year.size() > 1) {
					act = "1";
					new Thread(new ThreadGetTimetable(act, list_year.get(0)))
							.start();
				} else {
					toastShow.toastShow("获取月信息失败");
				}
				break;

			case R.id.iv_calendar_week:// 第三个周
				SetImageSlide(iv_move, startX, mItemWidth * 2 + margin, 0, 0);
				startX = mItemWidth * 2 + margin;
				iv_week.setImageResource(R.drawable.icon_week_on);

				if (list_year != null && list_year.size() > 1) {
					act = "2";
					new Thread(new ThreadGetTimetable(act, list_year.get(0)))
							.start();
				} else {
					toastShow.toastShow("获取周信息失败");
				}
				break;
			}
		}
	}

	/**
	 * 选择月
	 * 
	 * @param year
	 * @param position
	 */
	public void chooseMonth(String year, int position) {
		// Clearing monthBtn and storing position makes the handler select this month once it
		// loads. The year passed in is requested, not list_year.get(0).
		monthBtn = false;
		monthPos = position;
		mCurTabId = R.id.iv_calendar_month;
		gallery.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		iv_year.setImageResource(R.drawable.icon_year_off);
		iv_month.setImageResource(R.drawable.icon_month_off);
		iv_week.setImageResource(R.drawable.icon_week_off);

		SetImageSlide(iv_move, startX, mItemWidth + margin, 0, 0);
		startX = mItemWidth + margin;
		iv_month.setImageResource(R.drawable.icon_month_on);
		if (list_year != null && list_year.size() > 1) {
			act = "1";
			new Thread(new ThreadGetTimetable(act, year)).start();
		} else {
			toastShow.toastShow("获取月信息失败");
		}
	}
}
