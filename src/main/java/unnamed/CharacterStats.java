/*
 * Holds one character's money, attributes, item counts, energy, investment and pixel position,
 * plus a six-slot ring of past positions and directions that saveSnapshot fills in turn.
 */
package unnamed;

/**
 * 角色属性
 */
public final class CharacterStats {

	public static short daysLeft = 365;

	public boolean flags[] = new boolean[6];
	public int baseStats[] = { 2000, 20, 20, 20, 50, 100 };
	public int itemCounts[] = new int[10];
	public int energy = 100;
	public int investment = 0;
	public byte direction;
	public int x;
	public int y;

	public final static String attributeNames[] = { "金钱", "内力", "武艺", "轻功", "声望", "体力" };
	public byte cursor;
	public byte frame;
	public byte directions[] = new byte[6];
	public int snapshots[][] = new int[6][2];

	public CharacterStats(byte direction, int x, int y) {
		this.direction = direction;
		// For example, direction 2 gives frame 7.
		frame = (byte)(direction * 3 + 1);
		this.x = x;
		this.y = y;
		// The loop borrows cursor as its index, so it must be reset to 0 afterwards; every slot
		// starts at the spawn point.
		for(cursor = 0; cursor < 6; cursor++) {
			snapshots[cursor][0] = x;
			snapshots[cursor][1] = y;
			directions[cursor] = direction;
		}
		cursor = 0;
	}
	
	public final void saveSnapshot() {
		snapshots[cursor][0] = x;
		snapshots[cursor][1] = y;
		directions[cursor] = direction;
		// Wraps after slot 5, so the ring keeps only the last six saves, e.g. cursor 5 becomes 0.
		cursor = (byte)((1 + cursor) % 6);
	}
}
