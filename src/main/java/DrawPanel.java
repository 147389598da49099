import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * In draw mode (deforming false) the cage is edited as int pixels in cage. In deform mode
 * coord.cage is moved, and cage stays as the rest pose.
 */
class DrawPanel extends JPanel { 
    Coordinates coord; //coordinates
    int[][] cage;    //coordinates of the cage (changed by drawing)
    int cageN = 0; //number of vertices in the cage
    int pick = -1; //picked vertex
    int exitF = -1; //exit edge

    boolean deforming = false; //cage edit or model deform
    boolean one = false; //one-scale
    
    int gridN = 100; //number of points in the grid 
    int size = 500; //grid edge size
    
    @Override
    public void paint(Graphics ga) {
        Graphics2D g = (Graphics2D)ga;
        ga.setColor(Color.white);
        ga.fillRect(0, 0, getWidth(), getHeight());
        int flag = 1;
        // Checker square width in grid steps: 20*100/500 = 4 steps, or 20 pixels. If gridN*20 <
        // size this is 0 and i/squareSteps throws.
        int squareSteps = 20*gridN/size;
        float step = (float)size/gridN;
        int curFace = 0, i, k;
        if (!deforming) {
            for (i = 0; i < gridN-1; i++) {
                // flag is reset on every row and then toggled at every multiple of squareSteps,
                // k=0 included, which alternates the squares.
                flag = (i/squareSteps) % 2 == 0 ? 1 : 0;
                float y = step * i;
                for (k = 0; k < gridN-1; k++) {
                    if (k % squareSteps == 0)
                        flag = flag==0 ? 1 : 0;
                    float x = step * k;
                    if (flag!=0) 
                        ga.setColor(Color.lightGray);
                    else
                        ga.setColor(Color.darkGray);
                    // The +1 overlap keeps truncated fractional positions from leaving gaps
                    // between cells.
                    ga.fillRect((int)x, (int)y, (int)step+1, (int)step+1);
                }
            }
            g.setStroke(new BasicStroke(2));
            ga.setColor(Color.cyan);
            for (i = 0; i < this.cageN; i++)
                ga.drawLine(this.cage[i][0], this.cage[i][1], this.cage[(i+1)%this.cageN][0], this.cage[(i+1)%this.cageN][1]);  
            //draw the exit edge
            if (this.exitF != -1) { 
                g.setStroke(new BasicStroke(3));
                ga.setColor(Color.red);
                ga.drawLine(this.cage[this.exitF][0], this.cage[this.exitF][1], this.cage[(this.exitF+1)%this.cageN][0], this.cage[(this.exitF+1)%this.cageN][1]);
            }	
            ga.setColor(Color.cyan);
            for (i = 0; i < this.cageN; i++) //mark the cage vertices with circles
                ga.fillOval(this.cage[i][0]-5, this.cage[i][1]-5, 10, 10);
            //mark the picked cage vertex
            if (this.pick!=-1) { 
                ga.setColor(Color.pink);
                ga.fillOval(this.cage[this.pick][0]-10, this.cage[this.pick][1]-10, 20, 20);
            }	
        }
        else {
            float[][] p = this.coord.point;
            boolean[] inside = this.coord.inside;
            for (i = 0; i < gridN-1; i++) {
                flag = (i/squareSteps) % 2 == 0 ? 1 : 0;
                // Corner indices of cell (i,0) in the row-major grid: point (row, col) is
                // row*gridN+col. The end of the k loop shifts them one column on each step.
                int[] pi = {i*gridN, i*gridN+1, (i+1)*gridN+1, (i+1)*gridN};
                for (k = 0; k < gridN-1; k++) {
                    if (k % squareSteps == 0)
                        flag = flag==0 ? 1 : 0;
                    //draw only quads that are inside the cage (all four vertices are inside)
                    if (inside[pi[0]] && inside[pi[1]] && inside[pi[2]] && inside[pi[3]] && (i%squareSteps==0 || i%squareSteps==squareSteps-1 || k%squareSteps==0 || k%squareSteps==squareSteps-1)) {
                        curFace = 1;
                        if (!one) {
                            //check if the quad is too deformed
                            for (int j = 0; j < 4; j++) { 
                                float xi = p[pi[j]][0];
                                float xj = p[pi[(j+1)%4]][0];
                                float xk = p[pi[(j+2)%4]][0];
                                float yi = p[pi[j]][1];
                                float yj = p[pi[(j+1)%4]][1];
                                float yk = p[pi[(j+2)%4]][1];
                                float ji = (xj - xi) * (xj - xi) + (yj - yi) * (yj - yi); 
                                float jk = (xk - xj) * (xk - xj) + (yk - yj) * (yk - yj); 
                                double dot = Math.abs((xi - xj) * (xk - xj) + (yi - yj) * (yk - yj));
                                // Rejects the quad when adjacent sides differ by more than a
                                // factor of 2 in length (4 when squared), or when |cos| of a
                                // corner exceeds 0.5, i.e. the angle is outside 60° to 120°.
                                if (jk/ji>4 || ji/jk>4 || dot/Math.sqrt(ji*jk)>0.5) {
                                    curFace = 0;
                                    break;
                                }
                            }
                        }
                        if (curFace!=0) {
                            if (flag!=0) 
                                ga.setColor(Color.lightGray);
                            else
                                ga.setColor(Color.darkGray);
                            ga.fillPolygon(new int[] {(int)p[pi[0]][0], (int)p[pi[1]][0], (int)p[pi[2]][0], (int)p[pi[3]][0] }, new int[] {(int)p[pi[0]][1], (int)p[pi[1]][1], (int)p[pi[2]][1], (int)p[pi[3]][1] }, 4);
                        }
                    }
                    for (int j = 0; j < 4; j++)
                        pi[j]++;
                }
            }
            g.setStroke(new BasicStroke(2));
            ga.setColor(Color.cyan);
            for (i = 0; i < this.coord.cageN; i++)
                ga.drawLine((int)this.coord.cage[i][0], (int)this.coord.cage[i][1], (int)this.coord.cage[(i+1)%this.coord.cageN][0], (int)this.coord.cage[(i+1)%this.coord.cageN][1]);  
            //draw the exit edge
            if (this.exitF != -1) { 
                g.setStroke(new BasicStroke(3));
                ga.setColor(Color.red);
                ga.drawLine((int)this.coord.cage[this.exitF][0], (int)this.coord.cage[this.exitF][1], (int)this.coord.cage[(this.exitF+1)%this.coord.cageN][0], (int)this.coord.cage[(this.exitF+1)%this.coord.cageN][1]);
            }
            ga.setColor(Color.cyan);
            for (i = 0; i < this.coord.cageN; i++) //mark the cage vertices with circles
                ga.fillOval((int)this.coord.cage[i][0]-5, (int)this.coord.cage[i][1]-5, 10, 10);
            //mark the picked cage vertex
            if (this.pick!=-1) { 
                ga.setColor(Color.pink);
                ga.fillOval((int)this.coord.cage[this.pick][0]-10, (int)this.coord.cage[this.pick][1]-10, 20, 20);
            }	
        }
    }
    
