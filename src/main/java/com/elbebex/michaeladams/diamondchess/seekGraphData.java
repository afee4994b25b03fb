package com.elbebex.michaeladams.diamondchess;

/**
 * The seek graph's three grids (bullet, blitz, standard). Each grid is row-major, index x + y*W,
 * with x the time column and y the rating row (row 0 at the bottom). A null cell is empty.
 */
class seekGraphData {

    //rating rows above row 0, one per 100 rating points (0..3000)
    static int height = 30;

    int bulletW = 6;     //expected time 0..3 minutes, half a minute per column
    int blitzW = 12;     //expected time 3..15 minutes, a minute per column
    int standardW = 6;   //expected time 15 minutes and up, see standardLimits

    seekInfo[] bulletGrid;
    seekInfo[] blitzGrid;
    seekInfo[] standardGrid;

    //upper bounds (exclusive) in minutes of the standard columns; the last column takes the rest
    static final int[] standardLimits = {20, 30, 45, 60, 90};

    seekGraphData() {
        bulletGrid = new seekInfo[(height + 1) * bulletW];
        blitzGrid = new seekInfo[(height + 1) * blitzW];
        standardGrid = new seekInfo[(height + 1) * standardW];
    }

    /**
     * Row for a rating: one row per 100 points, clamped to 0..height.
     */
    static int getHeightAt(int rating) {
        int row = rating / 100;
        if (row < 0) row = 0;
        if (row > height) row = height;
        return row;
    }

    /**
     * Places a seek by FICS's expected time, minutes + 2/3 * increment: under 3 is bullet, under
     * 15 blitz, else standard. If its cell is taken the nearest free cell is used, same row first.
     * A seek with the same index is replaced; when the section is full the seek is dropped.
     */
    synchronized void addSeek(seekInfo s, int minutes, int increment, int rating) {
        if (s == null) return;
        if (s.index != null) removeSeek(s.index);

        double etime = minutes + increment * 2.0 / 3.0;
        seekInfo[] grid;
        int w;
        int x;
        if (etime < 3) {
            grid = bulletGrid;
            w = bulletW;
            x = (int) (etime * 2);
        } else if (etime < 15) {
            grid = blitzGrid;
            w = blitzW;
            x = (int) (etime - 3);
        } else {
            grid = standardGrid;
            w = standardW;
            x = 0;
            while (x < standardLimits.length && etime >= standardLimits[x]) x++;
        }
        if (x < 0) x = 0;
        if (x >= w) x = w - 1;
        int y = getHeightAt(rating);

        //search outwards by distance; at each distance try the same row first
        for (int d = 0; d <= w + height; d++) {
            for (int dy = 0; dy <= d; dy++) {
                int dx = d - dy;
                int[] rows = {y + dy, y - dy};
                int[] cols = {x + dx, x - dx};
                for (int r : rows) {
                    if (r < 0 || r > height) continue;
                    for (int c : cols) {
                        if (c < 0 || c >= w) continue;
                        if (grid[c + r * w] == null) {
                            grid[c + r * w] = s;
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the seek with this index from all grids (FICS <sr>).
     */
    synchronized void removeSeek(String index) {
        if (index == null) return;
        removeFrom(bulletGrid, index);
        removeFrom(blitzGrid, index);
        removeFrom(standardGrid, index);
    }

    /**
     * Empties all grids (FICS <sc>).
     */
    synchronized void clear() {
        java.util.Arrays.fill(bulletGrid, null);
        java.util.Arrays.fill(blitzGrid, null);
        java.util.Arrays.fill(standardGrid, null);
    }

    private void removeFrom(seekInfo[] grid, String index) {
        for (int i = 0; i < grid.length; i++) {
            if (grid[i] != null && index.equals(grid[i].index)) grid[i] = null;
        }
    }
}
