/*
 * One batch of exported rows on the data queue: the entity (sheet) they belong to, the batch's
 * place among that entity's batches, and the rows. The writer writes each entity's batches in
 * that order, whatever order the load threads finish in.
 */
package kd.hr.expt.common.dto;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BaseExportBillData {

    private final String entityId;
    private final int seq;
    private final DynamicObjectCollection data;

    public BaseExportBillData(String entityId, int seq, DynamicObjectCollection data) {
        this.entityId = entityId;
        this.seq = seq;
        this.data = data;
    }

    public String getEntityId() {
        return entityId;
    }

    public int getSeq() {
        return seq;
    }

    public DynamicObjectCollection getData() {
        return data;
    }
}
