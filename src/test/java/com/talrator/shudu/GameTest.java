package com.talrator.shudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import org.junit.Test;

public class GameTest extends Game {
    static final String LEVEL1 =
            "008309100900060004007504800036000540001000600042000970005907300600010008004608200";
    static final int BACKGROUND = Color.rgb(46, 84, 120);
    static final int CELL = Color.rgb(250, 248, 232);

    Object field(String name) throws Exception {
        java.lang.reflect.Field f = MySurfaceView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(view);
    }

    float cellX(int column) {
        return MySurfaceView.startX + 34 * column + 5 * (column / 3);
    }

    float cellY(int row) {
        return MySurfaceView.startY + 34 * row + 5 * (row / 3);
    }

    int pixel(float x, float y) {
        return ScreenShadow.frame.getPixel((int) x, (int) y);
    }

    /** Pixels of the given colour in the cell, as last drawn. */
    int count(int column, int row, int color) {
        view.draw();
        int n = 0;
        for (int x = 0; x < 34; x++) {
            for (int y = 0; y < 34; y++) {
                n += pixel(cellX(column) + x, cellY(row) + y) == color ? 1 : 0;
            }
        }
        return n;
    }

    /** Every clue of the puzzle (row by row) as a clue, every other cell empty. */
    void assertBoard(String puzzle) throws Exception {
        int[][] map = (int[][]) field("mGameMap");
        float[][] color = (float[][]) field("mGameColor");
        for (int i = 0; i < 81; i++) {
            int digit = puzzle.charAt(i) - '0';
            assertEquals("cell " + i, digit, map[i % 9][i / 9]);
            assertEquals("cell " + i, digit == 0 ? 0 : 1, color[i % 9][i / 9], 0);
        }
    }

    @Test
    public void startShowsLevelOneWithItsCluesInBlack() throws Exception {
        assertBoard(LEVEL1);
        assertEquals(BACKGROUND, pixel(0, 0));
        assertEquals(BACKGROUND, pixel(view.getWidth() - 1, view.getHeight() - 1));
        // 5 px between blocks: the background shows past the end of column 2, column 3 follows.
        assertEquals(BACKGROUND, pixel(cellX(2) + 36, cellY(0) + 17));
        assertEquals(CELL, pixel(cellX(3) + 2, cellY(0) + 17));
        assertTrue(count(2, 0, Color.BLACK) > 0);
        assertEquals(0, count(0, 0, Color.BLACK));
    }
}
