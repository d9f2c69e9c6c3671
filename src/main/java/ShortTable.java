/**
 * The dialogue scripts that BattleScreen.openScript shows, five shorts a line: portrait code (-1
 * for none, bit 1024 puts it at the right), portrait frame, itemNames index of the text, speaker
 * actor id (-1 for none) and the direction the speaker turns to.
 */
public class ShortTable {

	public static short[][] entries = new short[417][];
}
