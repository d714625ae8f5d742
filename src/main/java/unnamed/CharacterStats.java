package unnamed;

/**
 * 角色属性
 */
public final class CharacterStats {

	public static short timer = 365;

	public boolean flags[] = new boolean[6];
	public int baseStats[] = { 2000, 20, 20, 20, 50, 100 };
	public int history[] = new int[10];
	public int energy = 100;
	public int score = 0;
	public byte type;
	public int primary;
	public int secondary;

	public final static String attributeNames[] = { "金钱", "内力", "武艺", "轻功", "声望", "体力" };
	public byte cursor;
	public byte rank;
	public byte kinds[] = new byte[6];
	public int snapshots[][] = new int[6][2];

	public CharacterStats(byte type, int primary, int secondary) {
		this.type = type;
		// For example, type 2 gives rank 7.
		rank = (byte)(type * 3 + 1);
		this.primary = primary;
		this.secondary = secondary;
		// All six slots start as the initial values, so unsaved slots still read as the start
		// state.
		for(cursor = 0; cursor < 6; cursor++) {
			snapshots[cursor][0] = primary;
			snapshots[cursor][1] = secondary;
			kinds[cursor] = type;
		}
		cursor = 0;
	}
	
	public final void saveSnapshot() {
		snapshots[cursor][0] = primary;
		snapshots[cursor][1] = secondary;
		kinds[cursor] = type;
		// Ring of six slots: after slot 5 it wraps to 0 and overwrites the oldest.
		cursor = (byte)((1 + cursor) % 6);
	}
}
