/**
 * The dialogue scripts that BattleScreen.openScript shows, five shorts a line: portrait code (-1
 * for none; 0 to 5 pick the portrait sheet, bit 1024 puts it at the right), portrait frame,
 * strings index of the text, speaker actor id (-1 for none) and the direction the speaker turns
 * to. Only the scripts that ScriptData.table opens are filled.
 */
public class ShortTable {

	/**
	 * Indexed by script id, so the 417 slots take ids 0 to 416; slots not filled below stay null.
	 * Each filled array holds a whole number of five-short lines, so its length divided by 5 is
	 * the number of lines shown.
	 */
	public static short[][] entries = new short[417][];

	static {
		// Three lines: sheet 2 at the left with speaker -2, sheet 1 with speaker -3, then sheet 0
		// at the right (1024 plus 0) spoken by actor 0. The text indices go 200, 201, 202, and the
		// next script carries on at 203.
		entries[3] = new short[] { 2, 0, 200, -2, 2, 1, 1, 201, -3, 3, 1024, 0, 202, 0, 3 };
		entries[4] = new short[] { 3, 0, 203, -4, 0, 0, 2, 204, 0, 2 };
		entries[6] = new short[] { 4, 0, 205, -3, 0, 1024, 0, 206, 0, 1 };
		entries[7] = new short[] { 1, 0, 207, -2, 0, 1024, 1, 208, 0, 1 };
		entries[8] = new short[] { 4, 0, 209, -3, 2 };
		entries[9] = new short[] { 1, 0, 210, -2, 0, 1024, 0, 211, 0, 1 };
		entries[10] = new short[] { 0, 1, 212, 0, 1 };
		entries[11] = new short[] { -1, 0, 213, -1, 0 };
		entries[12] = new short[] { 1, 1, 214, -2, 0 };
		entries[13] = new short[] { 5, 0, 215, -3, 2 };
		// A portrait code of 1024 alone is sheet 0 at the right, here showing frame 2.
		entries[14] = new short[] { 1024, 2, 216, 0, 3 };
		entries[16] = new short[] { 1, 0, 217, -2, 2 };
		entries[17] = new short[] { 4, 1, 218, -3, 1 };
		entries[18] = new short[] { 1, 2, 219, -2, 1 };
		entries[19] = new short[] { 1, 0, 220, -2, 3 };
		entries[20] = new short[] { 3, 0, 221, -3, 2 };
		entries[21] = new short[] { 1, 1, 222, -2, 3 };
		entries[22] = new short[] { 3, 1, 223, -3, 2 };
		entries[23] = new short[] { 1024, 0, 224, 0, 3 };
		entries[24] = new short[] { 3, 0, 225, -3, 2 };
		// Three lines again, whose text indices 226 to 228 continue the unbroken run that begins
		// at 200 in entries[3].
		entries[25] = new short[] { 5, 1, 226, -4, 2, 1024, 2, 227, 0, 3, 1, 2, 228, -2, 3 };
		// From here up to 311 each script is a single line whose speaker is a plain actor id, such
		// as 24, except 295 and 298, which have no speaker (-1).
		entries[292] = new short[] { 5, 3, 229, 24, 3 };
		entries[293] = new short[] { 2, 0, 230, 8, 1 };
		entries[294] = new short[] { 2, 1, 231, 5, 0 };
		entries[295] = new short[] { 4, 0, 232, -1, 0 };
		entries[296] = new short[] { 2, 2, 233, 1, 2 };
		entries[297] = new short[] { 2, 3, 234, 2, 2 };
		entries[298] = new short[] { 4, 1, 235, -1, 0 };
		entries[299] = new short[] { 3, 2, 236, 3, 2 };
		entries[300] = new short[] { 5, 0, 237, 18, 0 };
		entries[301] = new short[] { 3, 3, 238, 4, 2 };
		entries[302] = new short[] { 5, 1, 239, 19, 0 };
		entries[303] = new short[] { 2, 0, 240, 11, 2 };
		entries[304] = new short[] { 2, 1, 241, 12, 2 };
		entries[305] = new short[] { 4, 2, 242, 20, 0 };
		entries[306] = new short[] { 4, 3, 243, 21, 0 };
		entries[307] = new short[] { 2, 2, 244, 13, 2 };
		entries[308] = new short[] { 2, 3, 245, 15, 2 };
		entries[309] = new short[] { 3, 0, 246, 16, 2 };
		entries[310] = new short[] { 5, 2, 247, 22, 0 };
		entries[311] = new short[] { 3, 1, 248, 17, 2 };
		entries[337] = new short[] { 3, 1, 249, -3, 2 };
		entries[373] = new short[] { 1, 0, 250, -2, 1 };
		entries[374] = new short[] { 1, 1, 251, -2, 1 };
		entries[375] = new short[] { 3, 0, 252, -3, 2 };
		entries[376] = new short[] { 3, 1, 253, -3, 2 };
		entries[391] = new short[] { -1, 0, 254, -1, 0 };
		entries[410] = new short[] { 3, 2, 255, 25, 3 };
		entries[411] = new short[] { 3, 3, 256, 29, 3 };
		entries[414] = new short[] { 2, 0, 257, 30, 3 };
		entries[415] = new short[] { 4, 0, 258, 26, 2 };
		// The last slot, 416, holds text 259, which ends the run of indices that began at 200.
		entries[416] = new short[] { 5, 0, 259, 27, 2 };
	}
}
