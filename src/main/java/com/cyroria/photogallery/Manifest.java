/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.cyroria.photogallery;

public final class Manifest {
  public final static class permission {
    public static final String JPUSH_MESSAGE="com.cyroria.photogallery.permission.JPUSH_MESSAGE";
  }
}
