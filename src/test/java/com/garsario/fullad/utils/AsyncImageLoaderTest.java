/*
 * Checks AsyncImageLoader's three sources in order against a local AdHostServer. The first load
 * fetches asynchronously. A second load from the same loader reuses the cached Drawable at once. A
 * new loader reads the saved copy without a second request.
 */
package com.garsario.fullad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Environment;
import android.widget.ImageButton;
import android.widget.ImageView;

import adhost.AdHostServer;
import adhost.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest {
	@Test
	public void loadsFromTheNetThenFromMemoryThenFromTheSavedCopy() throws Exception {
		// Marks external storage mounted, which is where the saved copy is expected below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		String url = "http://list.adhost.example/icons/FarmDay.png";
		AdHostServer server = StandIn.start();
		try {
			AsyncImageLoader loader = new AsyncImageLoader();
			final ImageView view = new ImageView(context);
			loader.LoadImage(url, view);
			// Nothing is set synchronously on a first load.
			assertNull(view.getBackground());
			StandIn.await(new Callable<Boolean>() {
				public Boolean call() {
					return view.getBackground() != null;
				}
			});
			ImageButton button = new ImageButton(context);
			loader.LoadImage(url, button);
			// The same instance, set synchronously, so it came from the loader's memory.
			assertSame(view.getBackground(), button.getBackground());

			// The file name is the URL's last segment in lower case.
			final File saved = new File(Environment.getExternalStorageDirectory(), "JoyAppstore/downloads/image/farmday.png");
			StandIn.await(new Callable<Boolean>() {
				public Boolean call() {
					return saved.length() > 0;
				}
			});
			ImageView another = new ImageView(context);
			new AsyncImageLoader().LoadImage(url, another);
			assertNotNull(another.getBackground());
			// One request in total shows that neither later load used the network.
			assertEquals(1, server.requests().size());
		} finally {
			StandIn.stop(server);
		}
	}
}
