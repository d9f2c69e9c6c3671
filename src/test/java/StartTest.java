/*
 * Boots the game and notes each page in the order first shown, for up to 500 frames. The intro
 * must pass pages 1, 2 and 188 before reaching sound prompt page 15.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class StartTest {

	@Test
	public void introPlaysThroughItsPagesToTheSoundPrompt() {
		GameHarness.boot();
		assertNotNull(BattleScreen.strings);
		Vector pages = new Vector();
		// A page is added only the first time it appears, so pages shown for many frames count
		// once.
		for (int i = 0; i < 500 && BattleScreen.currentPage != 15; i++) {
			GameHarness.frames(1);
			Integer page = new Integer(BattleScreen.currentPage);
			if (!pages.contains(page)) {
				pages.addElement(page);
			}
		}
		assertEquals("[1, 2, 188, 15]", pages.toString());
	}
}
