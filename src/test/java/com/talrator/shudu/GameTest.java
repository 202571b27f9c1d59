/*
 * Checks the Sudoku board drawn by MySurfaceView under Robolectric. Taps go straight to
 * onTouchEvent, and view.draw() renders frames into ScreenShadow.frame, whose pixels are read
 * back. The private state in mGameMap, mGameColor, the flags and the pad position is read by
 * reflection. cellX and cellY turn a column or row into screen pixels. enter builds on them to tap
 * a cell, draw so the pad appears and then tap a key. The reset tests wait for the drawing loop to
 * clear flag_reset before checking the board.
 */
package com.talrator.shudu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import org.junit.Test;

public class GameTest extends Game {
    /**
     * Level 1 row by row, 81 digits, where 0 marks an empty cell; SOLUTION1 keeps its clues and
     * fills every 0.
     */
    static final String LEVEL1 =
            "008309100900060004007504800036000540001000600042000970005907300600010008004608200";
    static final String SOLUTION1 =
            "428379165953861724167524839836792541791435682542186973285947316679213458314658297";
    static final String LEVEL2 =
            "820740000000000000009800010608005040050020080070400301090002700000000000000091034";
    static final int BACKGROUND = Color.rgb(46, 84, 120);
    static final int CELL = Color.rgb(250, 248, 232);
    static final int KEY = Color.rgb(255, 200, 80);

    Object field(String name) throws Exception {
        java.lang.reflect.Field f = MySurfaceView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(view);
    }

    float cellX(int column) {
        // Cells are 34 px apart, with an extra 5 px after each block of three; column 4 lies at
        // startX + 136 + 5 = startX + 141.
        return MySurfaceView.startX + 34 * column + 5 * (column / 3);
    }

    float cellY(int row) {
        return MySurfaceView.startY + 34 * row + 5 * (row / 3);
    }

    int pixel(float x, float y) {
        return ScreenShadow.frame.getPixel((int) x, (int) y);
    }

