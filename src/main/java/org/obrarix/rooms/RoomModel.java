package org.obrarix.rooms;

import org.obrarix.storage.DatabaseResult;

/**
 * A room's floor plan: the heightmap (rows split by '|' or line breaks, 'x' a closed tile, a
 * digit the height) and the door tile.
 */
public final class RoomModel {
    public String name;
    public String heightmap;
    public int doorX;
    public int doorY;
    public float doorZ;
    public int doorRotation;
    private float[][] heights;
    private boolean[][] open;

    public static RoomModel parse(DatabaseResult result) {
	RoomModel model = new RoomModel();
	model.name = result.getString("name");
	model.heightmap = result.getString("heightmap");
	model.doorX = result.getInt("door_x");
	model.doorY = result.getInt("door_y");
	model.doorZ = result.getFloat("door_z");
	model.doorRotation = result.getInt("door_dir");
	return model;
    }

    /** Parses the heightmap into tiles. */
    public void parseMap() {
	// Splits on runs of '|', CR and LF, so CRLF line breaks give no empty rows; trim drops line
	// breaks at the ends.
	String[] rows = this.heightmap.trim().split("[|\r\n]+");
	int width = 0;
	for(String row : rows) {
	    width = Math.max(width, row.length());
	}
	// Indexed [x][y], as wide as the longest row; tiles past the end of a shorter row stay closed.
	this.heights = new float[width][rows.length];
	this.open = new boolean[width][rows.length];
	for(int y = 0; y < rows.length; y++) {
	    for(int x = 0; x < rows[y].length(); x++) {
		char c = rows[y].charAt(x);
		if(Character.isDigit(c)) {
		    this.open[x][y] = true;
		    // One character is one tile, so heights are 0 to 9; any non-digit is closed.
		    this.heights[x][y] = c - '0';
		}
	    }
	}
    }

    /** Whether the heightmap lets a user stand on the tile. */
    public boolean isOpen(int x, int y) {
	// Tiles outside the map are closed rather than out of range; parseMap must have run first.
	return (x >= 0 && y >= 0 && x < this.open.length && y < this.open[x].length && this.open[x][y]);
    }

    public float getHeight(int x, int y) {
	return this.isOpen(x, y) ? this.heights[x][y] : 0;
    }
}
