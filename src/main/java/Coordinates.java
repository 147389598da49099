/**
 * Holds a cage polygon and the points it deforms. Edge j runs from vertex j to vertex (j+1)%cageN,
 * so coorV[p][j] belongs to vertex j and coorT[p][j] to edge j.
 */
class Coordinates {
    int cageN;     //number of vertices in a cage
    float[][] cage; //vertices of the cage (x,y)
    int pointN;    //number of points that will be deformed by a cage
    float[][] point; //original and deformed position of points 
    boolean[] inside; //flag for every point which detects whether it is inside or outside the cage
    double[][] coorV; //Green coordinates of the cage vertices
    double[][] coorT; //Green coordinates of the cage edge normals
    double[] scale;      //original edge lengths of the cage
    
    Coordinates(int cageN, int pointN) {
        this.cageN = cageN;
        this.cage = new float[cageN][2];
        this.pointN = pointN;
        this.point = new float[pointN][2];
        this.inside = new boolean[pointN];
        this.coorV = new double[pointN][cageN];
        this.coorT = new double[pointN][cageN];
        this.scale = new double[cageN];
    }
    
    /**
     * Reads the current cage and point, so it must run before deform, which overwrites point.
     * exitEdge must be -1 or below cageN. scale keeps the edge lengths of this rest cage.
     */
    void compCoordinates(int exitEdge) { //exitEdge is -1 for simple case (no exit edge)
        for (int p = 0; p < pointN; p++) { //for each data point
            float[] pt = this.point[p];
            for (int j = 0; j < this.cageN; j++) { //for each cage vertex
                // Each edge adds to both of its endpoints below, so the vertex sums must start
                // from zero. coorT is assigned outright and needs no reset.
                this.coorV[p][j] = 0;
            }
            for (int j = 0; j < this.cageN; j++) {
                float[] a = this.cage[j];
                float[] b = this.cage[(j+1)%this.cageN];
                double[] ab = {b[0]-a[0], b[1]-a[1]};
                // This runs from the point to a, not from a to the point, and the signs in the
                // formulas below depend on it.
                double[] ap = {a[0]-pt[0], a[1]-pt[1]};
                double ab2 = ab[0]*ab[0]+ab[1]*ab[1];
                double ap2 = ap[0]*ap[0]+ap[1]*ap[1];
                double abap = 2*(ab[0]*ap[0]+ab[1]*ap[1]);
                double cross = ap[0]*ab[1]-ap[1]*ab[0];
                // The radicand equals 4*cross², so disc is 2|cross|. For a point on the line
                // through the edge disc is 0, and the divisions give NaN or infinity.
                double disc = Math.sqrt(4*ap2*ab2 - abap*abap);
                double logA = Math.log(ap2);
                double logB = Math.log(ap2+ab2+abap);
                double atanA = Math.atan2(abap, disc) / disc;
                double atanDiff = Math.atan2(2*ab2+abap, disc) / disc - atanA;
                double logDiff = logB - logA;
                //coordinate of the edge normal
                this.coorT[p][j] = 1/(4*Math.PI) * ((4*ap2-abap*abap/ab2)*atanDiff + abap/(2*ab2)*logDiff + logB - 2);
                //coordinates of the two edge vertices
                this.coorV[p][j] += cross/(2*Math.PI) * (logDiff/(2*ab2) - atanDiff * (2+abap/ab2));
                this.coorV[p][(j+1)%this.cageN] -= cross/(2*Math.PI) * (logDiff/(2*ab2) - atanDiff * abap / ab2);
            }
            //determine whether the point is inside the cage
            if (exitEdge < 0) { //no exit edge - use the partition of unity property
                double sum = 0;
                for (int j = 0; j < this.cageN; j++)
                    sum += this.coorV[p][j];
                // The vertex coordinates sum to about 1 inside the cage and about 0 outside, and
                // 0.001 absorbs rounding.
                this.inside[p] = sum>0.001;
            }
            else { //exit edge exist - compute coordinates for the edge using coordinates for all other vertices except for the two incident to the edge
                //coordinates sum up to one and (P-Pref)-Sum_j=!i,i+1 lambda_j*(Vj-Vref) - Sum_j lambda^n_j*(Vj_norm) = a lambda_(i)Vi + b lambda_(i+1)Vi+1
                double w = 1;
                // rx, ry, w hold what the two exit-edge vertices and the exit-edge normal must
                // still supply. That gives three equations (x, y, sum to one) for three unknowns.
                double rx = pt[0];
                double ry = pt[1];
                for (int j = 0; j < this.cageN; j++) {
                    if (j!=exitEdge && j!=(exitEdge+1)%this.cageN) {
                        w -= this.coorV[p][j];
                        rx -= this.coorV[p][j]*this.cage[j][0];
                        ry -= this.coorV[p][j]*this.cage[j][1];
                    }
                    if (j!=exitEdge) {
                        float[] a = this.cage[j];
                        float[] b = this.cage[(j+1)%this.cageN];
                        rx -= this.coorT[p][j]*(b[1]-a[1]);
                        ry -= this.coorT[p][j]*(a[0]-b[0]);
                    }
                }
                float[] a = this.cage[exitEdge];
                float[] b = this.cage[(exitEdge+1)%this.cageN];
                double ax = a[0];
                double bx = b[0];
                double dy = b[1]-a[1];
                double ay = a[1];
                double by = b[1];
                double dx = a[0]-b[0];
                // This reduces to -(dx²+dy²). For an edge from (0,0) to (3,4) it is -25, so only
                // edges shorter than about 0.32 keep their integral values.
                double det = bx*dx + dy*ay - dy*by - ax*dx;
                if (Math.abs(det)>0.1) {
                    this.coorV[p][exitEdge] = (w*(bx*dx-dy*by) - rx*dx + ry*dy) / det; 
                    this.coorV[p][(exitEdge+1)%this.cageN] = (w*(dy*ay-ax*dx) + rx*dx - ry*dy) / det;
                    this.coorT[p][exitEdge] = (w*(ax*by-bx*ay) + rx*(ay-by) + ry*(bx-ax)) / det;
                }
                double sum = 0;
                for (int j = 0; j < this.cageN; j++)
                    sum += this.coorV[p][j];
                this.inside[p] = sum>0.001;
            }
        }
        for (int j = 0; j < this.cageN; j++) {
            float[] a = this.cage[j];
            float[] b = this.cage[(j+1)%this.cageN];
            this.scale[j] = Math.sqrt((b[0]-a[0])*(b[0]-a[0]) + (b[1]-a[1])*(b[1]-a[1]));
        }
    }	
    
