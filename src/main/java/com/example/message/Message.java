/*
 * Bridges a Unity game to native Android UI: TipDialog shows a two-button alert and reports the
 * pressed button back to a Unity object, and makeText shows a long toast. Each call copies its
 * arguments into fields and posts a Runnable to the UI thread that reads those fields, not the
 * arguments, so onCreate must have run first to set thisActivity.
 */
package com.example.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class Message extends UnityPlayerActivity {
	public String thisObj;
	public String thisFunction;
	public String thisTitle;
	public String thisMessage;
	public String thisText;
	public Activity thisActivity;

	/**
	 * The dialog is not cancelable, so it closes only through a button; each button calls
	 * UnitySendMessage on object obj and method function with "Positive" or "Negative".
	 */
	public void TipDialog(String title, String message, String obj, String function)  {
		this.thisObj = obj;
		this.thisFunction = function;
		this.thisTitle = title;
		this.thisMessage = message;
	
		runOnUiThread(new Runnable(){
			public void run(){
				AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);

				builder.setMessage(thisMessage);
				builder.setTitle(thisTitle);
				builder.setCancelable(false);

				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UnityPlayer.UnitySendMessage(thisObj, thisFunction, "Positive");
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UnityPlayer.UnitySendMessage(thisObj, thisFunction, "Negative");
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}
	
	public void makeText(String text)  {
		this.thisText = text;
		runOnUiThread(new Runnable(){
			public void run() {
				Toast.makeText(thisActivity, thisText, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisActivity = this;
	}
}