    DrawPanel() {
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (!deforming) {
                    for (int i = 0; i < cageN; i++) { //check if the mouse click is on a vertex
                        int x = e.getX()-cage[i][0];
                        int y = e.getY()-cage[i][1];
                        // A squared distance under 400 means the click lies within 20 pixels of
                        // the vertex.
                        if (x*x + y*y < 400) {
                            pick = i;
                            // A click on a vertex picks it for dragging and also toggles the exit
                            // edge that starts at it.
                            if (exitF==i)
                                exitF = -1;
                            else
                                exitF = i;
                            repaint();
                            return;
                        }
                    }
                    //otherwise add new vertex to the cage 
                    addCage(e.getX(), e.getY());
                }
                else {
                    float x;
                    float y;
                    for (int i = 0; i < coord.cageN; i++) { //check if the mouse click is on a vertex
                        x = e.getX()-coord.cage[i][0];
                        y = e.getY()-coord.cage[i][1];
                        if (x*x + y*y < 400) {
                            pick = i;
                            repaint();
                            return;
                        }
                    }
                    // A click away from every vertex switches the scaling mode and redraws the
                    // grid with the existing coordinates.
                    one = !one; //change scaling type
                    coord.deform(one);
                    repaint();
                }	
            }
            @Override
            public void mouseReleased(MouseEvent e) {
                // Clearing pick stops mouseDragged from moving anything until the next press.
                pick = -1;
                repaint();
            }
        });
        this.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                if (pick<0)
                    return;
                if (!deforming)
                    moveCage(e.getX(), e.getY()); //move the selected cage vertex to new position
                else
                    deform(e.getX(), e.getY());  //change the position of the selected cage vertex and deform the model
            }
        });
    }
    
    //add the new cage vertex
    void addCage(int x, int y) {
        // The array grows by one copy on each click, and cage stays null until the first vertex.
        if (this.cageN==0)
            this.cage = new int[1][2];
        else {
            int[][] nc = new int[this.cageN+1][2];
            for (int j = 0; j < this.cageN; j++) {
                nc[j][0] = this.cage[j][0];
                nc[j][1] = this.cage[j][1];
            }
            this.cage = nc;
        }
        this.cage[this.cageN][0] = x;
        this.cage[this.cageN][1] = y;
        this.cageN++;
        repaint();
    }
    
    //moving cage vertex
    void moveCage(int x, int y) {
        this.cage[this.pick][0] = x;
        this.cage[this.pick][1] = y;
        repaint();
    }
    
    //compute coordinates
    void compCoord() { 
        // A fresh Coordinates is built because deform overwrote the grid positions that
        // compCoordinates needs. The points are filled row-major to match the pi indexing in
        // paint.
        this.coord = new Coordinates(this.cageN, this.gridN*this.gridN);
        //get cage from the drawPanel and put it into coord
        for (int j = 0; j < this.cageN; j++) { 
            this.coord.cage[j][0] = this.cage[j][0];
            this.coord.cage[j][1] = this.cage[j][1];
        }
        //get grid from the drawPanel and put it into coord
        int k = 0;
        float step = (float)this.size/this.gridN;
        for (int i = 0; i < gridN; i++) {
            float y = step * i;
            for (int j = 0; j < this.gridN; j++) {
                this.coord.point[k][0] = step * j;
                this.coord.point[k++][1] = y;
            }
        }
        // Coordinates must exist before deform, and deform must run so that point holds positions
        // for the current scaling mode.
        this.coord.compCoordinates(this.exitF);
        this.coord.deform(this.one);
        repaint();
    }
    
    //move vertex and compute new positions
    void deform(int x, int y) { 
        // Only coord.cage moves, and the coordinates are not recomputed, so the grid follows the
        // cage from the rest pose.
        this.coord.cage[this.pick][0] = x;
        this.coord.cage[this.pick][1] = y;
        this.coord.deform(this.one);
        repaint();
    }
    
    //the main method
    public static void main(String[] args) {
        JFrame frame = new JFrame("Green Coordinates 2D");
        DrawPanel dp = new DrawPanel();
        frame.getContentPane().add(dp, BorderLayout.CENTER);
        String[] labels = { "Draw cage", "Move cage" };
        final JComboBox<String> cb = new JComboBox<>(labels);
        cb.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                for (int i = 0; i < labels.length; i++) {
                    // Comparing by reference works because the combo box holds these same String
                    // objects. The listener gets both the deselected old item and the selected new
                    // one, so the last call leaves deforming matching the selection.
                    if (e.getItem()== labels[i]) {
                            dp.deforming = i==1;
                            dp.compCoord();
                            break;
                    }
                }
                dp.repaint();
            }
        });
        JPanel p = new JPanel();
        p.add(cb);
        frame.getContentPane().add(p, BorderLayout.NORTH);    
        frame.setSize(500, 500);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }
}
