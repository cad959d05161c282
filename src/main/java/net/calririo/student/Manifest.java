/*
 * Holds the name string of the app's custom message permission.
 */
package net.calririo.student;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="net.calririo.student.permission.JPUSH_MESSAGE";
    }
}
