package com.SolriRel.roster;

/**
 *	Wrapper class for AndroidManifest.xml custom values defined within the &lt;permission&gt; tags.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Must match the permission name declared in AndroidManifest.xml exactly.
     */
    public static final String MAPS_RECEIVE="com.SolriRel.roster.permission.MAPS_RECEIVE";
  }
}
