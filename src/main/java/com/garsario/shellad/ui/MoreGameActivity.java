/*
 * Builds the more-games screen in code: a vertical list inside a scroll view. The list is filled
 * only when MoreGameLogic sends SHOW_MORE_GAME_PAGE to the handler after initData. Each render
 * rebuilds the list from the logic's title, its styles in index order and each style's apps. Icons
 * load through AsyncImageLoader, and a tap opens the app's link.
 */
package com.garsario.shellad.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsario.fullad.utils.AsyncImageLoader;
import com.garsario.shellad.entity.AppData;
import com.garsario.shellad.logic.MoreGameLogic;

/**
 * 更多游戏界面：标题，然后按分组显示每个应用的图标和名字，点击打开应用的链接
 */
public class MoreGameActivity extends Activity {
	private final MoreGameLogic logic = new MoreGameLogic();
	private AsyncImageLoader imageLoader;
	private LinearLayout list;

	/**
	 * Bound to the thread that constructs the activity, so showApps changes views on the UI
	 * thread; other message codes are ignored.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MoreGameLogic.SHOW_MORE_GAME_PAGE) {
				showApps();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new AsyncImageLoader();
		list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(list);
		setContentView(scrollView);
		// Called last, once the list exists, because a reply may arrive on the handler and render
		// into it.
		logic.initData(this, handler);
	}

	private void showApps() {
		// Clearing first makes a repeated message redraw the screen rather than append to it.
		list.removeAllViews();
		addText(list, logic.getTitle(), 22);
		// Styles are looked up by index 0 to size-1, and each one must have an entry in
		// getAllApps.
		for (int i = 0; i < logic.getStyles().size(); i++) {
			String style = logic.getStyles().get(i);
			addText(list, style, 18);
			for (final AppData app : logic.getAllApps().get(style)) {
				LinearLayout row = new LinearLayout(this);
				// The icon edge is 48dp converted to pixels, e.g. density 2.0 gives 96.
				int size = (int) (48 * getResources().getDisplayMetrics().density);
				ImageView icon = new ImageView(this);
				row.addView(icon, size, size);
				imageLoader.LoadImage(app.getIcon(), icon);
				addText(row, app.getName(), 16);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getLink())));
					}
				});
				list.addView(row);
			}
		}
	}

	private void addText(LinearLayout parent, String text, int size) {
		TextView textView = new TextView(this);
		textView.setText(text);
		textView.setTextSize(size);
		parent.addView(textView);
	}
}
