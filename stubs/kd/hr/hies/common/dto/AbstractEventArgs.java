/*
 * Stand-in for the sibling import/export module's base of plug-in event arguments.
 */
package kd.hr.hies.common.dto;

import java.io.Serializable;

public abstract class AbstractEventArgs implements Serializable {
    private static final long serialVersionUID = 1L;
}
