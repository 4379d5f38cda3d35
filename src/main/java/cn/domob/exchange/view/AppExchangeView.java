package cn.domob.exchange.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.domob.donwload.AppExchangeDownloader;
import cn.domob.exchange.AppExchangeAppInfo;
import cn.domob.exchange.AppExchangeEngine;
import cn.domob.exchange.res.R;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * The app-exchange panel: a handle and a content list of the recommended apps. A tap on the handle
 * opens or closes the content, and so does a drag or a fling of the handle. It starts closed.
 *
 * DomobPanel attributes: animationDuration (ms for a full slide), position (top, bottom or center:
 * the handle's image, and for shake_vertical the edge the content hides towards), handleWidth,
 * animationType (shake_vertical slides up or down, in_from_left slides to the left,
 * in_from_right and shake_horizontal to the right, zoom scales) and spot (sent with the reports).
 */
public class AppExchangeView extends LinearLayout implements Observer, View.OnTouchListener {
	enum DragState {
		READY, TRACKING, FLYING
	}

	// the content's extent along the sliding axis
	private static final int CONTENT_SIZE_DP = 300;

	// read and reset by FlingRunnable
	DragState dragState = DragState.READY;
	boolean dismissed = true;
	/** 0: the content hides upward, 1: downward, 2: to the left, 3: to the right, 4: zoom. */
	int exchangeDirection;
	/** 1: vertical, 0: horizontal. */
	int layoutOrientation;
	float velocity;
	float offsetX, offsetY;
	int contentWidth, contentHeight;
	int animationDuration;
	View contentView;
	Interpolator interpolator = new DecelerateInterpolator();
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			dragState = DragState.READY;
			if (dismissed) {
				contentView.setVisibility(View.GONE);
				// a zoom keeps its scale 0 after the end; the handle shows again
				clearAnimation();
			}
			onSlideFinished();
		}
	};
	BaseAdapter adapter;

	private final AppExchangeEngine engine;
	private final ViewHandler handler = new ViewHandler(this);
	private final FlingRunnable flingRunnable = new FlingRunnable(this);
	private final ArrayList<AppExchangeAppInfo> apps = new ArrayList<AppExchangeAppInfo>();
	// the engine's latest list, handed to the UI thread by message 2
	private volatile ArrayList<AppExchangeAppInfo> latestApps = null;
	private final String spot;
	private final View handle;
	private final TextView notice;
	private boolean shown = false;
	private VelocityTracker tracker;
	private float downPos;
	private boolean moved;

	public AppExchangeView(Context context) {
		this(context, null);
	}

	public AppExchangeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		R.init(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DomobPanel);
		animationDuration = a.getInt(R.styleable.DomobPanel_animationDuration, 500);
		int position = a.getInt(R.styleable.DomobPanel_position, 1);
		int handleWidth = a.getInt(R.styleable.DomobPanel_handleWidth, LayoutParams.FILL_PARENT);
		int type = a.getInt(R.styleable.DomobPanel_animationType, 1);
		spot = a.getString(R.styleable.DomobPanel_spot);
		a.recycle();

		// animationType: shake_horizontal, shake_vertical, zoom, in_from_left, in_from_right
		exchangeDirection = new int[] { 3, position == 0 ? 0 : 1, 4, 2, 3 }[type];
		layoutOrientation = exchangeDirection == 2 || exchangeDirection == 3 ? 0 : 1;
		setOrientation(layoutOrientation == 1 ? VERTICAL : HORIZONTAL);
		contentWidth = contentHeight = (int) (CONTENT_SIZE_DP * getResources().getDisplayMetrics().density);

		ImageView handleImage = new ImageView(context);
		handleImage.setImageResource(position == 0 ? R.drawable.domobex_handle_top
				: position == 1 ? R.drawable.domobex_handle_bottom : R.drawable.domobex_handle_text);
		handleImage.setOnTouchListener(this);
		handle = handleImage;

		contentView = LayoutInflater.from(context).inflate(R.layout.domobex_content, this, false);
		contentView.setVisibility(View.GONE);
		notice = (TextView) contentView.findViewById(R.id.domobex_notice_txt);
		ListView list = (ListView) contentView.findViewById(R.id.domobex_list);
		adapter = new AppListAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				showDetail(apps.get(pos));
			}
		});

		LayoutParams handleParams, contentParams;
		if (layoutOrientation == 1) {
			handleParams = new LayoutParams(handleWidth, LayoutParams.WRAP_CONTENT);
			contentParams = new LayoutParams(LayoutParams.FILL_PARENT, contentHeight);
		} else {
			handleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, handleWidth);
			contentParams = new LayoutParams(contentWidth, LayoutParams.FILL_PARENT);
		}
		// The content lies on the side it hides towards, so that hidden it leaves the handle at
		// the edge.
		if (exchangeDirection == 0 || exchangeDirection == 2) {
			addView(contentView, contentParams);
			addView(handle, handleParams);
		} else {
			addView(handle, handleParams);
			addView(contentView, contentParams);
		}

		engine = AppExchangeEngine.getInstance(context);
	}

	public String getSpot() {
		return spot;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		engine.addObserver(this);
		engine.getAppData();
	}

	@Override
	protected void onDetachedFromWindow() {
		engine.deleteObserver(this);
		super.onDetachedFromWindow();
	}

	/**
	 * Called by the engine on its worker thread (or on the UI thread for cached data).
	 */
	@SuppressWarnings("unchecked")
	public void update(Observable observable, Object data) {
		AppExchangeEngine.EngineData d = (AppExchangeEngine.EngineData) data;
		if (d.getType() == AppExchangeEngine.UpdateAll) {
			latestApps = (ArrayList<AppExchangeAppInfo>) d.getData();
			handler.sendEmptyMessage(2);
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	void updateAppList() {
		apps.clear();
		if (latestApps != null) {
			apps.addAll(latestApps);
		}
		notice.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
	}

	void refreshContent() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Called when a slide has come to rest; an opening reports show-list.
	 */
	void onSlideFinished() {
		if (!dismissed && !shown) {
			engine.reportShowList(this);
		}
		shown = !dismissed;
	}

	boolean shouldDismiss() {
		return dismissed;
	}

	/** A tap opens the content if it is closed, and closes it otherwise. */
	private void toggle() {
		dismissed = !dismissed;
		contentView.setVisibility(View.VISIBLE);
		post(flingRunnable);
	}

	public boolean onTouch(View v, MotionEvent e) {
		float pos = layoutOrientation == 1 ? e.getRawY() : e.getRawX();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (dragState != DragState.READY) {
				// still sliding
				return false;
			}
			downPos = pos;
			moved = false;
			tracker = VelocityTracker.obtain();
			tracker.addMovement(e);
			return true;
		case MotionEvent.ACTION_MOVE:
			tracker.addMovement(e);
			if (!moved && Math.abs(pos - downPos) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				return true;
			}
			if (!moved) {
				moved = true;
				dragState = DragState.TRACKING;
				contentView.setVisibility(View.VISIBLE);
			}
			// offsets count from the open place; closed is one content size away
			int size = layoutOrientation == 1 ? contentHeight : contentWidth;
			float hidden = exchangeDirection == 0 || exchangeDirection == 2 ? -size : size;
			float offset = (dismissed ? hidden : 0) + pos - downPos;
			offset = Math.max(Math.min(offset, Math.max(0, hidden)), Math.min(0, hidden));
			if (layoutOrientation == 1) {
				offsetY = offset;
			} else {
				offsetX = offset;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracker.addMovement(e);
			if (moved) {
				tracker.computeCurrentVelocity(1000);
				velocity = layoutOrientation == 1 ? tracker.getYVelocity() : tracker.getXVelocity();
				if (Math.abs(velocity) >= ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
					dragState = DragState.FLYING;
				}
				post(flingRunnable);
			} else if (e.getAction() == MotionEvent.ACTION_UP) {
				toggle();
			}
			tracker.recycle();
			tracker = null;
			return true;
		}
		return false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// a drag moves the panel by its offsets until FlingRunnable's animation takes over
		canvas.save();
		canvas.translate(offsetX, offsetY);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	private void showDetail(final AppExchangeAppInfo app) {
		engine.reportShowDetail(app, this);
		new AlertDialog.Builder(getContext()).setTitle(app.getName())
				.setMessage(app.getSize() + "\n" + app.getDescription())
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (!AppExchangeDownloader.downloaders.containsKey(app.getAppID())) {
							new AppExchangeDownloader(getContext(), app, AppExchangeView.this).start();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private class AppListAdapter extends BaseAdapter {
		public int getCount() {
			return apps.size();
		}

		public Object getItem(int position) {
			return apps.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View item = convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.domobex_item, parent, false);
			AppExchangeAppInfo app = apps.get(position);
			ImageView icon = (ImageView) item.findViewById(R.id.domobex_icon);
			byte[] img = app.getImageData();
			if (img != null) {
				icon.setImageBitmap(BitmapFactory.decodeByteArray(img, 0, img.length));
			} else {
				icon.setImageResource(R.drawable.domobex_icon);
			}
			((TextView) item.findViewById(R.id.domobex_name)).setText(app.getName());
			((TextView) item.findViewById(R.id.domobex_size0)).setText(app.getSize());
			((TextView) item.findViewById(R.id.domobex_des)).setText(app.getDescription());
			return item;
		}
	}
}
