/*
 * End marker of a queue: a stage sends it after all its data, and the next stage stops on it.
 */
package kd.hr.expt.common.dto;

public class FinishedDataPackage extends BaseExportBillData {

    public FinishedDataPackage() {
        super(null, -1, null);
    }
}
