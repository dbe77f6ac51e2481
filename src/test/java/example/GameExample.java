/*
 * Walks through the calls the game makes and prints each result instead of asserting: a toast, a
 * tip dialog and its confirm button, then AdunionIns for an interstitial, the more-games page, a
 * bottom banner and the coin video. It runs against the local AdHostServer. Every step idles the
 * main looper before reading, because toasts, dialogs and views are posted there.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;

import com.example.message.Message;
import com.google.ads.AdView;
import com.zennoza.core.AdunionIns;
import com.zennoza.unions.JoyBannerAdPosition;

import adhost.AdHostServer;
import adhost.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The game's part, for the README's start command: Robolectric launches Message with the stand-in
 * server as the proxy, and this calls what the game's scripts call, printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Describes the latest dialog as "title: message", or "nothing" when none is showing. It idles
	 * first so that a dialog just posted counts.
	 */
	private static String dialog() {
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage() : "nothing";
	}

	@Test
	public void play() throws Exception {
		AdHostServer server = StandIn.start();
		Message game = Robolectric.buildActivity(Message.class).setup().get();
		System.out.println("Started " + game.thisActivity.getLocalClassName());

		game.makeText("Welcome back!");
		idle();
		System.out.println("makeText -> toast \"" + ShadowToast.getTextOfLatestToast() + "\"");

		game.TipDialog("Quit", "Leave the game?", "Menu", "OnTip");
		System.out.println("TipDialog -> " + dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The first UnityPlayer log after the press shows what the confirm button sent to the
		// game's scripts.
		System.out.println("确定 -> " + ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);

		AdunionIns ads = AdunionIns.GetInstance(game);
		ads.ShowAds("gamestart");
		// The gamestart ad comes only once a platform is ready, so this waits until a dialog is
		// showing.
		StandIn.await(new Callable<Boolean>() {
			public Boolean call() {
				return !dialog().equals("nothing");
			}
		});
		System.out.println("GetInstance -> haveSupportAd " + ads.haveSupportAd() + ", switch time " + ads.getSwitchTime());
		System.out.println("ShowAds(gamestart) -> " + dialog());
		// Dismissed so that the dialog read after getProps is the coin video and not this ad.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		ads.ShowAds("gamemore");
		System.out.println("ShowAds(gamemore) -> opens " + shadowOf(game).getNextStartedActivity().getDataString());

		ads.ShowBannerAd(JoyBannerAdPosition.POS_CENTER_BOTTOM);
		idle();
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		// The banner is taken as the content view's last child, where ShowBannerAd is expected to
		// have added it.
		AdView banner = (AdView) content.getChildAt(content.getChildCount() - 1);
		System.out.println("ShowBannerAd(POS_CENTER_BOTTOM) -> \"" + banner.getText() + "\" shown " + banner.isShown()
				+ " at " + banner.getLeft() + "," + banner.getTop() + " of " + content.getWidth() + "x" + content.getHeight());

		int coins = ads.getProps("gaincoins");
		System.out.println("getProps(gaincoins) -> " + coins + ", " + dialog() + ", toast \"" + ShadowToast.getTextOfLatestToast() + "\"");

		ads.DestroyAd();
		StandIn.stop(server);
	}
}
