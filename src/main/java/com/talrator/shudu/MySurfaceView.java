/*
 * Draws and runs a 9x9 number-placement puzzle on a SurfaceView. A background thread started in
 * surfaceCreated redraws the whole frame every 100 ms while holding the SurfaceHolder lock, and
 * reloads the puzzle when the static flag_reset is set; surfaceDestroyed stops and joins that
 * thread. Touches arrive on the UI thread: a tap on a non-clue cell opens a 3x3 digit pad beside
 * the tap, and a tap on the pad writes that digit and runs the clash and win checks. Both threads
 * share mGameMap, mGameColor and the input flags, all indexed [column][row].
 */
package com.talrator.shudu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static int bgNumber = 1;
    private SurfaceHolder sfh;
    private Paint p;
    private Thread th = new Thread(this);
    private Canvas c;
    private int bitWith = 0;
    private boolean flag_input = false;
    private int ScrH = 0;
    private int ScrW = 0;
    private int length = 0;
    /**
     * Cell digits indexed [column][row], where 0 means an empty cell.
     */
    private int[][] mGameMap = null;
    /**
     * Per-cell state code read by DrawBgMap: 0 empty, 1 clue (black, never editable), 2 player
     * digit (blue), 3 clashing digit (red). A win needs no cell left at 0 or 3.
     */
    private float[][] mGameColor = null;

    private int history_num;
    /**
     * x and y hold the latest ACTION_DOWN position. x1 and y1 keep the tap that opened the pad, so
     * input_num can still find the target cell after the pad tap overwrites x and y.
     */
    private int x, x1;
    private int y, y1;
    /**
     * Cell pitch in pixels, equal to bitWith because scale is 1.
     */
    private int distance;
    private boolean flag_win = false;
    public static float startX = 0;
    public static float startY = 0;
    private float scale;
    /**
     * Polled by run(). Setting it makes the draw thread reload the puzzle for level_num before its
     * next frame.
     */
    public static boolean flag_reset = false;
    private int width;
    private Resources res = this.getResources();
    private Bitmap bmp;
    private Bitmap bmp2;
    private Bitmap bmp3;
    private boolean mbLoop = true;
    Matrix mMatrix = null;// 图片变换矩阵

    /**
     * Selects the puzzle in getMap: 2 to 4 pick map2 to map4, and any other value gives map1.
     */
    public static int level_num = 1;
    public static boolean flag_finish = false;
    /**
     * Top-left of the digit pad, computed by drawinput during drawing. The pad hit test in
     * onTouchEvent uses the values from the last frame drawn with the pad open.
     */
    private int smallX, smallY;

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context);
        this.setKeepScreenOn(true);
        flag_finish = false;/* 标记变量 */
        mGameMap = new int[9][9];/* 初始大小为9*9大小的游戏二维数组 */
        mGameColor = new float[9][9];
        /*载入各张图片*/
        bmp = BitmapFactory.decodeResource(res, R.drawable.cell3);
        bmp2 = BitmapFactory.decodeResource(res, R.drawable.cell);
        bmp3 = BitmapFactory.decodeResource(res, R.drawable.bg2);
        /*图片宽度*/
        bitWith = bmp.getWidth();
        width = bmp2.getWidth();
        sfh = this.getHolder();
        sfh.addCallback(this);
        p = new Paint();
        p.setColor(Color.BLUE);
        p.setAntiAlias(true);// 消除锯齿
        this.setFocusable(true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Layout depends on the view size, so it is computed here on each surface creation;
        // surfaceChanged is empty, so a later size change does not recompute it.
        ScrH = this.getHeight();
        ScrW = this.getWidth();
        scale = 1;
        distance = (int) (bitWith * scale);
        // With a 50px cell, length = 460: nine cells plus the two 5px gaps between the 3x3 boxes.
        length = distance * 9 + 10;/*游戏界面总宽度加上格线之间的10px距离*/
        getStartPoint();/*得到游戏界面开始坐标*/
        initMap();/*初始化游戏地图*/
        mbLoop = true;
        // A new Thread is created each time because a Thread cannot be started again after its run
        // returns.
        th = new Thread(this);
        th.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing mbLoop ends the loop in run after its current pass. The join then waits so that
        // no draw touches the surface after this returns; an interrupt ends the wait silently.
        mbLoop = false;
        try {
            th.join();/*等绘图线程结束, 一次只有一个*/
        } catch (InterruptedException e) {
        }
    }

    public void draw() {
        synchronized (sfh) {
            // lockCanvas can return null when the surface is unavailable, and the frame is then
            // skipped. Layers are painted in order (background, digits, pad, win text), so each
            // later layer covers the earlier ones.
            c = sfh.lockCanvas();
            if (sfh != null && c != null) {
                DrawBackGround();
                DrawBgMap();/*填数字*/
                if (flag_input) {
                    drawinput();
                }
                length = distance * 9 + 10;
                if (flag_win) {
                    DrawResult();/*成功*/
                }
                sfh.unlockCanvasAndPost(c);
            }
        }

    }

    private void drawinput() {
        int num;
        // The pad sits width + 18px left of the tap that opened it and 10px below it.
        smallX = x1 - width - 6 * 3;
        smallY = y1 + 10;
        p.setColor(Color.BLUE);
        // Pad cells sit width + 3 apart. The digit for row i, column j is i*3+j+1; row 2, column 1
        // gives 8, which is the formula input_num inverts.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                num = i * 3 + j + 1;
                c.drawBitmap(this.bmp2, smallX + width * j + j * 3, smallY + width
                        * i + i * 3, p);
                c.drawText(Integer.toString(num), smallX + width * j + j * 3 + 6,
                        smallY + width * i + i * 3 + 21, p);
            }
        }
        /*由bmp2载入图片填充小数字图片*/

    }

    /**
     * Also clears the win and pad flags, so a reloaded puzzle starts with no open pad.
     */
    private void initMap() {
        int[][] tempMap = getMap();
        flag_win = false;
        flag_input = false;
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                // Transposes the row-major puzzle into [column][row] order. Every nonzero value is
                // marked as a clue, every other cell empty.
                mGameMap[j][i] = tempMap[i][j];
                mGameColor[j][i] = 0;
                if (mGameMap[j][i] != 0) {
                    mGameColor[j][i] = 1.0f;
                }
            }
        }
    }

    /**
     * Puzzles are written row by row as [row][column]; initMap transposes them.
     */
    private int[][] getMap() {
        int[][] map1 = {{0, 0, 8, 3, 0, 9, 1, 0, 0}, {9, 0, 0, 0, 6, 0, 0, 0, 4},
                {0, 0, 7, 5, 0, 4, 8, 0, 0}, {0, 3, 6, 0, 0, 0, 5, 4, 0},
                {0, 0, 1, 0, 0, 0, 6, 0, 0}, {0, 4, 2, 0, 0, 0, 9, 7, 0},
                {0, 0, 5, 9, 0, 7, 3, 0, 0}, {6, 0, 0, 0, 1, 0, 0, 0, 8},
                {0, 0, 4, 6, 0, 8, 2, 0, 0}};
        int[][] map2 = {{8, 2, 0, 7, 4, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 9, 8, 0, 0, 0, 1, 0}, {6, 0, 8, 0, 0, 5, 0, 4, 0},
                {0, 5, 0, 0, 2, 0, 0, 8, 0}, {0, 7, 0, 4, 0, 0, 3, 0, 1},
                {0, 9, 0, 0, 0, 2, 7, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 9, 1, 0, 3, 4}};
        int[][] map3 = {{5, 1, 0, 9, 8, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 2, 4, 0, 0, 0, 6, 0}, {7, 0, 1, 0, 0, 6, 0, 4, 0},
                {0, 2, 0, 0, 3, 0, 0, 1, 0}, {0, 9, 0, 5, 0, 0, 2, 0, 3},
                {0, 5, 0, 0, 0, 8, 1, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 1, 7, 0, 9, 6}};
        int[][] map4 = {{1, 9, 0, 3, 5, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 4, 7, 0, 0, 0, 1, 0}, {3, 0, 8, 0, 0, 7, 0, 9, 0},
                {0, 7, 0, 0, 2, 0, 0, 3, 0}, {0, 6, 0, 5, 0, 0, 2, 0, 4},
                {0, 5, 0, 0, 0, 0, 9, 1, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 6, 4, 0, 8, 3}};

        // map1 is the default for level 1 and for any value the switch does not list.
        int[][] currentMap = map1;

        switch (level_num) {
            case 2:
                currentMap = map2;
                break;
            case 3:
                currentMap = map3;
                break;
            case 4:
                currentMap = map4;
        }
        return currentMap;
    }

    private void DrawResult() {
        // Uses integer arithmetic. On a 480px-wide screen, positionX = 240 - 70 = 170. The text
        // size scales with the board: 60 when length is 690.
        float positionX = ScrW / 2 - ScrW * 70 / 480;
        float positionY = ScrH / 2;
        p.setTextSize(length * 60 / 690);
        p.setColor(Color.YELLOW);
        c.drawText("恭喜过关！", positionX, positionY, p);
    }

    private void getStartPoint() {
        // Centres the board on screen. It reads length, so surfaceCreated must set length before
        // calling this.
        startX = ScrW / 2 - length / 2;
        startY = ScrH / 2 - length / 2;
    }

    private void DrawBgMap() {
        int n, m;
        // The text size is proportional to the board: 40 when length is 690.
        p.setTextSize(length * 40 / 690);
        for (int i = 0; i < 9; i++) {
            n = i / 3;
            for (int j = 0; j < 9; j++) {
                m = j / 3;
                // Only digits 1 to 9 are printed, so empty cells draw nothing.
                if ((mGameMap[j][i] > 0) && (mGameMap[j][i] < 10)) {
                    if (mGameColor[j][i] == 1) {
                        p.setColor(Color.BLACK);
                        // Digits are drawn at +15,+30 inside the cell, and 5*m adds the box gap.
                        // Column 4 (m = 1) starts at startX + 4*distance + 5.
                        c.drawText(Integer.toString(mGameMap[j][i]), startX + distance
                                        * j + (5 * m) + 15, startY + distance * i + (5 * n) + 30,
                                p);
                    } else if (mGameColor[j][i] == 2) {
                        p.setColor(Color.BLUE);
                        c.drawText(Integer.toString(mGameMap[j][i]), startX + distance
                                        * j + (5 * m) + 15, startY + distance * i + (5 * n) + 30,
                                p);
                    } else if (mGameColor[j][i] == 3) {
                        p.setColor(Color.RED);
                        c.drawText(Integer.toString(mGameMap[j][i]), startX + distance
                                        * j + (5 * m) + 15, startY + distance * i + (5 * n) + 30,
                                p);
                    }
                }
            }
        }
    }

    private void DrawBackGround() {
        int n, m;
        p.setTextSize(length * 40 / 690);
        // 拉伸位图
        Bitmap bitMapDisplay = bmp3;
        // Scales a copy of bg2 to the full screen on every frame. A 480x800 image on a 1080x1920
        // view uses the factors 2.25 and 2.4.
        mMatrix = new Matrix();
        int m_bitMapWidth = bmp3.getWidth();
        int m_bitMapHeight = bmp3.getHeight();
        mMatrix.reset();
        mMatrix.postScale((float) ScrW / m_bitMapWidth, (float) ScrH
                / m_bitMapHeight);
        bitMapDisplay = Bitmap.createBitmap(bmp3, 0, 0, m_bitMapWidth,
                m_bitMapHeight, mMatrix, true);
        c.drawBitmap(bitMapDisplay, 0, 0, p);
        // 结束
        // 画地图方格
        for (int i = 0; i < 9; i++) {
            n = i / 3;
            for (int j = 0; j < 9; j++) {
                m = j / 3;
                // Same grid formula as DrawBgMap, so the digits land inside these cell images.
                c.drawBitmap(this.bmp, startX + distance * j + (5 * m), startY
                        + distance * i + (5 * n), p);
            }
        }
        // 结束
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // ACTION_MASK strips the pointer-index bits; only ACTION_DOWN is acted on.
        int maskAction = action & MotionEvent.ACTION_MASK;
        switch (maskAction) {
            case MotionEvent.ACTION_DOWN:
                x = (int) event.getX();
                y = (int) event.getY();
                // Board taps count only while the pad is closed. With the pad open, a board tap
                // falls to the last branch and just closes the pad.
                if ((x > startX) && (x < (startX + length))
                        && (y > startY) && (y < (startY + length)) && !flag_input) {/*点击在整个数独游戏画面*/

                    int tempX, tempY;
                    // Finds the column from x, allowing for the 5px gap after each 3-column box.
                    // With bitWith 50 and startX 100, x = 260 is not below 250 but is below 405,
                    // so (260-100-150-5)/50+3 = 3.1, giving column 3. A tap in the gap, such as x
                    // = 252, gives 2.94, which maps to column 2 in the box before it.
                    if (x < (startX + bitWith * 3))/*未点击第二大块画面*/ {/*得到X的位置,在大格内是第几个小格*/
                        tempX = (int) ((x - startX) / bitWith);
                    } else if (x < (startX + bitWith * 6 + 5))/* 第一条线和第二条线之间 */ {
                        tempX = (int) ((x - startX - bitWith * 3 - 5) / bitWith + 3);
                    } else {
                        tempX = (int) ((x - startX - bitWith * 6 - 10) / bitWith + 6);
                    }

                    // Same mapping for rows, using y and startY.
                    if (y < (startY + bitWith * 3))/*未点击第二大块画面*/ {
                        tempY = (int) ((y - startY) / bitWith);
                    } else if (y < (startY + bitWith * 6 + 5))/* 第一条线和第二条线之间 */ {
                        tempY = (int) ((y - startY - bitWith * 3 - 5) / bitWith + 3);
                    } else {
                        tempY = (int) ((y - startY - bitWith * 6 - 10) / bitWith + 6);
                    }

                    // Clue cells (code 1) never open the pad.
                    if (mGameColor[tempX][tempY] != 1) {
                        x1 = x;
                        y1 = y;
                        flag_input = true;
                    }
                } else if (flag_input && (x > smallX) && (x < (smallX + width * 3 + 6))
                        && (y > smallY) && (y < (smallY + width * 3 + 6))) {/*点击在数字输入框*/
                    // The pad is closed first, so the next frame no longer draws it.
                    flag_input = false;
                    input_num();/*输入数字*/
                } else {
                    flag_input = false;
                }

                break;

            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    private void input_num() {
        int temp;
        int one, two;

        // Picks the pad column from x using integer arithmetic. With width 30 and smallX 200, x =
        // 215 gives 15/30 = 0, so column 1. x = 240 lies between 233 and 263, so column 2. x = 270
        // gives column 3.
        if (((x - smallX) / (width)) < 1) {
            one = 1;
        } else if (x > (smallX + width) + 3 && x < (smallX + width * 2) + 3) {
            one = 2;
        } else {
            one = 3;
        }

        if (((y - smallY) / (width)) < 1) {
            two = 1;
        } else if (y > (smallY + width) + 3 && y < (smallY + width * 2) + 3) {
            two = 2;
        } else {
            two = 3;
        }

        // For example, pad column 2 and row 3 give 2 + 6 = 8.
        temp = one + (two - 1) * 3;

        // Finds the target cell from x1 and y1 with the same mapping as onTouchEvent, because x
        // and y now hold the pad tap.
        if (x1 < (startX + bitWith * 3)) {
            one = (int) ((x1 - startX) / bitWith);
        } else if (x1 < (startX + bitWith * 6 + 5)) {
            one = (int) ((x1 - startX - bitWith * 3 - 5) / bitWith + 3);
        } else {
            one = (int) ((x1 - startX - bitWith * 6 - 10) / bitWith + 6);
        }

        if (y1 < (startY + bitWith * 3)) {
            two = (int) ((y1 - startY) / bitWith);
        } else if (y1 < (startY + bitWith * 6 + 5)) {
            two = (int) ((y1 - startY - bitWith * 3 - 5) / bitWith + 3);
        } else {
            two = (int) ((y1 - startY - bitWith * 6 - 10) / bitWith + 6);
        }

        // Keeps the replaced digit (0 for an empty cell) so judge_win can clear red marks that only
        // clashed with it.
        history_num = mGameMap[one][two];

        mGameMap[one][two] = temp;
        // The cell is marked blue before judge_win, so it turns red only if a clash is found.
        mGameColor[one][two] = 2;
        judge_win(one, two);
    }

    /**
     * Scans the column, row and box of the new digit. An equal digit turns the new cell red, and
     * also turns a non-clue partner red; clue partners stay black. A red cell holding the replaced
     * digit that no longer clashes anywhere goes back to blue.
     */
    private void judge_win(int one, int two) {
        int m, n;

        // Column scan: the second index runs over the rows.
        for (int i = 0; i < 9; i++) {
            if (i != two) {
                if (mGameMap[one][two] == mGameMap[one][i]) {
                    mGameColor[one][two] = 3;
                    if (mGameColor[one][i] != 1) {
                        mGameColor[one][i] = 3;
                    }
                } else if (mGameColor[one][i] == 3 && mGameMap[one][i] == history_num
                        && !has_clash(one, i)) {
                    mGameColor[one][i] = 2;
                }

            }
        }
        // Row scan: the first index runs over the columns.
        for (int i = 0; i < 9; i++) {
            if (i != one) {
                if (mGameMap[one][two] == mGameMap[i][two]) {
                    mGameColor[one][two] = 3;
                    if (mGameColor[i][two] != 1) {
                        mGameColor[i][two] = 3;
                    }
                } else if (mGameColor[i][two] == 3 && mGameMap[i][two] == history_num
                        && !has_clash(i, two)) {
                    mGameColor[i][two] = 2;
                }

            }
        }

        // Box origin. Column 7, row 4 gives a box starting at (6,3).
        m = (one / 3) * 3;
        n = (two / 3) * 3;

        for (int i = m; i < m + 3; i++) {
            for (int j = n; j < n + 3; j++) {
                if ((i != one || j != two)) {
                    if (mGameMap[one][two] == mGameMap[i][j]) {
                        mGameColor[one][two] = 3;
                        if (mGameColor[i][j] != 1) {
                            mGameColor[i][j] = 3;
                        }
                    } else if (mGameColor[i][j] == 3 && mGameMap[i][j] == history_num
                            && !has_clash(i, j)) {
                        mGameColor[i][j] = 2;
                    }
                }
            }
        }

        // The win check runs only when the new digit caused no clash. Any empty or red cell ends
        // it; otherwise flag_win is set and DrawResult shows it on the next frame.
        if (mGameColor[one][two] != 3) {

            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 9; j++) {
                    if (mGameColor[i][j] == 3 || mGameColor[i][j] == 0) {
                        return;
                    }
                }
            }
            flag_win = true;
        }


    }

    // Whether another cell in the column, row or 3x3 box of the cell holds the same digit.
    private boolean has_clash(int one, int two) {
        // The offsets i/3 and i%3 from the box origin let one loop of nine cover the column, the
        // row and the box.
        int m = (one / 3) * 3, n = (two / 3) * 3;
        for (int i = 0; i < 9; i++) {
            if ((i != two && mGameMap[one][i] == mGameMap[one][two])
                    || (i != one && mGameMap[i][two] == mGameMap[one][two])
                    || ((m + i / 3 != one || n + i % 3 != two)
                    && mGameMap[m + i / 3][n + i % 3] == mGameMap[one][two])) {
                return true;
            }
        }
        return false;
    }

    public void run() {
        // Each pass holds the sfh lock across the reset and the draw. The sleep happens outside
        // the lock, which gives about ten frames a second.
        while (mbLoop == true) {
            synchronized (sfh) {
                // The flag is cleared before initMap, so one request causes exactly one reload.
                if (flag_reset == true) {
                    flag_reset = false;
                    initMap();
                }
                draw();
            }
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
    }
}
