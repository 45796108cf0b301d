package com.drabedex.android.listenstory;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Points the app at one stand-in content server on a free loopback port, started once, and waits
 * for background work.
 */
final class StoryTestSupport {

	static ContentServer server;

	private StoryTestSupport() {
	}

	/** Starts the server on stubs/catalogue.json if needed and points every address at it. */
	static ContentServer server() throws IOException {
		if (server == null) {
			server = new ContentServer(new File(ContentServer.DEFAULT_DATA), 0);
		}
		System.setProperty("listenstory.contentUrl", server.getAddress() + "/app/api/28/api.json");
		System.setProperty("listenstory.apiUrl", server.getAddress() + "/");
		System.setProperty("listenstory.wapGateway", server.getAddress());
		return server;
	}

	/**
	 * Starts a second server on the catalogue with each target replaced by the text after it, its
	 * files still on the first server, and points the catalogue address at it.
	 */
	static ContentServer serverWith(String... replacements) throws IOException {
		String text = new String(Files.readAllBytes(new File(ContentServer.DEFAULT_DATA).toPath()),
				StandardCharsets.UTF_8);
		File data = File.createTempFile("catalogue", ".json");
		data.deleteOnExit();
		text = text.replace("{server}", server().getAddress());
		for (int i = 0; i < replacements.length; i += 2) {
			text = text.replace(replacements[i], replacements[i + 1]);
		}
		Files.write(data.toPath(), text.getBytes(StandardCharsets.UTF_8));
		ContentServer variant = new ContentServer(data, 0);
		System.setProperty("listenstory.contentUrl", variant.getAddress() + "/app/api/28/api.json");
		return variant;
	}

	/** Runs the main looper until done holds, for up to ten seconds. */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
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
}
