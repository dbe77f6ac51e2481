/*
 * Shows a draggable, animated floating icon over an activity's window and calls MoreGame.show when
 * it is tapped. getInstance keeps one shared instance, holds the latest activity weakly and reads
 * screen size and density once. show builds the ImageView on first use, computes its pixel
 * position with setPosition and adds it to the activity's WindowManager. The touch and click
 * listeners share mIconParams and manager with show, so show must run before any touch reaches the
 * icon.
 */
package com.zennoza.promotion;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zennoza.unions.util.CommonUtil;
import com.garsario.shellad.api.MoreGame;

import java.lang.ref.WeakReference;

public class Promotion {
	private static final String TAG = "Joy_Promotion";
	private static Promotion mInstance = new Promotion();
	private boolean hasInit;	//是否被初始化过
	private Context mAppContext;
	private WeakReference<Activity> mActivityRef;
	private WindowManager manager;
	private ImageView mIcon;
	private WindowManager.LayoutParams mIconParams;
	/**
	 * Icon size in density-independent units; it is multiplied by density to get pixels, so 64 at
	 * density 2 is 128 px.
	 */
	private final int width = 64;
	private final int height = 64;
	private int widthPixels;
	private int heightPixels;
	private float density;
	
	private Promotion() {}
	
	public static Promotion getInstance(Activity activity) {
		// The weak reference lets the activity be collected; it is replaced only when a different
		// activity is passed.
		if (mInstance.mActivityRef == null || activity != mInstance.mActivityRef.get()) {
			mInstance.mActivityRef = new WeakReference<Activity>(activity);
		}
		
		// hasInit is set before init runs, and init runs once, so the screen metrics come from the
		// first activity even if a later one has another size.
		if (!mInstance.hasInit) {
			mInstance.hasInit = true;
			mInstance.init();
		}
		return mInstance;
	}
	
	private void init() {
		mAppContext = mActivityRef.get().getApplicationContext();
		DisplayMetrics displayMetrics = mActivityRef.get().getResources().getDisplayMetrics();
		density = displayMetrics.density;
		widthPixels = displayMetrics.widthPixels;
		heightPixels = displayMetrics.heightPixels;
	}
	
	/**
	 * @param position 悬浮窗位置 取值0-8，其他值同0。
	 *
	 *        &nbsp;<b>0 -- 右上角</b>
	 *        <p>&nbsp;1 -- 正中央上部
	 *        <p>&nbsp;3 -- 正中央左部
	 *        <p>&nbsp;4 -- 正中央
	 *        <p>&nbsp;5 -- 正中央右部
	 *        <p>&nbsp;6 -- 左下角
	 *        <p>&nbsp;7 -- 正中央下部
	 *        <p>&nbsp;8 -- 右下角
	 */
	private void setPosition(int position) {
		// Example for case 4 with widthPixels 1080, heightPixels 1920 and density 2: the icon is
		// 128 px, x = (1080 - 128) / 2 = 476 and y = (1920 - 128) / 2 = 896. Value 2 has no case
		// and falls to the default, the same top-right spot as 0.
		int x = 0;
		int y = 0;
		float imgWidth = width * density;
		float imgHeight = height * density;
		switch (position) {
		case 0:
			x = (int) (widthPixels - imgWidth);
			y = 0;
			break;
		case 1:
			x = (int) ((widthPixels - imgWidth) / 2);
			y = 0;
			break;
		case 3:
			x = 0;
			y = (int) ((heightPixels - imgHeight) / 2);
			break;
		case 4:
			x = (int) ((widthPixels - imgWidth) / 2);
			y = (int) ((heightPixels - imgHeight) / 2);
			break;
		case 5:
			x = (int) (widthPixels - imgWidth);
			y = (int) ((heightPixels - imgHeight) / 2);
			break;
		case 6:
			x = 0;
			y = (int) (heightPixels - imgHeight);
			break;
		case 7:
			x = (int) ((widthPixels - imgWidth) / 2);
			y = (int) (heightPixels - imgHeight);
			break;
		case 8:
			x = (int) (widthPixels - imgWidth);
			y = (int) (heightPixels - imgHeight);
			break;
		default:
			x = (int) (widthPixels - imgWidth);
			y = 0;
			break;
		}
		// Writes into the params object built by show, so setPosition must run after that object
		// exists.
		mIconParams.x = x;
		mIconParams.y = y;
	}
	
	public void destroy() {
		Log.i(TAG, "Destroy Complete");
	}
	
	public void show(int position) {
		// The view is built once; later calls take it off the window it is in and add it again
		// with new layout params.
		if (mIcon == null) {
			mIcon = new ImageView(mAppContext);
			mIcon.setBackgroundDrawable(CommonUtil.getResourceDrawable(mAppContext, "ltad_promotion_icon"));
			// The background must be an AnimationDrawable or this cast throws. The animation is
			// started on every pre-draw, and onPreDraw returns true so drawing goes on.
			final AnimationDrawable iconAnimation = (AnimationDrawable) mIcon.getBackground();
			mIcon.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				
				@Override
				public boolean onPreDraw() {
					iconAnimation.start();
					return true;
				}
			});
			
			mIcon.setOnTouchListener(touchListener);
			mIcon.setOnClickListener(clickListener);
		}
		// Removal uses the previous manager, before it is replaced by the current activity's one.
		if (manager != null && mIcon.getParent() != null) {
			manager.removeView(mIcon);
		}
		manager = mActivityRef.get().getWindowManager();
		Log.i(TAG, "manager:" + manager.toString());
		
		mIconParams = new WindowManager.LayoutParams();
		// Not focusable, so key input still goes to the activity beneath. Gravity LEFT|TOP makes x
		// and y offsets from the top-left corner.
		mIconParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mIconParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mIconParams.format = PixelFormat.RGBA_8888;
        mIconParams.gravity = Gravity.LEFT | Gravity.TOP;
        mIconParams.width = (int) (width * density);
        mIconParams.height = (int) (height * density);
        
        setPosition(position);
        // A failed add is only logged.
        try {
        	manager.addView(mIcon, mIconParams);
        } catch (Exception e) {
        	Log.e(TAG, "Exception: " + e.getMessage());
        }
	}
	
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		private float x;
		private float y;
		private long time;
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// 按下超过150毫秒视为拖动，不触发点击
			boolean returnValue = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x = event.getX();
				y = event.getY();
				time = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_MOVE:
				{
					// getX and getY are relative to the icon, so the difference from the press
					// point is how far the finger moved. For example, a press at x 20 moved to 50
					// shifts the icon by 30; the result is then clamped to 0..widthPixels - 128 at
					// density 2.
					mIconParams.x += event.getX() - x;
					mIconParams.y += event.getY() - y;
					if (mIconParams.x < 0) {
						mIconParams.x = 0;
					}
					if (mIconParams.x > widthPixels - width * density) {
						mIconParams.x = (int) (widthPixels - width * density);
					}
					if (mIconParams.y < 0) {
						mIconParams.y = 0;
					}
					if (mIconParams.y > heightPixels - height * density) {
						mIconParams.y = (int) (heightPixels - height * density);
					}
					manager.updateViewLayout(mIcon, mIconParams);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Consuming ACTION_UP keeps the view's own touch handling from seeing the release,
				// and that is what stops the click. Shorter presses return false, so the click
				// reaches clickListener.
				if (System.currentTimeMillis() - time > 150) {
					returnValue = true;
				}
				break;
			default:
				break;
			}
			return returnValue;
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MoreGame.show(Promotion.this.mActivityRef.get());
		}
	};
}