    /**
     * Rebuilds every point from the current cage. With one set, each normal term is rescaled by
     * rest length over current length, so stretching an edge from 10 to 20 halves its factor. A
     * zero-length edge makes that division 0/0.
     */
    void deform(boolean one) {
        for (int p = 0; p < pointN; p++) { //for each data point
            double x = 0, y = 0;
            for (int j = 0; j < this.cageN; j++) { //for each cage vertex
                float[] a = this.cage[j];
                float[] b = this.cage[(j+1)%this.cageN];
                if (!one)	{	//normal-based scaling 	
                    // (b.y-a.y, a.x-b.x) is the edge vector turned a quarter turn, and its length
                    // equals the edge length.
                    x += this.coorV[p][j]*a[0] + this.coorT[p][j]*(b[1]-a[1]);   
                    y += this.coorV[p][j]*a[1] + this.coorT[p][j]*(a[0]-b[0]);       
                }
                else { //tangent-based scaling
                    double t = this.coorT[p][j]*scale[j]/Math.sqrt((b[0]-a[0])*(b[0]-a[0]) + (b[1]-a[1])*(b[1]-a[1]));
                    x += this.coorV[p][j]*a[0] + t*(b[1]-a[1]);         
                    y += this.coorV[p][j]*a[1] + t*(a[0]-b[0]);         
                }
            }
            this.point[p][0] = (float)x;  //new position
            this.point[p][1] = (float)y;
        }	
	}
}
