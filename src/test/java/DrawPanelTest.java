/*
 * Tests that drive DrawPanel as a user would. The helpers make a 500 by 500 panel, send synthetic
 * MouseEvents straight to its first mouse and motion listeners, and paint it into a BufferedImage
 * so that pixel colors can be checked. moveMode sets exitF and deforming and then calls compCoord,
 * after which dp.coord holds the grid as points. grid and inSquare give each grid point's rest
 * position and whether it lies strictly inside SQUARE, and the tests compare these with
 * coord.inside and coord.point.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The jobs of the window, one test each, driven through the panel's own mouse listeners and
 * painted into an image, so no display is needed.
 */
class DrawPanelTest {
    /**
     * Colors compared with getRGB. gray accepts either checkerboard shade, because which shade
     * falls on a given pixel depends on the cell.
     */
    static final int LIGHT = Color.lightGray.getRGB();
    static final int DARK = Color.darkGray.getRGB();
    static final int CYAN = Color.cyan.getRGB();

    //a square cage clicked counterclockwise on screen
    static final int[][] SQUARE = {{150, 100}, {150, 350}, {400, 350}, {400, 100}};

    static DrawPanel panel(int[][] clicks) {
        DrawPanel dp = new DrawPanel();
        dp.setSize(500, 500);
        for (int[] c : clicks)
            click(dp, c[0], c[1]);
        return dp;
    }

    static void mouse(DrawPanel dp, int id, int x, int y) {
        // The event has no modifiers and a click count of 1. Only listener index 0 is called, so
        // the panel's own listener must be registered first.
        MouseEvent e = new MouseEvent(dp, id, 0, 0, x, y, 1, false);
        if (id == MouseEvent.MOUSE_PRESSED)
            dp.getMouseListeners()[0].mousePressed(e);
        else if (id == MouseEvent.MOUSE_DRAGGED)
            dp.getMouseMotionListeners()[0].mouseDragged(e);
        else
            dp.getMouseListeners()[0].mouseReleased(e);
    }

    static void click(DrawPanel dp, int x, int y) {
        mouse(dp, MouseEvent.MOUSE_PRESSED, x, y);
        mouse(dp, MouseEvent.MOUSE_RELEASED, x, y);
    }

    static void drag(DrawPanel dp, int fromX, int fromY, int toX, int toY) {
        mouse(dp, MouseEvent.MOUSE_PRESSED, fromX, fromY);
        mouse(dp, MouseEvent.MOUSE_DRAGGED, toX, toY);
        mouse(dp, MouseEvent.MOUSE_RELEASED, toX, toY);
    }

    //what the combo box does on "Move cage"
    static DrawPanel moveMode(int exitF) {
        DrawPanel dp = panel(SQUARE);
        dp.exitF = exitF;
        dp.deforming = true;
        dp.compCoord();
        return dp;
    }

