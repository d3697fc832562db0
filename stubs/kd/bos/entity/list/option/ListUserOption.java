/*
 * Stand-in for the host platform's per-user list options; the stand-in has none.
 */
package kd.bos.entity.list.option;

public class ListUserOption {
}
