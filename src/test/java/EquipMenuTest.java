/*
 * Opens tab 1, the equip page on sub page 6, and tries two slots. The first lists nothing from the
 * bag; the second lists one fitting item. Equipping it sets the hero's attr 2 to 2 and raises attr
 * 18 by 12. Item 2 is taken from the bag and item 1 comes back into it.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EquipMenuTest {

	@Test
	public void aSlotTakesAnItemFromTheBagForTheRolesItIsMadeFor() {
		GameHarness.startPlaying();
		Player2 hero = Player2.getPlayer(0, 0);
		GameHarness.menuTab(1);
		assertEquals(6, BattleScreen.subPage);
		GameHarness.press(GameHarness.RIGHT);
		GameHarness.press(GameHarness.FIRE);
		// The empty indices array shows no bag item fits the first slot tried.
		assertEquals(0, ((int[]) GameHarness.field("indices")).length);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(1, ((int[]) GameHarness.field("indices")).length);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(2, hero.getAttr(2));
		// attr 18 goes from 10 to 22 with the new piece.
		assertEquals(10 + 12, hero.getAttr(18));
		assertEquals(0, Player2.itemCounts[2]);
		assertEquals(1, Player2.itemCounts[1]);
	}
}
