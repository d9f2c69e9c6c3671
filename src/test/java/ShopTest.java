/*
 * Walks into the map 1 shopkeeper, actor 33, which opens shop page 16 on sub page 4. Buying item 1
 * costs 60 and is refused with 10 gold. Selling it on sub page 5 pays 30, half of 60, and
 * declining a sale changes nothing. Leaving returns to the map, and FIRE facing the keeper opens
 * the shop again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest {

	@Test
	public void theShopkeeperSellsForGoldRefusesWhenShortAndBuysBackAtHalf() {
		GameHarness.toMap1();
		Player2 keeper = (Player2) Player2.lookup(33);
		// Walks right to 30 short of the keeper, up to its row, then right into it.
		GameHarness.walk(GameHarness.RIGHT, keeper.x - 30);
		GameHarness.walk(GameHarness.UP, keeper.y);
		GameHarness.walk(GameHarness.RIGHT, keeper.x);
		assertEquals(16, BattleScreen.currentPage);
		assertEquals(4, BattleScreen.subPage);
		// The title starts with the string the item record table holds at index 12 + 5 = 17.
		assertTrue(((String) GameHarness.field("currentTitle")).startsWith(BattleScreen.strings[ParseTables.recordTable[12 + 5]]));

		GameHarness.press(GameHarness.FIRE);
		assertTrue(BattleScreen.boxOpen);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(500 - 60, Player2.money);
		assertEquals(1, Player2.itemCounts[1]);

		// At 10 gold, FIRE opens no box and the bag is unchanged.
		Player2.money = 10;
		GameHarness.press(GameHarness.FIRE);
		assertTrue(!BattleScreen.boxOpen);
		assertEquals(1, Player2.itemCounts[1]);

		GameHarness.press(GameHarness.RIGHT);
		assertEquals(5, BattleScreen.subPage);
		Menu list = (Menu) GameHarness.field("pageList");
		// The sell list's first cell reads 12.
		assertEquals(12, list.itemAt(0, 0));
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(10 + 30, Player2.money);
		assertEquals(0, Player2.itemCounts[1]);

		// DOWN picks the box's second row, so no sale happens: item 2 stays at 1 and gold stays at
		// 40.
		GameHarness.press(GameHarness.FIRE);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		assertTrue(!BattleScreen.boxOpen);
		assertEquals(1, Player2.itemCounts[2]);
		assertEquals(40, Player2.money);
		GameHarness.press(GameHarness.SOFT_RIGHT);
		assertEquals(7, BattleScreen.currentPage);
		// The map stays on page 7 for three frames while the hero still faces the keeper; only
		// FIRE reopens the shop.
		GameHarness.frames(3);
		assertEquals(7, BattleScreen.currentPage);
		GameHarness.press(GameHarness.FIRE);
		assertEquals(16, BattleScreen.currentPage);
	}
}
