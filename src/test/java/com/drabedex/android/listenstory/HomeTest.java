package com.drabedex.android.listenstory;

import static com.drabedex.android.listenstory.StoryTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.drabedex.android.listenstory.model.Album;
import com.drabedex.android.listenstory.model.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		StoryTestSupport.server();
		MyApplication.tracklist.clear();
	}

	@Test
	public void startShowsHotListNewestFirstAndCategoriesWithOwnStories() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null);

		List<String> names = new ArrayList<String>();
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Track track = (Track) list.getAdapter().getItem(i);
			names.add(track.getName());
			ids.add(track.getId());
		}
		assertEquals(List.of(401, 302, 301, 202, 201), ids);
		System.out.println(names);

		activity.findViewById(R.id.iv_sort).performClick();
		activity.findViewById(R.id.iv_sort).performClick();
		List<String> albums = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			albums.add(((Album) list.getAdapter().getItem(i)).getName());
		}
		assertEquals(List.of("童话故事", "寓言故事", "成语故事", "自己讲故事"), albums);
	}
}
