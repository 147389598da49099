/*
 * Tests for Coordinates that build one from a cage and a list of points, call compCoordinates with
 * an exit-edge index, where -1 means none, and then read the inside flags, the coorV weights or
 * the deformed points. The tests check that inside holds only for one vertex order, that an exit
 * edge can make an outside point count as inside, and how deform(true) and deform(false) differ
 * after the cage is scaled.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The rules of Coordinates that the jobs rest on.
 */
class CoordinatesTest {
    /**
     * Each row is cloned, so tests that change c.cage in place never alter SQUARE for the other
     * tests.
     */
    static Coordinates coordinates(float[][] cage, float[]... points) {
        Coordinates c = new Coordinates(cage.length, points.length);
        for (int j = 0; j < cage.length; j++)
            c.cage[j] = cage[j].clone();
        for (int p = 0; p < points.length; p++)
            c.point[p] = points[p].clone();
        return c;
    }

    /**
     * The tests treat this vertex order as counterclockwise, and the reverse order as clockwise.
     */
    static final float[][] SQUARE = {{100, 100}, {100, 300}, {300, 300}, {300, 100}};

    @Test
    void insideHoldsForACounterclockwiseCageOnly() {
        Coordinates c = coordinates(SQUARE, new float[] {150, 250}, new float[] {400, 400});
        c.compCoordinates(-1);
        assertTrue(c.inside[0]);
        assertFalse(c.inside[1]);
        // The same four vertices in reverse order make the point (150,250) count as outside.
        Coordinates clockwise = coordinates(new float[][] {SQUARE[3], SQUARE[2], SQUARE[1], SQUARE[0]}, new float[] {150, 250});
        clockwise.compCoordinates(-1);
        assertFalse(clockwise.inside[0]);
    }

    @Test
    void exitEdgeIsSolvedOnlyWhereTheDeterminantIsLarge() {
        Coordinates c = coordinates(SQUARE, new float[] {400, 400});
        // With edge 1 as the exit edge, the point (400,400), which lies outside the square, still
        // counts as inside.
        c.compCoordinates(1);
        assertTrue(c.inside[0]);
        //an exit edge 0.2 long has det -0.04 and keeps its integral values
        Coordinates shortEdge = coordinates(new float[][] {{100, 100}, {100, 100.2f}, {300, 300}, {300, 100}}, new float[] {400, 400});
        shortEdge.compCoordinates(0);
        assertFalse(shortEdge.inside[0]);
    }

    @Test
    void oneScaleKeepsTheRestLengthOfTheNormalTerm() {
        Coordinates c = coordinates(SQUARE, new float[] {150, 250});
        c.compCoordinates(-1);
        double vx = 0, vy = 0; //the vertex part of the rest position
        for (int j = 0; j < 4; j++) {
            vx += c.coorV[0][j]*SQUARE[j][0];
            vy += c.coorV[0][j]*SQUARE[j][1];
        }
        for (int j = 0; j < 4; j++) {
            c.cage[j][0] *= 2;
            c.cage[j][1] *= 2;
        }
        c.deform(false);
        // Without one-scale, doubling every vertex doubles the point as well, so (150,250) moves
        // to (300,500).
        assertArrayEquals(new float[] {300, 500}, c.point[0], 0.01f);
        //the edges doubled, so one-scale keeps the rest normal part, 150-vx, beside twice the vertex part
        c.deform(true);
        assertEquals(vx+150, c.point[0][0], 0.01);
        assertEquals(vy+250, c.point[0][1], 0.01);
    }
}
