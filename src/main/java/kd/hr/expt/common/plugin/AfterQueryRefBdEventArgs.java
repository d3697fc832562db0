/*
 * Arguments of the event after referenced base data is queried. The export engine reads no
 * referenced base data of its own, so it fires this event nowhere yet.
 */
package kd.hr.expt.common.plugin;

/**
 * 引用字段数据处理事件后参数
 */
public class AfterQueryRefBdEventArgs {
}