    /** Pixels of the given colour in the rectangle, in a frame drawn now. */
    int count(float left, float top, int width, int height, int color) {
        // Draws first so the counted frame shows the state after the latest taps.
        view.draw();
        int n = 0;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                n += pixel(left + x, top + y) == color ? 1 : 0;
            }
        }
        return n;
    }

    int count(int column, int row, int color) {
        return count(cellX(column), cellY(row), 34, 34, color);
    }

    /** A tap, taken between two frames of the drawing loop as on the device's UI thread. */
    void tap(float x, float y) {
        synchronized (view.getHolder()) {
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        }
    }

    /** Taps the middle of the cell, lets a frame show the pad, taps the digit's key. */
    void enter(int column, int row, int digit) throws Exception {
        tap(cellX(column) + 17, cellY(row) + 17);
        view.draw();
        // Keys sit in a 3 by 3 grid 33 px apart, and the +15 lands near a key's middle; digit 5 is
        // key 4, at smallX + 48, smallY + 48.
        int key = digit - 1;
        tap((int) field("smallX") + 33 * (key % 3) + 15, (int) field("smallY") + 33 * (key / 3) + 15);
    }

    /** Enters level 1's solution into its empty cells before the end'th, row by row. */
    void fill(int end) throws Exception {
        for (int i = 0; i < end; i++) {
            // Clues are skipped because tapping a clue opens no pad. Index i is column i % 9, row
            // i / 9, so fill(80) leaves only cell (8, 8) empty.
            if (LEVEL1.charAt(i) == '0') {
                enter(i % 9, i / 9, SOLUTION1.charAt(i) - '0');
            }
        }
    }

    /** Waits for the drawing loop to carry out the reset asked for, and for a frame after it. */
    void reloaded() throws Exception {
        // Polls for up to about 2 s, 200 times 10 ms.
        for (int i = 0; i < 200 && MySurfaceView.flag_reset; i++) {
            Thread.sleep(10);
        }
        assertFalse("the loop carried out the reset", MySurfaceView.flag_reset);
        view.draw();
    }

    /** Every clue of the puzzle (row by row) as a clue, every other cell empty. */
    void assertBoard(String puzzle) throws Exception {
        int[][] map = (int[][]) field("mGameMap");
        float[][] color = (float[][]) field("mGameColor");
        for (int i = 0; i < 81; i++) {
            int digit = puzzle.charAt(i) - '0';
            // The board arrays are indexed [column][row].
            assertEquals("cell " + i, digit, map[i % 9][i / 9]);
            // Colour code 1 marks a clue and 0 an empty cell; the tests also use 2 for an entered
            // digit and 3 for a clash.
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
        // Cell (0, 0) is empty in level 1, so it has no black pixels.
        assertEquals(0, count(0, 0, Color.BLACK));
    }

    @Test
    public void tapOnEmptyCellOpensPadAndKeyPutsDigitInBlue() throws Exception {
        // Cell (2, 0) holds the clue 8.
        tap(cellX(2) + 17, cellY(0) + 17);
        assertEquals("a clue opens no pad", false, field("flag_input"));
        tap(cellX(0) + 17, cellY(0) + 17);
        assertEquals(true, field("flag_input"));
        view.draw();
        // The point (1, 1) lies outside the board and the pad.
        tap(1, 1);
        assertEquals("a tap elsewhere closes it", false, field("flag_input"));
        // 2 px inside column 4, beside the clue in column 3; then 1 px inside key 2 as drawn.
        tap(cellX(4) + 2, cellY(0) + 17);
        view.draw();
        int x = (int) field("smallX") + 30;
        int y = (int) field("smallY") + 2;
        while (pixel(x, y) != KEY) {
            x++;
        }
        tap(x + 1, y);
        assertEquals(2, ((int[][]) field("mGameMap"))[4][0]);
        assertTrue(count(4, 0, Color.BLUE) > 0);
    }

    @Test
    public void clashInRowBoxOrColumnTurnsRedButNoClueAndReplacingClearsIt() throws Exception {
        float[][] color = (float[][]) field("mGameColor");
        enter(0, 0, 2);
        enter(4, 0, 2);
        // Both 2s are in row 0, so both cells take code 3.
        assertEquals("row", 3, color[0][0], 0);
        assertEquals(3, color[4][0], 0);
        assertTrue(count(4, 0, Color.RED) > 0);
        enter(4, 0, 7);
        assertEquals("replaced", 2, color[0][0], 0);
        assertEquals(2, color[4][0], 0);
        enter(1, 1, 2);
        assertEquals("box", 3, color[0][0], 0);
        assertEquals(3, color[1][1], 0);
        enter(1, 1, 8);
        // The 8 clashes with the clue 8 at (2, 0) in the same box; the clue keeps code 1.
        assertEquals("beside the clue 8", 3, color[1][1], 0);
        assertEquals(1, color[2][0], 0);
        assertEquals(2, color[0][0], 0);
        enter(0, 3, 2);
        assertEquals("column", 3, color[0][0], 0);
        // A 2 at (0, 3) clashes with (0, 0) in column 0 and with the clue 2 at (2, 5) in its box.
        assertEquals(1, color[2][5], 0);
        enter(3, 3, 1);
        // An entry elsewhere in row 3 that clashes with nothing leaves (0, 3) red.
        assertEquals("a later entry beside it", 3, color[0][3], 0);
        enter(0, 6, 2);
        enter(0, 6, 8);
        // Replacing the 2 at (0, 6) still leaves 2s at (0, 0) and (0, 3) in column 0.
        assertEquals("the two left still clash", 3, color[0][0], 0);
        assertEquals(3, color[0][3], 0);
    }

    @Test
    public void lastCellFilledWithNothingRedWins() throws Exception {
        fill(80);
        // A 9 here makes a clash, so the last cell is filled but there is no win and no yellow.
        enter(8, 8, 9);
        assertEquals("a red cell", false, field("flag_win"));
        assertEquals(0, count(0, 0, view.getWidth(), view.getHeight(), Color.YELLOW));
        enter(8, 8, 7);
        assertEquals(true, field("flag_win"));
        assertTrue(count(0, 0, view.getWidth(), view.getHeight(), Color.YELLOW) > 0);
    }

    @Test
    public void levelFieldAndItsButtonRebuildTheBoard() throws Exception {
        EditText level = activity.findViewById(R.id.editText1);
        Button choose = activity.findViewById(R.id.button1);
        choose.performClick();
        assertFalse("an empty field changes nothing", MySurfaceView.flag_reset);
        assertEquals(1, MySurfaceView.level_num);
        tap(cellX(0) + 17, cellY(0) + 17);
        view.draw();
        // The key's position is noted while the pad is open, then tapped after the reset to show
        // the stale tap enters nothing.
        int keyX = (int) field("smallX") + 15;
        int keyY = (int) field("smallY") + 15;
        level.setText("2");
        choose.performClick();
        reloaded();
        tap(keyX, keyY);
        assertBoard(LEVEL2);
        tap(cellX(2) + 17, cellY(0) + 17);
        // Cell (2, 0) is empty in level 2, so it now takes input.
        assertEquals("a clue of level 1 takes input", true, field("flag_input"));
        level.setText("7");
        choose.performClick();
        reloaded();
        // The test expects level 7 to show level 1's board.
        assertBoard(LEVEL1);
    }

    @Test
    public void reloadBringsBackTheLevelWithoutDigitsRedOrWin() throws Exception {
        Button reload = activity.findViewById(R.id.button2);
        enter(0, 0, 8);
        reload.performClick();
        reloaded();
        assertBoard(LEVEL1);
        fill(81);
        // Filling every empty cell with the solution sets flag_win, which the second reload
        // clears.
        assertEquals(true, field("flag_win"));
        reload.performClick();
        reloaded();
        assertBoard(LEVEL1);
        assertEquals(false, field("flag_win"));
    }

    @Test
    public void surfaceCreatedAgainRunsTheLoopAgain() throws Exception {
        Thread first = (Thread) field("th");
        view.surfaceDestroyed(view.getHolder());
        // surfaceDestroyed ends the thread kept in th. The reset carried out below then shows that
        // surfaceCreated started a new loop.
        assertFalse("the loop ended", first.isAlive());
        view.surfaceCreated(view.getHolder());
        enter(0, 0, 2);
        activity.findViewById(R.id.button2).performClick();
        reloaded();
        assertBoard(LEVEL1);
    }
}
