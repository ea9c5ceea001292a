// Stand-in for IronSource's ad SDK: the placement a rewarded video was shown in.
package com.ironsource.mediationsdk.model;

public class Placement {
    public final String name;

    public Placement(String name) {
        this.name = name;
    }
}
