/*
 * Holds an 18×18 grid of 1-based tile numbers and a matching grid of collision codes. It draws the
 * visible part of the map and answers collision and direction queries in 16-pixel cells. The
 * tileset and map size are static, so all instances share them; the tileset is loaded only by the
 * first constructor. draw centres the camera on a point, clamps it to the map edges and draws
 * columns × rows tiles from the cell under the camera.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图
 */
public final class TileMap {

	public static int mapWidth;
	public static int mapHeight;
	public int viewWidth;
	public int viewHeight;
	public int cameraX;
	public int cameraY;
	public int columns;
	public int rows;
	public static SpriteSheet tileset;
	public static final int tileRegion[] = { 160, 144, 16, 16 };
	
	/**
	 * Indexed [row][column]; draw subtracts 1 from each value to get the tileset frame.
	 */
	public byte[][] tiles = {
		{69, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 68, 70},
		{67, 59, 51, 52, 45, 46, 21, 22, 80, 5, 6, 73, 3, 4, 9, 10, 73, 75},
		{67, 23, 24, 80, 55, 56, 31, 32, 41, 15, 16, 42, 13, 14, 19, 20, 59, 89},
		{67, 33, 34, 48, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 88, 90},
		{67, 63, 63, 63, 74, 51, 52, 59, 78, 81, 86, 78, 79, 84, 85, 63, 57, 75},
		{67, 63, 49, 86, 29, 30, 80, 59, 59, 87, 59, 61, 62, 81, 59, 63, 49, 75},
		{67, 74, 57, 48, 39, 40, 41, 61, 62, 81, 59, 71, 72, 86, 47, 63, 85, 75},
		{67, 74, 63, 63, 63, 63, 63, 71, 72, 86, 51, 52, 59, 59, 74, 74, 73, 75},
		{67, 63, 47, 59, 78, 84, 63, 57, 27, 28, 59, 43, 44, 88, 63, 58, 59, 75},
		{67, 63, 58, 78, 79, 58, 63, 59, 37, 38, 42, 53, 54, 41, 74, 51, 52, 75},
		{67, 74, 63, 74, 65, 59, 74, 74, 63, 63, 63, 63, 63, 63, 63, 45, 46, 75},
		{67, 50, 57, 63, 80, 1, 2, 80, 86, 81, 61, 52, 78, 84, 63, 55, 56, 75},
		{67, 66, 50, 74, 88, 11, 12, 61, 62, 86, 71, 72, 59, 81, 63, 25, 26, 75},
		{67, 66, 64, 63, 63, 63, 63, 71, 72, 5, 6, 9, 10, 86, 63, 35, 36, 75},
		{67, 66, 64, 7, 8, 88, 63, 41, 42, 15, 16, 19, 20, 49, 63, 48, 59, 89},
		{67, 66, 64, 17, 18, 50, 74, 63, 63, 63, 63, 63, 63, 63, 74, 73, 59, 90},
		{67, 66, 64, 64, 64, 64, 50, 59, 80, 51, 52, 78, 79, 82, 59, 51, 52, 75},
		{76, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 77}
	};
	
	// 碰撞地图 (18x18)
	public byte[][] collision = {
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 32, 32, 6, 6, 35, 30, 30, 37, 8, 8, 31, 31, 0, 0},
		{0, 9, 9, 38, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0},
		{0, 36, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 36, 0, 0},
		{0, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 34, 0, 0},
		{0, 80, 21, 38, 5, 5, 35, 0, 0, 0, 0, 0, 0, 0, 80, 80, 0, 0},
		{0, 34, 0, 0, 0, 0, 22, 0, 0, 0, 0, 0, 0, 0, 33, 0, 0, 0},
		{0, 33, 0, 0, 0, 0, 33, 0, 0, 0, 0, 0, 0, 0, 80, 0, 0, 0},
		{0, 80, 33, 80, 0, 0, 80, 80, 3, 3, 37, 2, 2, 35, 32, 0, 0, 0},
		{0, 0, 0, 23, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 32, 0, 0, 0},
		{0, 0, 0, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0, 0},
		{0, 0, 0, 10, 10, 4, 4, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 35, 0, 0, 0, 0, 0, 0, 0, 38, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 80, 35, 37, 30, 30, 31, 31, 36, 80, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
	};

