/*
 * State of one sheet while the writer fills it: the entity it belongs to and which of the
 * entity's batches is due next. WriteDataByListContext adds the sheet, its next row and its columns.
 */
package kd.hr.expt.common.dto;

public class WriteDataContext {

    private String entityId;
    private int nextSeq;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public int getNextSeq() {
        return nextSeq;
    }

    public void setNextSeq(int nextSeq) {
        this.nextSeq = nextSeq;
    }
}
