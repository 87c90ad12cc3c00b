/*
 * A mutable pair of int coordinates compared by value. equals and hashCode both use only x and y,
 * so equal points always hash alike.
 */
package unnamed;

class Point {

    public int x;
    public int y;

    public Point() {
        this(0, 0);
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

      @Override
      public Object clone() { return new Point(this.x, this.y); }
     
      @Override
      public boolean equals(Object obj) { 
           boolean ret = false;

            if (obj instanceof Point) { 
                  Point pt = (Point) obj; 
                   if (pt.x == this.x && pt.y == this.y) { 
                          ret = true; 
                    } 
              } 
           return ret; 
      } 

          @Override
          public int hashCode() { 
             // Shifts x left by 8 and adds y, so (1,2) hashes to 258. Distinct points can collide:
             // (1,0) and (0,256) both give 256.
             return (((this.x) << 8) + this.y); 
      } 

  }
