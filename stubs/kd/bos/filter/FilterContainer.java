/*
 * Stand-in for the host platform's filter panel of a list page. The stand-in's list keeps its
 * filter itself, so refresh() has nothing to hand on.
 */
package kd.bos.filter;

import kd.bos.form.control.Control;

public class FilterContainer extends Control {
    public FilterContainer(String key) {
        super(key);
    }

    public void refresh() {
        // The stand-in draws nothing; the list's filter is already current.
    }
}
