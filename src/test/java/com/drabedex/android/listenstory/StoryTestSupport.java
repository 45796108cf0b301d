package com.drabedex.android.listenstory;

import contentserver.ContentServer;

import host.AppLauncher;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The stand-in content server that AppLauncher starts, and variants of its catalogue.
 */
final class StoryTestSupport {

	private StoryTestSupport() {
	}

	static ContentServer server() throws IOException {
		return AppLauncher.startServer();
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
}