    static BufferedImage image(DrawPanel dp) {
        BufferedImage img = new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB);
        dp.paint(img.createGraphics());
        return img;
    }

    static boolean gray(BufferedImage img, int x, int y) {
        int c = img.getRGB(x, y);
        return c == LIGHT || c == DARK;
    }

    //the rest position of grid point p, as compCoord lays it out
    static float[] grid(DrawPanel dp, int p) {
        // Points are stored row-major, so p%gridN is the column and p/gridN is the row. With a
        // step of 5, index 68*100+76 is column 76 and row 68, which is (380,340).
        float step = (float)dp.size/dp.gridN;
        return new float[] {step*(p%dp.gridN), step*(p/dp.gridN)};
    }

    //strictly inside SQUARE
    static boolean inSquare(float[] g) {
        return g[0] > 150 && g[0] < 400 && g[1] > 100 && g[1] < 350;
    }

    @Test
    void startShowsTheCheckerboardOfTwentyPixelSquares() {
        // Squares are 20 pixels wide, so (10,10) and (30,30) share the dark shade, and their
        // neighbours (30,10) and (10,30) are light.
        BufferedImage img = image(panel(new int[0][]));
        assertEquals(DARK, img.getRGB(10, 10));
        assertEquals(LIGHT, img.getRGB(30, 10));
        assertEquals(LIGHT, img.getRGB(10, 30));
        assertEquals(DARK, img.getRGB(30, 30));
    }

    @Test
    void clicksAwayFromVerticesDrawAClosedCyanCage() {
        // The closing edge runs from (400,350) back to (150,100), and its midpoint is (275,225).
        DrawPanel dp = panel(new int[][] {{150, 100}, {150, 350}, {400, 350}});
        assertEquals(3, dp.cageN);
        assertArrayEquals(new int[] {400, 350}, dp.cage[2]);
        BufferedImage img = image(dp);
        assertEquals(CYAN, img.getRGB(150, 225));
        assertEquals(CYAN, img.getRGB(275, 225)); //the closing edge
    }

    @Test
    void pressWithinTwentyPixelsPicksAVertexAndDragMovesIt() {
        DrawPanel dp = panel(SQUARE);
        // The press lands 12 pixels right of and 12 pixels below vertex 0 at (150,100), about 17
        // pixels away, so vertex 0 is picked and drawn pink.
        mouse(dp, MouseEvent.MOUSE_PRESSED, 162, 112);
        assertEquals(0, dp.pick);
        assertEquals(Color.pink.getRGB(), image(dp).getRGB(150, 100));
        mouse(dp, MouseEvent.MOUSE_DRAGGED, 120, 80);
        mouse(dp, MouseEvent.MOUSE_RELEASED, 120, 80);
        assertArrayEquals(new int[] {120, 80}, dp.cage[0]);
        assertEquals(-1, dp.pick);
        assertEquals(4, dp.cageN);
        click(dp, 140, 80); //20 pixels away is a new vertex
        assertEquals(5, dp.cageN);
    }

    @Test
    void clickOnAVertexTogglesItsRedExitEdge() {
        DrawPanel dp = panel(SQUARE);
        // Clicking vertex 1 makes the edge from (150,350) to (400,350) the exit edge. Its midpoint
        // (275,350) turns red, and a second click clears exitF back to -1.
        click(dp, 150, 350);
        assertEquals(1, dp.exitF);
        assertEquals(Color.red.getRGB(), image(dp).getRGB(275, 350));
        click(dp, 150, 350);
        assertEquals(-1, dp.exitF);
        assertEquals(CYAN, image(dp).getRGB(275, 350));
    }

    @Test
    void restPoseGivesTheGridBackInsideTheCageAndNoMore() {
        DrawPanel dp = moveMode(-1);
        int insideN = 0;
        for (int p = 0; p < dp.coord.pointN; p++) {
            float[] g = grid(dp, p);
            boolean in = inSquare(g);
            assertEquals(in, dp.coord.inside[p]);
            if (in) {
                insideN++;
                assertArrayEquals(g, dp.coord.point[p], 0.01f);
            }
        }
        // Inside the square, x runs from 155 to 395 and y from 105 to 345 in steps of 5, which
        // gives 49 values each way.
        assertEquals(49*49, insideN);
        BufferedImage img = image(dp);
        assertTrue(gray(img, 201, 201));
        assertTrue(gray(img, 391, 341));
        // (405,202) lies just right of the cage, so no cell is drawn there.
        assertFalse(gray(img, 405, 202));
    }

    @Test
    void anExitEdgeMakesTheWholePlaneFollowTheCage() {
        DrawPanel dp = moveMode(0);
        // These indices are the grid points (0,0), (50,50), (475,450) and (250,250), including
        // points far outside the cage.
        for (int p : new int[] {0, 10*100+10, 90*100+95, 50*100+50}) {
            assertTrue(dp.coord.inside[p]);
            assertArrayEquals(grid(dp, p), dp.coord.point[p], 0.01f);
        }
        assertTrue(gray(image(dp), 21, 21));
    }

    @Test
    void aSimilarityOfTheCageMovesTheInsidePointsByThatSimilarity() {
        for (int exitF : new int[] {-1, 2}) {
            DrawPanel dp = moveMode(exitF);
            //turned 45 degrees, scaled by the square root of 2 and shifted
            for (int i = 0; i < 4; i++) {
                dp.pick = i;
                // Vertex (x,y) maps to (x-y+250, x+y-150), so (150,100) goes to (300,100). The
                // matrix [[1,-1],[1,1]] turns by 45 degrees and scales by the square root of 2.
                dp.deform(SQUARE[i][0]-SQUARE[i][1]+250, SQUARE[i][0]+SQUARE[i][1]-150);
            }
            for (int p = 0; p < dp.coord.pointN; p++) {
                float[] g = grid(dp, p);
                if (inSquare(g))
                    assertArrayEquals(new float[] {g[0]-g[1]+250, g[0]+g[1]-150}, dp.coord.point[p], 0.05f);
            }
        }
    }

    @Test
    void draggingAVertexDeformsTheGridFromTheRestPose() {
        DrawPanel dp = moveMode(-1);
        drag(dp, 400, 350, 460, 420);
        assertArrayEquals(new float[] {460, 420}, dp.coord.cage[2]);
        // The drag moves only coord.cage, while the panel's own cage keeps the rest pose.
        assertArrayEquals(new int[] {400, 350}, dp.cage[2]);
        //grid points (380,340) and (385,345), opposite corners of a drawn cell
        float[] a = dp.coord.point[68*100+76], b = dp.coord.point[69*100+77];
        // Point a rests at (380,340) and is pulled beyond x 410 and y 410-ish toward the dragged
        // corner, to x above 410 and y above 370.
        assertTrue(a[0] > 410 && a[1] > 370);
        assertTrue(gray(image(dp), (int)(a[0]+b[0])/2, (int)(a[1]+b[1])/2));
    }

    @Test
    void normalScaledModeLeavesOutTooDistortedCells() {
        DrawPanel dp = moveMode(-1);
        float[][] p = dp.coord.point;
        //cell (row 40, column 40) covers (200,200) to (205,205); stretched to 20 x 5, a side ratio of 4
        p[40*100+41][0] = p[41*100+41][0] = 220;
        assertFalse(gray(image(dp), 202, 202));
        dp.one = true;
        assertTrue(gray(image(dp), 202, 202));
        //cell (row 44, column 44) at (220,220), sheared by 45 degrees with the sides kept near
        dp.one = false;
        assertTrue(gray(image(dp), 222, 222));
        // Moving the bottom corners of the cell from 220 and 225 to 225 and 230 shifts the bottom
        // side 5 pixels to the right, a 45-degree shear.
        p[45*100+44][0] = 225;
        p[45*100+45][0] = 230;
        assertFalse(gray(image(dp), 224, 222));
    }

    @Test
    void clickAwayFromVerticesTogglesTheScaling() {
        DrawPanel dp = moveMode(-1);
        drag(dp, 400, 350, 480, 430);
        float[] normal = dp.coord.point[50*100+50].clone();
        // The click at (20,20) is far from every vertex, so it toggles one, and toggling it back
        // restores the earlier points exactly.
        click(dp, 20, 20);
        assertTrue(dp.one);
        assertNotEquals(normal[0], dp.coord.point[50*100+50][0], 0.5f);
        click(dp, 20, 20);
        assertFalse(dp.one);
        assertArrayEquals(normal, dp.coord.point[50*100+50], 0.001f);
    }

    @Test
    void backToDrawShowsTheRestCage() {
        DrawPanel dp = moveMode(-1);
        drag(dp, 400, 350, 480, 430);
        dp.deforming = false;
        // Leaving move mode and calling compCoord again draws the rest cage, and a later drag
        // edits dp.cage once more.
        dp.compCoord();
        BufferedImage img = image(dp);
        assertEquals(CYAN, img.getRGB(400, 350));
        assertNotEquals(CYAN, img.getRGB(480, 430));
        drag(dp, 400, 350, 420, 360);
        assertArrayEquals(new int[] {420, 360}, dp.cage[2]);
    }
}
