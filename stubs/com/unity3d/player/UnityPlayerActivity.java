/*
 * Stand-in for Unity's player activity, the host that the game runs in: a plain Activity, since
 * the engine is not rebuilt here.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Unlike Unity's class, this stub creates no UnityPlayer and forwards no lifecycle events.
 */
public class UnityPlayerActivity extends Activity {
}
