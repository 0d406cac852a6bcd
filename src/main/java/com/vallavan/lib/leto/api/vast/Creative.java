/*
 * One creative of a VAST ad: its id and sequence as raw strings, and its linears. The linears list
 * starts empty and is filled in place, since getLinears returns the field itself.
 */
package com.vallavan.lib.leto.api.vast;

import java.util.ArrayList;
import java.util.List;

public class Creative {
    private String id;
    private String sequence;
    public List<Linear> linears = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public List<Linear> getLinears() {
        return linears;
    }
}
