package com.vallavan.lib.leto.api.vast;

import java.util.ArrayList;
import java.util.List;

public class Creatives {
    private final List<Creative> creatives = new ArrayList<>();

    public List<Creative> getCreatives() {
        return creatives;
    }

    /**
     * The first creative, the one the player plays.
     */
    public Creative getCreative() {
        // Throws IndexOutOfBoundsException when the list is empty.
        return creatives.get(0);
    }
}