	public TileMap(int viewW, int viewH) {
		viewWidth = viewW;
		viewHeight = viewH;
		cameraX = 0;
		cameraY = 0;
		// The two extra tiles per axis cover partly visible cells at both edges when the camera is
		// not on a 16-pixel boundary; e.g. a 128-pixel view gives 10 columns.
		columns = viewWidth / 16 + 2;
		rows = viewHeight / 16 + 2;
		// 288 is 18 cells of 16 px; being static, these are shared by all instances.
		mapWidth = 288;
		mapHeight = 288;
		
		// 加载图像
		try {
			if(tileset == null) {
				Image image = Image.createImage("/res/map.png");
				tileset = SpriteSheet.createFromArray(image, 0, 0, tileRegion);
				System.gc();
			}
		} catch(Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void draw(Graphics g, int centerX, int centerY) {
		cameraY = centerY - viewHeight / 2;
		cameraX = centerX - viewWidth / 2;
		if(cameraX < 0) {
			cameraX = 0;
		}
		if(cameraY < 0) {
			cameraY = 0;
		}
		// First visible row (i) and column (j) in cells.
		int i = cameraY / 16;
		int j = cameraX / 16;
		// Near the right edge the first column is pinned so the loop stays inside the 18 columns.
		// The camera is clamped separately, e.g. a 128-pixel view with 10 columns gives j = 8 and
		// cameraX at most 160, so columns 8–17 are drawn from x −32.
		if(cameraX > mapWidth - columns * 16) {
			j = mapWidth / 16 - columns;
			if(cameraX > mapWidth - viewWidth) {
				cameraX = mapWidth - viewWidth;
			}
		}
		if(cameraY > mapHeight - rows * 16) {
			i = mapHeight / 16 - rows;
			if(cameraY > mapHeight - viewHeight) {
				cameraY = mapHeight - viewHeight;
			}
		}
		for(int k = 0; k < rows; k++) {
			for(int l = 0; l < columns; l++) {
				// Each cell is drawn at its map pixel position minus the camera offset.
				int i1 = tiles[k + i][l + j] - 1;
				tileset.drawFrame(g, i1, (l + j) * 16 - cameraX, (k + i) * 16 - cameraY, 0);
			}
		}
	}

	
	/**
	 * Returns the first direction whose neighbouring collision cell is nonzero, trying the current
	 * direction first and then turning in a fixed order per case (0 up, 1 down, 2 left, 3 right).
	 * In the down case, when the cells to the right and below are both nonzero, it stores 1 and 3
	 * and picks one through MainCanvas.randomInt(2). With no match, choices is still {-1, -1}, so
	 * any in-range index returns -1.
	 */
	public final byte getDirection(byte direction, int pixelX, int pixelY) {
		int choice = 0;
		int i = pixelX / 16;
		int j = pixelY / 16;
		byte choices[] = {-1, -1};
		
		// A neighbour off the grid, e.g. i − 1 at column 0, throws ArrayIndexOutOfBoundsException.
		// It is caught and printed, and the method falls through to the final return.
		try {
			// 根据周围的碰撞格选择方向
			if(direction == 0) { // 上
				if(collision[j - 1][i] != 0) {
					return 0;
				}
				if(collision[j][i + 1] != 0) {
					return 3;
				}
				if(collision[j][i - 1] != 0) {
					return 2;
				}
			} else if(direction == 1) { // 下
				// Stores the pair instead of returning, so the random pick at the end decides.
				if(j + 1 < 18 && collision[j][i + 1] != 0 && collision[j + 1][i] != 0) {
					choices[0] = 1;
					choices[1] = 3;
					choice = 2;
				} else if(collision[j][i + 1] != 0) {
					return 3;
				} else if(collision[j + 1][i] != 0) {
					return 1;
				} else if(collision[j][i - 1] != 0) {
					return 2;
				}
			} else if(direction == 2) { // 左
				if(collision[j][i - 1] != 0) {
					return 2;
				}
				if(collision[j + 1][i] != 0) {
					return 1;
				}
				if(collision[j - 1][i] != 0) {
					return 0;
				}
			} else if(direction == 3) { // 右
				if(collision[j][i + 1] != 0) {
					return 3;
				}
				if(collision[j - 1][i] != 0) {
					return 0;
				}
				if(collision[j + 1][i] != 0) {
					return 1;
				}
			}
		} catch(Exception exception) {
			exception.printStackTrace();
		}
		
		return choices[MainCanvas.randomInt(choice)];
	}

	/**
	 * x and y are in pixels. The player argument is unused.
	 */
	public final byte getCollision(int player, int x, int y) {
		// Row comes from y and column from x, matching the [row][column] layout; e.g. (40, 70)
		// reads collision[4][2], which is 9.
		return collision[y / 16][x / 16];
	}
}
