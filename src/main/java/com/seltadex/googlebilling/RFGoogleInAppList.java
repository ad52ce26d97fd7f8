/*
 * Lists the in-app product ids whose details the billing class queries once its connection is set
 * up.
 */
package com.seltadex.googlebilling;

import java.util.ArrayList;

public class RFGoogleInAppList {

    public static final ArrayList<String> inAppProductIds = new ArrayList<String>() {{
        add("com.seltadex.hidepokemonbb1");
        add("com.seltadex.hidepokemonbb2");
        add("com.seltadex.hidepokemonbb3");
        add("com.seltadex.hidepokemonbb4");
        add("com.seltadex.hidepokemonbb5");
    }};

}
