/*
 * Starts the app where Robolectric is its host: the content server stand-in on a free loopback
 * port, every address of the app pointed at it, then MyApplication and the launcher MainActivity,
 * whose lists it prints once the catalogue has arrived. Tests start the server the same way.
 * Run: mvn -q -B test -Dtest=AppLauncher [-Dlistenstory.data=<catalogue.json>]
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.listenstory.MainActivity;
import com.drabedex.android.listenstory.R;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	private static ContentServer server;

	/** Starts the server once and points the app's three addresses at it. */
	public static ContentServer startServer() throws IOException {
		if (server == null) {
			server = new ContentServer(new File(System.getProperty("listenstory.data", ContentServer.DEFAULT_DATA)), 0);
		}
		System.setProperty("listenstory.contentUrl", server.getAddress() + "/app/api/28/api.json");
		System.setProperty("listenstory.apiUrl", server.getAddress() + "/");
		System.setProperty("listenstory.wapGateway", server.getAddress());
		return server;
	}

	/** Runs the main looper until done holds, for up to ten seconds. */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void launch() throws Exception {
		System.out.println("content server stand-in on " + startServer().getAddress());
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = home.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null);
		print("热门", list);
		home.findViewById(R.id.iv_sort).performClick();
		print("分类", list);
	}

	private static void print(String tab, ListView list) {
		System.out.println(tab + ":");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title);
			System.out.println("  " + title.getText());
		}
	}
}
