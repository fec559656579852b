/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package si.alnedex.apx;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="si.alnedex.apx.permission.C2D_MESSAGE";
    }
}
